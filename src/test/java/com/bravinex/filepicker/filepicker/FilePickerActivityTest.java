package com.bravinex.filepicker.filepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Picking a brush file as the brush import starts the picker: one .bru under the app's folder, picked and confirmed. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {

    @Test
    public void picksABrushFileFromTheAppFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File brush = new File(FileHelper.getAppDir(), "x.bru");
        try (FileOutputStream out = new FileOutputStream(brush)) {
            out.write(new byte[] {1, 2, 3});
        }
        FilePickerConfig.getInstance().selectedFiles.clear(); // as the brush import leaves it after its last pick
        FilePickerConfig.getInstance().useBruTypes().setMaxSelectable(1);

        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView common = picker.findViewById(R.id.rv_file_list);
        common.getChildAt(0).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(brush.getPath(), FilePickerConfig.getInstance().selectedFiles.get(0).getPath());
    }
}
