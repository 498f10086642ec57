/*
 * Runs the withdrawal screen. It reads a balance bean and a withdraw mode from the launching
 * intent, lets the user pick channel 2, 1 or 3 and type an amount, and shows the converted payout
 * as they type. Tapping the draw button runs the account-protection and per-channel checks, then
 * either asks for a pay password in a code-entry dialog or submits at once. submitWithdraw posts a
 * CashApplyParam through the NetPresenter, and its callbacks close the loading dialog. The fields
 * amount, selectedChannel and dataBean link the listeners, the converter and the submit path,
 * while EventBus events patch dataBean while the screen is open.
 */
package net.evretro.pandapaint.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.util.Locale;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.CheckedFlag;
import net.evretro.pandapaint.event.StringHolder;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.bean.CheckMoneyBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.wallet.CashApplyParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.Md5Util;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.VerificationCodeView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own network callback, so the request built in submitWithdraw comes back to
 * onSuccess2 or onError2 here.
 */
public class WithDrawActivity extends BaseActivity implements NetCallback<ResultBase> {

    public static final String extraDataBean = StringDecoder.decode("");
    public static final String extraWithdrawType = StringDecoder.decode("");
    /**
     * Starts at 2 and is changed only by the row clicks in onClick or by initData;
     * updateActualAmount, the draw checks and the submitted FieldParam all branch on it.
     */
    private int selectedChannel = 2;// 渠道，2：世界币，1：微信 3：支付宝
    @BindView(R.id.tv_actual)  TextView tv_actual;
    @BindView(R.id.rb_sjb)  AppCompatRadioButton rb_sjb;
    @BindView(R.id.rb_wechat)  AppCompatRadioButton rb_wechat;
    @BindView(R.id.rb_alipay)  AppCompatRadioButton rb_alipay;
    @BindView(R.id.topBar)  TopBar topBar;
    @BindView(R.id.rl_sjb)  RelativeLayout rl_sjb;
    @BindView(R.id.et_count)  EditText et_count;
    @BindView(R.id.etName) EditText etName;
    @BindView(R.id.etAccount) EditText etAccount;
    @BindView(R.id.ll_personal_info)  View ll_personal_info;
    @BindView(R.id.img_help)  ImageView img_help;
    @BindView(R.id.tvTip)  TextView tvTip;
    /**
     * Kept in sync with et_count by the TextWatcher; it falls back to 0 whenever the text is empty
     * or cannot be parsed.
     */
    private float amount = 0; // 输入的提现数量
    private NetContract.Presenter presenter;
    /**
     * Read from the intent in initData with a default of 1. Modes 2 and 3 hide the world-coin row,
     * and every mode other than 1 ends with a blocking confirm dialog instead of a toast.
     */
    private int withdrawMode = 1;
    /**
     * Must be non-null for the rest of the screen; initData finishes the activity when the intent
     * carries none.
     */
    private CheckMoneyBean.DataBean dataBean;
    private String realName;
    /**
     * Non-null only after the password dialog has been shown once, which is why onError2 checks it
     * before resetting.
     */
    private VerificationCodeView codeView;

