/*
 * Runs the login screen: the user enters a phone number with a zone code and either an SMS code or
 * a password, or signs in through WeChat. The request goes to LoginHelper, and the returned user
 * is stored. loginMode selects the credential form, and switchLoginMode keeps the title, hint,
 * input type, resend button and register link in step with it. SMS sending reports back through
 * the LoginCallback methods, which drive a one-second countdown on the resend button through a
 * Handler. WeChat authorization arrives as an EventBus StatusMessage that starts loginWithWechat.
 * Each path that saves a user stores it in AppState.loginUser and PaintLocalDao, then starts a
 * dictionary sync.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;

import cn.smssdk.SMSSDK;

import com.tendcloud.tenddata.TCAgent;
import com.vondear.rxtools.RxDeviceTool;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.StatusMessage;
import net.evretro.pandapaint.fans.DictionaryLoader;
import net.evretro.pandapaint.fans.ListenerHost.Listener;
import net.evretro.pandapaint.wechat.WeChatLoginHelper;
import net.evretro.pandapaint.wechat.WeChatLoginHelper.WechatCallback;
import net.evretro.pandapaint.database.ActivityStack;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.model.ZoneBean;
import net.evretro.pandapaint.model.result.LoginResult;
import net.evretro.pandapaint.model.result.WeChatRegisterResult;
import net.evretro.pandapaint.model.result.WechatLoginResult;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.AliasMapManager;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.LoginHelper;
import net.evretro.pandapaint.utils.LoginHelper.LoginCallback;
import net.evretro.pandapaint.utils.LoginHelper.LoginRequest;
import net.evretro.pandapaint.utils.LoginHelper.LoginResultCallback;
import net.evretro.pandapaint.utils.Md5Util;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.ToastHelper.ToastType;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.ZoneView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        LoginCallback {
    @BindView(R.id.wechat_login)
    LinearLayout wechat_login;
    @BindView(R.id.textView_register)
    TextView textView_register;
    @BindView(R.id.textView_reset_password)
    TextView textView_reset_password;
    @BindView(R.id.topBar)
    TopBar topBar;
    @BindView(R.id.zone_view)
    ZoneView zoneView;
    /**
     * Visible only in password mode; switchLoginMode shows it for mode 2 and hides it for mode 1.
     */
    @BindView(R.id.layout_register)
    View layout_register;
    @BindView(R.id.ll_root)
    RelativeLayout ll_root;
    // 微信登录相关
    private String wechatCode = "";
    /**
     * Created in initData; used to send the WeChat auth request, to log in with the returned code,
     * and to register an unbound WeChat account.
     */
    WeChatLoginHelper wechatLoginApi;
    /**
     * Filled only when WeChat login answers with code 2, together with wechatAccessToken;
     * otherwise null. submitLogin copies both into every LoginRequest.
     */
    private String wechatOpenId;
    private String wechatAccessToken;
    /**
     * Stays -1 until the positive button of the WeChat register dialog sets it to 1. From then on,
     * switchLoginMode uses a different label for the login button and titles.
     */
    private int wechatBindState = -1;
    private CompatibalTextInputLayut phoneLayout, codeLayout;
    private ProgressDialog progressDialog;
    private Button buttonLogin;
    private TextView buttonResend;
    private TextView buttonFeedback;
    /**
     * Static, so a value assigned outside this activity survives here. Read only in
     * onActivityResult for request code 100, to prefill the form before an automatic password
     * login.
     */
    public static String savedPhone = "";
    public static String savedPassword = "";
    private int loginMode = 1;//当前登录模式(1:验证码 2:密码)
    /**
     * Created in initData, registered with SMSSDK in onResume, and unregistered in both onStop and
     * onDestroy.
     */
    private cn.smssdk.EventHandler smsEventHandler;// 短信接口回调
    @BindView(R.id.iv_logo)
    AppCompatImageView ivLogo;
    // 验证码倒计时秒数
    private int countdown = 60;
    /**
     * Decrements before testing, so after onSmsSending sets 60 the first tick shows 59. When the
     * value reaches 0 or below, the resend button is re-enabled with its normal label and nothing
     * is rescheduled.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {// 时间到
                buttonResend.setEnabled(true);
                buttonResend.setText(getString(R.string.get_sms1));
            } else {// 每秒刷新
                buttonResend.setText(StringDecoder.decode("")
                        + countdown + StringDecoder.decode(""));
                startCountdown();
            }
        }
    };

    /**
     * Created with the no-argument constructor while the activity is built, so the countdown ticks
     * run on the main thread and may touch views.
     */
    private Handler handler = new Handler();
    // 为true时登录成功后进入主界面
    private boolean returnResultToCaller = false;

    // 每秒执行
    private void startCountdown() {
        // Clears whatever is already queued, so at most one tick is pending; repeated calls
        // restart the one-second wait rather than making the count run faster.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(countdownTask, 1000);
    }

    // 点击登录
    private void submitLogin(String smsCode) {
        // The phone number is read again from the field here rather than passed in, so the form
        // must still hold it when the login runs.
        String phone = phoneLayout.getEditText().getText().toString();

        // Device model and system version joined by a separator; loginWithWechat and
        // showWechatRegisterDialog build the same string.
        String clientInfo = RxDeviceTool.getDeviceModel()
                + StringDecoder.decode("") + RxDeviceTool.getSystemVersion();
        String appVersion = AndroidUtils.getVersionName(this);
        // 如果是验证码登录就从smsCode里拿，否则使用经MD5处理的密码
        String credential = loginMode != 1 ? Md5Util.md5(codeLayout.getEditText().getText().toString()) : smsCode;
        // 请求接口
        LoginRequest request = new LoginRequest();
        request.loginMode = loginMode;
        request.clientInfo = clientInfo;
        request.phone = phone;
        request.credential = credential;
        request.appVersion = appVersion;
        // Null unless an earlier WeChat login reported an unregistered account; when set, the
        // WeChat identity travels with the phone credentials.
        request.openId = wechatOpenId;
        request.accessToken = wechatAccessToken;
        request.zoneCode = zoneView.getZoneCode();

        LoginHelper.getInstance().login(request, new LoginResultCallback() {
            @Override
            public void onStart() {
                progressDialog.setMessage(StringDecoder.decode(""));
            }

            @Override
            public void onFail(String message) {
                progressDialog.dismiss();
                ToastHelper.showToast(message, ToastType.ERROR);
            }

            @Override
            public void onSuccess(LoginResult result) {
                progressDialog.dismiss();
                ToastHelper.showToast(ResourceHelper.getString(R.string.login_success), ToastType.SUCCESS);
                // The same three steps appear in every login success path: keep the user in
                // AppState, set status 1, and persist it with flag 1.
                AppState.loginUser = result.getUser();
                AppState.loginUser.setStatus(1);
                // 保存登录信息
                PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
                syncUserData();

                // True sends the screen through the stack check in goToMainAndFinish. False hands
                // RESULT_OK back to whoever started this activity.
                if (returnResultToCaller) {
                    goToMainAndFinish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    // 登录成功 => 同步用户相关数据
    private void syncUserData() {
        // Runs asynchronously and may finish after this activity is gone; it touches only
        // singletons. A failure is silently ignored.
        DictionaryLoader.getInstance().load(new Listener() {
            @Override
            public void onSuccess(Object data) {
                AliasMapManager.getInstance().refreshAliases();
            }

            @Override
            public void onError(String errMessage) {

            }
        });
    }

    // 回主界面
    private void goToMainAndFinish() {
        // Example: with one stacked activity, MainActivity is started. With two whose bottom is
        // not MainActivity, it is also started. With two whose bottom is MainActivity, or with
        // three or more, the screen just finishes and the activity below shows.
        if (ActivityStack.getInstance().activityStack.size() <= 1 ||
                // 只剩两个界面且底部不是主界面时，需重新进入主界面
                ActivityStack.getInstance().activityStack.size() == 2 &&
                        !(ActivityStack.getInstance().activityStack.firstElement() instanceof MainActivity)) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task and removes the activities
            // above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs in every case, so back, navigation and this helper always close the login screen.
        finish();
    }

    // 验证短信提交登录请求
    private void verifySmsAndLogin(String phone, String smsCode) {
        // 1.参数校验
        if (smsCode.trim().equals("")) {
            codeLayout.setError(getString(R.string.please_input_sms));
            return;
        }

        // 2.登录操作
        progressDialog.setMessage(StringDecoder.decode(""));
        submitLogin(smsCode);
        progressDialog.show();
    }

    // 切换登录模式
    private void switchLoginMode(TextView button_right_text) {
        // The base label depends on whether the user chose to bind WeChat. Every title and toggle
        // text below appends it.
        String accessGranted = StringDecoder.decode("");
        if (wechatBindState == 1) {
            accessGranted = StringDecoder.decode("");
        }
        buttonLogin.setText(accessGranted);

        // Toggles, and bindListener calls this once at startup, so the initial loginMode of 1
        // becomes 2 and the screen opens in password mode.
        if (loginMode == 1) {
            loginMode = 2;
            button_right_text.setText(getString(R.string.sms_code) + accessGranted);
            topBar.setTitle(StringDecoder.decode("") + accessGranted);
            buttonResend.setVisibility(View.GONE);

            // 显示:注册
            layout_register.setVisibility(View.VISIBLE);

            codeLayout.setError("");
            codeLayout.setHint(StringDecoder.decode(""));
            // Masks the typed text as a password; the SMS branch switches back to a numeric
            // keypad.
            codeLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            loginMode = 1;
            button_right_text.setText(StringDecoder.decode("") + accessGranted);
            topBar.setTitle(getString(R.string.sms_code) + accessGranted);
            buttonResend.setVisibility(View.VISIBLE);

            // 隐藏:注册
            layout_register.setVisibility(View.GONE);

            codeLayout.setError("");
            codeLayout.setHint(getString(R.string.sms_code));
            codeLayout.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    // 获取验证码失败
    private void showSmsFailure(final String message) {
        // SMS results may arrive off the main thread, so toast, dialog and button work are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(getString(R.string.get_sms_fail) + (TextUtils.isEmpty(message) ? "" : message), ToastType.ERROR);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Forcing 0 and running the task once takes the count to -1, which hits the stop
                // branch: the button is re-enabled at once and no tick is scheduled.
                countdown = 0;
                countdownTask.run();// 验证码倒数为0
            }
        });
    }

    // 微信登录(微信调用后的回调)
    private void loginWithWechat() {
        String clientInfo = RxDeviceTool.getDeviceModel()
                + StringDecoder.decode("") + RxDeviceTool.getSystemVersion();
        String appVersion = AndroidUtils.getVersionName(this);
        progressDialog.setTitle(StringDecoder.decode(""));
        progressDialog.show();
        // wechatCode was set by onWechatLogin from the EventBus message just before this call.
        wechatLoginApi.loginByWeChat(wechatCode, -1, null, appVersion, clientInfo, new WechatCallback<WechatLoginResult>() {
            @Override
            public void onSuccess(WechatLoginResult data) {
                // Code 1 logs in and finishes. Code 2 means the WeChat account has no app account
                // yet, so the identity is kept and the bind-or-register dialog opens. Any other
                // code only shows the server message.
                if (data.getData().getCode() == 1) {// 登录成功
                    AppState.loginUser = data.getData().getUser();
                    AppState.loginUser.setStatus(1);
                    PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
                    syncUserData();
                    setResult(RESULT_OK);
                    finish();
                } else if (data.getData().getCode() == 2) {// 未注册->注册
                    wechatOpenId = data.getData().getOpenid();
                    wechatAccessToken = data.getData().getAccessToken();
                    showWechatRegisterDialog();
                } else {
                    ToastHelper.showToast(StringDecoder.decode("") + data.getMsg(), ToastType.ERROR);
                }
                // Dismissed after all three branches, including when the register dialog has just
                // been shown.
                progressDialog.dismiss();
            }

            @Override
            public void onFail(String msg) {
                ToastHelper.showToast(TextUtils.isEmpty(msg) ? StringDecoder.decode("") : msg, ToastType.ERROR);
                progressDialog.dismiss();
            }
        });
    }

    private void showWechatRegisterDialog() {
        String clientInfo = RxDeviceTool.getDeviceModel()
                + StringDecoder.decode("") + RxDeviceTool.getSystemVersion();
        String appVersion = AndroidUtils.getVersionName(this);
        // Not cancelable, so the user must pick one of the two buttons.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setCancelable(false)
                .setMessage(StringDecoder.decode(""))
                .setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastHelper.showToast(StringDecoder.decode(""), ToastType.INFO);
                        wechatBindState = 1;
                        // Marks the bind choice and toggles the login mode, relabelling the form
                        // so the user can log in with a phone number. The stored openId and token
                        // then go out with that login.
                        switchLoginMode(topBar.getTextView_right());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.setTitle(StringDecoder.decode(""));
                        progressDialog.show();
                        // Registers directly with the WeChat identity kept from the code 2 answer,
                        // without any phone credentials.
                        wechatLoginApi.registerByWeChat(wechatOpenId, wechatAccessToken, appVersion, clientInfo,
                                new WechatCallback<WeChatRegisterResult>() {
                                    @Override
                                    public void onSuccess(WeChatRegisterResult data) {
                                        AppState.loginUser = data.getUser();
                                        // When no user comes back, nothing is saved and no success
                                        // toast appears, but the screen still finishes.
                                        if (AppState.loginUser != null) {
                                            AppState.loginUser.setStatus(1);
                                            PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
                                            syncUserData();
                                            setResult(RESULT_OK);
                                            ToastHelper.showToast(StringDecoder.decode(""), ToastType.SUCCESS);
                                        }
                                        progressDialog.dismiss();//取消进度显示
                                        finish();
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        ToastHelper.showToast(StringDecoder.decode(""), ToastType.SUCCESS);
                                        progressDialog.dismiss();//取消进度显示
                                        // Failure also closes the login screen, just like success.
                                        finish();
                                    }
                                });
                    }
                }).create();
        dialog.show();
    }

    // 用户名密码登录
    private void loginWithPassword() {
        // The empty argument only matters in SMS mode; in password mode submitLogin hashes the
        // password field instead.
        submitLogin("");
    }

    // 获取验证码成功
    private void onSmsSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                ToastHelper.showToast(getString(R.string.get_sms_success), ToastType.SUCCESS);
                // Restarts the tick schedule without resetting countdown, so the display continues
                // from wherever onSmsSending's countdown has reached.
                startCountdown();
            }
        });
    }

    @Override
    public void onSmsError(String message) {
        showSmsFailure(message);
    }

    @Override
    public void onSmsCodeSent() {
        onSmsSuccess();
    }

    @Override
    public void onSmsSending() {
        // The countdown starts and the button is disabled as soon as sending begins, before
        // success or failure is known, so the user cannot resend meanwhile.
        countdown = 60;
        buttonResend.setEnabled(false);
        startCountdown();
        // 显示进度条
        if (progressDialog != null) {
            progressDialog.setMessage(getString(R.string.getting_sms));
            progressDialog.show();
        }
    }

    @Override
    protected void bindListener() {
        zoneView.setOnClickListener(this);
        buttonResend.setOnClickListener(this);
        buttonLogin.setOnClickListener(this);
        wechat_login.setOnClickListener(this);

        buttonFeedback.setOnClickListener(this);
        TextView button_right_text = topBar.getTextView_right();
        // Initial call that moves the default mode 1 into password mode and sets the first title
        // and labels.
        switchLoginMode(button_right_text);
        topBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainAndFinish();
            }
        });
        topBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginMode(button_right_text);
            }
        });

        textView_register.setOnClickListener(this);
        textView_reset_password.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // Absent intent or absent extra leaves the flag false.
            returnResultToCaller = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        }
        LoginHelper.init();
        // Only creates the handler; SMSSDK registration happens in onResume.
        smsEventHandler = LoginHelper.createSmsHandler(this);// 注册获取短信验证码回调
        // 微信登录相关
        wechatLoginApi = new WeChatLoginHelper(getApplicationContext());

        TCAgent.onEvent(this, StringDecoder.decode(""));
    }

    @Override
    protected void initView() {
        phoneLayout = (CompatibalTextInputLayut) findViewById(R.id.inputLayout_phone);
        // Width of 11 characters for the phone field and 4 for the code field below.
        phoneLayout.setEms(11);
        phoneLayout.setHint(StringDecoder.decode(""));
        phoneLayout.setInputType(InputType.TYPE_CLASS_PHONE);

        codeLayout = (CompatibalTextInputLayut) findViewById(R.id.inputLayout_yanzhengma);
        codeLayout.setEms(4);
        codeLayout.setHint(getString(R.string.sms_code));
        codeLayout.setInputType(InputType.TYPE_CLASS_NUMBER);

        buttonResend = (TextView) findViewById(R.id.button_resend);
        buttonLogin = (Button) findViewById(R.id.button_login);
        buttonFeedback = (TextView) findViewById(R.id.button_feedback);

        Drawable drawable = ThemeDrawables.createAccentStateDrawable(this);
        buttonLogin.setBackground(drawable);// 设置按钮背景

        // 初始化进度显示器
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Request 101 from reset password has no case
        // below, so its result is also dropped.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:// 手机区域码选择
                ZoneBean zone = data.getParcelableExtra(StringDecoder.decode(""));
                if (zone != null) {
                    zoneView.setZone(zone);
                }
                break;
            // Fills the form with the static phone and password and logs in. In password mode,
            // submitLogin hashes the password read from codeLayout here.
            case 100:// 注册界面返回，自动登录
                if (progressDialog != null) {
                    progressDialog.show();
                }
                phoneLayout.getEditText().setText(savedPhone);
                codeLayout.getEditText().setText(savedPassword);
                zone = data.getParcelableExtra(StringDecoder.decode(""));
                if (zone != null) {
                    zoneView.setZone(zone);
                }
                loginWithPassword();
                TCAgent.onEvent(this, StringDecoder.decode(""));
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back takes the same route as the navigation icon, so the stack check decides whether
        // MainActivity is started first.
        goToMainAndFinish();
    }

    @Override
    public void onClick(View v) {
        String phone;
        switch (v.getId()) {
            case R.id.zone_view:// 手机区号
                Intent intent = new Intent(LoginActivity.this, ZoneActivity.class);
                startActivityForResult(intent, 0);// 处理回调
                break;
            case R.id.button_resend:
                // 参数检查
                phone = phoneLayout.getEditText().getText().toString();
                // Validates the number against the selected zone code. An invalid number marks the
                // phone field and sends nothing.
                if (!AndroidUtils.isValidInput(zoneView.getZoneCode(), phone)) {
                    phoneLayout.setError(StringDecoder.decode(""));
                    return;
                }
                phoneLayout.setError("");

                // 请求验证码
                LoginHelper.sendSmsCode(phone, zoneView.getZoneCode(), this, this);

                //光标停留在验证码位置
                if (!codeLayout.getEditText().hasFocus()) {
                    codeLayout.getEditText().requestFocus();
                }
                break;
            case R.id.button_login:// 使用验证码和密码登录
                phone = phoneLayout.getEditText().getText().toString();
                if (!AndroidUtils.isValidInput(zoneView.getZoneCode(), phone)) {
                    phoneLayout.setError(StringDecoder.decode(""));
                    return;
                }
                phoneLayout.setError("");

                // 验证并登录
                String smsCode = codeLayout.getEditText().getText().toString();
                // In mode 1 the code field holds an SMS code; in mode 2 it holds the password.
                if (loginMode == 1) {
                    verifySmsAndLogin(phone, smsCode);
                    TCAgent.onEvent(this, StringDecoder.decode(""), StringDecoder.decode(""));
                } else {
                    // Only emptiness is checked for a password; length and content are left to the
                    // server.
                    if (TextUtils.isEmpty(smsCode)) {
                        codeLayout.setError(ResourceHelper.getString(R.string.please_input_password));
                        return;
                    }
                    codeLayout.setError("");

                    progressDialog.show();
                    loginWithPassword();
                    TCAgent.onEvent(this, StringDecoder.decode(""), StringDecoder.decode(""));
                }
                break;
            case R.id.wechat_login://微信登录
                // The authorization result does not come back here; it arrives later as an
                // EventBus StatusMessage handled by onWechatLogin.
                wechatLoginApi.sendAuthRequest();
                TCAgent.onEvent(this, StringDecoder.decode(""));
                break;
            case R.id.button_feedback://反馈
                String url = StringDecoder.decode("");
                Intent intent_feedback = new Intent(StringDecoder.decode(""), Uri.parse(url));
                // 确保有程序响应这个Intent
                if (getPackageManager().resolveActivity(intent_feedback, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent_feedback);
                } else {
                    ToastHelper.showToast(StringDecoder.decode(""), ToastType.WARNING);
                }

                StatisticsData.event(StringDecoder.decode(""));
                break;
            case R.id.textView_register:// 注册
                Intent intent_register = new Intent(LoginActivity.this, RegisterActivity.class);
                // RegisterActivity reads this static mode: 1 for registration here, 2 for password
                // reset below. It must be set before the activity starts.
                RegisterActivity.registerType = 1;
                startActivityForResult(intent_register, 100);// 带回调信息地启动注册页面并跳转
                TCAgent.onEvent(this, StringDecoder.decode(""));
                break;
            case R.id.textView_reset_password:// 重置密码
                Intent intent_password = new Intent(LoginActivity.this, RegisterActivity.class);
                RegisterActivity.registerType = 2;// 重置密码
                startActivityForResult(intent_password, 101);// 带回调信息地启动注册页面并跳转
                TCAgent.onEvent(this, StringDecoder.decode(""));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Drops any pending countdown tick so it cannot touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        SMSSDK.unregisterEventHandler(smsEventHandler);// 注销短信接口回调
        // Pairs with the registration in setActiContentView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on stop, so SMS events reach this screen
        // only while it is visible.
        SMSSDK.registerEventHandler(smsEventHandler);// 注册短信接口回调
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 注销短信接口回调
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    /**
     * MAIN delivery lets the handler start a login and show dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatLogin(StatusMessage message) {
        // Only status 1 starts a login; the message text carries the WeChat authorization code,
        // which is stored for loginWithWechat.
        if (message.status == 1) {// 微信登录成功
            wechatCode = message.message;
            // 执行登录操作
            loginWithWechat();
        }
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_login);

        // Registered while the content view is set, so WeChat results are received for the whole
        // life of the activity until onDestroy.
        EventBus.getDefault().register(this);
    }
}
