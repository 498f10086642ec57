/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, area and signature.
 * initData copies AppState.loginUser into fields through the setters, which also fill the labels.
 * Dialogs, the photo picker callback and a broadcast receiver for the chosen area each change a
 * field and set the modified flag. Saving first uploads a newly picked avatar through OssUploader
 * when there is one, then submits every field through UserApi. On success it writes the values
 * back into AppState.loginUser and the local database, posts the user on EventBus, updates the IM
 * profile and finishes with RESULT_OK.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.nanck.addresschoose.ChooserActivity;

import java.io.File;
import java.util.HashMap;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.api.UserApi;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.imhelper.IMManager;
import net.evretro.pandapaint.model.result.ChangeProfileResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.NicknameValidator;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import net.evretro.pandapaint.view.CompatibalTextInputLayut;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity implements View.OnClickListener, PhotoPicker.PhotoPickerCallback {

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    private View headLayout;
    private ImageView headImage;
    private View sexLayout;
    private TextView sexText;
    private View areaLayout;
    private TextView locationText;
    private View nickLayout;
    private TextView nickText;
    private View signatureLayout;
    private TextView signatureText;
    private TopBar topBar;

    /**
     * Set to true by each user edit (dialogs, picked photo, area broadcast) but not by the setters
     * called from initData; saveProfile skips the request and onBackPressed skips the discard
     * prompt while it is false.
     */
    private boolean modified;
    private ProgressDialog progressDialog;
    private PhotoPicker imagePicker = new PhotoPicker();
    /**
     * Null until the photo picker returns a path; a non-empty value makes saveProfile upload the
     * avatar before submitting.
     */
    private String avatarPath;
    private OssUploader uploader;

    /**
     * Starts empty and only gets a value in saveProfile when an avatar is uploaded, so a profile
     * saved without a new picture sends an empty avatar key.
     */
    private String avatarKey = "";
    private String nick;
    private String location;
    private String signature;

    private int sex;


    /**
     * Stores an empty string instead of null, so showNickDialog can call nick.length() and the
     * save button's emptiness check works.
     */
    private void setNick(String nick) {
        nickText.setText(nick);
        this.nick = nick == null ? "" : nick;
    }

    /**
     * Unlike setSignature, the substituted default text is stored in the field as well, so
     * submitProfile sends that text when no area was known.
     */
    private void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            location = StringDecoder.decode("");
        }
        locationText.setText(location);
        this.location = location;
    }

    /**
     * Nulls the reference after dismissing, so showProgress builds a fresh dialog next time and
     * repeated calls do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onFileReady(File f) {

    }

    @Override
    public void onPathReady(String filePath) {
        // Marks the profile dirty and keeps the local path so saveProfile knows it must upload
        // before submitting.
        modified = true;
        avatarPath = filePath;
        loadAvatar(filePath, false);
    }

    /**
     * placeHolder selects the disk cache mode: true (the stored avatar URL at start-up) caches the
     * decoded resource on disk, false (a freshly picked local file) caches nothing, so each newly
     * picked file is read from disk. Both skip the memory cache and crop to a circle, with the
     * default head shown while loading and on failure. A GlideException from GlideUtil is only
     * printed and leaves the view as it was.
     */
    private void loadAvatar(String pathOrUrl, boolean placeHolder) {
        BaseRequestOptions<?> options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.small_default_head)
                .error(R.drawable.small_default_head)
                .skipMemoryCache(true)
                .transform(new CircleCrop());
        if (placeHolder) {
            try {
                GlideUtil.getGlideFromFragmentActivity(this)
                        .load(pathOrUrl)
                        .apply(options.diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(headImage);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        } else {

            try {
                GlideUtil.getGlideFromFragmentActivity(this)
                        .load(pathOrUrl)
                        .apply(options.diskCacheStrategy(DiskCacheStrategy.NONE)).into(headImage);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
    }

    private void initUploader() {
        uploader = new OssUploader();
    }


    /**
     * The field keeps the raw text (null becomes empty), while the label gets a display version: a
     * default text when empty, or, for text longer than 15 characters, the first 14 characters
     * followed by a suffix; a 20-character signature therefore shows 14 characters plus the
     * suffix.
     */
    private void setSignature(String signature) {
        this.signature = signature == null ? "" : signature;
        if (TextUtils.isEmpty(signature)) {
            signature = StringDecoder.decode("");
        } else {
            if (signature.length() > 15) {
                signature = signature.substring(0, 14) + StringDecoder.decode("");
            }

        }
        signatureText.setText(signature);
    }

    private void setSex(int s) {
        // Only 0 selects the first label; any other value, not just 1, shows the second.
        sexText.setText(s == 0 ? StringDecoder.decode("") : StringDecoder.decode(""));
        sex = s;
    }


    private void showNickDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_nick, null, false);
        final CompatibalTextInputLayut inputLayout = view.findViewById(R.id.layout_text);
        inputLayout.setHint(StringDecoder.decode(""));
        EditText editText = inputLayout.getEditText();
        editText.setText(nick);
        // Puts the cursor after the current nickname; nick is never null because setNick replaces
        // null with an empty string.
        editText.setSelection(nick.length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(true);
        editText.getLayoutParams().height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(60.0F);

        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setTitle(StringDecoder.decode(""));
        builder.setCustomView(view);
        builder.setConfirmButton(StringDecoder.decode(""), null);
        final CommonDialog dialog = builder.build();
        dialog.show();

        // The listener is replaced after show() so that a failed validation returns without
        // closing the dialog; NicknameValidator is expected to report the error on inputLayout.
        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = editText.getText().toString().trim();

                if (!NicknameValidator.validateNickname(1, nickName, inputLayout)) {
                    return;
                }
                modified = true;

                setNick(nickName);
                dialog.dismiss();
            }
        });
    }


    /**
     * Returns early while a dialog is already showing, which happens when submitProfile runs right
     * after an avatar upload started one. The dialog can be cancelled by the user, and the request
     * carries on regardless.
     */
    private void showProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setMessage(getResources().getString(R.string.user_profile_updateing));
        options.setCanceledOnTouchOutside(true);
        options.setCancelable(true);
        progressDialog = DialogUtils.createProgressDialog(this, options);
    }

    /**
     * 提交修改的个人信息
     */
    private void submitProfile() {
        // Reads AppState.loginUser without a null check; initData finishes the activity when it is
        // null, so this relies on that guard.
        showProgress();
        int userId = AppState.loginUser.getId();
        // Integer values (user id and sex) and string values (location, nickname, avatar key,
        // signature) go into two separate maps that UserApi.updateProfile takes as its two
        // arguments.
        HashMap<String, Integer> idMap = new HashMap<>();
        idMap.put(StringDecoder.decode(""), userId);
        idMap.put(StringDecoder.decode(""), sex);
        HashMap<String, String> userNameMap = new HashMap<>();
        userNameMap.put(StringDecoder.decode(""), location);
        userNameMap.put(StringDecoder.decode(""), nick);
        userNameMap.put(StringDecoder.decode(""), avatarKey);
        userNameMap.put(StringDecoder.decode(""), signature);


        UserApi uploadhead = RetrofitManager.getInstance().createPrimaryService(UserApi.class);

        Call<ChangeProfileResult> uploadPrimaryHeadCall =
                uploadhead.updateProfile(idMap, userNameMap);


        uploadPrimaryHeadCall.enqueue(new Callback<ChangeProfileResult>() {
                                         @Override
                                         public void onFailure(Call<ChangeProfileResult> call, Throwable t) {
                                             ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                                             dismissProgress();
                                         }

                                         @Override
                                         public void onResponse(Call<ChangeProfileResult> call, Response<ChangeProfileResult> response) {
                                             // The body is null when the HTTP response carried no
                                             // parsable body; status 1 is treated as success, any
                                             // other status shows the server's message.
                                             ResultBase result = response.body();

                                             if (result != null && result.getStatus() == 1) {

                                                 // The stored avatar is replaced only when a new
                                                 // picture was picked and uploaded, so avatarKey is
                                                 // not combined with an empty value.
                                                 if (!TextUtils.isEmpty(avatarPath)) {
                                                     AppState.loginUser.setAvatar(StringDecoder.decode("") + File.separator + avatarKey);
                                                 }

                                                 AppState.loginUser.setNick(nick);
                                                 AppState.loginUser.setAddr(location);
                                                 AppState.loginUser.setSex(sex);
                                                 AppState.loginUser.setInstruction(signature);
                                                 // Local fields are copied onto the shared login user
                                                 // and saved locally only after the server has
                                                 // confirmed, so a failed request leaves the cached
                                                 // user unchanged.
                                                 PaintLocalDao.getInstance().saveLoginUser(AppState.loginUser, 1);
                                                 ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);

                                                 setResult(RESULT_OK);
                                                 finish();



                                                 // Runs after finish() has been requested, which is
                                                 // fine because finish only schedules the teardown;
                                                 // listeners receive the already updated shared user
                                                 // object.
                                                 EventBus.getDefault().post(AppState.loginUser);
                                                 IMManager.getInstance().updateSelfProfile();
                                             } else if (result == null) {
                                                 ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);

                                             } else {
                                                 ToastHelper.show(StringDecoder.decode("") + result.getMsg(), ToastHelper.ToastType.ERROR);
                                             }
                                             // Reached for every response outcome, including after
                                             // finish(), so the dialog never outlives the request.
                                             dismissProgress();
                                         }
                                     }

        );
    }

    /**
     * Holds the choice between tapping an item and pressing the positive button, so a dismissed
     * dialog does not change sex.
     */
    int pendingSex = -1;

    /**
     * 弹出选择性别的窗口
     */

    private void showGenderDialog() {
        // Resets the pending choice to the current value each time, so confirming without tapping
        // keeps the old sex; the same value preselects item 0 or 1.
        pendingSex = sex;
        String[] genders = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceHelper.getString(R.string.Gender));
        builder.setSingleChoiceItems(genders, sex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                modified = true;
                pendingSex = which;
            }
        });
        builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (pendingSex != -1) {
                    setSex(pendingSex);
                    modified = true;
                }
            }
        });
        builder.show();
    }

    @Override
    protected void bindListener() {
        headLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a signed-in user there is nothing to edit, so the activity closes before any
        // field or the picker is set up.
        if (AppState.loginUser == null) {
            finish();
            return;
        }

        initUploader();
        // Asks the picker for a square crop (aspect 1:1) at most 300 pixels wide, written to the
        // image cache directory.
        PhotoPicker.CropConfig cropConfig = new PhotoPicker.CropConfig();
        cropConfig.aspectX = 1;
        cropConfig.aspectY = 1;
        cropConfig.maxWidth = 300;
        cropConfig.fileName = StringDecoder.decode("");
        String path = FileHelper.getImageCacheDir();
        String api = AndroidUtils.getAppIdentifier();
        imagePicker.init(this, path, api, cropConfig);
        imagePicker.setCallback(this);

        // Uses the cached mode because the stored avatar is a remote value that rarely changes.
        loadAvatar(AppState.loginUser.getAvatar(), true);


        // The setters write into the labels found in initView, so initView must have run before
        // this point.
        setNick(AppState.loginUser.getNick());
        setSex(AppState.loginUser.getSex());
        setLocation(AppState.loginUser.getAddr());
        setSignature(AppState.loginUser.getInstruction());
    }

    @Override
    protected void initView() {
        topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setTitle(getString(R.string.my_profile));
        topBar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topBar.setRightText(getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname blocks saving before saveProfile runs; this check applies even
                // when nothing else was edited.
                if (TextUtils.isEmpty(nick)) {
                    ToastHelper.showShort(StringDecoder.decode(""));
                    return;
                }
                saveProfile();
            }
        });

        // Registered here and unregistered in onDestroy; it receives the area chosen in the
        // address chooser opened by openAddressChooser.
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(""));
        registerReceiver(receiver, filter);

        headLayout = findViewById(R.id.layout_head);
        areaLayout = findViewById(R.id.layout_area);
        nickLayout = findViewById(R.id.layout_nick);
        signatureLayout = findViewById(R.id.layout_sig);
        sexLayout = findViewById(R.id.layout_sex);

        headImage = (ImageView) findViewById(R.id.imageView_head);
        nickText = (TextView) findViewById(R.id.textView_nick);
        sexText = (TextView) findViewById(R.id.textView_sex);
        locationText = (TextView) findViewById(R.id.textView_location);
        signatureText = (TextView) findViewById(R.id.textView_sig);
    }

    /**
     * 保存个人资料，有新头像时先上传头像再提交
     */
    private void saveProfile() {
        // When no avatar was picked the profile is submitted at once; otherwise submitProfile runs
        // only from the upload's success callback.
        if (modified) {
            if (TextUtils.isEmpty(avatarPath)) {
                submitProfile();
            } else {
                // A new key is generated for every save with a picked photo, and the same key is
                // later used in the submitted profile and the stored avatar.
                avatarKey = FansHelper.buildNameDefault(1);
                showProgress();
                uploader.uploadFile(avatarPath, avatarKey, new OssUploader.UploadListener() {
                    @Override
                    public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {
                    }

                    @Override
                    public void onError(String errMsg) {
                        // On failure the flow stops here: the progress dialog closes and no
                        // profile request is sent, but avatarKey keeps the new key.
                        handler.sendEmptyMessage(101);
                        dismissProgress();
                    }

                    @Override
                    public void onUploaded(String url) {
                        handler.sendEmptyMessage(100);
                        submitProfile();
                    }
                });
            }
        } else {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the one expected action is handled; its string extra becomes the new location,
            // and an empty or missing value falls back to the default text in setLocation.
            if (intent.getAction().equals(StringDecoder.decode(""))) {
                String area = intent.getStringExtra(StringDecoder.decode(""));
                setLocation(area);
                modified = true;
            }
        }
    };


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the picker, which handles its own request codes and reports a
        // picked image through the callback set in initData.
        imagePicker.onActivityResult(requestCode, resultCode, data);

    }

    private void openAddressChooser() {
        ChooserActivity.start(this, null, 0);
    }

    private void showSignatureDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_edit_sig, null, false);
        final CompatibalTextInputLayut inputLayout = view.findViewById(R.id.layout_text);
        inputLayout.setHint(StringDecoder.decode(""));
        final EditText editText = inputLayout.getEditText();
        editText.setText(signature);
        // signature is never null because setSignature stores an empty string instead.
        editText.setSelection(signature.length());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setSingleLine(false);
        editText.getLayoutParams().height = com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(120.0F);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringDecoder.decode("")).setView(view);
        builder.setPositiveButton(StringDecoder.decode(""), null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Like the nickname dialog, the button listener is replaced after show() so text over 50
        // characters shows an error and keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String signature = editText.getText().toString();
                if (signature.length() > 50) {
                    inputLayout.setError(StringDecoder.decode(""));
                    return;
                }
                modified = true;
                // The full text is stored; only the label is shortened by setSignature.
                setSignature(signature);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the picker can continue a camera or storage request that was waiting for
        // permission.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits trigger a confirmation: the positive button finishes without saving, the
        // negative button only closes the prompt and stays on the page.
        if (modified) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringDecoder.decode(""));
            builder.setMessage(StringDecoder.decode(""));
            builder.setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each row registered in bindListener opens its own editor; ids not listed here are
        // ignored.
        switch (v.getId()) {
            case R.id.layout_head:
                DialogUtils.showHeadPicker(this, imagePicker);
                break;
            case R.id.layout_sex:
                showGenderDialog();
                break;
            case R.id.layout_area:
                openAddressChooser();
                break;
            case R.id.layout_nick:
                showNickDialog();
                break;
            case R.id.layout_sig:
                showSignatureDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued handler messages, unregisters the receiver registered in initView and
        // closes a showing progress dialog so no window is left attached to the destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        dismissProgress();
    }
}