    /**
     * With needPwd true, the submit happens only when the code view reports a complete entry;
     * otherwise it submits right away with no typed password.
     */
    private void showPwdInputDialog(boolean needPwd) {
        if (needPwd) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_pwd_input, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(inflate);
            codeView = inflate.findViewById(R.id.vc_codeView);
            codeView.setOnCompleteListener(new VerificationCodeView.OnCompleteListener() {
                @Override
                public void onComplete(String content) {
                    submitWithdraw(content);
                }

                @Override
                public void onIncomplete() {

                }
            });
            Dialog dialog = builder.create();
            // AlertDialog windows can carry FLAG_ALT_FOCUSABLE_IM, which keeps the soft keyboard
            // away. Clearing it and forcing the input state visible lets the code view take typing
            // as soon as the dialog opens.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();
        } else {
            submitWithdraw("");
        }
    }

    /** 1  去设置   2 去设置支付密码 */
    private void showActionDialog(String content, final int pagetype) {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(content);
        builder.setConfirmButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == pagetype) {
                    Intent intent = new Intent(WithDrawActivity.this, SecurityActivity.class);
                    startActivity(intent);
                } else if (2 == pagetype) {
                    Intent intent = new Intent(WithDrawActivity.this, VerifyTipActivity.class);
                    intent.putExtra(StringDecoder.decode(""), 3);
                    // The static is set before startActivity, so the started screen can already
                    // read 3 when it is created.
                    RegisterActivity.registerType = 3;
                    startActivity(intent);
                }
            }
        });
        builder.setCancelButton(R.string.cancel, null);
        builder.build().show();
    }


    /** 取消所有 check */
    private void uncheckAllChannels() {
        rb_sjb.setChecked(false);
        rb_wechat.setChecked(false);
        rb_alipay.setChecked(false);
    }

    /** 根据所选择的提现渠道更新实际提现金额 */
    private void updateActualAmount() {
        if (selectedChannel == 1) { // 微信渠道，实际金额按人民币汇率换算
            tv_actual.setText(String.format(Locale.getDefault(), StringDecoder.decode(""), dataBean.getRmbRate() * amount));
        } else if (selectedChannel == 2) { // 世界币渠道，实际金额数量为输入的数量 * 世界币兑换比例
            // The cast binds to amount alone, so an amount of 3.7 becomes 3 before it is
            // multiplied by the world-coin rate.
            tv_actual.setText("" + (int) amount * dataBean.getWorldCoinRate());
        } else if (selectedChannel == 3) { // 支付宝渠道，实际金额同样需要换算为人民币
            tv_actual.setText("" + String.format(Locale.getDefault(), StringDecoder.decode(""), 1 * amount * dataBean.getRmbRate()));
        }
    }

    /** 提交提现申请：金额单位为分 */
    private void submitWithdraw(String paypwd) {
        showBaseLoadingDialog();
        CashApplyParam cashApplyParam = new CashApplyParam();
        CashApplyParam.QueryParam query = cashApplyParam.new QueryParam();
        // The amount is sent scaled by 100 and truncated, so 12.5 becomes 1250 and 0.015 becomes
        // 1. The account text is read at submit time, even when its field is hidden for the WeChat
        // channel.
        CashApplyParam.FieldParam field = cashApplyParam
                .new FieldParam(withdrawMode, Md5Util.md5(paypwd), selectedChannel, (int) (amount * 100), etAccount.getText().toString(), realName);
        cashApplyParam.setQueryParam(query);
        cashApplyParam.setFieldParam(field);
        presenter.postFormQueryRequest(cashApplyParam);
    }

    /**
     * Shows the error, closes the loading dialog, and clears the code view so the user can type
     * the password again in the same dialog.
     */
    @Override
    public void onError2(IParam param, ApiException e) {
        ToastHelper.show(e.getMessage(), ToastHelper.ToastType.ERROR);
        dismissBaseLoadingDialog();
        if (codeView != null) {
            codeView.resetStatus();
        }
    }

    @Override protected void bindListener() {
        et_count.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                // Text such as "." or "1.2.3" makes Float.valueOf throw, and amount drops to 0
                // instead of keeping the last valid value. "12.5" gives 12.5.
                if (TextUtils.isEmpty(s.toString())) {
                    amount = 0;
                } else {
                    try {
                        amount = Float.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }
                // Recomputed on every edit so the payout follows the typed amount.
                updateActualAmount();
            }
        });
        rb_sjb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Each listener reacts only when its button becomes checked. uncheckAllChannels fires
            // the unchecked side first, so the final layout always follows the newly chosen
            // channel.
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 选中世界币时，不显示用户输入框，提示语改变
                if (isChecked) {
                    ll_personal_info.setVisibility(View.GONE);
                    tvTip.setText(R.string.withdraw_tip_sjb);
                }
            }
        });
        rb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 选中微信时，显示个人信息，隐藏账号输入框
                if (isChecked) {
                    ll_personal_info.setVisibility(View.VISIBLE);
                    // WeChat needs only the name, so the account field is hidden while the
                    // personal-info block stays visible.
                    etAccount.setVisibility(View.GONE);
                    tvTip.setText(R.string.withdraw_tip_other);
                }
            }
        });
        rb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 选中支付宝时，显示账号输入框
                if (isChecked) {
                    ll_personal_info.setVisibility(View.VISIBLE);
                    etAccount.setVisibility(View.VISIBLE);
                    tvTip.setText(R.string.withdraw_tip_other);
                }
            }
        });
    }

    @Override protected void initData(Bundle savedInstanceState) {
        presenter = new NetPresenter(this);
        // 前一页面传递的提现类型
        Intent intent = getIntent();
        // withdrawMode 2 or 3 forces the WeChat channel, because the world-coin row is removed in
        // that case.
        withdrawMode = intent.getIntExtra(extraWithdrawType, 1);
        if (2 == withdrawMode || 3 == withdrawMode) {
            rl_sjb.setVisibility(View.GONE);
            rb_wechat.setChecked(true);
            selectedChannel = 1;
        }
        dataBean = intent.getParcelableExtra(extraDataBean);
        if (dataBean != null) {
            etName.setText(dataBean.getRealName());
        } else {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            // Finishing here only stops the screen from being used; later handlers still assume
            // dataBean is present.
            finish();
        }
    }

    @Override protected void initView() {
        topBar.setTitle(StringDecoder.decode(""));
        topBar.setNavigationClickListener(null);
        View drawButton = findViewById(R.id.btn_draw);
        // Gives the draw button an 8dp rounded fill in the theme's colorAccent.
        Drawable background = ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data);
        drawButton.setBackground(background);
    }

    @Override
    public void onSuccess2(IParam requester, ResultBase result) {
        // 请求完成，检查状态码，显示 UI
        int code = requester.code();
        // Only a request code of 102004 counts as success, and only while the activity is not
        // already finishing. Any other code simply closes the loading dialog at the end.
        if (102004 == code && !isFinishing()) {
            if (1 == withdrawMode) {
                ToastHelper.showToastRes(R.string.wallet_draw_success);
                setResult(RESULT_OK);
                finish();
            } else {
                // Not cancelable and not closable by touching outside, so the only way out is the
                // confirm button, which sets RESULT_OK and finishes.
                CommonDialog.Builder builder = new CommonDialog.Builder(this);
                builder.setMessage(StringDecoder.decode(""));
                builder.setConfirmButton(R.string.sure, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                builder.setCanceledOnTouchOutside(false);
                builder.setCancelable(false);
                builder.build().show();
            }
        }
        // Runs on every path, including after finish(), so the loading dialog opened in
        // submitWithdraw is always closed.
        dismissBaseLoadingDialog();
    }

    public void showBindPhoneDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage(StringDecoder.decode(""));
        builder.setCancelButton(R.string.cancel, null);
        builder.setConfirmButton(StringDecoder.decode(""), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithDrawActivity.this, BindPhoneActivity.class);
                intent.putExtra(StringDecoder.decode(""), true);
                // The static mode is set before startActivity so BindPhoneActivity reads 0 when it
                // starts.
                BindPhoneActivity.bindMode = 0;
                startActivity(intent);
            }
        });
        builder.build().show();
    }

    @OnClick({R.id.rl_sjb, R.id.rl_wechat, R.id.rl_alipay, R.id.img_help, R.id.img_help_1, R.id.btn_draw})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_sjb:
                // Each row click clears all three buttons, records the channel, checks its own
                // button and refreshes the payout text.
                uncheckAllChannels();
                selectedChannel = 2;
                rb_sjb.setChecked(true);
                updateActualAmount();
                break;
            case R.id.rl_wechat:
                uncheckAllChannels();
                selectedChannel = 1;
                rb_wechat.setChecked(true);
                updateActualAmount();
                break;
            case R.id.rl_alipay:
                uncheckAllChannels();
                selectedChannel = 3;
                rb_alipay.setChecked(true);
                updateActualAmount();
                break;
            case R.id.img_help:
                // The percentage is (1 - rmbRate) * 100, truncated to an int; a rate of 0.75 shows
                // 25.
                ToastHelper.show(String.format(getString(R.string.wallet_draw_real_name_tips), (int)((1 - dataBean.getRmbRate()) * 100)), ToastHelper.ToastType.INFO);
                break;
            case R.id.img_help_1:
                ToastHelper.show(StringDecoder.decode("") + dataBean.getmoney(), ToastHelper.ToastType.INFO);
                break;
            case R.id.btn_draw:
                // 登录类型为 1、2 或已绑定手机号时，需要手机号和支付密码验证
                boolean protectionFlag = false;
                // Protection applies when the login type is 1 or 2, or when a phone is already
                // set. In that case a missing phone or a missing pay password stops the withdrawal
                // before any amount check.
                int loginType = AppState.loginUser.getTokeninfo().getLoginType();
                if (loginType == 1 || loginType == 2 || dataBean.isIsPhoneSeted()) {
                    protectionFlag = true;
                }
                if (protectionFlag) {
                    if (!dataBean.isIsPhoneSeted()) {
                        showBindPhoneDialog();
                        return;
                    }
                    if (!dataBean.isIsPayPwdSeted()) {
                        showActionDialog(getString(R.string.wallet_draw_tips_paypwds), 2);
                        return;
                    }
                }
                // 提现金额超过用户当前持有金额
                if (amount > dataBean.getmoney()) {
                    ToastHelper.show(StringDecoder.decode("") + dataBean.getmoney() + StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    return;
                }
                //提世界币为 2
                if (selectedChannel == 2) {
                    // World coin needs at least 1 unit; a typed 0.5 is rejected here.
                    if (amount < 1) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    }
                } else if (selectedChannel == 1) {  // 1 为微信提现
                    // WeChat withdrawals need a bound WeChat account, at least 10 units and a
                    // non-empty name, checked in that order. The missing-binding case sends the
                    // user to the security screen.
                    if (!dataBean.isIsWxBinded()) {
                        showActionDialog(getString(R.string.wallet_draw_tips_wechat), 1);
                        return;
                    }
                    if (amount < 10) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    }
                    if (TextUtils.isEmpty(etName.getText())) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    }
                } else if (selectedChannel == 3) {  // 支付宝
                    // Alipay checks both account and name before the minimum of 10.
                    if (TextUtils.isEmpty(etAccount.getText()) || TextUtils.isEmpty(etName.getText())) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    }
                    if (amount < 10) {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    }
                }
                // The name is captured here, not at submit time, so edits made while the password
                // dialog is open are not sent.
                realName = etName.getText().toString();
                // The same protection flag that forced the phone and password checks decides
                // whether a password is asked for.
                showPwdInputDialog(protectionFlag);
                break;
            default: break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is created in initData, so this assumes initData has run.
        presenter.destroy();
        // Pairs with the register call in setActiContentView, so the subscriber methods stop
        // receiving events once the screen is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaypwdSet(CheckedFlag paypwdSetEvent) {
        // Updates the cached pay-password flag from a posted CheckedFlag, so the next tap on the
        // draw button sees the new state without reloading the bean.
        dataBean.setIsPayPwdSeted(paypwdSetEvent.checked);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatBind(StringHolder bindWechatEvent) {
        // Any StringHolder event marks WeChat as bound; its content is not read.
        dataBean.setIsWxBinded(true);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_with_draw);
        // Registers as soon as the layout is set, so the two @Subscribe handlers can receive
        // events for as long as the screen is alive.
        EventBus.getDefault().register(this);
    }

}
