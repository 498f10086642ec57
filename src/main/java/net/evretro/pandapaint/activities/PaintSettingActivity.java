/*
 * Settings screen that shows ColorPaletteManager values in switches and a seek bar and writes
 * changes back. initView loads each stored value into its control, and bindListener attaches the
 * listeners. Values must be loaded before the listeners exist, otherwise the initial setChecked
 * calls would write straight back. Most switch changes go through onCheckedChanged by view id, and
 * the redo-hint switch has its own lambda. The seek bar stores a 0 to 1 opacity only when tracking
 * stops. The remaining rows open the watermark, pick-color, pressure and key screens.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.event.BoolHolder;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.CustomSeekbar;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.watermark.WaterMarkSettingActivity;

import org.greenrobot.eventbus.EventBus;

public class PaintSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * These two are looked up with findViewById in initView rather than bound by annotation, so
     * they stay null until initView runs.
     */
    private SwitchCompat redoHintSwitch;
    private SwitchCompat redoUndoLeftSwitch;

    @BindView(R.id.switch_canvas_can_rotate)
    SwitchCompat switch_canvas_can_rotate;

    @BindView(R.id.switch_auto_show_rate_view)
    SwitchCompat switch_auto_show_rate_view;

    @BindView(R.id.paint_setting_pickcolor)
    View paint_setting_pickcolor;

    @BindView(R.id.paint_setting_pressure)
    View paint_setting_pressure;

    @BindView(R.id.paint_setting_watermark)
    View paint_setting_watermark;

    @BindView(R.id.paint_setting_key)
    View paint_setting_key;

    @BindView(R.id.touguangtai_sb)
    CustomSeekbar touguangtai_sb;

    @BindView(R.id.touguangtai_value)
    TextView touguangtai_value;

    @BindView(R.id.high_quality_gif)
    SwitchCompat high_quality_gif;

    /**
     * Shared settings store that every control on this screen reads from and writes to directly.
     */
    private ColorPaletteManager paintSettings = ColorPaletteManager.getInstance();

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_paint_setting);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.rl_top_content);
        topBar.setNavigationClickListener(null);
        redoHintSwitch = (SwitchCompat) findViewById(R.id.switch_redo_hint);
        redoUndoLeftSwitch = (SwitchCompat) findViewById(R.id.switch_redo_undo_left);
        // Each switch shows a different stored flag: redo-hint shows grid visibility, rotate shows
        // auto-save, rate-view shows auto-switch, undo-left shows locked, and high-quality GIF
        // shows first-run. The listeners write back to the same flags.
        redoHintSwitch.setChecked(paintSettings.isGridVisible());
        switch_canvas_can_rotate.setChecked(paintSettings.isAutoSave());
        switch_auto_show_rate_view.setChecked(paintSettings.isAutoSwitch());
        redoUndoLeftSwitch.setChecked(paintSettings.isLocked());
        high_quality_gif.setChecked(paintSettings.isFirstRun());
        touguangtai_sb.setMax(100);
        float opacity = paintSettings.getOpacity();
        // Opacity is stored as a fraction, so 0.35 becomes progress 35 against the max of 100. The
        // int cast truncates, so 0.999 shows as 99.
        touguangtai_sb.setProgress((int) (opacity * 100));
        touguangtai_value.setText(touguangtai_sb.getProgress() + StringDecoder.decode("VQ=="));
    }

    @Override
    protected void bindListener() {
        redoHintSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            paintSettings.setGridVisible(isChecked);
        });
        switch_canvas_can_rotate.setOnCheckedChangeListener(this);
        paint_setting_watermark.setOnClickListener(this);
        paint_setting_pressure.setOnClickListener(this);
        paint_setting_pickcolor.setOnClickListener(this);

        switch_auto_show_rate_view.setOnCheckedChangeListener(this);

        redoUndoLeftSwitch.setOnCheckedChangeListener(this);

        high_quality_gif.setOnCheckedChangeListener(this);

        paint_setting_key.setOnClickListener(this);

        touguangtai_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label updates on every progress change, including programmatic ones, while
                // the store is written only in onStopTrackingTouch.
                touguangtai_value.setText(touguangtai_sb.getProgress() + StringDecoder.decode("VQ=="));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 35 is saved as 0.35; the 1.0f factor leaves the value unchanged.
                paintSettings.setOpacity((float) seekBar.getProgress() * 1.0f / 100f);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This dispatches by view id. The redo-hint switch is not listed here because its own
        // lambda handles it.
        int id = buttonView.getId();
        switch (id) {
            case R.id.switch_canvas_can_rotate:
                // Before saving, this posts a BoolHolder with the new state on the default
                // EventBus, so subscribers learn of the change.
                EventBus.getDefault().post(new BoolHolder(isChecked));
                paintSettings.setAutoSave(isChecked);
                break;
            case R.id.high_quality_gif:
                paintSettings.setFirstRun(isChecked);
                break;
            case R.id.switch_auto_show_rate_view:
                paintSettings.setAutoSwitch(isChecked);
                break;
            case R.id.switch_redo_undo_left:
                paintSettings.setLocked(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.paint_setting_watermark) {
            // Watermark settings open only for VIP users; everyone else gets the VIP dialog.
            boolean vip = VipUtils.isVip();
            if (vip) {
                WaterMarkSettingActivity.start(this, null, 2, R.drawable.bg_male, 2, 720, 405);
            } else {
                VipUtils.showVipDialog(this);
            }
        } else if (i == R.id.paint_setting_pickcolor) {
            startActivity(new Intent(PaintSettingActivity.this, PickColorSettingActivity.class));
        } else if (i == R.id.paint_setting_pressure) {
            startActivity(new Intent(PaintSettingActivity.this, PencilSettingActivity.class));
        } else if (i == R.id.paint_setting_key) {
            startActivity(new Intent(PaintSettingActivity.this, KeySettingActivity.class));
        }
    }
}
