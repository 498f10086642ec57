/*
 * Shows the screen for when youth mode is on, with one close button. initView gives it an 8dp
 * rounded background in the theme's big_divider color. A click launches YouthPwdActivity with mode
 * 3. No data is loaded, and shouldCheckFangchenmi returns false.
 */
package net.evretro.pandapaint.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;

public class YouthOpenedActivity extends BaseActivity {

    private View closeYouthView;

    @Override
    protected void initView() {
        // big_divider is read from the current theme, so the button follows the theme, like the
        // accent fill on the closed screen.
        int bigDividerColor = ThemeUtils.resolveAttrFromContext(this,R.attr.big_divider).data;
        closeYouthView = findViewById(R.id.close_youth);
        Drawable normal = ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8f),bigDividerColor);
        closeYouthView.setBackground(normal);
    }

    @Override
    protected void bindListener() {
        closeYouthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 here, where YouthClosedActivity passes 1; the remaining arguments are the
                // same null and two false flags.
                YouthPwdActivity.launch(YouthOpenedActivity.this, 3,null,false,false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_youth_opened);
    }


    @Override
    public boolean shouldCheckFangchenmi() {
        return false;
    }
}
