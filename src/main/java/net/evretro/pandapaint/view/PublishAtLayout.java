package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar above the keyboard on the publish screen (the "@ a friend" entry); the screen shows it
 * while the keyboard is open and hides it when it closes.
 */
public class PublishAtLayout extends LinearLayout {

    public PublishAtLayout(Context context) {
        super(context);
    }

    public PublishAtLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
