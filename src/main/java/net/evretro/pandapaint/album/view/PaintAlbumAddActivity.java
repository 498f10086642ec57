/*
 * Creates or edits a paint album: setActiContentView reads an optional PaintAlbum and an entry
 * source from the intent, initData fills the form, and bindListener wires the inputs and the save
 * button. A cover picked by camera or gallery, each behind a runtime permission, comes back
 * through PhotoPicker into onPathReady or onFileReady, which store its path in album.picUrl and
 * preview it. On save, a cover whose URL matches the decoded prefix goes straight to saveAlbum;
 * any other cover is scaled and uploaded by processCoverImage, and the upload callback then calls
 * saveAlbum with the object key. progressDialog, saveCall and uploadTasks are shared so that
 * cancelling the dialog aborts both the upload and the request.
 */
package net.evretro.pandapaint.album.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.BaseActivity;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.album.model.PaintAlbumAddResult;
import net.evretro.pandapaint.album.ui.PaintAlbumOptsDialog;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.api.AlbumApi;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.model.result.user.BaseUser;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.BitmapUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.PermissionUtils;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaintAlbumAddActivity extends BaseActivity implements View.OnClickListener, PhotoPicker.PhotoPickerCallback,
        EasyPermissions.PermissionCallbacks {

    /**
     * Callers pass REQUEST_CODE_ADD to start3 and look for RESULT_CODE_SAVED in onActivityResult,
     * as PaintAlbumActivity does.
     */
    public static int REQUEST_CODE_ADD = 10;
    public static int RESULT_CODE_SAVED = 20;

    /**
     * Replaced by a new PaintAlbum in setActiContentView when the intent carries none, so it is
     * non-null after that; picUrl holds either the chosen local path or the stored cover value.
     */
    private PaintAlbum album = null;
    PhotoPicker photoPicker = new PhotoPicker();

    /**
     * Scaled copy of the chosen cover written by processCoverImage; its path is what gets
     * uploaded.
     */
    private File coverFile;
    /**
     * Rebuilt on every upload attempt and sent to the server as the cover URL once the upload
     * finishes.
     */
    private String objectKey = "";
    private OssUploader ossUploader;
    /**
     * Each started upload is added here so that cancelling the progress dialog can cancel it.
     */
    private ArrayList<OSSAsyncTask> uploadTasks = new ArrayList<>();//上传任务列表
    /**
     * Read from the intent with a default of 1; when a new album (id 0) is saved from source 1,
     * the manager screen is opened for it.
     */
    private int entrySource;

    /**
     * Null whenever no dialog is active, which lets showSavingDialog create a fresh one.
     */
    private ProgressDialog progressDialog;//保存作品的进度条

    @BindView(R.id.topBar)
    TopBar topbar;

    @BindView(R.id.iv_cover)
    AppCompatImageView ivCover;

    @BindView(R.id.tv_choose_cover)
    TextView tvChooseCover;

    @BindView(R.id.tv_tip_title)
    TextView tvTipTitle;

    @BindView(R.id.tv_tip_desc)
    TextView tvTipDesc;

    @BindView(R.id.et_title)
    EditText etTitle;

    @BindView(R.id.et_desc)
    EditText etDesc;

    @BindView(R.id.rb_land)
    AppCompatRadioButton rbLand;

    @BindView(R.id.rb_vertical)
    AppCompatRadioButton rbVertical;

    @BindView(R.id.sw_private)
    Switch swPrivate;

    @BindView(R.id.iv_private)
    AppCompatImageView ivPrivate;


    /**
     * Safe to call repeatedly; nulling the field lets the next showSavingDialog build a new
     * dialog.
     */
    private void dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Runs the checks in order (cover file exists, title not empty, description not empty) and
     * returns the decoded warning for the first failure, or "" when all pass. When fileCoverPresed
     * is false the cover path is not looked at, which fits a cover already stored remotely.
     * Callers show the result only when it is not empty.
     */
    private String validateInputs(String coverPath, boolean fileCoverPresed) {//验证字符串输入
        if (fileCoverPresed && (coverPath == null || !new File(coverPath).exists())) {
            return StringDecoder.decode("");
        }
        if (TextUtils.isEmpty(etTitle.getText().toString())) {
            return StringDecoder.decode("");
        }
        if (TextUtils.isEmpty(etDesc.getText().toString())) {
            return StringDecoder.decode("");
        }
        return "";
    }

    /**
     * The crop ratio is fixed at 100:135 whatever mode is selected, and the output width is capped
     * at AppState.canvasWidth.
     */
    private PhotoPicker.CropConfig buildCropOptions(boolean isPortrait) {//图片裁剪

        PhotoPicker.CropConfig config = new PhotoPicker.CropConfig();

        config.aspectX = 100;//宽的方向
        config.aspectY = 135;//长的方向
        config.fileName = StringDecoder.decode("");
        config.maxWidth = AppState.canvasWidth;

        return config;
    }

    /**
     * The album extra is added only when one is given, so the screen falls back to a blank album.
     * context is cast to Activity to start the screen for a result, so it must be an Activity.
     */
    public static void start3(Context context, PaintAlbum album, int requestCode, int entrySource) {
        Intent starter = new Intent(context, PaintAlbumAddActivity.class);
        if (album != null) {
            starter.putExtra(PaintAlbumOptsDialog.albumKey, album);
        }
        //绘画作品来源
        starter.putExtra(StringDecoder.decode(""), entrySource);
        ((Activity) context).startActivityForResult(starter, requestCode);
    }

    private void initUploader() {
        ossUploader = new OssUploader();
    }

    /**
     * Bottom sheet with camera, gallery and cancel options. Camera asks for permission group 2 and
     * gallery for group 1; the grant arrives in onPermissionsGranted, which opens the picker. The
     * sheet is dismissed as soon as the request is made.
     */
    private void showCoverChooser() {//选择背景
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_head, null);
        contentView.findViewById(R.id.textView_camera).setOnClickListener(v -> {
            PermissionUtils.requestPermissionGroup2(PaintAlbumAddActivity.this, new TakePhotoPermissionCallback(PaintAlbumAddActivity.this));
            dialog.dismiss();
        });
        contentView.findViewById(R.id.textView_picture).setOnClickListener(v -> {
            PermissionUtils.requestPermissionGroup1(PaintAlbumAddActivity.this, new AddCoverPermissionCallback(PaintAlbumAddActivity.this));
            dialog.dismiss();
        });
        contentView.findViewById(R.id.textView_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Returns early while a dialog is showing so repeated saves don't stack dialogs. The dialog
     * can be dismissed by back or by an outside touch, and the cancel listener below turns that
     * into aborting the whole save.
     */
    private void showSavingDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            return;
        }
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setMessage(StringDecoder.decode(""));
        options.setCanceledOnTouchOutside(true);
        options.setCancelable(true);

        progressDialog = DialogUtils.createProgressDialog(this, options);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The in-flight album request is cancelled only if it hasn't been already, and the
                // reference is dropped.
                if (null != saveCall) {
                    if (!saveCall.isCanceled()) {
                        saveCall.cancel();
                        saveCall = null;
                    }

                }

                // Every tracked upload is cancelled and the list cleared; re-enabling the save
                // button lets the user try again.
                for (OSSAsyncTask uploadTask :
                        uploadTasks) {
                    if (!uploadTask.isCanceled()) {
                        uploadTask.cancel();
                    }
                }
                uploadTasks.clear();
                ToastHelper.show(ResourceHelper.getString(R.string.cancel_save_album), ToastHelper.ToastType.WARNING);
                topbar.getTextView_right().setEnabled(true);
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Request code 4 is the gallery permission and 5 the camera one, matching
        // onPermissionsGranted; any other code shows no prompt.
        String promptString = null;
        if (requestCode == 4) {
            promptString = ResourceHelper.getString(R.string.add_album_cover_permission_ratinal);
        } else if (requestCode == 5) {
            promptString = ResourceHelper.getString(R.string.take_photo_permission_ratinal);
        }
        if (promptString != null) {
            DialogUtils.checkPermissions(this, perms, promptString);
        }
    }

    /**
     * Stores the file path as picUrl so the next save goes through processCoverImage. Disk and
     * memory caching are turned off so that re-picking a file at the same path shows the new
     * image. If Glide fails the error is only logged, and picUrl stays set.
     */
    @Override
    public void onFileReady(File file) {
        try {
            album.setPicUrl(file.getPath());
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new RoundedCornersTransformation((int) 4))
                    .skipMemoryCache(true);
            GlideUtil.getGlideFromFragmentActivity(this).load(file)
                    .apply(options)
                    .into(ivCover);
            tvChooseCover.setVisibility(View.GONE);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    /**
     * Held in a field so the progress dialog's cancel listener can abort it.
     */
    Call<PaintAlbumAddResult> saveCall = null;

    /**
     * Builds the add/edit request from the form: userId is -1 with no logged-in user, scanMode is
     * 2 for vertical and 1 for landscape, shareOutside is 3 when private and 1 otherwise, and
     * albumId 0 (new album) means create. The given cover URL is sent as it is.
     */
    public void saveAlbum(String unsaveCoverUrl) {
        BaseUser user = AppState.loginUser;

        int userId = user != null ? user.getId() : -1;
        String title = etTitle.getText().toString();
        String desc = etDesc.getText().toString();
        int scanMode = rbVertical.isChecked() ? 2 : 1;
        int albumDisplayAttribute = 1;
        long albumId = (this.album == null) ? 0 : this.album.getId();
        int shareOutside = 1;
        if (swPrivate.isChecked()) {
            shareOutside = 3;
        } else {
            shareOutside = 1;
        }
        String imgCoverUrl = unsaveCoverUrl;
        saveCall = RetrofitManager.getInstance().createPrimaryService(AlbumApi.class)
                .addAlbum(userId,
                        title,
                        desc,
                        scanMode,
                        albumDisplayAttribute,
                        albumId,
                        shareOutside,
                        imgCoverUrl);
        // Both callbacks close the progress dialog and re-enable the save button, so the form is
        // usable again whatever the outcome.
        saveCall.enqueue(new Callback<PaintAlbumAddResult>() {
            @Override
            public void onFailure(Call<PaintAlbumAddResult> call, Throwable t) {
                dismissProgressDialog();
                topbar.getTextView_right().setEnabled(true);
                ToastHelper.show(ResourceHelper.getString(R.string.save_album_failed), ToastHelper.ToastType.WARNING);
            }

            @Override
            public void onResponse(Call<PaintAlbumAddResult> call, Response<PaintAlbumAddResult> response) {
                try {
                    dismissProgressDialog();
                    topbar.getTextView_right().setEnabled(true);
                    PaintAlbumAddResult result = response.body();
                    // Status 1 means success. Only for a new album is the user's album count
                    // raised and the user object posted on EventBus, so subscribers see the new
                    // count.
                    if (result.getStatus() == 1) {
                        if (albumId <= 0) {
                            AppState.loginUser.setPaintAlbumCount(AppState.loginUser.getPaintAlbumCount() + 1);
                            EventBus.getDefault().post(AppState.loginUser);
                        }
                        ToastHelper.show(ResourceHelper.getString(R.string.create_album_success_hint), ToastHelper.ToastType.SUCCESS);
                        setResult(RESULT_CODE_SAVED);

                        // Only a newly created album opened from entry source 1 goes on to the
                        // manager screen, using the album data returned by the server.
                        if (0L == albumId && entrySource == 1) {
                            PaintAlbumManagerActivity.start(PaintAlbumAddActivity.this, result.getData());
                        }
                        finish();
                    } else {
                        ToastHelper.show(result.getMsg(), ToastHelper.ToastType.ERROR);
                    }
                } catch (Exception e) {
                    ToastHelper.show(ResourceHelper.getString(R.string.save_album_failed), ToastHelper.ToastType.ERROR);
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Validates with the file check on, then scales the local cover to a fixed width of 720:
     * vertical gives 720/9*16 = 1280 high and landscape 720/16*9 = 405 high. The save button is
     * disabled, a fresh object key is built and the progress dialog shown before the upload
     * starts. A successful upload hands off to saveAlbum.
     */
    public void processCoverImage(String unSavedUrl) {//处理背景图片
        String str = validateInputs(unSavedUrl, true);
        if (!TextUtils.isEmpty(str)) {
            ToastHelper.show(str, ToastHelper.ToastType.WARNING);
            return;
        }
        int orgDestWidth = 720;
        int orgDestHeight = (int) (rbVertical.isChecked() ? orgDestWidth / 9f * 16 : orgDestWidth / 16f * 9);
        coverFile = BitmapUtils.scaleAndSave(unSavedUrl, orgDestWidth, orgDestHeight, 95, FileHelper.getAlbumDirectory() + File.separator + StringDecoder.decode(""));
        // Disabled to block duplicate submits; re-enabled on upload error, dialog cancel or
        // request completion.
        topbar.getTextView_right().setEnabled(false);//不可用
        objectKey = FansHelper.buildNameDefault(2);
        showSavingDialog();
        // onUploaded saves with this activity's objectKey field, not the callback's parameter.
        // Progress is ignored, and onError closes the dialog without a message.
        OssUploader.UploadResult opt = ossUploader.uploadFile(coverFile.getPath(), objectKey, new OssUploader.UploadListener() {
            @Override
            public void onProgress2(PutObjectRequest request, long progress, long max) {
            }

            @Override
            public void onError(String errorMsg) {
                topbar.getTextView_right().setEnabled(true);
                dismissProgressDialog();
            }

            @Override
            public void onUploaded(String objectKey) {
                saveAlbum(PaintAlbumAddActivity.this.objectKey);
            }
        });
        // With a null result no task is tracked, so cancelling the dialog cannot stop that upload.
        if (opt != null) {
            uploadTasks.add(opt.task);
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Portrait is the default; only scanMode 1 selects landscape, and every other mode checks
        // the vertical button.
        boolean portrait = true;
        if (null != album) {
            // A non-zero id means an existing album, so the title and right button switch to edit
            // wording.
            if (album.getId() != 0) {//画册编辑
                topbar.setTitle(getString(R.string.album_edit));
                topbar.setRightText(getString(R.string.save));
            }
            if (album.getScanMode() == 1) {//画册阅读模式 1 横条漫画模式 2 竖条漫画模式
                portrait = false;
                rbLand.setChecked(true);
            } else {
                rbVertical.setChecked(true);
            }
            if (!TextUtils.isEmpty(album.getAlbumName())) {//封面标题
                etTitle.setText(album.getAlbumName());
                etTitle.setSelection(etTitle.length());
            }

            // A stored cover is previewed without the no-cache options used for freshly picked
            // files.
            if (!TextUtils.isEmpty(album.getPicUrl())) {//封面图片
                tvChooseCover.setVisibility(View.GONE);
                try {
                    GlideUtil.getGlideFromFragmentActivity(this).load(album.getPicUrl())
                            .transform(new RoundedCornersTransformation((int) 4))
                            .into(ivCover);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
            }
            etDesc.setText(album.getIntroduction());
            swPrivate.setChecked(album.isPrivate());
        }
        // The uploader and the picker are set up here, so a save must not start before initData
        // has run. The crop config is built from the orientation chosen above.
        initUploader();
        photoPicker.init(this, FileHelper.getTempDir(), AndroidUtils.getAppIdentifier(), buildCropOptions(portrait));
        photoPicker.setCallback(this);
    }


    @Override
    protected void initView() {

        // The title starts as "new album"; initData replaces it for an existing album.
        topbar.setTitle(getString(R.string.album_new));
        ivCover.setBackground(ThemeDrawables.createSolidRoundedDrawable(com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(4.0F),
                ThemeUtils.resolveAttrFromContext(this, R.attr.replied_comment_bg).data));
    }

    @Override
    protected void bindListener() {
        //返回
        topbar.setNavigationClickListener(null);
        topbar.setRightTextBgRoundCorner();
        topbar.setRightText(StringDecoder.decode(""), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cover URL matching the decoded prefix is treated as already stored, so it is
                // checked without the file test and saved directly. Anything else, including an
                // empty picUrl, goes through processCoverImage, whose file check rejects a missing
                // or empty path.
                if (!TextUtils.isEmpty(album.getPicUrl()) && album.getPicUrl().startsWith(StringDecoder.decode(""))) {
                    String str = validateInputs(album.getPicUrl(), false);
                    if (!TextUtils.isEmpty(str)) {
                        ToastHelper.show(str, ToastHelper.ToastType.WARNING);
                        return;
                    } else {
                        saveAlbum(album.getPicUrl());
                        return;
                    }
                }
                processCoverImage(album.getPicUrl());
            }
        });
        ivCover.setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims one trailing character at a time until AndroidUtils.getTextWidth is at
                // most 20, then shows 20 minus that width as the remainder. Deleting here
                // re-enters the watcher, which then finds the text already within the limit.
                while (AndroidUtils.getTextWidth(s.toString()) > 20) {
                    s.delete(s.length() - 1, s.length());
                }
                tvTipTitle.setText(String.valueOf(20 - AndroidUtils.getTextWidth(s.toString())));
            }
        };
        TextWatcher watcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Cuts the description to 70 characters; for example, pasting 75 characters keeps
                // 70 and shows 0 left.
                if (s.length() > 70) {
                    s.delete(70, s.length());
                }
                tvTipDesc.setText(String.valueOf(70 - etDesc.length()));
            }
        };
        etTitle.addTextChangedListener(watcher);
        etDesc.addTextChangedListener(watcher2);
        // The two mode buttons are kept exclusive by hand: checking either one unchecks the other.
        rbLand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbVertical.setChecked(false);
                }
            }
        });
        rbVertical.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbLand.setChecked(false);
                }
            }
        });
        swPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The lock icon follows the private switch.
                ivPrivate.setImageResource(isChecked ? R.mipmap.lock : R.drawable.unlock);

            }
        });

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 4 opens the gallery and 5 the camera; these are the codes used by the two permission
        // callbacks.
        if (requestCode == 4) {
            photoPicker.pickImage();
        } else if (requestCode == 5) {
            photoPicker.openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what routes the result to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void setActiContentView() {

        // Pan mode keeps the focused field visible above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_paint_album_add);

        // Missing extras are covered here: album becomes a blank PaintAlbum and entrySource
        // defaults to 1.
        album = getIntent().getParcelableExtra(PaintAlbumOptsDialog.albumKey);
        entrySource = getIntent().getIntExtra(StringDecoder.decode(""), 1);
        if (null == album) {
            album = new PaintAlbum();
        }
    }

    @Override
    protected boolean isKeyboardStateListen() {
        return true;
    }

    @Override
    protected void onKeyboardClose() {

    }

    @Override
    protected void onKeyboardOpen() {

    }

    /**
     * Same handling as onFileReady for a plain path: store it as picUrl, preview it uncached, and
     * hide the choose-cover hint.
     */
    @Override
    public void onPathReady(String filePath) {//照片路径
        try {
            album.setPicUrl(filePath);
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new RoundedCornersTransformation((int) 4))
                    .skipMemoryCache(true);
            GlideUtil.getGlideFromFragmentActivity(this).load(filePath)
                    .apply(options)
                    .into(ivCover);
            tvChooseCover.setVisibility(View.GONE);
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and crop results reach PhotoPicker only through this forwarding, which
        // then calls onPathReady or onFileReady.
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A tap on the cover opens the camera/gallery chooser.
        if (v.getId() == R.id.iv_cover) {
            showCoverChooser();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        return view;
    }
}
