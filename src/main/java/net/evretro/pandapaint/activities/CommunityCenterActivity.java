/*
 * Shows community-management entries whose visibility depends on the logged-in user's identity
 * level, and opens the matching screen when one is tapped. ButterKnife fills the two @BindView
 * fields through CommunityCenterActivity_ViewBinding, and bindListener then makes this activity
 * their click handler.
 */
package net.evretro.pandapaint.activities;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.workRating.RatingWorkActivity;

public class CommunityCenterActivity extends BaseActivity implements View.OnClickListener {


    @BindView(R.id.recovery_workLayout)
    View recovery_workLayout;
    @BindView(R.id.recovery_check_idea_layout)
    View recovery_check_idea_layout;

    @Override
    protected void bindListener() {
        recovery_workLayout.setOnClickListener(this);
        recovery_check_idea_layout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        int level = AppState.loginUser.getIdentityLevel();
        // Level 50, or 101 and above, shows the work entry, while only 101 and above shows the
        // check-idea entry. Example: 50 gets only the work entry, 100 gets neither, 120 gets both.
        // Views are only made visible here, never hidden.
        if (level >= 101 || level == 50) {
            recovery_workLayout.setVisibility(View.VISIBLE);
        }
        if (AppState.loginUser.getIdentityLevel() >= 101) {
            recovery_check_idea_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_community_center);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recovery_workLayout:
                // Opens the rating screen with the argument 1.
                RatingWorkActivity.launch(CommunityCenterActivity.this, 1);
                break;
            case R.id.recovery_check_idea_layout:
                CheckIdeaActivity.start(this);
                break;
        }
    }
}
