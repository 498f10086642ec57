/*
 * Screen that creates an IM group or, when launched with an existing group model, edits it.
 * initData picks the mode from the intent extra and fills the form, and the photo picker hands a
 * cropped local path to onPathReady, which marks the head image as changed. submit validates the
 * fields and uploads the new head image through OssUploader only when it changed. sendSaveRequest
 * then posts either a create or an update param through the presenter. onSuccess2 or onError2
 * closes the progress dialog; success sets RESULT_OK and finishes, and an update also refetches
 * the group from the IM SDK and broadcasts it on EventBus.
 */
package net.evretro.pandapaint.im.ui.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.event.ServerInfo;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.im.model.PtwGroupDetailInfoModel;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.imgroup.ImGroupCreateParam;
import net.evretro.pandapaint.net.param.imgroup.ImGroupUpdateParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.view.TopBar;
import org.greenrobot.eventbus.EventBus;

public class CreateImGroupActivity extends BaseActivity implements View.OnClickListener, NetCallback<ResultBase>, PhotoPicker.PhotoPickerCallback {
    private NetContract.Presenter presenter;
    /**
     * Set once in initData when the intent carries a group model; sendSaveRequest reads it to
     * choose an update param over a create param.
     */
    private boolean editMode = false;
    private OssUploader uploader;
    /**
     * Group being edited, null in create mode; its group id is what the update param targets.
     */
    private PtwGroupDetailInfoModel groupInfo;
    /**
     * Holds either the stored image reference (edit mode start) or a local file path from the
     * picker; submit stops with a toast while it is empty.
     */
    private String headImage;
    /**
     * True only after onPathReady, telling submit that headImage is a local path that must be
     * uploaded before saving.
     */
    private boolean headChanged = false;
    /**
     * Non-null only while a dialog from showProgress exists; dismissProgress nulls it so the next
     * showProgress builds a fresh one.
     */
    private ProgressDialog progressDialog;
    private PhotoPicker imagePicker = new PhotoPicker();

