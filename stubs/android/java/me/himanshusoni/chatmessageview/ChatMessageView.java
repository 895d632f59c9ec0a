/*
 * Stand-in for the chat-message-view library (me.himanshusoni.chatmessageview), which is not
 * served: written from the app's callers only. A FrameLayout holding one chat bubble, drawn as a
 * rounded rectangle: light grey, or the colour given as android:background in the layout. It takes
 * no custom XML attributes.
 */
package me.himanshusoni.chatmessageview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChatMessageView extends FrameLayout {

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable background = getBackground();
        if (background == null || background instanceof ColorDrawable) {
            GradientDrawable bubble = new GradientDrawable();
            bubble.setColor(background == null
                    ? Color.rgb(238, 238, 238) : ((ColorDrawable) background).getColor());
            bubble.setCornerRadius(12 * getResources().getDisplayMetrics().density);
            setBackground(bubble);
        }
    }
}
