/*
 * Unit tests of GifFrameManager on a zero-size LayerManager: where frames are inserted and which
 * ids they get, which frame is selected after a removal, and the frame delay and minimum duration
 * derived from the frame rate. ids() reads the frame builders in list order, so order and ids are
 * checked together.
 */
package net.evretro.pandapaint.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.model.DrawModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GifFrameManagerTest {

    private static List<Integer> ids(GifFrameManager frames) {
        List<Integer> ids = new ArrayList<>();
        for (DrawModel.GifFrameData.Builder frame : frames.getFrameBuilders()) {
            ids.add(frame.getId());
        }
        return ids;
    }

    /** Frames go in after the selected one with the next free id; removing one selects the frame before it. */
    @Test
    public void addAfterSelectedAndRemoveSelectsNeighbour() {
        GifFrameManager frames = new GifFrameManager(new LayerManager(0, 0, 0), 0);
        // The manager starts empty: the first two frames get ids 1 and 2, each selected as it is
        // added.
        frames.setSelectedFrameId(frames.addFrame(0, -1, null, true).frameId);
        frames.setSelectedFrameId(frames.addFrame(-1, -1, null, true).frameId);
        frames.setSelectedFrameId(1);
        // With frame 1 selected the new frame 3 goes right after it, giving 1, 3, 2.
        assertEquals(3, frames.addFrame(-1, -1, null, false).frameId);
        assertEquals(List.of(1, 3, 2), ids(frames));

        // Removing the last frame 2 selects the frame before it, 3.
        assertEquals(3, frames.removeFrame(2).currentFrame.getId());
        assertEquals(3, frames.getSelectedFrameId());
        assertEquals(3, frames.removeFrame(1).currentFrame.getId()); // the first goes: the new first is selected
        assertEquals(3, frames.getSelectedFrameId());
        // An unknown id returns null and leaves the list unchanged.
        assertNull(frames.removeFrame(9));
        assertEquals(List.of(3), ids(frames));
    }

    /** 10 frames a second: 100 ms a frame; an animation must last a second. */
    @Test
    public void frameDelayAndDuration() {
        GifFrameManager frames = new GifFrameManager(new LayerManager(0, 0, 0), 0);
        // The default rate of 10 frames a second gives 1000 / 10 = 100 ms.
        assertEquals(100, frames.getFrameDelay());
        for (int i = 0; i < 9; i++) {
            frames.addFrame(-1, -1, null, true);
        }
        // Nine frames at 100 ms last 900 ms, short of a second; the tenth makes 1000 ms.
        assertFalse(frames.isDurationValid());
        frames.addFrame(-1, -1, null, true);
        assertTrue(frames.isDurationValid());
        frames.setFrameRate(24);
        // 1000 / 24 = 41.67, and integer division keeps 41.
        assertEquals(41, frames.getFrameDelay());
    }
}
