/*
 * Lets the user create a new topic, or edit an existing one, with a title, a description of up to
 * 500 characters and a cover image cropped 1:1. initData picks the mode: a nonzero topic id in the
 * launching intent switches to update mode, loads the existing image and text, and locks the
 * title. Tapping the top bar's right text runs submit. submit checks the fields, uploads a newly
 * picked image through OssUploader when one is needed, and then posts a create or update request
 * through the NetPresenter. The presenter answers through onSuccess2 or onError2, and success sets
 * the activity result and finishes.
 */
package net.evretro.pandapaint.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.event.KeyValue;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.bean.TopicItemDetailBean;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.topic.TopicCreateParam;
import net.evretro.pandapaint.net.param.topic.TopicUpdateParam;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;

public class TopicCreateActivity extends BaseActivity implements View.OnClickListener,
    NetCallback<ResultBase>, PhotoPicker.PhotoPickerCallback {

  static {
    StringDecoder.decode("");
  }

  @BindView(R.id.topBar)
  TopBar topBar;
  @BindView(R.id.img_head)
  ImageView img_head;
  @BindView(R.id.tv_camera)
  TextView tv_camera;
  @BindView(R.id.et_title)
  EditText et_title;
  @BindView(R.id.et_subTitle)
  EditText et_subTitle;
  @BindView(R.id.textView_tip20)
  TextView textView_tip20;
  @BindView(R.id.textView_tip500)
  TextView textView_tip500;
  /**
   * Created in setActiContentView and destroyed in onDestroy. submit and the upload callback post
   * through it.
   */
  private NetContract.Presenter presenter;
  private OssUploader uploader;
  /**
   * Zero means create mode. Any other value read from the intent in initData sets isUpdate.
   */
  private int topicId = 0;
  private boolean isUpdate = false;
  /**
   * Set only by onPathReady. In update mode it decides whether submit uploads a file or sends the
   * update with no image.
   */
  private boolean imageChanged = false;
  /**
   * Holds the existing image URL from the intent in update mode, or the local path of a picked
   * image after onPathReady. submit uploads whatever it holds, and onSuccess2 posts it in an
   * event.
   */
  private String imageUrl;
  private PhotoPicker imagePicker = new PhotoPicker();
  private ProgressDialog progressDialog;
  /**
   * Attached to the top bar's right text in initData, under either the create or the update label.
   */
  View.OnClickListener rightClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      submit();
    }
  };

  /**
   * Rejects an empty title first, then any title whose AndroidUtils.getTextWidth exceeds 20. Each
   * rejection shows an error toast and returns false.
   */
  private boolean validateTitle(String title) {
    if (TextUtils.isEmpty(title)) {
      ToastHelper.showToast(StringDecoder.decode
          (""), ToastHelper.ToastType.ERROR);
      return false;
    } else {
      if (AndroidUtils.getTextWidth(title) > 20) {
        ToastHelper.showToast(StringDecoder.decode
            (""),
            ToastHelper.ToastType.ERROR);
        return false;
      } else {
        return true;
      }
    }
  }

  private void submit() {
    // Only the title is trimmed. The description is checked and sent exactly as typed.
    final String title = et_title.getText().toString().trim();
    String subTitle = et_subTitle.getText().toString();
    if (!validateTitle(title)) {
      return;
    }
    if (TextUtils.isEmpty(subTitle)) {
      ToastHelper.showToast(StringDecoder.decode
          (""), ToastHelper.ToastType.ERROR);
      return;
    }

    // Create mode needs a picked image. In update mode imageUrl already holds the existing image.
    if (!isUpdate && TextUtils.isEmpty(imageUrl)) {
      ToastHelper.showToast(StringDecoder.decode
          (""), ToastHelper.ToastType.ERROR);
      return;
    }
    // An update with no new image skips the upload and the progress dialog, and passes null for
    // the image.
    if (isUpdate && !imageChanged) {
      TopicUpdateParam topicUpdateParam = new TopicUpdateParam(topicId, title, subTitle, null);
      presenter.postRequest(topicUpdateParam);
      return;
    }
    // Each upload callback that ends the upload, error or success, dismisses this dialog before
    // going on.
    showProgress();
    // On success, the returned remote URL goes into an update or a create parameter, depending on
    // isUpdate. title and subTitle are captured by the listener from this call.
    uploader.uploadFile(imageUrl, FansHelper.buildNameDefault(7), new OssUploader.UploadListener() {
      @Override
      public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

      }

      @Override
      public void onError(final String msg) {
        dismissProgress();
        ToastHelper.showToast(msg, ToastHelper.ToastType.ERROR);
      }

      @Override
      public void onUploaded(String url) {
        dismissProgress();
        IParam param;
        if (isUpdate) {
          param = new TopicUpdateParam(topicId, title, subTitle, url);
        } else {
          param = new TopicCreateParam(title, subTitle, url);
        }
        presenter.postRequest(param);
      }
    });
  }

  /**
   * Does nothing when no dialog exists. Clearing the field lets the next showProgress build a new
   * dialog.
   */
  private void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }

  }

  private void showProgress() {
    // Returns early while a dialog is showing, so a repeated submit does not stack dialogs.
    if (progressDialog != null && progressDialog.isShowing()) {
      return;
    }
    DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
    options.setMessage(StringDecoder.decode(""));
    // The dialog can be cancelled by the user. Nothing in this class ties that cancel to the
    // running upload.
    options.setCanceledOnTouchOutside(true);
    options.setCancelable(true);
    progressDialog = DialogUtils.createProgressDialog(this, options);
  }

  @Override
  public void onError2(IParam param, ApiException e) {
    // Empty messages are dropped silently. The form stays open, so the user can submit again.
    if (!TextUtils.isEmpty(e.getErrorMessage())) {
      ToastHelper.showToast(e.getErrorMessage(), ToastHelper.ToastType.ERROR);
    }
  }

  @Override
  protected void bindListener() {
    img_head.setOnClickListener(this);
    TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Removes trailing characters one at a time until the width is 20 or less, which also
        // covers pasted text. For example, pasting text of width 25 removes characters from the
        // end until the width reaches 20 or below, and the counter then shows 20 minus that width.
        while (AndroidUtils.getTextWidth(s.toString()) > 20) {
          s.delete(s.length() - 1, s.length());
        }
        textView_tip20.setText(String.valueOf(20 - AndroidUtils.getTextWidth(s.toString())));
      }
    };
    TextWatcher subTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The description limit counts characters, not width. A 520-character paste is cut to its
        // first 500, and the counter shows 0.
        if (s.length() > 500) {
          s.delete(500, s.length());
        }
        textView_tip500.setText(String.valueOf(500 - et_subTitle.length()));
      }
    };
    et_title.addTextChangedListener(textWatcher);
    et_subTitle.addTextChangedListener(subTextWatcher);
  }

  @Override
  protected void initData(Bundle savedInstanceState) {
    // The picker crops to a 1:1 ratio with a maximum width of 300. Its output lands in the image
    // cache directory and comes back through onPathReady.
    PhotoPicker.CropConfig config = new PhotoPicker.CropConfig();
    config.aspectX = 1;
    config.aspectY = 1;
    config.maxWidth = 300;
    config.fileName = StringDecoder.decode("");
    imagePicker.init(this, FileHelper.getImageCacheDir(), AndroidUtils
        .getAppIdentifier(), config);
    imagePicker.setCallback(this);
    topBar.setNavigationClickListener(null);
    // Starts with the create label. Update mode replaces it below with the update label, on the
    // same listener.
    topBar.setRightText(getResources().getString(R.string.topic_create), rightClickListener);
    uploader = new OssUploader();
    Intent intent = getIntent();
    topicId = intent.getIntExtra(StringDecoder.decode
        (""), 0);
    imageUrl = intent.getStringExtra(StringDecoder.decode
        (""));
    // Update mode loads the existing image with data-only disk caching and rounding of 4. It also
    // hides the camera hint and the title counter, and fills both fields. Focus and cursor go to
    // the end of the description, and the title can no longer be edited.
    if (topicId != 0) {
      isUpdate = true;
      topBar.setRightText(getResources().getString(R.string.topic_update), rightClickListener);
      try {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(4);
        options = options.transform(transformation);
        GlideUtil.getGlideFromFragmentActivity(this).load(imageUrl)
            .apply(options).into(img_head);
      } catch (GlideUtil.GlideException e) {
        e.printStackTrace();
      }

      tv_camera.setVisibility(View.GONE);
      textView_tip20.setVisibility(View.GONE);
      et_title.setText(intent.getStringExtra(StringDecoder.decode
          ("")));
      et_subTitle.setText(intent.getStringExtra(StringDecoder.decode
          ("")));
      et_subTitle.requestFocus();
      et_subTitle.setSelection(et_subTitle.length());
      et_title.setEnabled(false);
    } else {
      et_title.requestFocus();
    }
    // Shows the tips screen unless the preference flag is set. onActivityResult finishes this
    // activity when that screen returns under request code 0x67 without RESULT_OK.
    if (!PrefsHelper.isFlagOne()) {
      Intent intent1 = new Intent(this, CreateTopicTipsActivity.class);
      startActivityForResult(intent1, 0x67);
    }
  }

  @Override
  protected void initView() {
    topBar.setRightTextBgRoundCorner();
    // The image slot gets a rounded 4dp background in the theme's replied_comment_bg color. The
    // camera icon stays in it until a picked or existing image replaces it.
    Drawable drawable = ThemeDrawables.createSolidRoundedDrawable(
        com.scwang.smart.refresh.layout.util.SmartUtil.dp2px(4.0F)
        , ThemeUtils.resolveAttrFromContext(this, R.attr.replied_comment_bg).data);
    img_head.setBackground(drawable);
    try {
      GlideUtil.getGlideFromFragmentActivity(this).load
          (R.drawable.ic_camera).into(img_head);
    } catch (GlideUtil.GlideException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSuccess2(IParam param, ResultBase resultBase) {
    // Branches on the request's code. For 101002 it posts a KeyValue of imageUrl and the
    // description on EventBus and sets a bare RESULT_OK. Any other code sets RESULT_OK and, when a
    // result is present, casts it to TopicItemDetailBean and returns its data in the result
    // intent. Both branches finish the activity.
    if (param.code() == 101002) {
      ToastHelper.showToast(StringDecoder.decode(""),
          ToastHelper.ToastType.SUCCESS);
      setResult(RESULT_OK);
      EventBus.getDefault().post(new KeyValue(imageUrl, et_subTitle
          .getText().toString()));
    } else {
      ToastHelper.showToast(StringDecoder.decode(""),
          ToastHelper.ToastType.SUCCESS);
      if (resultBase != null) {
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decode
            (""), ((TopicItemDetailBean) resultBase).getData());
        setResult(RESULT_OK, intent);
      }
    }
    this.finish();
  }

  @Override
  public void onPathReady(String path) {
    // Marks the image as changed, so an update submit uploads it instead of sending null.
    imageUrl = path;
    imageChanged = true;
    tv_camera.setVisibility(View.GONE);
    try {
      // Memory and disk caches are skipped so that Glide reads the file at this path afresh, not a
      // cached copy.
      RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
      RoundedCornersTransformation transformation = new RoundedCornersTransformation(5);
      options = options.transform(transformation);
      GlideUtil.getGlideFromFragmentActivity(this).load(path).
          apply(options).into(img_head);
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
    // The picker sees every result before the tips-screen check, so crop and camera results still
    // reach it.
    imagePicker.onActivityResult(requestCode, resultCode, data);
    // Leave when the tips screen was not confirmed
    if (resultCode != RESULT_OK && requestCode == 0x67) {
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    // Only img_head registers this listener. Tapping it opens the picker dialog wired to
    // imagePicker.
    switch (v.getId()) {
      case R.id.img_head:
        DialogUtils.showHeadPicker(this, imagePicker);
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.destroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Forwarded so that the picker can continue once the user has answered its permission request.
    imagePicker.onRequestPermissionsResult(requestCode,
        permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void setActiContentView() {
    setContentView(R.layout.activity_topic_create);
    presenter = new NetPresenter(this);
  }
}
