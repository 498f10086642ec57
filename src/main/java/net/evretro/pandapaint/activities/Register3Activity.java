/*
 * Collects a nickname, a password and an optional avatar, then completes the flow for the phone
 * number held in Register2Activity.phoneNumber. When registerType is 1 it validates the nickname,
 * optionally uploads the cropped avatar through OssUploader, and calls registerWithPassword. When
 * registerType is 2 it hides the profile fields and calls resetPassword. The avatar upload reports
 * back through resultHandler, which continues registration on the main thread. Both network paths
 * hash the password with MD5 before sending. On success they store the phone and plain password in
 * LoginActivity statics and finish with RESULT_OK.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vondear.rxtools.RxDeviceTool;

import java.io.File;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.result.RegisterResult;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.NicknameValidator;
import net.evretro.pandapaint.utils.Md5Util;
import net.evretro.pandapaint.utils.DialogUtils;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is register3Activity(passwd)
 *
 */
public class Register3Activity extends BaseActivity implements View.OnClickListener, PhotoPicker.PhotoPickerCallback {

    private TopBar topBar;
    private CompatibalTextInputLayut nickInputLayout;
    private CompatibalTextInputLayut passwordInputLayout;
    private Button registerButton;

    private RelativeLayout headLayout;
    private View divider;
    private TextView tipsText;
    private ImageView headImageView;
    /**
     * Image picker and cropper. It must get this activity's onActivityResult and
     * onRequestPermissionsResult calls, which are forwarded below.
     */
    private PhotoPicker imagePicker = new PhotoPicker();
    private OssUploader avatarUploader;
    /**
     * Holds the local path of the cropped avatar file set by onPathReady, not a remote URL. When
     * it is empty, registration skips the upload.
     */
    private String avatarUrl;
    /**
     * Name used for the uploaded avatar object, also sent with registration. It stays an empty
     * string when no avatar is uploaded.
     */
    private String nonce = "";

    /**
     * Both values come from intent extras in initData and go to the server unchanged.
     */
    private String phone;
    private String inviteCode;

