package net.evretro.pandapaint.paint.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A save cut short (DrawInfo.save writes .tmp files, then a help file, then renames): what reopening makes of it. */
@RunWith(RobolectricTestRunner.class)
public class DrawInfoTest {

    private static DrawInfo savedDraft(int width) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DrawInfo draft = DrawInfo.createDrawInfo(null, DrawInfo.newFolderName());
        DrawInfo.SaveStorageData data = new DrawInfo.SaveStorageData(DrawModel.DrawData.newBuilder().setCanvasWidth(width).build(),
                BrushModel.BrushData.getDefaultInstance(), false);
        assertEquals(DrawInfo.SAVE_OK, draft.save(data));
        return draft;
    }

    private static void write(String path, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }

    private static DrawInfo reopen(DrawInfo draft) {
        DrawInfo again = DrawInfo.createDrawInfo(null, draft.getFolderName());
        assertTrue(again.load());
        return again;
    }

    /** Both .tmp files were complete (the help file is there): they take the place of the old data. */
    @Test
    public void completedTmpFilesReplaceTheData() throws IOException {
        DrawInfo draft = savedDraft(100);
        write(draft.getPaintDataTmpPath(), DrawModel.DrawData.newBuilder().setCanvasWidth(300).build().toByteArray());
        write(draft.getBrushDataTmpPath(), BrushModel.BrushData.getDefaultInstance().toByteArray());
        write(draft.getHelpFilePath(), new byte[]{1});

        assertEquals(300, reopen(draft).getDrawDataBuilder().getCanvasWidth());
        assertFalse(new File(draft.getPaintDataTmpPath()).exists());
        assertFalse(new File(draft.getHelpFilePath()).exists());
    }

    /** The save stopped while writing a .tmp file (no help file): it is dropped and the previous save stays. */
    @Test
    public void incompleteTmpFileIsDropped() throws IOException {
        DrawInfo draft = savedDraft(100);
        write(draft.getPaintDataTmpPath(), new byte[]{8, (byte) 0xac});

        assertEquals(100, reopen(draft).getDrawDataBuilder().getCanvasWidth());
        assertFalse(new File(draft.getPaintDataTmpPath()).exists());
    }
}
