/*
 * Drives a youth-mode password screen through five modes that arrive as intent extras and decide
 * the title, which links show and what the next button does. Mode 1 takes a code and relaunches
 * this screen in mode 2 with that code. Mode 2 compares a second entry with it and saves the
 * password through FansHelper.updateAttentionBatch. Modes 3 to 5 send an MD5 hash to
 * FansHelper.checkEqualsProfile, then move to mode 1, submit, or log out. A single submitting
 * flag, shared by both request paths, keeps requests from overlapping.
 */
package net.evretro.pandapaint.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.ResultCallback;
import net.evretro.pandapaint.database.AppUsedTimeManager;
import net.evretro.pandapaint.event.LevelHolder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.CheckEqualsProfileRet;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.Md5Util;
import net.evretro.pandapaint.view.VerificationCodeView;

import org.greenrobot.eventbus.EventBus;

public class YouthPwdActivity extends BaseActivity implements View.OnClickListener {

    // 是否是防沉迷操作而跳转到该页面的
    private boolean isFangchenmi;
    // 操作类型： 1 - 设置密码 2 - 确认密码 3 - 校验密码 4 - 修改密码前校验旧密码 5 - 校验密码
    private int mode;
    // 添加防沉迷模式时，用户第一次输入的密码
    private String firstCode;
    /**
     * Passed unchanged through every relaunch; after a mode 2 save it picks the dialog text, and
     * when false the save also logs out of IM, clears usage data and posts a LevelHolder event.
     */
    private boolean forceConfirm;

    /**
     * True while a check or update request is in flight; verifyPwd and submitYouthPwd both return
     * with a warning toast while it is set, and every callback clears it.
     */
    private boolean submitting;

    private Button nextButton;
    private VerificationCodeView codeView;
    private TextView optName;
    private View modifyPwd;
    private View forgotPwd;
    private View optIntro;

    /**
     * Each extra uses the same decoded key that initData reads back. firstCode is only stored when
     * non-null, so getStringExtra later yields null for it. For example, mode 1 calls launch(this,
     * 2, pwd, ...) to open the confirm step.
     */
    public static void launch(Context context, int mode, String firstCode, boolean forceConfirm, boolean isFangchenmi) {
        Intent intent = new Intent(context, YouthPwdActivity.class);
        intent.putExtra(StringDecoder.decode(""), mode);
        if (firstCode != null)
            intent.putExtra(StringDecoder.decode(""), firstCode);
        intent.putExtra(StringDecoder.decode(""), forceConfirm);
        intent.putExtra(StringDecoder.decode(""), isFangchenmi);
        context.startActivity(intent);
    }

