/*
 * Settings screen for the color picker. initView reads each control's starting state from the
 * shared ColorPaletteManager singleton, except one switch that comes from PrefsHelper. The
 * listeners attached in bindListener then write every change straight back. Four switches map to
 * boolean getters and setters; the two radio groups and the rect/oval picker views store 0 or 1,
 * and the seek bar stores 0 to 2. The palette-top switch also posts a BaseColorTopModel on the
 * default EventBus for any subscriber, and tapping the custom-color row opens
 * BaseColorSettingActivity.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.model.BaseColorTopModel;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.palette.ColorPickerView;

import org.greenrobot.eventbus.EventBus;

/**
 * description: 选色界面设置
 */
public class PickColorSettingActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * View fields are package-private so the generated PickColorSettingActivity_ViewBinding in the
     * same package can assign and clear them directly.
     */
    @BindView(R.id.paint_setting_custom_color)
    View paint_setting_custom_color;
    @BindView(R.id.switch_longPress_takeColor)
    SwitchCompat switch_longPress_takeColor;
    @BindView(R.id.switch_auto_reset_color)
    SwitchCompat switch_auto_reset_color;
    @BindView(R.id.switch_take_color_opt)
    SwitchCompat switch_take_color_opt;
    @BindView(R.id.switch_auto_save_pick_color)
    SwitchCompat switch_auto_save_pick_color;
    @BindView(R.id.color_pick_view_oval)
    ColorPickerView color_pick_view_oval;
    @BindView(R.id.color_pick_view_rect)
    ColorPickerView color_pick_view_rect;
    @BindView(R.id.checkbox_color_wheel)
    RadioButton checkbox_color_wheel;
    @BindView(R.id.checkbox_color_precolor)
    RadioButton checkbox_color_precolor;
    @BindView(R.id.radiobtn_color_page)
    RadioGroup radiobtn_color_page;
    @BindView(R.id.radiobtn_color_mode)
    RadioGroup radiobtn_color_mode;
    @BindView(R.id.checkbox_color_mode_hsv)
    RadioButton checkbox_color_mode_hsv;
    @BindView(R.id.checkbox_color_mode_rgb)
    RadioButton checkbox_color_mode_rgb;
    @BindView(R.id.take_color_rate_sb)
    CustomSeekbar take_color_rate_sb;
    @BindView(R.id.take_color_rate_count)
    TextView take_color_rate_count;

    @BindView(R.id.switch_paint_palette_top)
    SwitchCompat switch_paint_palette_top;

    /**
     * Obtained once in the constructor and shared by every listener and by initView, so reads and
     * writes go to the same settings instance.
     */
    private ColorPaletteManager colorSettings;

    public PickColorSettingActivity() {
        colorSettings = ColorPaletteManager.getInstance();
    }

    protected void setActiContentView() {
        setContentView(R.layout.activity_pick_color_setting);
    }


    @Override
    protected void initData(Bundle intent) {

    }

    @Override
    protected void bindListener() {
        paint_setting_custom_color.setOnClickListener(this);
        switch_longPress_takeColor.setOnCheckedChangeListener(this);
        switch_auto_reset_color.setOnCheckedChangeListener(this);
        switch_take_color_opt.setOnCheckedChangeListener(this);
        switch_auto_save_pick_color.setOnCheckedChangeListener(this);
        switch_paint_palette_top.setOnCheckedChangeListener(this);
        color_pick_view_oval.setOnClickListener(this);
        color_pick_view_rect.setOnClickListener(this);
        radiobtn_color_page.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The preset-color button stores 0, and any other checked id, including the wheel
                // button, stores 1.
                if (checkedId == checkbox_color_precolor.getId()) {
                    colorSettings.setColumnCount(0);
                } else {
                    colorSettings.setColumnCount(1);
                }
            }
        });
        radiobtn_color_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // HSV stores 0 and anything else stores 1; initView maps 0 back to HSV and every
                // other value to RGB.
                if (checkedId == checkbox_color_mode_hsv.getId()) {
                    colorSettings.setPaletteIndex(0);
                } else {
                    colorSettings.setPaletteIndex(1);
                }
            }
        });
        take_color_rate_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shown value is one more than progress, so the 0 to 2 range set in initView reads
                // as 1 to 3; for example, progress 2 shows "3".
                take_color_rate_count.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the finger lifts, so dragging updates the label live but writes
                // a single value; releasing at progress 1 stores 1, shown as 2.
                colorSettings.setSortMode(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void initView() {

        switch_longPress_takeColor.setChecked(colorSettings.isSmoothing());
        switch_auto_reset_color.setChecked(colorSettings.isShortcutEnabled());
        switch_take_color_opt.setChecked(colorSettings.isPressureEnabled());
        switch_auto_save_pick_color.setChecked(colorSettings.isShowOfficial());

        boolean isEnabled = PrefsHelper.isFeatureEnabled();
        switch_paint_palette_top.setChecked(isEnabled);
        int shape = colorSettings.getStrokeWidth();
        // The stored value selects exactly one view: 0 highlights the rectangle and 1 the oval,
        // while any other value leaves both unselected.
        color_pick_view_rect.setSelected(shape == 0 ? true : false);
        color_pick_view_oval.setSelected(shape == 1 ? true : false);
        color_pick_view_rect.setColor(AppState.defaultColor);
        color_pick_view_oval.setColor(AppState.defaultColor);

        // page
        int page = colorSettings.getColumnCount();
        // A stored 0 checks the preset button; every other value checks the wheel button.
        radiobtn_color_page.check((page == 0 ? checkbox_color_precolor : checkbox_color_wheel).getId());

        // color mode
        int mode = colorSettings.getPaletteIndex();
        radiobtn_color_mode.check((mode == 0 ? checkbox_color_mode_hsv : checkbox_color_mode_rgb).getId());

        // sample
        take_color_rate_sb.setMax(2);
        int rate = colorSettings.getSortMode();
        take_color_rate_sb.setProgress(rate);
        // The label is written here directly because SeekBar does not call onProgressChanged when
        // the new progress equals the current one, as with a stored 0.
        take_color_rate_count.setText(String.valueOf(rate + 1));
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch registered in bindListener is handled by id, and its checked state goes
        // straight to the matching setter with no further check.
        switch (buttonView.getId()) {
            case R.id.switch_auto_reset_color:
                colorSettings.setShortcutEnabled(isChecked);
                break;

            case R.id.switch_auto_save_pick_color:
                colorSettings.setShowOfficial(isChecked);
                break;

            case R.id.switch_longPress_takeColor:
                colorSettings.setSmoothing(isChecked);
                break;

            case R.id.switch_paint_palette_top:
                // This flag is written through PrefsHelper rather than colorSettings, and the new
                // state is then posted on the default EventBus.
                PrefsHelper.setFlagE(isChecked);
                EventBus.getDefault().post(new BaseColorTopModel(isChecked));
                break;

            case R.id.switch_take_color_opt:
                colorSettings.setPressureEnabled(isChecked);
                break;
        }
    }


    public void onClick(View tappedView) {
        switch (tappedView.getId()) {
            case R.id.paint_setting_custom_color:
                startActivity(new Intent(this, BaseColorSettingActivity.class));
                break;

            case R.id.color_pick_view_rect:
                // The guard skips the update when the rectangle is already the stored choice;
                // otherwise both selection states flip and 0 is stored, keeping views and setting
                // in step.
                if (colorSettings.getStrokeWidth() != 0) {
                    color_pick_view_oval.setSelected(false);
                    color_pick_view_rect.setSelected(true);
                    colorSettings.setStrokeWidth(0);
                }
                break;

            case R.id.color_pick_view_oval:
                // Same as the rectangle case, with 1 for the oval.
                if (colorSettings.getStrokeWidth() != 1) {
                    color_pick_view_oval.setSelected(true);
                    color_pick_view_rect.setSelected(false);
                    colorSettings.setStrokeWidth(1);
                }
                break;
        }
    }

}