    // 100: avatar uploaded, go on registering; 101: avatar upload failed
    private Handler resultHandler = new Handler() {
        // The handler is built during construction on the main thread, so messages the upload
        // listener sends arrive back on the UI thread before registration continues.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Registration after the upload reads the shared static phone number.
                    registerWithSms(Register2Activity.phoneNumber);
                    break;
                case 101:
                    dismissBaseLoadingDialog();
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    break;
            }
        }
    };


    private void submitRegisterWithPassword(final String phone, final String password) {

        if (password.trim().equals("")) {
            passwordInputLayout.setError(ResourceHelper.getString(R.string.please_input_password));
            return;
        }

        showBaseLoadingDialog(false, false, getResources().getString(R.string.submiting_data_please_wait));
        String pwd;
        pwd = Md5Util.md5(password);
        // The request takes the logged-in user's id from AppState.loginUser, the phone argument,
        // this.phone, the MD5 hash and inviteCode, in that order.
        RetrofitManager.getInstance().createPrimaryService(UserApi.class).resetPassword(
                AppState.loginUser.getId(),
                phone,
                this.phone,
                pwd,
                inviteCode
        ).enqueue(new Callback<RegisterResult>() {

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t) {
                dismissBaseLoadingDialog();
                ToastHelper.show(StringDecoder.decode("") + t.getMessage(), ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response) {
                dismissBaseLoadingDialog();
                RegisterResult result = response.body();
                // Only a body with status 1 counts as success. A null body, as with a non-2xx
                // response, shows the error toast with an empty message.
                if (result != null && result.getStatus() == 1) {

                    // These statics hold the phone and the plain-text password, not the hash.
                    LoginActivity.savedPhone = phone;
                    LoginActivity.savedPassword = password;

                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastHelper.show(StringDecoder.decode("") + (result == null ? "" : result.getMsg()), ToastHelper.ToastType.ERROR);
                }

            }
        });
    }

    private void registerWithSms(final String phone) {

        String nick = nickInputLayout.getEditText().getText().toString();
        String password = passwordInputLayout.getEditText().getText().toString();

        if (password.trim().equals("")) {
            dismissBaseLoadingDialog();
            passwordInputLayout.setError(ResourceHelper.getString(R.string.please_input_password));
            return;
        }

        // The length check runs on the raw text. For example, "12345" is 5 characters and is
        // rejected, while "123456" passes.
        if (password.length() < 6) {
            dismissBaseLoadingDialog();
            passwordInputLayout.setError(StringDecoder.decode(""));
            return;
        }

        // Device model and OS version joined by a decoded separator, sent as the registration
        // source together with the app version name.
        String sourceDevice = RxDeviceTool.getDeviceModel() + StringDecoder.decode("") + RxDeviceTool.getSystemVersion();
        String softwareVERSION = AndroidUtils.getVersionName(this);
        String pwd;
        pwd = Md5Util.md5(password);
        // The upload path passes its generated nonce; the no-avatar path passes an empty string.
        // AppState.searchKeyword is passed as is.
        RetrofitManager.getInstance().createPrimaryService(UserApi.class).registerWithPassword(
                nick,
                phone,
                inviteCode,
                pwd,
                this.phone,
                sourceDevice,
                softwareVERSION,
                AppState.searchKeyword,
                this.nonce
        ).enqueue(new Callback<RegisterResult>() {

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable t) {
                dismissBaseLoadingDialog();
                ToastHelper.show(StringDecoder.decode("") + t.getMessage(), ToastHelper.ToastType.ERROR);
            }

            @Override
            public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response) {
                dismissBaseLoadingDialog();
                RegisterResult result = response.body();

                if (result != null && result.getStatus() == 1) {

                    LoginActivity.savedPhone = phone;
                    LoginActivity.savedPassword = password;

                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // With a null body, only the decoded prefix is shown. Otherwise the server
                    // message is appended after a second decoded prefix.
                    String errorInfo = result == null ? "" : StringDecoder.decode("") + result.getMsg();
                    ToastHelper.show(StringDecoder.decode("") + errorInfo, ToastHelper.ToastType.ERROR);
                }
            }
        });
    }

    private void loadAvatar(String absPath, boolean isRemote) {
        // The memory cache is skipped and local files are not disk-cached. A newly chosen avatar
        // written under the same crop file name therefore shows the new image, not a cached one.
        // Remote images use RESOURCE disk caching.
        RequestOptions headMiddleImageOptions = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.small_default_head)
                .error(R.drawable.small_default_head)
                .skipMemoryCache(true)
                .transform(new CircleCrop());
        if (isRemote) {
            try {
                GlideUtil.getGlideFromFragmentActivity(this).load(absPath)
                        .apply(headMiddleImageOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(headImageView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        } else {
            try {
                GlideUtil.getGlideFromFragmentActivity(this).load(absPath)
                        .apply(headMiddleImageOptions.diskCacheStrategy(DiskCacheStrategy.NONE)).into(headImageView);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadAvatarAndRegister() {
        // A fresh name is made for every attempt and kept in the field, so registerWithSms sends
        // the same value that was used for the upload.
        this.nonce = FansHelper.buildNameDefault(1);
        showBaseLoadingDialog(false, false, getResources().getString(R.string.user_registering));
        // The upload reads the local file at avatarUrl. The remote URL passed to onUploaded is not
        // kept, because the server gets the nonce instead.
        avatarUploader.uploadFile(avatarUrl, nonce, new OssUploader.UploadListener() {

            @Override
            public void onError(String error) {

                resultHandler.sendEmptyMessage(101);
            }

            @Override
            public void onUploaded(String remoteUrl) {
                resultHandler.sendEmptyMessage(100);
            }

            @Override
            public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
    }

    @Override
    protected void bindListener() {
        topBar.setNavigationClickListener(null);
        registerButton.setOnClickListener(this);
        headLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        avatarUploader = new OssUploader();
        PhotoPicker.CropConfig cropConfig = new PhotoPicker.CropConfig();
        cropConfig.aspectX = 1;
        cropConfig.aspectY = 1;
        cropConfig.maxWidth = 300;
        cropConfig.fileName = StringDecoder.decode("");
        imagePicker.init(this, FileHelper.getTempDir(),
                AndroidUtils.getAppIdentifier(), cropConfig);
        imagePicker.setCallback(this);

        Intent intent = getIntent();
        phone = intent.getStringExtra(StringDecoder.decode(""));
        inviteCode = intent.getStringExtra(StringDecoder.decode(""));

        // Type 2 is a password reset, so the avatar row, divider, tips and nickname field are
        // hidden and only the password input stays. Other type values keep the layout as is.
        if (RegisterActivity.registerType == 1) {
            topBar.setTitle(StringDecoder.decode(""));
            registerButton.setText(StringDecoder.decode(""));
        } else if (RegisterActivity.registerType == 2) {
            headLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
            nickInputLayout.setVisibility(View.GONE);
            topBar.setTitle(ResourceHelper.getString(R.string.Resetting_passwords));
            registerButton.setText(ResourceHelper.getString(R.string.Resetting_passwords));
        }
    }

    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.rl_top_content);
        nickInputLayout = (CompatibalTextInputLayut) findViewById(R.id.editText_nick);
        nickInputLayout.setInputType(InputType.TYPE_CLASS_TEXT);
        // Sets the nickname field's width to 11 ems. This is separate from any validation done in
        // NicknameValidator.
        nickInputLayout.setEms(11);
        nickInputLayout.setHint(ResourceHelper.getString(R.string.nick));
        passwordInputLayout = (CompatibalTextInputLayut) findViewById(R.id.editText_pwd);
        passwordInputLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputLayout.setHint(StringDecoder.decode(""));
        registerButton = (Button) findViewById(R.id.button_register);
        headLayout = (RelativeLayout) findViewById(R.id.layout_head);
        headImageView = (ImageView) findViewById(R.id.imageView_head);
        divider = (View) findViewById(R.id.lineView);
        tipsText = (TextView) findViewById(R.id.tv_tips);

        Drawable drawable = ThemeUtils.createRoundRectDrawable(this);
        registerButton.setBackground(drawable);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_register3);
    }

    @Override
    public void onPathReady(String absPath) {
        this.avatarUrl = absPath;
        loadAvatar(absPath, false);
    }

    @Override
    public void onFileReady(File file) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes crop and gallery results to the picker, which then calls onPathReady with the
        // cropped file.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_register:
                // The password is read here but only used directly on the type 2 path. Type 1
                // reads it again in registerWithSms, after the nickname check and any upload.
                String nick = nickInputLayout.getEditText().getText().toString();
                String password = passwordInputLayout.getEditText().getText().toString();

                if (RegisterActivity.registerType == 1) {

                    // If nickname validation fails, nothing is sent and no dialog is shown. Any
                    // other registerType does nothing on click.
                    if (NicknameValidator.validateNickname(1, nick, nickInputLayout)) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            registerWithSms(Register2Activity.phoneNumber);
                        } else {
                            uploadAvatarAndRegister();
                        }
                    }
                } else if (RegisterActivity.registerType == 2) {
                    submitRegisterWithPassword(Register2Activity.phoneNumber, password);
                }
                break;
            case R.id.layout_head: {
                DialogUtils.showHeadPicker(this, imagePicker);
            }
            break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Called before super so the picker can continue a camera or storage action that was
        // waiting for permission.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
