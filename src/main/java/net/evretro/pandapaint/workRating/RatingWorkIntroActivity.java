/*
 * Intro screen for the rating test whose one action is a start button: it records in preferences
 * that the test has begun, opens the rating screen with arguments 0 and 1, and finishes itself.
 * The click handler and the themed rounded background are both set in initView, so bindListener
 * and initData have nothing to do.
 */
package net.evretro.pandapaint.workRating;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.PrefsHelper;

public class RatingWorkIntroActivity extends BaseActivity {
    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_rating_work_intro);
    }

    @Override
    protected void initView() {
        Button StartButton = (Button) findViewById(R.id.start_test_btn);
        StartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the launch, so the flag is set even if the user leaves the rating
                // screen straight away.
                PrefsHelper.setRatingTestStarted(true);
                RatingWorkActivity.launchWithMode(mActivity, 0, 1);
                finish();
            }
        });
        // Rounded 8dp background filled with the theme's rating test button colour, matching the
        // result screen's button.
        StartButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8f),
                ThemeUtils.resolveAttrFromContext(this, R.attr.rating_test_btn_bg_color).data));
    }

    @Override
    protected void bindListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public static void start(Context ctx) {
        Intent starter = new Intent(ctx, RatingWorkIntroActivity.class);
        ctx.startActivity(starter);
    }

}
