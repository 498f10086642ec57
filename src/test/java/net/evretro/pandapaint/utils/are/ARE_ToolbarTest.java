package net.evretro.pandapaint.utils.are;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The idea editor's toolbar: the draft picked for an idea. */
@RunWith(RobolectricTestRunner.class)
public class ARE_ToolbarTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A picked draft over 10 MB is refused; the draft picked before it stays picked and on disk. */
    @Test
    public void refusedDraftKeepsThePreviousOne() throws Exception {
        File previous = new File(app.getCacheDir(), "previous.zip");
        Files.write(previous.toPath(), new byte[] {1});
        File big = new File(app.getCacheDir(), "big.zip");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            out.setLength(10 * 1024 * 1024 + 1);
        }
        ARE_Toolbar toolbar = new ARE_Toolbar(app);
        // The earlier pick: setDraft shows it in the toolbar's views with a hidden colour, so its path is put in place here.
        Field current = ARE_Toolbar.class.getDeclaredField("mCurDraftPath");
        current.setAccessible(true);
        current.set(toolbar, previous.getPath());

        toolbar.setDraft(big.getPath(), false);

        assertEquals(previous.getPath(), toolbar.getCurDraftPath());
        assertTrue(previous.exists());
    }
}
