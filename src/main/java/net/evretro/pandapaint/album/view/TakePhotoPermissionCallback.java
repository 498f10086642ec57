/*
 * Permission callback for PaintAlbumAddActivity. On grant it opens the camera through the
 * activity's photo picker. On denial it asks again through EasyPermissions with a rationale, under
 * request code 5.
 */
package net.evretro.pandapaint.album.view;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

import pub.devrel.easypermissions.EasyPermissions;

class TakePhotoPermissionCallback implements PermissionUtils.PermissionCallback {
    final PaintAlbumAddActivity activity;
    TakePhotoPermissionCallback(PaintAlbumAddActivity activity){
        this.activity = activity;
    }
    @Override
    public void onDenied(String[] perms) {
        // Request code 5 keeps this prompt apart from the cover picker's code 4.
        EasyPermissions.requestPermissions(activity, ResourceHelper.getString(R.string.take_photo_permission_ratinal), 5, perms);
    }

    @Override
    public void onGranted() {
        activity.photoPicker.openCamera();
    }
}
