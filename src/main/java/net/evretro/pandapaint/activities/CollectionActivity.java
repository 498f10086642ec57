/*
 * Shows a HomeFragment in collection mode for the logged-in user, placed in the fragmentRoot
 * container during initData.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.HomeFragment;

public class CollectionActivity extends BaseActivity {

    private HomeFragment fragment;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // AppState.loginUser must be set before this screen opens; its id fills both user-id
        // parameters of the fragment.
        int userId =
                AppState.loginUser.getId();
        fragment = HomeFragment.newInstance(HomeFragment.HOME_SHOW_TYPE.COLLECT, userId,
                userId);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentRoot,
                fragment, StringDecoder.decode("")).commit();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_collection);
    }

}
