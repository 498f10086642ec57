/*
 * Lets the user choose who can see a post and whether it goes out now or at a scheduled time, then
 * returns that choice to the caller as an activity result. initData reads the incoming settings
 * from the intent and checks the matching radio button, and bindListener wires the radio buttons,
 * the two schedule rows and the top bar's right-hand text. The fields visibility and publishTime
 * are shared state: the radio listeners, setScheduleEnabled and the time picker all write them,
 * and the top bar handler sends them back. Scheduling needs a login user whose VIP id is at least
 * 1, and it forces visibility to 7 with only the public button left enabled.
 */
package net.evretro.pandapaint.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;

import java.util.Calendar;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.view.DateTimePicker;
import net.evretro.pandapaint.view.TopBar;

/**
 * setActiContentView, initData, bindListener and initView override BaseActivity hooks, so
 * BaseActivity decides the order in which they run.
 */
public class PublishSettingActivity extends BaseActivity {

    @BindView(R.id.radioButton_public)
    AppCompatRadioButton radioButton_public;
    @BindView(R.id.radioButton_private)
    AppCompatRadioButton radioButton_private;
    @BindView(R.id.radioButton_fans)
    AppCompatRadioButton radioButton_fans;
    @BindView(R.id.radioButton_double)
    AppCompatRadioButton radioButton_double;
    @BindView(R.id.rb_publish_now)
    AppCompatRadioButton rb_publish_now;
    @BindView(R.id.rb_publish_schedule)
    AppCompatRadioButton rb_publish_schedule;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_schdule_tips)
    TextView tv_schdule_tips;
    @BindView(R.id.ll_time)
    LinearLayout ll_time;
    @BindView(R.id.ll_publish_schedule)
    LinearLayout ll_publish_schedule;
    @BindView(R.id.topbar)
    TopBar topbar;
    private CommonDialog dialog;
    private CommonDialog scheduleDialog;
    /**
     * Epoch milliseconds of the scheduled publish; zero or less means publish now, which is why
     * setScheduleEnabled(false) resets it to 0.
     */
    long publishTime;
    /**
     * Minimum lead between now and a scheduled time: 600 s, or 10 minutes. The default schedule
     * adds 60 s more, so it lands 660 s ahead and passes the picker's check with a minute to
     * spare.
     */
    int minLeadSeconds = 600;

    /**
     * Only read from the intent and sent back; no control here changes it.
     */
    boolean allowComments = true;
    /**
     * Codes as the listeners set them: 1 public, 3 fans, 4 private, 6 double, 7 while scheduling
     * is on.
     */
    int visibility = 1;
    /**
     * A value of 2 hides both schedule rows; any other value leaves them shown.
     */
    int scheduleMode = 1;
    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_publish_setting);
    }

    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra(StringDecoder.decode(""), -1);
            intent.getStringExtra(StringDecoder.decode(""));
            // The defaults apply when an extra is absent: comments allowed, visibility 1, schedule
            // mode 1, and publishTime 0, which means publish now.
            allowComments = intent.getBooleanExtra(StringDecoder.decode(""),true);
            visibility = intent.getIntExtra(StringDecoder.decode(""), 1);
            scheduleMode = intent.getIntExtra(StringDecoder.decode(""), 1);
            publishTime = intent.getLongExtra(StringDecoder.decode(""), 0);

        }
        // Any visibility other than 1, 3 or 6, including 7, checks the private button.
        if(visibility == 1){
            radioButton_public.setChecked(true);
        }else if(visibility == 3){
            radioButton_fans.setChecked(true);
        }else if(visibility == 6){
            radioButton_double.setChecked(true);
        }else {
            radioButton_private.setChecked(true);
        }
        // A positive time means the caller already scheduled. setScheduleEnabled(true) keeps that
        // time because it fills publishTime only when it is zero or less, and the stored time is
        // then written into tv_time.
        if(publishTime>0){
            setScheduleEnabled(true);
            tv_time.setText(DateTimeUtils.formatTime(publishTime));
        }
        if(scheduleMode == 2){
            ll_publish_schedule.setVisibility(View.GONE);
            ll_time.setVisibility(View.GONE);
        }
    }
    @Override
    protected void bindListener() {
        // Confirm returns visibility, allowComments and publishTime with RESULT_OK and closes the
        // screen.
        topbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(StringDecoder.decode(""),visibility);
                intent.putExtra(StringDecoder.decode(""),allowComments);
                intent.putExtra(StringDecoder.decode(""),publishTime);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        topbar.setRightTextBgRoundCorner();
        radioButton_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // This guard matters because setScheduleEnabled(true) sets visibility to 7 and
                    // then checks this button. publishTime is already positive at that point, so
                    // the listener leaves 7 in place instead of resetting it to 1.
                    if (publishTime<=0) {
                        visibility = 1;
                    }
                }
            }
        });
        radioButton_private.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    visibility = 4;
                }
            }
        });
        radioButton_fans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    visibility = 3;
                }
            }
        });
        radioButton_double.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    visibility = 6;
                }
            }
        });
        // Switching to publish now clears the schedule: visibility goes back to 1, publishTime to
        // 0, and the time row is hidden.
        rb_publish_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScheduleEnabled(false);
            }
        });
        ll_publish_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScheduleClicked();
            }
        });
        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScheduleClicked();
            }
        });
    }
    /**
     * Users with a VIP id below 1 see only the upgrade dialog. Visibility 1 or 7 already suits
     * scheduling, so the picker opens at once. Any other value (3, 4 or 6) asks for confirmation
     * first, because scheduling switches the post to public.
     */
    private void onScheduleClicked() {
        if (AppState.loginUser.getVipId() < 1) {
            showVipDialog();
            return;
        }
        if (visibility == 7 || visibility == 1) {
            setScheduleEnabled(true);
            showTimePicker();
        } else {
            showScheduleConfirmDialog();
        }
    }
    /**
     * The dialog is built on the first call and reused afterwards; its confirm button opens
     * VipCenterActivity.
     */
    private void showVipDialog() {
        if (dialog == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage(StringDecoder.decode(""));
            builder.setMessageGravity(Gravity.CENTER);
            builder.setCancelButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            builder.setConfirmButton(StringDecoder.decode(""), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublishSettingActivity.this, VipCenterActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog = builder.build();
        }
        dialog.show();
    }

    /**
     * Enabling disables the three non-public buttons and forces public; disabling enables them
     * again. Visibility and publishTime are set before radioButton_public.setChecked, so the
     * public button's listener already sees a positive publishTime.
     */
    private void setScheduleEnabled(boolean enabled) {
        radioButton_private.setEnabled(!enabled);
        radioButton_fans.setEnabled(!enabled);
        radioButton_double.setEnabled(!enabled);
        if (enabled) {
            visibility = 7;
            // Example: at a current time T, the default becomes T + 660,000 ms.
            if (publishTime <= 0) {
                // 设定为“当前可用最小定时时间”
                publishTime = System.currentTimeMillis() + (minLeadSeconds + 60) * 1000;
            }
            radioButton_public.setChecked(true);
            rb_publish_now.setChecked(false);
            rb_publish_schedule.setChecked(true);
            ll_time.setVisibility(View.VISIBLE);
        } else {
            visibility = 1;
            publishTime = 0;
            rb_publish_now.setChecked(true);
            rb_publish_schedule.setChecked(false);
            radioButton_public.setChecked(true);
            ll_time.setVisibility(View.GONE);
        }
    }

    /**
     * The picker opens at the current publishTime, or at now + 660 s when publishTime is 0.
     */
    private void showTimePicker() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        if (publishTime == 0) {
            // 初始默认使用“当前可用最小定时时间”
            publishTime = System.currentTimeMillis() + (minLeadSeconds + 60) * 1000;
        }
        calendar.setTimeInMillis(publishTime);
        DateTimePicker picker = new DateTimePicker(PublishSettingActivity.this, calendar);
        picker.show(new DateTimePicker.OnTimeSelectedListener()  {
            @Override
            public void onTimeSelected(java.util.Calendar cal) {
                long selected = cal.getTimeInMillis();
                long now = System.currentTimeMillis();
                // The upper bound is 30 days ahead (2,592,000,000 ms). When either check fails,
                // the method returns before picker.dismiss(), so the picker stays open for another
                // choice.
                long max = now + (30L * 24 * 60 * 60 * 1000L);
                if (selected > max) {
                    ToastHelper.show(StringDecoder.decode(""));
                    return;
                }
                // Example: a choice of T + 500 s is below T + 600 s, so it is rejected, and the
                // toast shows 600 / 60 = 10.
                if (selected < now + minLeadSeconds * 1000) {
                    ToastHelper.show(StringDecoder.decode("") + (minLeadSeconds / 60) + StringDecoder.decode(""));
                    return;
                }
                // publishTime and its label change only after both bounds pass.
                publishTime = selected;
                tv_time.setText(DateTimeUtils.formatTime( publishTime));
                picker.dismiss();
            }
        });

    }

    /**
     * The dialog is built once and reused. Confirming switches to scheduling (visibility 7,
     * public) and then opens the picker; cancelling leaves visibility as it was.
     */
    private void showScheduleConfirmDialog() {
        if (scheduleDialog == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage(StringDecoder.decode(""));
            builder.setMessageGravity(Gravity.CENTER);
            builder.setCancelButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setScheduleEnabled(true);
                    showTimePicker();
                }
            });
            scheduleDialog = builder.build();
        }
        scheduleDialog.show();
    }

    @Override
    protected void initView() {

        // tv_time starts with the default now + 660 s. VIP users also get a fully opaque schedule
        // button, and the tips text is hidden for them.
        tv_time.setText(DateTimeUtils.formatTime(System.currentTimeMillis() + (minLeadSeconds + 60) * 1000));
        if (AppState.loginUser.getVipId() >= 1) {
            rb_publish_schedule.setAlpha(1f);
            tv_schdule_tips.setVisibility(View.GONE);
        }

    }

}
