/*
 * Shows a report form for a user or other target. The reporter picks a reason, writes a
 * description of up to 150 characters and can attach up to three images, and the report is sent
 * through CardUploader. The static start methods pack the target into intent extras, which
 * initData turns into reportType, targetId or targetIdText and the header text. On submit, each
 * image is uploaded with OssUploader, and each upload callback posts message 100 or 101 to
 * uiHandler. The handler counts finished uploads and calls submitReport once uploadedCount reaches
 * pendingImageCount, while the submitting flag ignores repeated submit taps.
 */
package net.evretro.pandapaint.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.scwang.smart.refresh.layout.util.SmartUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.CardUploader;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.common.ResultCallback;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.AddImageView;
import net.evretro.pandapaint.view.AddImageViewContainer;
import net.evretro.pandapaint.view.TopBar;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by the three start methods and initData.
     */
    public static final String EXTRA_TYPE = StringDecoder.decode("");
    public static final String EXTRA_NAME = StringDecoder.decode("");
    public static final String EXTRA_ID = StringDecoder.decode("");

    public static final String EXTRA_PATH = StringDecoder.decode("");

    public static final String EXTRA_SHOW_NAME = StringDecoder.decode("");
    public static final String EXTRA_SUB_TYPE = StringDecoder.decode("");
    @BindView(R.id.rl_top_content)
    TopBar rl_top_content;
    @BindView(R.id.textView_user)
    TextView textView_user;
    @BindView(R.id.radioButton1)
    AppCompatRadioButton radioButton1;
    @BindView(R.id.radioButton2)
    AppCompatRadioButton radioButton2;
    @BindView(R.id.radioButton3)
    AppCompatRadioButton radioButton3;
    @BindView(R.id.radioButton4)
    AppCompatRadioButton radioButton4;
    @BindView(R.id.radioButton5)
    AppCompatRadioButton radioButton5;
    @BindView(R.id.radioButton6)
    AppCompatRadioButton radioButton6;
    @BindView(R.id.radioButton7)
    AppCompatRadioButton radioButton7;
    @BindView(R.id.tv_img_report)
    TextView tv_img_report;
    @BindView(R.id.img_container)
    AddImageViewContainer img_container;
    @BindView(R.id.editText_reason)
    EditText editText_reason;
    @BindView(R.id.button_report)
    View button_report;
    /**
     * Sent with the report, and for type 9 it also chooses which header text initData shows.
     */
    private int reportSubType;
    /**
     * targetId is -1 when the target came as text through EXTRA_PATH; in that case targetIdText is
     * used instead.
     */
    private int reportType, targetId;
    private String targetIdText;
    private AddImageView currentImageView;
    /**
     * Set when a submission starts and cleared on success, on failure or on an upload error, so
     * extra taps on the report button are ignored meanwhile.
     */
    private boolean submitting = false;
    private String uploadFolder = "";
    private ProgressDialog progressDialog;

    private OssUploader imageUploader;
    /**
     * Remote paths of uploaded images in the order their uploads finished; the list is passed to
     * CardUploader with the report.
     */
    private List<String> uploadedImageUrls = new ArrayList<>();

    /**
     * Filled in initView, and that order defines the reason index that mapReasonToType converts.
     */
    private List<AppCompatRadioButton> reasonButtons = new ArrayList<>();
    /**
     * pendingImageCount is the number of images to upload and uploadedCount the number that have
     * finished; both are reset on each submit and compared in uiHandler.
     */
    private int pendingImageCount;
    private int uploadedCount;

    static public void startForUser(Context context, String userName, int userId, int subType) {
        Intent intent = new Intent(context, ReportActivity.class);
        // Always type 9 with the name shown; this is the only start method that passes a sub type.
        intent.putExtra(EXTRA_TYPE, 9);
        intent.putExtra(EXTRA_NAME, userName);
        intent.putExtra(EXTRA_ID, userId);
        intent.putExtra(EXTRA_SUB_TYPE, subType);
        intent.putExtra(EXTRA_SHOW_NAME, true);
        context.startActivity(intent);
    }

    static public void startForType(Context context, int reportType, String targetName, int targetId, boolean anonymous) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_TYPE, reportType);
        intent.putExtra(EXTRA_NAME, targetName);
        intent.putExtra(EXTRA_ID, targetId);
        // True shows targetName in the header; false shows the anonymity string instead (see
        // initData).
        intent.putExtra(EXTRA_SHOW_NAME, anonymous);
        context.startActivity(intent);
    }

    static public void startForPath(Context context, int reportType, String targetName, String targetIdText, boolean anonymous) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_TYPE, reportType);
        intent.putExtra(EXTRA_NAME, targetName);
        // Sends the target as text under EXTRA_PATH and no EXTRA_ID, so initData reads targetId as
        // -1 and uses this text.
        intent.putExtra(EXTRA_PATH, targetIdText);
        intent.putExtra(EXTRA_SHOW_NAME, anonymous);
        context.startActivity(intent);
    }

    private boolean needsImage() {
        // Types that show the image section; for any other type the picker stays hidden, so no
        // images can be added.
        return reportType == 1 || reportType == 2 || reportType == 4 || reportType == 6 || reportType == 7 || reportType == 9;
    }


    @Override
    protected boolean isKeyboardStateListen() {
        return true;
    }

    @Override
    protected void bindListener() {
        rl_top_content.setNavigationClickListener(null);
        button_report.setOnClickListener(this);
        img_container.setOnImgClickListener(new AddImageViewContainer.OnItemImgClickListener() {
            @Override
            public void onClick2(AddImageView addImageView) {
                // Remembers which slot was tapped so onActivityResult puts the picked image into
                // it.
                currentImageView = addImageView;
                pickImage();
            }
        });
        img_container.setOnClearClickListener(new AddImageViewContainer.OnItemClearListener() {
            @Override
            public void onClear(AddImageView addImageView) {
                img_container.removeData(addImageView);
            }
        });
        // Starts with one empty slot to tap.
        img_container.addEmptyImgView();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageUploader = new OssUploader();
        Intent intent = getIntent();
        // Without a name extra, setup stops here, and reportType, targetId and reportSubType keep
        // their field default of 0.
        if (!intent.hasExtra(EXTRA_NAME)) {
            return;
        }
        String targetName;
        if (intent.getBooleanExtra(EXTRA_SHOW_NAME, true)) {
            targetName = intent.getStringExtra(EXTRA_NAME);
        } else {
            targetName = getString(R.string.anonymity);
        }
        reportType = intent.getIntExtra(EXTRA_TYPE, -1);
        targetId = intent.getIntExtra(EXTRA_ID, -1);
        // -1 is the default when EXTRA_ID is missing, as it is with startForPath.
        if (targetId == -1) {
            targetIdText = intent.getStringExtra(EXTRA_PATH);
        }
        reportSubType = intent.getIntExtra(EXTRA_SUB_TYPE, 0);
        if (reportType == 1) {
            textView_user.setText(StringDecoder.decode("") + targetName + StringDecoder.decode(""));
        } else if (reportType == 2) {
            textView_user.setText(StringDecoder.decode("") + targetName);
        } else if (reportType == 3) {
            textView_user.setText(StringDecoder.decode("") + targetName + StringDecoder.decode(""));
        } else if (reportType == 6) {
            textView_user.setText(StringDecoder.decode("") + targetName + StringDecoder.decode(""));
        } else if (reportType == 7) {
            textView_user.setText(StringDecoder.decode("") + targetName);
        } else if (reportType == 5) {
            textView_user.setText(StringDecoder.decode("") + targetName + StringDecoder.decode(""));
        } else if (reportType == 9) {
            // Type 9 uses a different header when a positive sub type is given.
            if (reportSubType <= 0) {
                textView_user.setText(StringDecoder.decode("") + targetName + StringDecoder.decode(""));
            } else {
                textView_user.setText(StringDecoder.decode("") + targetName + StringDecoder.decode(""));
            }
        } else if (reportType == 4) {
            textView_user.setText(StringDecoder.decode("") + targetName);
        }
        if (needsImage()) {
            img_container.setVisibility(View.VISIBLE);
            tv_img_report.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView() {
        // Order matters: indexes 4 and 5 are radioButton6 and radioButton7, and index 6 is
        // radioButton5. mapReasonToType turns this order back into the button numbers.
        reasonButtons.add(radioButton1);
        reasonButtons.add(radioButton2);
        reasonButtons.add(radioButton3);
        reasonButtons.add(radioButton4);
        reasonButtons.add(radioButton6);
        reasonButtons.add(radioButton7);
        reasonButtons.add(radioButton5);
        // Caps the container at three image slots.
        img_container.setMaxView(3);

        // Rounded 8dp background filled with the theme's colorAccent.
        Drawable drawable = ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(8.0F), ThemeUtils.resolveAttrFromContext(this, R.attr.colorAccent).data);
        button_report.setBackground(drawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pickImage is the only caller of startActivityForResult here, so any OK result is treated
        // as a picked image for currentImageView.
        if (resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            currentImageView.setImageURI(imageUri);
            img_container.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_report) {
            int reasonType = -1;
            // The first checked button wins; -1 means none is checked.
            for (int i = 0; i < reasonButtons.size(); i++) {
                if (reasonButtons.get(i).isChecked()) {
                    reasonType = i;
                    break;
                }
            }
            if (reasonType < 0) {
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            } else {
                final String description = editText_reason.getText().toString();
                if (TextUtils.isEmpty(description)) {
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    return;
                }
                // Descriptions longer than 150 characters are turned away before anything is
                // uploaded.
                if (description.length() > 150) {
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    return;
                }
                // Checked after validation, so invalid input never sets the flag.
                if (submitting) {
                    return;
                }
                submitting = true;
                // Both counters are reset here so uiHandler compares only this submission's
                // uploads.
                uploadedCount = 0;
                pendingImageCount = 0;


                List<String> paths = new ArrayList<>();
                // Only slots that hold an image add a path and count toward pendingImageCount;
                // empty slots are skipped.
                for (AddImageView addImageView : img_container.getData()) {
                    if (addImageView.hasImg()) {
                        paths.add(addImageView.getImgPath());
                        pendingImageCount++;
                    }
                }
                if (paths.isEmpty()) {
                    final int finalReasonType = reasonType;
                    // With no images the report goes out at once, without using uiHandler.
                    submitReport(mapReasonToType(finalReasonType), description);
                } else {

                    // fromIterable emits each path in turn and this starts every upload from here;
                    // completion is tracked by uiHandler messages, not by onComplete.
                    io.reactivex.Observable.fromIterable(paths).subscribe(new io.reactivex.Observer<String>() {
                        @Override
                        public void onNext(String path) {
                            Log.d(StringDecoder.decode(""), StringDecoder.decode("") + path);
                            // A fresh folder name is made for each image, and the field ends up
                            // holding the last one.
                            uploadFolder = FansHelper.buildNameDefault(6);
                            uploadImage(path, uploadFolder);
                        }

                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            Log.d(StringDecoder.decode(""), StringDecoder.decode(""));
                        }
                    });
                }
            }
        }
    }

    // Maps the index of the checked radio button to the reason code sent with the report.
    private int mapReasonToType(int reasonType) {
        // Each index returns the number of the button at that position. For example, index 4 is
        // radioButton6 so it returns 6, and index 6 is radioButton5 so it returns 5. Any index
        // outside 0 to 6, including -1, gives -1.
        switch (reasonType) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 6;
            case 5:
                return 7;
            case 6:
                return 5;
            default:
                return -1;
        }
    }

    private void submitReport(int reasonType, String description) {
        // Uses the text id when no numeric id was passed in.
        String targetIdStr = targetId == -1 ? targetIdText : String.valueOf(targetId);
        // Sends the logged-in user's id, the target, the reason code, the description, the
        // uploaded image paths and the sub type. Either callback clears submitting and dismisses
        // the loading dialog.
        CardUploader.uploadCard(AppState.loginUser.getId(), reportType, targetIdStr, reasonType, description, uploadedImageUrls, reportSubType, new ResultCallback<ResultBase, String>() {
            @Override
            public void onSuccess(ResultBase data) {
                ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                // finish only schedules the close, so the flag reset and dialog dismissal after it
                // still run.
                finish();
                submitting = false;
                dismissBaseLoadingDialog();

            }

            @Override
            public void onFailure(String msg) {
                ToastHelper.showToast(msg, ToastHelper.ToastType.ERROR);
                submitting = false;
                dismissBaseLoadingDialog();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100 means one upload finished and 101 means one failed; both are sent from the
            // listener in uploadImage.
            switch (msg.what) {
                case 100:
                    uploadedCount++;
                    // Submits only when the last image finishes; for example, with three images
                    // the third message 100 triggers it.
                    if (uploadedCount == pendingImageCount) {
                        showBaseLoadingDialog();
                        submitting = true;
                        int reasonType = -1;

                        // The reason is read again from the buttons here because onClick does not
                        // keep the index it found.
                        for (int i = 0; i < reasonButtons.size(); i++) {
                            if (reasonButtons.get(i).isChecked()) {
                                reasonType = i;
                                break;
                            }
                        }

                        final String description = editText_reason.getText().toString();
                        int type = mapReasonToType(reasonType);
                        // -1 means no button is checked now, so the report is not sent.
                        if (type < 0) {
                            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                            break;
                        }
                        submitReport(type, description);
                    }
                    break;

                case 101:
                    // Clears the flag so another tap on the report button is accepted.
                    submitting = false;
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    break;

            }
        }
    };


    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_report);
    }


    private void uploadImage(String imgPath, String uploadFolder) {
        showSubmitDialog();
        // Both callbacks queue a handler message first and then dismiss the dialog.
        imageUploader.uploadFile(imgPath, uploadFolder, new OssUploader.UploadListener() {
            @Override
            public void onError(String msg) {
                uiHandler.sendEmptyMessage(101);
                dismissSubmitDialog();
            }

            @Override
            public void onUploaded(String remotePath) {
                // Added before the message is queued, so the path is in the list when the last
                // message 100 calls submitReport.
                uploadedImageUrls.add(remotePath);
                uiHandler.sendEmptyMessage(100);
                dismissSubmitDialog();
            }

            @Override
            public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });

    }

    private void showSubmitDialog() {
        // Returns early while a dialog is showing, so overlapping uploads share one dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setMessage(StringDecoder.decode(""));
        options.setCanceledOnTouchOutside(true);
        options.setCancelable(true);
        progressDialog = DialogUtils.createProgressDialog(this, options);
    }

    private void dismissSubmitDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets showSubmitDialog create a new dialog next time.
            progressDialog = null;
        }
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setType(StringDecoder.decode(""));
        intent.setAction(StringDecoder.decode(""));
        // Request code 0; onActivityResult does not check it and uses the returned URI for
        // currentImageView.
        startActivityForResult(intent, 0);
    }
}
