/*
 * Hosts a HomeFragment in RESTORE mode for the logged-in user. setActiContentView supplies the
 * layout, and initView adds the fragment to that layout's restoreContent container. The listener
 * and data hooks are left empty. Other screens open it through launch().
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.HomeFragment;

public class RestoreWorkActivity extends BaseActivity {

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_restore_work);

    }

    @Override
    protected void initView() {

        // AppState.loginUser must already be set here; the same user id is passed as both id
        // arguments.
        int userId = AppState.loginUser.getId();
        final HomeFragment fragment = HomeFragment.newInstance(
                HomeFragment.HOME_SHOW_TYPE.RESTORE, userId, userId);
        FragmentManager fm = getSupportFragmentManager();

        fm.beginTransaction().add(R.id.restoreContent, fragment, StringDecoder.decode("")).commit();

    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public static void launch(Context context) {
        Intent intent = new Intent(context,
                RestoreWorkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
