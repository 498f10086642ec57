/*
 * Hosts a HomeFragment in R.id.mainContent that lists the logged-in user's works; initData and
 * bindListener do nothing.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.HomeFragment;

public class WorkListActivity extends BaseActivity {
    private FragmentManager fragmentManager= getSupportFragmentManager();
    private FragmentTransaction transaction;
    private HomeFragment homeFragment;

    @Override
    protected void initData(Bundle savedInstanceState) {


    }

    @Override
    protected void initView() {
        // When the activity is recreated the restored fragment is kept, because adding another
        // would stack a duplicate in the container.
        if (fragmentManager.findFragmentById(R.id.mainContent) != null) {
            return; // 重建时已恢复原有的 fragment
        }
        transaction = fragmentManager.beginTransaction();
        // Needs AppState.loginUser to be non-null; its id is passed for both user arguments.
        homeFragment = HomeFragment.newInstance(HomeFragment.HOME_SHOW_TYPE.USER_WORKS, AppState.loginUser.getId(),AppState.loginUser.getId());
        transaction.add(R.id.mainContent,homeFragment);
        transaction.commit();
    }

    @Override
    public void setActiContentView() {
        setContentView(R.layout.activity_works);
    }

    @Override
    protected void bindListener() {

    }
}
