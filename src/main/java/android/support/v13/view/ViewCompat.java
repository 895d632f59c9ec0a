/*
 * Exposes static drag-and-drop calls that all forward to one implementation of the nested
 * interface c, held in field a. The static block picks that implementation once, when the class is
 * initialized, so a is set before any call. On N or later, nested class a forwards every call to
 * the package-level class b. On older releases, nested class b maps a start onto View.startDrag
 * and turns cancel and shadow updates into no-ops.
 */
package android.support.v13.view;

import android.content.ClipData;
import android.support.v4.os.BuildCompat;
import android.view.View;

public class ViewCompat extends android.support.v4.view.ViewCompat {
    /**
     * Shared by all three public methods and assigned only in the static block below.
     */
    static ViewCompat.c a;

    public static boolean startDragAndDrop(View v, ClipData data, android.view.View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
        // The result is whatever the chosen implementation returns; before N that is the value
        // View.startDrag gives back.
        return a.a(v, data, shadowBuilder, localState, flags);
    }

    public static void cancelDragAndDrop(View v) {
        a.a(v);
    }

    public static void updateDragShadow(View v, android.view.View.DragShadowBuilder shadowBuilder) {
        a.a(v, shadowBuilder);
    }

    /**
     * Private, so the class is only used through its static methods.
     */
    private ViewCompat() {
    }

    static {
        if(BuildCompat.isAtLeastN()) {
            a = new ViewCompat.a();
        } else {
            a = new ViewCompat.b();
        }

    }

    private static class a implements ViewCompat.c {
        a() {
        }

        @Override
        public boolean a(View view, ClipData data, android.view.View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
            // The package-level class b is shadowed by the nested class b, so it is referenced by its full name
            return android.support.v13.view.b.a(view, data, shadowBuilder, localState, flags);
        }

        @Override
        public void a(View view) {
            android.support.v13.view.b.a(view);
        }

        @Override
        public void a(View view, android.view.View.DragShadowBuilder shadowBuilder) {
            android.support.v13.view.b.a(view, shadowBuilder);
        }
    }

    private static class b implements ViewCompat.c {
        b() {
        }

        @Override
        public boolean a(View view, ClipData data, android.view.View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
            // The fallback before N passes the same arguments to the older startDrag call.
            return view.startDrag(data, shadowBuilder, localState, flags);
        }

        /**
         * Cancelling does nothing here, so callers on older releases get no error and no effect.
         */
        @Override
        public void a(View view) {
        }

        @Override
        public void a(View view, android.view.View.DragShadowBuilder shadowBuilder) {
        }
    }

    interface c {
        boolean a(View view, ClipData data, android.view.View.DragShadowBuilder shadowBuilder, Object localState, int flags);

        void a(View view);

        void a(View view, android.view.View.DragShadowBuilder shadowBuilder);
    }
}
