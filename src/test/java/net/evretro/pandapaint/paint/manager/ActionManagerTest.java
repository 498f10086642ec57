/*
 * Pushes 53 actions into an ActionManager and checks its undo window. The 3 oldest are handed to
 * the transfer list in the order they were pushed, exactly 50 can be undone, and pushing a new
 * action after undoing clears redo.
 */
package net.evretro.pandapaint.paint.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.paint.model.ActionFragment;
import net.evretro.pandapaint.paint.model.LayerAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {

    private static ActionFragment action(ActionManager actions) {
        // Every fragment is a clear of layer "l"; the test cares only about how many there are and
        // in what order.
        return actions.createFragment(0, 1, 0, LayerAction.ClearLayerAction.newBuilder().setLayerId("l").build(), null);
    }

    /** The undo window keeps the last 50 actions; older ones are merged for good, oldest first. */
    @Test
    public void undoWindowKeepsFiftyActions() {
        // Storage is reported as mounted before the manager is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActionManager actions = new ActionManager();
        actions.setMineKey(0);
        List<ActionFragment> pushed = new ArrayList<>();
        // With 53 pushes, 53 − 50 = 3 actions overflow the window.
        for (int i = 0; i < 53; i++) {
            ActionFragment fragment = action(actions);
            pushed.add(fragment);
            actions.push(0, fragment);
        }
        // The overflowed actions must be exactly the first three pushed, oldest first.
        assertEquals(pushed.subList(0, 3), actions.getTransferActionFragments());
        int undone = 0;
        // popUndo returns null once the window is empty, which ends the count.
        while (actions.popUndo(0) != null) {
            undone++;
        }
        assertEquals(50, undone);
        assertTrue(actions.canRedo(0));
        // This push discards every undone action, so nothing is left to redo.
        actions.push(0, action(actions)); // a new action drops what was undone
        assertFalse(actions.canRedo(0));
    }
}
