/*
 * The drag-and-drop calls that ViewCompat uses on N and later, where View has them itself.
 */
package android.support.v13.view;

import android.content.ClipData;
import android.view.View;

class ViewCompatApi24 {
    static boolean startDragAndDrop(View view, ClipData data, View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
        return view.startDragAndDrop(data, shadowBuilder, localState, flags);
    }

    static void cancelDragAndDrop(View view) {
        view.cancelDragAndDrop();
    }

    static void updateDragShadow(View view, View.DragShadowBuilder shadowBuilder) {
        view.updateDragShadow(shadowBuilder);
    }
}
