package net.evretro.pandapaint.view;

import android.view.View;

/**
 * A page that hosts a scrolling list (the work detail tabs): the host asks it for the view that
 * scrolls, to hand on nested scrolling.
 */
public interface ListViewHost {

    interface ListViewProvider {
        View getScrollableView();
    }
}