    @BindView(R.id.topBar)
    TopBar topBar;
    @BindView(R.id.img_head)
    ImageView img_head;
    @BindView(R.id.et_title)
    EditText et_title;
    @BindView(R.id.et_subTitle)
    EditText et_subTitle;
    @BindView(R.id.textView_tip12)
    TextView textView_tip12;
    @BindView(R.id.textView_tip100)
    TextView textView_tip100;
    /**
     * Attached to the top bar's right-hand text in initData, so tapping that text runs submit.
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_create_im_group);
        presenter = new NetPresenter(this);
    }

    @Override
    protected void bindListener() {
        img_head.setOnClickListener(this);

        TextWatcher topicNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The character cap runs first, then the loop trims one trailing character at a
                // time until the encoded length is at most 30 bytes. Example: pasting 11 CJK
                // characters gives 33 bytes in UTF-8, Android's default charset, so one character
                // is removed and 10 characters (30 bytes) remain.
                if (s.length() > 30) {
                    s.delete(s.length() - 1, s.length());
                }
                while (s.toString().getBytes().length > 30) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        };

        TextWatcher subTitleTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same trimming rule as the title watcher, with 240 as both the character and the
                // byte limit.
                if (s.length() > 240) {
                    s.delete(s.length() - 1, s.length());
                }
                while (s.toString().getBytes().length > 240) {
                    s.delete(s.length() - 1, s.length());
                }
            }
        };

        et_title.addTextChangedListener(topicNameTextWatcher);
        et_subTitle.addTextChangedListener(subTitleTextWatcher);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        PhotoPicker.CropConfig config = new PhotoPicker.CropConfig();
        // Square crop, at most 300 px wide, written under the app's temp directory.
        config.aspectX = 1;
        config.aspectY = 1;
        config.maxWidth = 300;
        config.fileName = StringDecoder.decode("");
        imagePicker.init(this, FileHelper.getTempDir(), AndroidUtils.getAppIdentifier(), config);
        imagePicker.setCallback(this);

        // The right text starts with the create label and is replaced below when editing.
        topBar.setNavigationClickListener(null);
        topBar.setRightText(getResources().getString(R.string.topic_create), submitListener);

        uploader = new OssUploader();

        getIntent();
        if (getIntent() != null) {
            // A missing extra leaves groupInfo null, which keeps create mode.
            groupInfo  = (PtwGroupDetailInfoModel) getIntent().getSerializableExtra(StringDecoder.decode(""));
        }

        if (groupInfo != null) {
            editMode = true;
            // In edit mode the current image reference is read from the group's introduction
            // field. headChanged stays false, so an untouched image is sent back unchanged without
            // an upload.
            headImage = groupInfo.getIntroduction();
            topBar.setRightText(getResources().getString(R.string.im_group_create), submitListener);
            try {
                GlideUtil.getGlideFromFragmentActivity(this).load(headImage).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).transform(new RoundedCornersTransformation(4))).into(img_head);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
            et_title.setText(groupInfo.getGroupName());
            // Focus goes to the title with the cursor placed after the prefilled text.
            et_title.requestFocus();
            et_title.setSelection(et_title.length());
            et_subTitle.setText(groupInfo.getNotice());
            et_subTitle.setSelection(et_subTitle.length());
        } else {
            et_title.requestFocus();
        }
    }

    /**
     * Final check before saving: an empty title or one over 30 bytes shows a toast and returns
     * false. The byte limit is the same one the title watcher applies.
     */
    private boolean validateTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            ToastHelper.showText(StringDecoder.decode(""));
            return false;
        }

        if (title.getBytes().length > 30) {
            ToastHelper.showText(StringDecoder.decode(""));
            return false;
        }

        return true;
    }

    private void submit() {
        final String title = et_title.getText().toString();
        final String subTitle = et_subTitle.getText().toString();

        // Checks run in order: head image, title, subtitle. The first failure shows a toast and
        // returns before any dialog or network call.
        if (TextUtils.isEmpty(headImage)) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }
        if (! validateTitle(title)) {
            return;
        }
        if (TextUtils.isEmpty(subTitle)) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }
        if (!editMode && TextUtils.isEmpty(headImage)) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return;
        }

        // From here the dialog stays up until the upload's onError, onSuccess2 or onError2
        // dismisses it.
        showProgress();
        if (headChanged) {
            // The upload name comes from FansHelper.buildNameDefault(14); the id returned in
            // onUploaded, not this name, is what gets saved.
            final String fileName = FansHelper.buildNameDefault(14);
            uploader.uploadFile(headImage, fileName, new OssUploader.UploadListener() {
                @Override
                public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

                }

                @Override
                public void onUploaded(String fileId) {
                    // The uploaded file id replaces the local path in the save request.
                    sendSaveRequest(title, subTitle, fileId);
                }

                @Override
                public void onError(String error) {
                    // Upload failure closes the dialog and keeps the form filled, so the user can
                    // submit again.
                    dismissProgress();
                    ToastHelper.show(error, ToastHelper.ToastType.ERROR);
                }
            });
        } else {
            // The image was not re-picked, so headImage already holds the stored reference.
            sendSaveRequest(title, subTitle, headImage);
        }
    }

    /**
     * In edit mode the update param carries the group id from groupInfo plus the new values; in
     * create mode the param carries only the values. The presenter was created with this activity,
     * so the reply arrives in onSuccess2 or onError2.
     */
    private void sendSaveRequest(String title, String subTitle, String imageId) {
        IParam param;
        // 编辑模式还是创建模式？
        if (editMode) {
            param = new ImGroupUpdateParam(groupInfo.getGroupId(), title, subTitle, imageId);
        } else {
            param = new ImGroupCreateParam(title, subTitle, imageId);
        }
        presenter.postRequest(param);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Opens the screen for a result. A null model starts create mode and a model starts edit mode;
     * the caller gets RESULT_OK after a successful save.
     */
    public static void start5(Activity activity, int requestCode, PtwGroupDetailInfoModel groupDetailInfoModel) {
        Intent intent = new Intent(activity, CreateImGroupActivity.class);
        if (groupDetailInfoModel != null) {
            intent.putExtra(StringDecoder.decode(""), groupDetailInfoModel);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void showProgress() {
        // Returns early while a dialog is already showing, so repeated submit taps don't stack
        // dialogs.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setMessage(StringDecoder.decode(""));
        options.setCanceledOnTouchOutside(true);
        options.setCancelable(true);

        progressDialog = DialogUtils.createProgressDialog(this, options);
    }

    @Override
    public void onSuccess2(IParam param, ResultBase result) {
        dismissProgress();

        // Code 111002 takes the branch that also refreshes an edited group. Any other code shows a
        // different success toast and returns an empty result Intent.
        if (param.code() == 111002) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            setResult(RESULT_OK);

            // 编辑后重新拉取群资料并发送更新事件
            if (param instanceof ImGroupUpdateParam) {
                final ImGroupUpdateParam updateParam = (ImGroupUpdateParam) param;
                ArrayList<String> list = new ArrayList<>();
                list.add(updateParam.groupId);
                // Refetches the edited group from the IM SDK so ServerInfo subscribers get its
                // current name, introduction, face URL and member count. An error there is
                // silently ignored.
                TIMGroupManager.getInstance().getGroupInfo(list, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                    @Override
                    public void onError(int i, String s) {

                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                        // Exactly one id was requested, so only the first result is read.
                        if (timGroupDetailInfoResults != null && timGroupDetailInfoResults.size() > 0) {
                            TIMGroupDetailInfo info = timGroupDetailInfoResults.get(0);
                            if (info != null) {
                                EventBus.getDefault().post(new ServerInfo(
                                        info.getGroupId(), info.getGroupName(), info.getGroupIntroduction(), info.getFaceUrl(),
                                        (int) info.getMemberNum()
                                ));
                            }
                        }
                    }
                });
            }
        } else {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
            setResult(RESULT_OK, new Intent());
        }
        // The refetch callback only posts to the default EventBus, so it does not need this
        // activity after finish.
        finish();
    }

    @Override
    public void onError2(IParam param, ApiException e) {
        // The form stays open for another try, and a blank error message shows no toast.
        dismissProgress();
        if (!TextUtils.isEmpty(e.getErrorMessage())) {
            ToastHelper.show(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    @Override
    public void onPathReady(String path) {
        // headChanged makes the next submit upload this local path before saving.
        headImage = path;
        headChanged = true;
        try {
            // Memory and disk caching are off for the picked file, so picking again to the same
            // crop path shows the new image instead of a cached one.
            GlideUtil.getGlideFromFragmentActivity(this).load(path).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new RoundedCornersTransformation(5))).into(img_head);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileReady(File file) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and crop results go to the picker, which ends up calling onPathReady.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        topBar.setRightTextBgRoundCorner();
        try {
            // Default camera icon for the head slot, drawn on a 4 dp rounded background whose
            // colour comes from the theme attribute replied_comment_bg.
            GlideUtil.getGlideFromFragmentActivity(this).load(R.mipmap.publish_mood_camera).into(img_head);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
        img_head.setBackground(ThemeDrawables.createSolidRoundedDrawable(
                DensityUtil.dp2px(4.0F),
                ThemeUtils.resolveAttrFromContext(this, R.attr.replied_comment_bg).data
        ));
    }

    @Override
    public void onClick(View v) {
        // The picker dialog is wired to imagePicker, whose callback is this activity.
        if (v.getId() == R.id.img_head) {
            // 选择图片
            DialogUtils.showHeadPicker(this, imagePicker);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter so it stops delivering results to this finished activity.
        presenter.destroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The picker gets the permission result first so it can continue a pick that needed a
        // permission.
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
