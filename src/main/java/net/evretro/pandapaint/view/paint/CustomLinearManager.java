package net.evretro.pandapaint.view.paint;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the GIF frame strip. Frames are added, moved and removed while the strip
 * runs without an item animator, so predictive animations are turned off.
 */
public class CustomLinearManager extends LinearLayoutManager {

    public CustomLinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
