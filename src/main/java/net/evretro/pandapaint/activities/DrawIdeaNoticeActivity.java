/*
 * Shows a notice screen before the idea list. Tapping its start button stores the user flag as
 * true through PrefsHelper and opens DrawIdeaActivity in browse mode. The notice then closes
 * itself, so Back from the list does not return to it.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.PrefsHelper;

public class DrawIdeaNoticeActivity extends BaseActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, DrawIdeaNoticeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void bindListener() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        Button startBtn = findViewById(R.id.start_draw_idea_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsHelper.setUserFlag(true);
                DrawIdeaActivity.start(mActivity);
                finish();
            }
        });
        // The button background is a solid shape with 8dp rounded corners in the theme's button
        // colour, built in code so it follows the active theme.
        startBtn.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8.0F),
                ThemeUtils.resolveAttrFromContext(this, R.attr.rating_test_btn_bg_color).data));
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_draw_idea_notice);
    }
}
