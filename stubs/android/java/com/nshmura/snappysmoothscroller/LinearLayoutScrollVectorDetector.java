/*
 * Stand-in for the SnappySmoothScroller library (com.nshmura.snappysmoothscroller), which is not
 * served: written from the app's callers only. Asks a LinearLayoutManager for the scroll direction.
 */
package com.nshmura.snappysmoothscroller;

import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;

public class LinearLayoutScrollVectorDetector implements SnappySmoothScroller.ScrollVectorDetector {

    private final LinearLayoutManager layoutManager;

    public LinearLayoutScrollVectorDetector(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public PointF getScrollVector(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }
}
