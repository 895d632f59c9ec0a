package com.tormevia.koo.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for use inside a scrolling parent (the comments under
 * a QnA row).
 */
public class NestedListAdapter extends ListView {

    public NestedListAdapter(Context context) {
        super(context);
    }

    public NestedListAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListAdapter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can hold, so every row is measured.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
