package net.evretro.pandapaint.paint.psd.writer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MergedImageWriterTest {

    /** PSD export: a merged image the file won't take (an I/O error, here a file open read-only) fails the export. */
    @Test(expected = IOException.class)
    public void writeErrorFailsTheExport() throws Exception {
        File psd = File.createTempFile("merged", ".psd");
        try (RandomAccessFile file = new RandomAccessFile(psd, "r")) {
            new MergedImageWriter(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).writeTo(file);
        }
    }
}
