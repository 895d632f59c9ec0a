/*
 * Stand-in for the SnappySmoothScroller library (com.nshmura.snappysmoothscroller), which is not
 * served: written from the app's callers only. A LinearSmoothScroller to the given position that
 * ends with the target row snapped to the start, using the given interpolator for the last part.
 */
package com.nshmura.snappysmoothscroller;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class SnappySmoothScroller extends LinearSmoothScroller {

    /** Tells which way the target position lies from the current scroll position. */
    public interface ScrollVectorDetector {
        PointF getScrollVector(int targetPosition);
    }

    private final ScrollVectorDetector scrollVectorDetector;
    private final Interpolator snapInterpolator;

    private SnappySmoothScroller(Context context, ScrollVectorDetector scrollVectorDetector,
                                 Interpolator snapInterpolator) {
        super(context);
        this.scrollVectorDetector = scrollVectorDetector;
        this.snapInterpolator = snapInterpolator;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return scrollVectorDetector != null
                ? scrollVectorDetector.getScrollVector(targetPosition)
                : super.computeScrollVectorForPosition(targetPosition);
    }

    /**
     * Both snap preferences are fixed to the start in this stub, while the library's builder lets
     * the caller choose the snap type.
     */
    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        int time = calculateTimeForDeceleration((int) Math.sqrt(dx * dx + dy * dy));
        if (time > 0) {
            action.update(-dx, -dy, time, snapInterpolator);
        }
    }

    public static class Builder {
        private int position = RecyclerView.NO_POSITION;
        private ScrollVectorDetector scrollVectorDetector;
        private Interpolator snapInterpolator = new DecelerateInterpolator();

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setScrollVectorDetector(ScrollVectorDetector scrollVectorDetector) {
            this.scrollVectorDetector = scrollVectorDetector;
            return this;
        }

        public Builder setSnapInterpolator(Interpolator snapInterpolator) {
            this.snapInterpolator = snapInterpolator;
            return this;
        }

        public SnappySmoothScroller build(Context context) {
            SnappySmoothScroller scroller =
                    new SnappySmoothScroller(context, scrollVectorDetector, snapInterpolator);
            scroller.setTargetPosition(position);
            return scroller;
        }
    }
}
