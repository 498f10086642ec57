/*
 * Checks the flood fill on a 10×10 white surface split by a black column at x=5: filling from
 * (1,1) must turn the whole left region red in the work buffer, leave the right region white, and
 * return a box whose top-left corner is the origin.
 */
package net.evretro.pandapaint.paint.fill;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import java.nio.IntBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloodFillTest {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final int RED = 0xFFFF0000;

    @Test
    public void bucketFillStopsAtTheOutline() {
        int w = 10, h = 10;
        IntBuffer surface = IntBuffer.allocate(w * h);
        IntBuffer work = IntBuffer.allocate(w * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Column 5 is the outline; both buffers start out identical.
                int c = x == 5 ? BLACK : WHITE;
                surface.put(y * w + x, c);
                work.put(y * w + x, c);
            }
        }
        FloodFill fill = new FloodFill(WHITE, RED, w, h, 0, 0, w, h, 2);
        // The result is read from the work buffer.
        Rect box = fill.fill(surface, work, 1, 1, false);

        // Column 5 is not checked; it only has to stop the fill.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < 5; x++) {
                assertEquals("inside " + x + "," + y, RED, work.get(y * w + x));
            }
            for (int x = 6; x < w; x++) {
                assertEquals("outside " + x + "," + y, WHITE, work.get(y * w + x));
            }
        }
        // The filled region touches the left and top edges, so the box starts at (0,0); its right
        // and bottom edges are not checked.
        assertEquals(0, box.left);
        assertEquals(0, box.top);
    }
}
