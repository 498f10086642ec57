/*
 * Shows the follower list or the following list of one user in a FansFragment, chosen by two int
 * extras: a user id (default -1) and the ordinal of FansFragment.SHOWING_TYPE (default 0). The top
 * bar's right icon adds a MemberSearchFragment over the root layout on the back stack, set up for
 * the same list type. onBackPressed pops that stack before it leaves the activity.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.fragments.FansFragment;
import net.evretro.pandapaint.fragments.MemberSearchFragment;
import net.evretro.pandapaint.view.TopBar;

/**
 * 粉丝
 */
public class FansActivity extends BaseActivity {
    private int userId;
    private TopBar topBar;
    /**
     * Package-private rather than private, and read by the search click handler to choose the
     * search type.
     */
    FansFragment.SHOWING_TYPE showingType;

    @Override
    public void setActiContentView() {
        setContentView(R.layout.activity_fans);
    }

    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.rl_top_content);
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        topBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fmanager = getSupportFragmentManager();
                FragmentTransaction fTransaction = fmanager.beginTransaction();
                MemberSearchFragment searchFragment = new MemberSearchFragment();
                // Searches the fans or follows of userId for the logged-in user. For any other
                // SHOWING_TYPE the fragment is added without setup.
                if (showingType == FansFragment.SHOWING_TYPE.FANS) {
                    searchFragment.setup(FansActivity.this, MemberSearchFragment.SEARCH_TYPE.FANS.ordinal(),
                            AppState.loginUser.getId(), userId, null);
                } else if (showingType == FansFragment.SHOWING_TYPE.FOLLOW) {
                    searchFragment.setup(FansActivity.this, MemberSearchFragment.SEARCH_TYPE.FOLLOW.ordinal(),
                            AppState.loginUser.getId(), userId, null);
                }
                // Added over rl_root instead of replacing it, and put on the back stack so a back
                // press removes only the search.
                fTransaction.add(R.id.rl_root, searchFragment);
                fTransaction.addToBackStack(StringDecoder.decode(""));
                fTransaction.commit();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        userId = intent.getIntExtra(StringDecoder.decode(""), -1);
        // The extra is used as an ordinal; a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        showingType = FansFragment.SHOWING_TYPE.values()[intent.getIntExtra(StringDecoder.decode(""), 0)];

        if (showingType == FansFragment.SHOWING_TYPE.FOLLOW) {
            topBar.setTitle(getString(R.string.my_follow));
        } else if (showingType == FansFragment.SHOWING_TYPE.FANS) {
            topBar.setTitle(StringDecoder.decode(""));
        }

        topBar.showRightIcon();

        FansFragment fansFragment = FansFragment.newInstance(userId, showingType, 0);
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentRoot, fansFragment,
                StringDecoder.decode("")).commit();
    }

    @Override
    public void onBackPressed() {
        // While a search fragment is stacked, back pops it and hides the soft keyboard instead of
        // finishing the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            hideSoftInput();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
