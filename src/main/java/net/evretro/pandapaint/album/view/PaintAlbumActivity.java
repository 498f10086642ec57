/*
 * Hosts the current user's paint album list and reopens the add-album screen from it. The
 * PaintAlbumFragment is created in initView and kept in a field. onActivityResult and
 * onWinWidthChanged both act on that same fragment instance.
 */
package net.evretro.pandapaint.album.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.album.fragment.PaintAlbumFragment;
import net.evretro.pandapaint.common.AppState;

public class PaintAlbumActivity extends BaseActivity implements View.OnClickListener {

    private PaintAlbumFragment fragment;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;

    /**
     * The fragment manager is captured once here, and initView later opens its transaction on it.
     */
    public PaintAlbumActivity() {
        fragmentManager = getSupportFragmentManager();
    }


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_works);
    }

    @Override
    protected void initView() {
        transaction = fragmentManager.beginTransaction();
        // The logged-in user's id fills both id arguments, so the fragment lists that user's own
        // albums; AppState.loginUser must be set before this runs.
        fragment = PaintAlbumFragment.newInstance(1, AppState.loginUser.getId(), AppState.loginUser.getId());
        transaction.add(R.id.mainContent, fragment);
        transaction.commit();
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is refreshed only when the add screen reports a save; a cancelled or failed add
        // leaves it unchanged.
        if (requestCode == PaintAlbumAddActivity.REQUEST_CODE_ADD && resultCode == PaintAlbumAddActivity.RESULT_CODE_SAVED) {
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.creat_new_album) {
            // A null album makes the add screen start from an empty PaintAlbum, and entry source 1
            // lets it open the manager screen after a new album is created.
            PaintAlbumAddActivity.start3(this, null, PaintAlbumAddActivity.REQUEST_CODE_ADD, 1);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onWinWidthChanged() {
        super.onWinWidthChanged();
        // The fragment may not be attached yet while the window size changes, hence the isAdded
        // check before reloading.
        if (fragment != null && fragment.isAdded()) {
            fragment.onReload();
        }
    }
}
