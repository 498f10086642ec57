/*
 * Permission callback for PaintAlbumAddActivity. On grant it opens the activity's image picker to
 * choose a cover. On denial it asks again through EasyPermissions with a rationale, under request
 * code 4.
 */
package net.evretro.pandapaint.album.view;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

import pub.devrel.easypermissions.EasyPermissions;

class AddCoverPermissionCallback implements PermissionUtils.PermissionCallback {
    final PaintAlbumAddActivity activity;
    AddCoverPermissionCallback(PaintAlbumAddActivity activity){
        this.activity = activity;
    }
    @Override
    public void onDenied(String[] perms) {
        // Request code 4 keeps this prompt apart from the camera permission's code 5.
        EasyPermissions.requestPermissions(activity,ResourceHelper.getString(R.string.add_album_cover_permission_ratinal),4,perms);
    }

    @Override
    public void onGranted() {
        activity.photoPicker.pickImage();
    }
}
