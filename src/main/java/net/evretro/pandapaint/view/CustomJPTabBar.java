/*
 * Subclass of JPTabBar whose only change is that any exception thrown while the base class
 * attaches to the window is caught and ignored, so attaching never fails because of it.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.jpeng.jptabbar.JPTabBar;

public class CustomJPTabBar extends  JPTabBar {
    public CustomJPTabBar(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
        }catch(Exception e){

        }
    }

    public CustomJPTabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomJPTabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
