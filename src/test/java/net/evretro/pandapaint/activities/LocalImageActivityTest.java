/*
 * Robolectric test of LocalImageActivity's camera path. It checks that a photo result still
 * reaches the picker after the picker is recreated while the camera is open. The test starts the
 * camera task, keeps its request code, recreates the activity, and delivers RESULT_OK to the new
 * instance.
 */
package net.evretro.pandapaint.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import net.evretro.pandapaint.Community;
import net.evretro.pandapaint.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalImageActivityTest extends Community.BackendTest {

    /** The picker is recreated while the camera app is open; the camera's photo still comes back to it. */
    @Test
    public void cameraPhotoReturnsAfterThePickerIsRecreated() {
        // A mounted external storage and the granted permission group let the camera task get past
        // its checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.permissionGroup1);
        ActivityController<LocalImageActivity> picker = Robolectric.buildActivity(LocalImageActivity.class).setup();
        picker.get().openCameraTask.run();
        // The request code of the camera launch is kept, so the recreated picker can be answered
        // with the same code.
        int requestCode = shadowOf(picker.get()).getNextStartedActivityForResult().requestCode;

        LocalImageActivity recreated = picker.recreate().get();
        // The data intent is null, so the result carries no photo. The new instance has to take
        // whatever it needs from what it kept across the recreate.
        recreated.onActivityResult(requestCode, Activity.RESULT_OK, null);
        // Finishing shows the picker accepted the photo and closed.
        assertTrue(recreated.isFinishing());
    }
}
