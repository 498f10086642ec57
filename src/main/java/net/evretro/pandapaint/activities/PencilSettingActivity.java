/*
 * Lets the user toggle two drawing options stored on the shared ColorPaletteManager and explains
 * the second option in dialogs. switch_pressure reads and writes the manager's vibrate flag, and
 * switch_only_pencil reads and writes its sound flag. The second switch is enabled only while the
 * first is on. Turning switch_only_pencil on shows a confirmation dialog unless a preference has
 * turned that hint off, and cancelling the dialog unchecks the switch again.
 */
package net.evretro.pandapaint.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.ColorPaletteManager;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.view.TopBar;

public class PencilSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Shared singleton, so changes made here are seen by other code that reads the same instance.
     */
    private ColorPaletteManager settings = ColorPaletteManager.getInstance();

    @BindView(R.id.view_only_pencil_tips)
    View view_only_pencil_tips;
    @BindView(R.id.switch_pressure)
    SwitchCompat switch_pressure;
    @BindView(R.id.switch_only_pencil)
    SwitchCompat switch_only_pencil;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_pencil_setting);
    }

    @Override
    protected void initView() {
        TopBar topBar = findViewById(R.id.rl_top_content);
        topBar.setNavigationClickListener(null);

        switch_pressure.setChecked(settings.isVibrate());
        switch_only_pencil.setChecked(settings.isSound());

        // Starts the dependent switch disabled when the vibrate flag is off, as onCheckedChanged
        // does for later toggles.
        if (!settings.isVibrate()){
            switch_only_pencil.setEnabled(false);
        }
    }

    @Override
    protected void bindListener() {
        view_only_pencil_tips.setOnClickListener(this);
        switch_pressure.setOnCheckedChangeListener(this);
        switch_only_pencil.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
        // Both switches share this listener, so the view id decides which flag changes.
        int id = buttonView.getId();

        if (id == R.id.switch_pressure) {
            settings.setVibrate(flag);
            if(!flag) {
                switch_only_pencil.setEnabled(false);
            } else {
                switch_only_pencil.setEnabled(true);
            }
        } else if (id == R.id.switch_only_pencil) {
            // The flag is saved before any dialog appears. The positive button sets it again, and
            // the negative button unchecks the switch, which re-enters this method with flag false
            // and clears it.
            settings.setSound(flag);
            // The preference defaults to true, so the dialog keeps appearing until the neutral
            // button stores false; after that, turning the switch on skips the dialog.
            if(!PrefsHelper.getBoolean4(StringDecoder.decode(""), true)) return;
            if(flag) {
                new AlertDialog.Builder(this)
                            .setTitle(R.string.hint)
                            .setCancelable(true)
                            .setMessage(R.string.only_pencil_confirm)
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    settings.setSound(true);
                                }
                            })
                            .setNeutralButton(R.string.no_more_hint, (dialog, which) -> PrefsHelper.setBoolean(StringDecoder.decode(""), false))
                            .setNegativeButton(R.string.cancel, (dialog, which) -> switch_only_pencil.setChecked(false))
                            .create().show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Explanation only: the positive button has no listener and just closes the dialog.
        if (v.getId() == R.id.view_only_pencil_tips){
            new AlertDialog.Builder(this).setTitle(R.string.hint).setCancelable(true).setMessage(R.string.only_pencil_info).setPositiveButton(R.string.sure, null).create().show();
        }
    }
}