    @Override
    public boolean shouldCheckFangchenmi() {
        return false;
    }
    
    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_youth_pwd);
    }

    @Override
    protected void initView() {
        nextButton = findViewById(R.id.next_step);
        // Starts disabled with the muted style; only the code view's completion callback enables
        // it.
        updateNextButtonStyle(false);
        codeView = findViewById(R.id.youth_codeView);
        codeView.resetStatus();

        optName = findViewById(R.id.opt_name);
        optIntro = findViewById(R.id.opt_intro);
        modifyPwd = findViewById(R.id.modify_pwd);
        forgotPwd = findViewById(R.id.forgot_pwd);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // A missing mode extra falls back to 1, the set-password step.
        mode = intent.getIntExtra(StringDecoder.decode(""), 1);
        firstCode = intent.getStringExtra(StringDecoder.decode(""));
        forceConfirm = intent.getBooleanExtra(StringDecoder.decode(""), false);
        isFangchenmi = intent.getBooleanExtra(StringDecoder.decode(""), false);
        // The confirm step cannot work without the first entry to compare against, so the screen
        // closes.
        if (mode == 2 && TextUtils.isEmpty(firstCode)) {
            finish();
        }
        if (mode == 1) {
            optName.setText(StringDecoder.decode(""));
        } else if (mode == 2) {
            optName.setText(StringDecoder.decode(""));
        } else if (mode == 3) {
            optName.setText(StringDecoder.decode(""));
        } else if (mode == 4) {
            optName.setText(StringDecoder.decode(""));
        } else if (mode == 5) {
            optName.setText(StringDecoder.decode(""));
        }

        // Mode 3 shows both the modify and forgot links, mode 5 shows only forgot, and modes 1, 2
        // and 4 hide both.
        if (mode == 3 || mode == 5) {
            modifyPwd.setVisibility(mode == 5 ? View.GONE : View.VISIBLE);
            forgotPwd.setVisibility(View.VISIBLE);
        } else {
            modifyPwd.setVisibility(View.GONE);
            forgotPwd.setVisibility(View.GONE);
        }

        // The intro view is shown only in mode 5.
        optIntro.setVisibility(mode == 5 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindListener() {
        nextButton.setOnClickListener(this);
        // The button's enabled state follows the code view: enabled when all digits are entered
        // and disabled again when any are removed.
        codeView.setOnCompleteListener(new VerificationCodeView.OnCompleteListener() {
            @Override
            public void onComplete(String resultCode) {
                updateNextButtonStyle(true);
            }

            @Override
            public void onIncomplete() {
                updateNextButtonStyle(false);
            }
        });
        modifyPwd.setOnClickListener(this);
        forgotPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_step:
                // An empty code does nothing; this guards clicks that arrive while the button is
                // still enabled.
                final String pwd = codeView.getCodes();
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }

                // Mode 1 keeps the raw code and opens a new instance in mode 2; this instance
                // stays on the back stack.
                if (mode == 1) {
                    launch(this, 2, pwd, forceConfirm, isFangchenmi);
                } else if (mode == 2) {
                    // A mismatch only shows a toast. A match saves with showLoading true, because
                    // no loading dialog is open on this path yet.
                    if (!pwd.equals(firstCode)) {
                        ToastHelper.showText(StringDecoder.decode(""));
                    } else {
                        submitYouthPwd(pwd, true);
                    }
                } else if (mode == 3 || mode == 4 || mode == 5) {
                    verifyPwd(pwd);
                }
                break;

            // forceConfirm true makes the later mode 2 save show the confirm dialog without
            // logging out of IM.
            case R.id.modify_pwd:
                // 进入修改密码页面
                launch(this, 4, null, true, isFangchenmi);
                break;

            case R.id.forgot_pwd:
                // 进入忘记密码页面
                startActivity(new Intent(this, YouthForgotPwdActivity.class));
                break;
        }
    }

    /**
     * Rebuilds an 8dp rounded background from theme attributes on every call: accent color with
     * white text when enabled, divider color with the time text color when disabled.
     */
    private void updateNextButtonStyle(boolean enable) {
        nextButton.setEnabled(enable);
        if (enable) {
            nextButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data));
            nextButton.setTextColor(Color.WHITE);
        } else {
            nextButton.setBackground(ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), ThemeUtils.resolveAttrFromContext(this, R.attr.big_divider).data));
            nextButton.setTextColor(ThemeUtils.resolveAttrFromContext(this, R.attr.time_text_color).data);
        }
    }

    /**
     * Sends the MD5 of the entered code under profile key 16 and acts on whether the server
     * reports it equal.
     */
    private void verifyPwd(String pwd) {
        if (submitting) {
            ToastHelper.showResource(R.string.submiting_data_please_wait, ToastHelper.ToastType.WARNING);
            return;
        }
        // Set before the dialog appears, so a second tap during the request hits the guard above.
        submitting = true;
        showBaseLoadingDialog();
        // 验证密码
        FansHelper.checkEqualsProfile(16, Md5Util.md5(pwd), new ResultCallback<ResultBase, String>() {
            @Override
            public void onFailure(String errorMsg) {
                submitting = false;
                dismissBaseLoadingDialog();
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastHelper.showMessage(errorMsg, ToastHelper.ToastType.ERROR);
                }
            }

            @Override
            public void onSuccess(ResultBase resultBase) {
                // Cleared before branching because the mode 3 branch calls submitYouthPwd, which
                // would refuse to run while the flag is still set.
                submitting = false;
                boolean shouldCloseLoading = true;
                // If the activity is finishing, or the result is not a CheckEqualsProfileRet,
                // nothing happens except closing the loading dialog.
                if (!isFinishing() && resultBase instanceof CheckEqualsProfileRet) {
                    if (((CheckEqualsProfileRet) resultBase).isData()) {
                        // Finishing here drops the old-password screen, so going back from the
                        // new-password steps does not return to it.
                        if (mode == 4) {
                            // 如果密码校验通过，则进行密码修改操作(本质就是添加上防沉迷功能)
                            YouthPwdActivity.launch(YouthPwdActivity.this, 1, null, true, isFangchenmi);
                            finish();
                        } else if (mode == 3) {
                            // 加载框由提交流程关闭
                            shouldCloseLoading = false;
                            // showLoading is false so the dialog opened above is reused rather
                            // than a second one being shown.
                            submitYouthPwd(pwd, false);
                        } else if (mode == 5) {
                            // Usage tracking is paused before logout and restart; the loading
                            // dialog is still dismissed below.
                            AppUsedTimeManager.getInstance().onPause();
                            SettingActivity.logoutAndRestart(YouthPwdActivity.this, false);
                        }
                    } else {
                        // 密码不相等
                        ToastHelper.showText(StringDecoder.decode(""));
                        // Clears the wrong entry so the user can type again.
                        if (codeView != null) {
                            codeView.resetStatus();
                        }
                    }
                }

                if (shouldCloseLoading) {
                    dismissBaseLoadingDialog();
                }
            }
        });
    }

    /**
     * Builds parallel key and value lists for one batch update, where the key at index i pairs
     * with the value at index i. Mode 2 gives keys [16, 17] and values [md5(pwd), lock value].
     * Mode 3 gives keys [17] and values [lock value].
     */
    private void submitYouthPwd(final String pwd, boolean showLoading) {
        if (submitting) {
            ToastHelper.showResource(R.string.submiting_data_please_wait, ToastHelper.ToastType.WARNING);
            return;
        }
        submitting = true;
        if (showLoading) {
            showBaseLoadingDialog();
        }
        final ArrayList<Integer> profileKeys = new ArrayList<>();
        final ArrayList<String> values = new ArrayList<>();

        // Mode 2 keeps this default value and mode 3 replaces it with a different decoded value.
        String yougthLock = StringDecoder.decode("");
        if (mode == 2) {
            profileKeys.add(16);
            profileKeys.add(17);
            values.add(Md5Util.md5(pwd));
        } else if (mode == 3) {
            profileKeys.add(17);
            yougthLock = StringDecoder.decode("");
        }
        // Appended last so it lines up with key 17 in both modes.
        values.add(yougthLock);

        // A final copy for the anonymous callback, which also applies it to the cached user on
        // success.
        final String targetLockValue = yougthLock;
        FansHelper.updateAttentionBatch(profileKeys, values, new ResultCallback<ResultBase, String>() {
            @Override
            public void onFailure(String errorMsg) {
                submitting = false;
                dismissBaseLoadingDialog();
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastHelper.showMessage(errorMsg, ToastHelper.ToastType.ERROR);
                }
            }

            @Override
            public void onSuccess(ResultBase resultBase) {
                submitting = false;
                dismissBaseLoadingDialog();
                // The cached user is updated and posted on EventBus even if the activity is
                // finishing, so subscribers see the new state either way.
                AppState.loginUser.updateUserYouthMode(targetLockValue);
                EventBus.getDefault().post(AppState.loginUser);
                if (!isFinishing()) {
                    String tipForDialog = null;
                    // Mode 3 resets usage and posts LevelHolder(8) along with its dialog text.
                    if (mode == 3) {
                        tipForDialog = StringDecoder.decode("");
                        AppUsedTimeManager.getInstance().resetUsage();
                        EventBus.getDefault().post(new LevelHolder(8));
                    } else if (mode == 2) {
                        // With forceConfirm the save only shows a dialog. Without it, the save
                        // also logs out of IM, clears usage and posts LevelHolder(8).
                        if (forceConfirm) {
                            tipForDialog = StringDecoder.decode("");
                        } else {
                            tipForDialog = StringDecoder.decode("");
                            IMManager.getInstance().logout();
                            AppUsedTimeManager.getInstance().clearUsage();
                            EventBus.getDefault().post(new LevelHolder(8));
                        }
                    }

                    // Other modes leave tipForDialog null, so no dialog appears and the screen
                    // stays open.
                    if (tipForDialog != null) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(YouthPwdActivity.this);
                        // The dialog cannot be dismissed by back or by an outside touch, so the
                        // confirm button is the only way on.
                        builder.setCancelable(false);
                        builder.setCanceledOnTouchOutside(false);
                        builder.setMessage(tipForDialog);
                        builder.setMessageGravity(Gravity.CENTER);
                        builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The target is FangchenmiHintActivity when isFangchenmi is set,
                                // otherwise MainActivity. If an instance is already in the task,
                                // CLEAR_TOP with SINGLE_TOP brings it forward and removes
                                // everything above it, including the stacked instances of this
                                // screen from the mode 1 to mode 2 chain.
                                Intent intent = new Intent(YouthPwdActivity.this, isFangchenmi ? FangchenmiHintActivity.class : MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        builder.build().show();
                    }
                }
            }
        });
    }
}
