/*
 * Exposes static drag-and-drop calls that all forward to one implementation of the nested
 * interface ViewCompatImpl, held in field IMPL. The static block picks that implementation once,
 * when the class is initialized, so IMPL is set before any call. On N or later,
 * Api24ViewCompatImpl forwards every call to the package-level class ViewCompatApi24. On older
 * releases, BaseViewCompatImpl maps a start onto View.startDrag and turns cancel and shadow
 * updates into no-ops.
 */
package android.support.v13.view;

import android.content.ClipData;
import android.support.v4.os.BuildCompat;
import android.view.View;

public class ViewCompat extends android.support.v4.view.ViewCompat {
    /**
     * Shared by all three public methods and assigned only in the static block below.
     */
    static ViewCompatImpl IMPL;

    public static boolean startDragAndDrop(View v, ClipData data, android.view.View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
        // The result is whatever the chosen implementation returns; before N that is the value
        // View.startDrag gives back.
        return IMPL.startDragAndDrop(v, data, shadowBuilder, localState, flags);
    }

    public static void cancelDragAndDrop(View v) {
        IMPL.cancelDragAndDrop(v);
    }

    public static void updateDragShadow(View v, android.view.View.DragShadowBuilder shadowBuilder) {
        IMPL.updateDragShadow(v, shadowBuilder);
    }

    /**
     * Private, so the class is only used through its static methods.
     */
    private ViewCompat() {
    }

    static {
        if(BuildCompat.isAtLeastN()) {
            IMPL = new Api24ViewCompatImpl();
        } else {
            IMPL = new BaseViewCompatImpl();
        }

    }

    private static class Api24ViewCompatImpl implements ViewCompatImpl {
        Api24ViewCompatImpl() {
        }

        @Override
        public boolean startDragAndDrop(View view, ClipData data, android.view.View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
            return ViewCompatApi24.startDragAndDrop(view, data, shadowBuilder, localState, flags);
        }

        @Override
        public void cancelDragAndDrop(View view) {
            ViewCompatApi24.cancelDragAndDrop(view);
        }

        @Override
        public void updateDragShadow(View view, android.view.View.DragShadowBuilder shadowBuilder) {
            ViewCompatApi24.updateDragShadow(view, shadowBuilder);
        }
    }

    private static class BaseViewCompatImpl implements ViewCompatImpl {
        BaseViewCompatImpl() {
        }

        @Override
        public boolean startDragAndDrop(View view, ClipData data, android.view.View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
            // The fallback before N passes the same arguments to the older startDrag call.
            return view.startDrag(data, shadowBuilder, localState, flags);
        }

        /**
         * Cancelling does nothing here, so callers on older releases get no error and no effect.
         */
        @Override
        public void cancelDragAndDrop(View view) {
        }

        @Override
        public void updateDragShadow(View view, android.view.View.DragShadowBuilder shadowBuilder) {
        }
    }

    interface ViewCompatImpl {
        boolean startDragAndDrop(View view, ClipData data, android.view.View.DragShadowBuilder shadowBuilder, Object localState, int flags);

        void cancelDragAndDrop(View view);

        void updateDragShadow(View view, android.view.View.DragShadowBuilder shadowBuilder);
    }
}
