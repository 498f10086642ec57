/*
 * Checks that a colour set reached only by scrolling keeps its own pick: the test adds sets
 * through the top bar's right icon and the dialog it confirms, scrolls the set list to its end,
 * taps a cell in the last set, saves, and reads that set back from ColorPaletteManager.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertNotEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseColorSettingActivityTest {

    /** More colour sets than fit: a cell of the last set, scrolled to, picked and saved, fills that set's cell. */
    @Test
    public void aScrolledToSetTakesItsOwnPick() {
        ColorPaletteManager.getInstance().loadCards(); // as MainActivity does at the start
        BaseColorSettingActivity screen = Robolectric.buildActivity(BaseColorSettingActivity.class).setup().get();
        // rightIconView is a private field of the top bar, so it is read by reflection; each click
        // is followed by confirming the latest CommonDialog.
        View add = ReflectionHelpers.getField(screen.findViewById(R.id.base_color_top_bar), "rightIconView");
        for (int i = 0; i < 8; i++) {
            add.performClick();
            ((CommonDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        }
        RecyclerView sets = screen.findViewById(R.id.recylerview);
        // Scrolls in 20-pixel steps until the list can go no further down, so the last set's
        // holder is bound and findViewHolderForAdapterPosition does not return null.
        while (sets.canScrollVertically(1)) {
            sets.scrollBy(0, 20);
        }
        int last = sets.getAdapter().getItemCount() - 1;
        RecyclerView cells = sets.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.recyclerView);
        cells.getChildAt(5).findViewById(R.id.base_color).performClick();
        screen.findViewById(R.id.save_tv).performClick();
        // Compares the saved colour at index 5 of the last card with -20000000; the test passes
        // when they differ.
        assertNotEquals(-20000000, ColorPaletteManager.getInstance().getCards().get(last).getColors()[5]);
    }
}
