/*
 * Lets the user edit a topic's contribution settings (a minimum level from 0 to 9 and a show-fans
 * flag) and post them to the server. start packs the topic id and the current values into the
 * launching Intent, and initData reads them back, shows them and creates the presenter. After
 * that, the pending level is held in levelTv's text, not in currentLevel: the level picker writes
 * it there and submit reads it back together with the switch. A successful reply is broadcast as a
 * PointHolder event and closes the screen.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.PointHolder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.level.ContributeSettingParam;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;

public class ContributeSettingActivity extends BaseActivity implements NetCallback<ResultBase>, View.OnClickListener {

    private TopBar topBar;
    private RelativeLayout minLevelSettingView;
    private TextView levelTv;
    private RelativeLayout contributeSettingView;
    private SwitchCompat showFansSwitch;
    private LinearLayout levelLayout;
    private NetContract.Presenter presenter;
    /**
     * Topic whose settings are posted; stays 0 when the launching Intent lacks the extra.
     */
    private int topicId = 0;
    /**
     * Level shown when the screen opens; later picks change only levelTv, never this field.
     */
    private int currentLevel = 0;
    /**
     * Initial show-fans flag from the Intent, where 1 means on and any other value means off.
     */
    private int showFans = 0;

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_contribute_setting);
    }

    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.topBar);
        minLevelSettingView = (RelativeLayout) findViewById(R.id.min_level_setting_view);
        levelTv = (TextView) findViewById(R.id.level_tv);
        contributeSettingView = (RelativeLayout) findViewById(R.id.contribute_setting_view);
        showFansSwitch = (SwitchCompat) findViewById(R.id.switch_show_fans);
        levelLayout = (LinearLayout) findViewById(R.id.level_LinearLayout);
        // The right-hand text of the top bar serves as the submit button; its listener is attached
        // in bindListener.
        topBar.showRightText();
    }

    @Override
    protected void bindListener() {
        levelTv.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        // Tapping the right text posts the current widget values through submit.
        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each extra falls back to 0 when absent. The keys come from StringDecoder and must match
        // the ones written in start, in the same order of meaning.
        Intent intent = getIntent();
        if (intent != null) {
            topicId = getIntent().getIntExtra(StringDecoder.decode(""), 0);
            getIntent().getIntExtra(StringDecoder.decode(""), 0);
            currentLevel = getIntent().getIntExtra(StringDecoder.decode(""), 0);
            showFans = getIntent().getIntExtra(StringDecoder.decode(""), 0);
        }
        levelTv.setText(String.valueOf(currentLevel));
        // Only the value 1 checks the switch, so 0 or, for example, 2 leave it off.
        showFansSwitch.setChecked(showFans == 1 ? true : false);
        // submit calls presenter.postRequest, so this assignment must happen before the right text
        // can be tapped.
        presenter = new NetPresenter(this);
    }

    /**
     * Puts the four values into the Intent under the keys that initData reads back; minLocation is
     * passed along with the others.
     */
    public static void start(Context context, int topicId, int min_level, int minLocation, int showFans) {
        Intent intent = new Intent(context, ContributeSettingActivity.class);
        intent.putExtra(StringDecoder.decode(""), topicId);
        intent.putExtra(StringDecoder.decode(""), min_level);
        intent.putExtra(StringDecoder.decode(""), minLocation);
        intent.putExtra(StringDecoder.decode(""), showFans);
        context.startActivity(intent);
    }

    /**
     * Builds the request from the widgets, not the fields. For example, picking level 5 with the
     * switch on posts (topicId, 5, 1). Integer.valueOf parses levelTv, which is only ever set from
     * String.valueOf of an int, so the parse succeeds.
     */
    private void submit() {
        int showFans = showFansSwitch.isChecked() ? 1 : 0;
        String min_level = levelTv.getText().toString();
        ContributeSettingParam param = new ContributeSettingParam(topicId, Integer.valueOf(min_level), showFans);
        presenter.postRequest(param);
    }


    /**
     * Only reacts to replies whose param code is 112002; any other code is ignored. A status of 1
     * counts as success, and any other status shows the server message as an error and leaves the
     * screen open for another try.
     */
    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        if (112002 == param.code()) {
            if (result.getStatus() == 1) {
                ToastHelper.show(ResourceHelper.getString(R.string.operation_success), ToastHelper.ToastType.SUCCESS);
                // The event is rebuilt from the widgets' current values, the same way submit built
                // the request, so listeners receive the level and flag that were just saved.
                EventBus.getDefault().post(new PointHolder(Integer.valueOf(levelTv.getText().toString()), showFansSwitch.isChecked() ? 1 : 0));
                finish();
            } else {
                ToastHelper.show(result.getMsg(), ToastHelper.ToastType.ERROR);
            }
        }
    }

    /**
     * Failures only show the message; the screen stays open so the user can submit again.
     */
    @Override
    public void onError2(IParam param, ApiException e) {
        ToastHelper.show(e.getMessage(), ToastHelper.ToastType.ERROR);
    }

    /**
     * Only the level_LinearLayout id opens the picker. Users whose level is below 4 get an
     * explanatory dialog instead of the menu.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.level_LinearLayout) {
            if (AppState.loginUser.getLevel() >= 4) {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v, Gravity.TOP);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Maps each menu item id to its level, for example level_7 to 7. An id
                        // outside the ten handled ones leaves the value at 0.
                        int min_level = 0;
                        if (item.getItemId() == R.id.level_0) {
                            min_level = 0;
                        } else if (item.getItemId() == R.id.level_1) {
                            min_level = 1;
                        } else if (item.getItemId() == R.id.level_2) {
                            min_level = 2;
                        } else if (item.getItemId() == R.id.level_3) {
                            min_level = 3;
                        } else if (item.getItemId() == R.id.level_4) {
                            min_level = 4;
                        } else if (item.getItemId() == R.id.level_5) {
                            min_level = 5;
                        } else if (item.getItemId() == R.id.level_6) {
                            min_level = 6;
                        } else if (item.getItemId() == R.id.level_7) {
                            min_level = 7;
                        } else if (item.getItemId() == R.id.level_8) {
                            min_level = 8;
                        } else if (item.getItemId() == R.id.level_9) {
                            min_level = 9;
                        }
                        levelTv.setText(String.valueOf(min_level));
                        return false;
                    }
                });
                // The menu must be inflated before show, or the popup would have no items.
                popupMenu.inflate(R.menu.menu_topic_level);
                popupMenu.show();

            } else {
                // Back presses and outside taps can't close this dialog, and the neutral button's
                // own listener performs no extra action.
                CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                builder.setCancelable(false);
                builder.setCanceledOnTouchOutside(false);
                builder.setMessage(ResourceHelper.getString(R.string.no_set_contribute_minlevel));
                builder.setNeutralButton(ResourceHelper.getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                builder.build().show();
            }
        }
    }
}
