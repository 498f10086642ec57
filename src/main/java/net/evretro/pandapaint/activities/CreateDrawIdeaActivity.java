/*
 * Lets a user create a new drawing idea or edit an existing one: cover image, title, subtitle, a
 * rich-text body with embedded images and videos, an optional draft, and for admins an active
 * switch with an optional time window. Submitting validates the form, uploads local files through
 * OssUploader, then posts a create or update param through the presenter. Create uploads chain
 * through SubmitCallback and DraftUploadCallback, and edit uploads go through inline listeners.
 * Upload callbacks report to messageHandler. onPause stores an unsent new form in the static
 * DrawIdeaActivity.currentDetail, which onDestroy checks before clearing the editor file.
 */
package net.evretro.pandapaint.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.ruffian.library.widget.RImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.event.IdeaHolder;
import net.evretro.pandapaint.event.FullContentRefreshEvent;
import net.evretro.pandapaint.event.UploadDialogDismissEvent;
import net.evretro.pandapaint.fans.FansHelper;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.idea.DrawIdeaDetailResult;
import net.evretro.pandapaint.net.NetContract;
import net.evretro.pandapaint.net.NetPresenter;
import net.evretro.pandapaint.net.NetCallback;
import net.evretro.pandapaint.net.exception.ApiException;
import net.evretro.pandapaint.net.param.IParam;
import net.evretro.pandapaint.net.param.idea.CreateIdeaParam;
import net.evretro.pandapaint.net.param.idea.UpdateIdeaParam;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.PhotoPicker;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.UriPathUtils;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.view.click.OnSingleClickListener;
import net.evretro.pandapaint.view.DateTimePicker;
import net.evretro.pandapaint.view.TopBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 创建或编辑绘画灵感
 */
public class CreateDrawIdeaActivity extends BaseActivity implements NetCallback<ResultBase>, View.OnClickListener, PhotoPicker.PhotoPickerCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Its right-hand text view is the submit button; setSubmitEnabled changes only that view's
     * clickability, not its label.
     */
    private TopBar topBar;
    /**
     * Tapping this frame opens the image picker with pickType 0, so the picked file becomes the
     * cover (see onClick and onPathReady).
     */
    private FrameLayout picParent;
    private RImageView headImage;
    private TextView cameraHint;
    private EditText titleEdit;
    private EditText subTitleEdit;
    /**
     * Shown only when the login user's identity level is 101 or more, or a loaded idea's author
     * admin level is above 100; activeLine is always shown or hidden together with it.
     */
    private RelativeLayout activeLayout;

    private SwitchCompat activeSwitch;
    /**
     * Visible only while activeSwitch is checked; the switch listener and populateFromIdea keep it
     * and timeLine in step.
     */
    private RelativeLayout activeTimeLayout;

    private RadioGroup timeTypeGroup; //时间类型 无时间限制 有时间限制
    private AppCompatRadioButton noTimeRadio;    // 无时间限制
    private AppCompatRadioButton hasTimeRadio;   // 有时间限制
    private TextView startTimeView; // 起始时间
    /**
     * Holds the start, end and total views; hidden when the no-time radio is checked or a loaded
     * idea has no usable window.
     */
    private LinearLayout timeLayout;
    private TextView endTimeView;   // 结束时间
    private TextView totalTimeView; // 总计

    private View timeLine;
    private View activeLine;

    private net.evretro.pandapaint.utils.are.AREditText contentEditText; // 正文 => 富文本编辑器 content
    /**
     * Created in initData with this activity as callback, so request results come back to
     * onSuccess2 and onError2; destroyed in onDestroy.
     */
    private NetContract.Presenter presenter;
    private net.evretro.pandapaint.utils.are.ARE_Toolbar editorToolbar;
    /**
     * Either a local file path from the picker or the stored cover value of a loaded idea;
     * submitCreate always uploads it, submitEdit only when it differs from originalCoverUrl.
     */
    private String coverUrl;
    /**
     * Shared by every upload here and read directly by SubmitCallback for the draft upload, so
     * initUploader must have run before any submit or insert.
     */
    OssUploader uploader;
    private DrawIdea drawIdea;    // 编辑的idea
    /**
     * Parcel from the launch intent; populateFromIdea reads the author admin level from it, so it
     * has to be set whenever drawIdea has a user.
     */
    private DrawIdeaDetailResult.DrawIdeaDetail drawIdeaDetail;
    private boolean isAdmin;    //是否是admin

    /**
     * Re-initialised before every pick with options from buildPickerOptions, and answers through
     * onPathReady.
     */
    private PhotoPicker photoPicker = new PhotoPicker();
    private int pickType = 0; //0:cover, 1:fullcontent
    /**
     * Read from the launch intent; chooses submitEdit over submitCreate and makes onPause clear
     * the saved snapshot instead of writing one.
     */
    private boolean isEditMode = false;

    /**
     * Start and end of the active window in epoch milliseconds; initData gives both defaults
     * before any idea is loaded.
     */
    private long startTime=0;
    private long endTime=0;
    /**
     * Last accepted picker value, so the next picker reopens there; 0 means none yet, and
     * showTimePicker then starts 11 minutes ahead.
     */
    private long pickerTime=0;
    /**
     * Picked times must be at least this far ahead: 10 * 60 = 600 seconds, checked as 600,000 ms
     * in showTimePicker.
     */
    private int minLeadSeconds = 10*60;
    /**
     * Written by ContentWatcher: the body length before an edit and after it, compared to spot
     * deletions.
     */
    private int previousTextLength = 0;
    private int currentTextLength  = 0;

    /**
     * Non-null only between showLoading and dismissProgress; showLoading opens no second one while
     * this one is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Limits in mebibytes compared with File.length(): 8 * 1024 * 1024 = 8,388,608 bytes for
     * videos; maxCoverMb gives 5,242,880 bytes and is checked in onPathReady for pickType 1, the
     * body-image path. The long type keeps the products in long arithmetic.
     */
    private long maxVideoMb = 8;
    private long maxCoverMb = 5;
    /**
     * Set on a successful request and cleared on a failed one; while true, onPause clears
     * DrawIdeaActivity.currentDetail instead of saving the form.
     */
    private boolean isSubmitting = false;

    /**
     * Opens the screen in create mode by passing false as the edit flag; a detail carrying an idea
     * pre-fills the form through initNewIdea.
     */
    public static void startWithDetail(Context context, DrawIdeaDetailResult.DrawIdeaDetail drawIdeaDetail){
        Intent intent = new Intent(context, CreateDrawIdeaActivity.class);
        intent.putExtra(StringDecoder.decode(""), false);
        intent.putExtra(StringDecoder.decode(""), drawIdeaDetail);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode for a result; initData toasts and finishes at once if the
     * detail extra is missing.
     */
    public static void startEditForResult(Activity activity, DrawIdeaDetailResult.DrawIdeaDetail drawIdeaDetail, int requestCode){
        Intent intent = new Intent(activity, CreateDrawIdeaActivity.class);
        intent.putExtra(StringDecoder.decode(""), true);
        intent.putExtra(StringDecoder.decode(""), drawIdeaDetail);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Called from initData; uploader stays null until then.
     */
    private void initUploader(){
        uploader = new OssUploader();
    }

    /**
     * Links the rich-text editor and its toolbar in both directions so toolbar actions act on this
     * edit text, then attaches ContentWatcher. Needs the views from setContentView, so initView
     * calls it last.
     */
    private void initEditor(){
        editorToolbar = findViewById(R.id.editor_toolbar);
        contentEditText = findViewById(R.id.edit_text);

        editorToolbar.setContent(CreateDrawIdeaActivity.this);
        editorToolbar.setEditText(contentEditText);
        contentEditText.setFixedToolbar(editorToolbar);

        contentEditText.addTextChangedListener(new ContentWatcher());
    }

    /**
     * Recounts media only when the body gets shorter: a length of 120 before and 95 after means
     * something was deleted, possibly an image or video, so the toolbar counts are rebuilt from
     * the current HTML. Growth never triggers a recount.
     */
    public class ContentWatcher implements TextWatcher{
        //在text改变之前执行该方法
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            if(null == sequence){
                previousTextLength = 0;
            }
            else{
                previousTextLength = sequence.toString().length();
            }
        }
        //在text改变时执行
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {

        }
        //在text改变之后执行
        //如果文本变少,则重新统计正文中的图片和视频
        @Override
        public void afterTextChanged(Editable editable) {
            if(null == editable){
                currentTextLength = 0;
            }
            else{
                currentTextLength = editable.toString().length();
            }
            if(currentTextLength < previousTextLength){
                updateMediaInfo(contentEditText.getHtml());
            }
            previousTextLength = currentTextLength;
        }
    }

    /**
     * Parses the body HTML with Jsoup, sets the toolbar image and video counts to the number of
     * matching elements, and registers each element's key and ratio attributes with the editor.
     * For HTML with 2 image and 1 video elements the counts become 2 and 1; an element missing
     * either attribute still counts but registers no ratio.
     */
    private void updateMediaInfo(String html){
        // Empty or null HTML resets both counts to 0 without parsing.
        if( TextUtils.isEmpty(html) ){
            editorToolbar.setImageCount(0);
            editorToolbar.setVideoCount(0);
            return;
        }

        // 统计图像
        Element soup = Jsoup.parse(html);
        Elements imgs = soup.select(StringDecoder.decode(""));
        editorToolbar.setImageCount( (null == imgs)? 0 : imgs.size() );
        for (Element img : imgs ){
            String key = img.attr(StringDecoder.decode(""));
            String ratio = img.attr(StringDecoder.decode(""));
            if( TextUtils.isEmpty(key) || TextUtils.isEmpty(ratio) ){
                continue;
            }
            contentEditText.setThumbWHRatio(key, ratio);
        }

        // 统计视频
        Elements videos = soup.select(StringDecoder.decode(""));
        editorToolbar.setVideoCount( (null == videos)? 0 : videos.size() );
        for (Element vid : videos ){
            String key = vid.attr(StringDecoder.decode(""));
            String ratio = vid.attr(StringDecoder.decode(""));
            if( TextUtils.isEmpty(key) || TextUtils.isEmpty(ratio) ){
                continue;
            }
            contentEditText.setThumbWHRatio(key, ratio);
        }
    }

    /**
     * Rejects an empty title and one longer than 20 chars with an error toast; exactly 20 passes.
     * Length counts UTF-16 units.
     */
    private boolean validateTitle(String title){
        if(TextUtils.isEmpty(title)){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        } else if( title.length() > 20 ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;

        }
        return true;
    }

    /**
     * Subtitle limit is 6 chars: 6 passes, 7 is rejected with an error toast.
     */
    private boolean validateSubTitle(String summary){
        if( TextUtils.isEmpty(summary) ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        } else if( summary.length() > 6 ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        }
        return true;
    }

    /**
     * Rejects an empty body, and also a body that becomes empty once six decoded substrings are
     * removed and whitespace is trimmed, so a body made only of those fragments and spaces fails.
     */
    private boolean validateContent(String content){
        if( TextUtils.isEmpty( content ) ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        }

        if( !TextUtils.isEmpty( content )
                && TextUtils.isEmpty(
                        content.replace(StringDecoder.decode(""), "")
                                .replace(StringDecoder.decode(""), "")
                                .replace(StringDecoder.decode(""), "")
                                .replace(StringDecoder.decode(""), "")
                                .replace(StringDecoder.decode(""), "")
                                .replace(StringDecoder.decode(""), "")
                                .trim()) ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            return false;
        }
        return true;
    }

    /**
     * Every early return in the submit paths calls this with true; without that, no further submit
     * could start after a failed check.
     */
    private void setSubmitEnabled(boolean isEnabled){
        topBar.getTextView_right().setClickable(isEnabled);
    }

    /**
     * Cover and draft values of the loaded idea, used by submitEdit and uploadDraftThenUpdate to
     * skip re-uploading unchanged files; null for a new idea.
     */
    private String originalDraftUrl;
    private String originalCoverUrl;

    /**
     * Checks cover, title, subtitle and body in that order, stopping at the first failure, then
     * uploads the cover under a fresh key; SubmitCallback continues with the optional draft upload
     * and createIdea. Form values are read now, so edits made during the upload are not sent.
     */
    private void submitCreate(){
        if( TextUtils.isEmpty(coverUrl) ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            setSubmitEnabled(true);
            return;
        }

        final String title = titleEdit.getText().toString();
        if( !validateTitle(title) ){
            setSubmitEnabled(true);
            return;
        }

        final String summary = subTitleEdit.getText().toString();
        if( !validateSubTitle(summary) ){
            setSubmitEnabled(true);
            return;
        }

        final String content = contentEditText.getHtml();
        if( !validateContent(content) ){
            setSubmitEnabled(true);
            return;
        }

        // Draft path is read before the upload starts and carried inside SubmitCallback.
        String draftPath = editorToolbar.getCurDraftPath();
        showLoading(StringDecoder.decode(""));
        String filePath = coverUrl;
        final String uploadCoverKey = FansHelper.buildNameDefault(10);
        uploader.uploadFile(filePath, uploadCoverKey, new SubmitCallback(this, draftPath, title, summary, content, uploadCoverKey));
    }

    /**
     * Same checks as submitCreate, but the cover is uploaded only when coverUrl differs from
     * originalCoverUrl; otherwise the stored cover value is passed on unchanged. In both cases
     * uploadDraftThenUpdate follows.
     */
    private void submitEdit(){
        boolean needUploadCoverUrl = true;
        if( TextUtils.isEmpty(coverUrl) ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            setSubmitEnabled(true);
            return;
        }
        else if(null != originalCoverUrl && coverUrl.equals(originalCoverUrl)){
            needUploadCoverUrl = false;
        }

        final String title = titleEdit.getText().toString();
        if( !validateTitle(title) ){
            setSubmitEnabled(true);
            return;
        }

        final String summary = subTitleEdit.getText().toString();
        if( !validateSubTitle(summary) ){
            setSubmitEnabled(true);
            return;
        }

        final String content = contentEditText.getHtml();
        if( !validateContent(content) ){
            setSubmitEnabled(true);
            return;
        }

        if( needUploadCoverUrl ){
            showLoading(StringDecoder.decode(""));
            String filePath = coverUrl;
            final String uploadCoverKey = FansHelper.buildNameDefault(10);

            uploader.uploadFile(filePath, uploadCoverKey, new OssUploader.UploadListener() {
                @Override
                public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

                }

                @Override
                public void onUploaded(String filePath) {
                    // The progress dialog is closed before the draft step, which may open its own
                    // through message 4.
                    dismissProgress();
                    uploadDraftThenUpdate(title, summary, content, uploadCoverKey);
                }

                @Override
                public void onError(String msg) {
                    // Message 2 re-enables submit and shows the cover-upload error from the
                    // handler.
                    Message message = new Message();
                    message.what = 2;
                    message.obj = msg;
                    messageHandler.sendMessage(message);
                }
            });
        }
        else{
            // Unchanged cover: the original value is reused as the cover key.
            uploadDraftThenUpdate(title, summary, content, originalCoverUrl);
        }
    }

    /**
     * A second call does nothing because the field is nulled; the null also lets showLoading open
     * a new dialog later.
     */
    final void dismissProgress(){
        if(null != progressDialog){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Because && binds tighter than ||, a draft upload is needed when there was no original and a
     * draft path now exists, or when an original exists and the current path differs. Original
     * null with path a gives true; a with a gives false; original a with null path gives true, and
     * the empty path then sends updateIdea with no draft.
     */
    private void uploadDraftThenUpdate(final String title, final String summary, final String content, final String coverKey)
    {
        final String draftPath = editorToolbar.getCurDraftPath();
        boolean needUploadDraftUrl =
                null == originalDraftUrl
                        && null != draftPath
                        || null != originalDraftUrl && !originalDraftUrl.equals(draftPath);

        if( needUploadDraftUrl ){
            if( TextUtils.isEmpty(draftPath) ){
                updateIdea(title, summary, content, coverKey, null);
            }
            else{
                // Message 4 dismisses any current dialog and shows the upload loading dialog.
                messageHandler.sendEmptyMessage(4);
                final String uploadDraftKey = FansHelper.buildNameDefault(9);
                uploader.uploadFile(draftPath, uploadDraftKey, new OssUploader.UploadListener() {
                    @Override
                    public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

                    }

                    @Override
                    public void onUploaded(String filePath) {
                        // Message 3 has no case, so it only dismisses the progress dialog, which
                        // the handler does for every message.
                        messageHandler.sendEmptyMessage(3);
                        updateIdea(title, summary, content, coverKey, uploadDraftKey);
                    }

                    @Override
                    public void onError(String msg) {
                        Message message = new Message();
                        // Message 1 re-enables submit and shows the draft-upload error.
                        message.what = 1;
                        message.obj = msg;
                        messageHandler.sendMessage(message);
                    }
                });
            }
        }
        else{
            // Unchanged draft: the original value is sent again.
            updateIdea(title, summary, content, coverKey, originalDraftUrl);
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it handles
     * messages on the main looper; upload callbacks post here to reach the views. Every message
     * first dismisses progressDialog. Codes 1 and 2 also re-enable submit, 4 shows upload loading,
     * 5 and 6 report video and image failures, 7 and 8 open the base loading dialog, 9 only
     * dismisses.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case 1:
                    setSubmitEnabled(true);
                    String draftUploadErrorText = "";
                    if(null != msg.obj){
                        draftUploadErrorText = StringDecoder.decode("") + msg.obj;
                    }
                    ToastHelper.showToast(StringDecoder.decode("") + draftUploadErrorText, ToastHelper.ToastType.ERROR);
                    break;
                case 2:
                    setSubmitEnabled(true);
                    String coverUploadErrorText = "";
                    if(null != msg.obj){
                        coverUploadErrorText = StringDecoder.decode("") + msg.obj;
                    }
                    ToastHelper.showToast(StringDecoder.decode("") + coverUploadErrorText, ToastHelper.ToastType.ERROR);
                    break;
                case 4:
                    showLoading(StringDecoder.decode(""));
                    break;
                case 5:
                    // When obj is null, as after a failed thumbnail save, the toast shows only the
                    // base text without a detail suffix.
                    String videoUploadErrorText = "";
                    if(null != msg.obj){
                        videoUploadErrorText = StringDecoder.decode("") + msg.obj;
                    }
                    ToastHelper.showToast(StringDecoder.decode("") + videoUploadErrorText, ToastHelper.ToastType.ERROR);
                    break;
                case 6:
                    String imgUploadErrorText = "";
                    if(null != msg.obj){
                        imgUploadErrorText = StringDecoder.decode("") + msg.obj;
                    }
                    ToastHelper.showToast(StringDecoder.decode("") + imgUploadErrorText, ToastHelper.ToastType.ERROR);
                    break;
                case 7:
                    // Codes 7 and 8 use the base class dialog, which is closed by
                    // dismissBaseLoadingDialog when an UploadDialogDismissEvent arrives, not by
                    // dismissProgress.
                    showBaseLoadingDialog(false, false, StringDecoder.decode(""));
                    break;
                case 8:
                    showBaseLoadingDialog(false, false, StringDecoder.decode(""));
                    break;
                case 9://dismissBaseLoadingDialog
                    dismissProgress();
                    break;
            }
        }
    };

    /**
     * For pickType 0 the crop is square (aspect 1:1) with maxWidth 300; any other type keeps the
     * default crop and sets only a different file name.
     */
    private PhotoPicker.CropConfig buildPickerOptions(){
        PhotoPicker.CropConfig options = new PhotoPicker.CropConfig();
        if(pickType == 0){
            options.aspectY = 1;
            options.aspectX = 1;
            options.maxWidth = 300;
            options.fileName = StringDecoder.decode("");
        }
        else{
            options.fileName = StringDecoder.decode("");
        }
        return options;
    }

    /**
     * Clamps the chosen start: setNow uses the current time; a past time becomes now with an error
     * toast; a time at or after a set end becomes the end time, which makes the total 0 days. The
     * result is stored, shown formatted and the total refreshed.
     */
    private void setStartTime(long startTime, boolean setNow){
        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode(""));
//        用户可以自己选择任意的起始时间（不能选择过去的时间）
        long now = System.currentTimeMillis();
//        默认起始时间为当前时间
        if( setNow ){
            //默认时间为现在
            startTime = now;
        }
        //选择过去的时间 => 强制变为当前时间
        else if( startTime < now ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            startTime = now;
        }
        //选择晚于结束时间的时间   => 强制变为结束时间
        else if( endTime > 0 && startTime >= endTime ){
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
            startTime = endTime;
        }

        this.startTime = startTime;
        Date startDate = new Date(startTime);
        startTimeView.setText( fmt.format(startDate) );
        updateTotalDays();
    }

    /**
     * setDefault puts the end one day and one second after now: 86,400,000 + 1,000 = 86,401,000
     * ms. An end at or before the start becomes start + 86,401,000 ms with an error toast, so the
     * total then shows 1 day.
     */
    private void setEndTime(long endTime, boolean setDefault){
        SimpleDateFormat fmt = new SimpleDateFormat(StringDecoder.decode(""));

        if( setDefault ){
            //默认结束时间是1天后的时间
            endTime = System.currentTimeMillis() + 24*60*60*1000+1000;
        }
        //选择的结束日期不晚于起始时间 => 强制变为起始时间+1天 + 1秒
        else if( endTime <= startTime ){
            endTime = startTime + 24*60*60*1000+1000;
            ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
        }

        this.endTime = endTime;
        Date endDate = new Date(endTime);
        endTimeView.setText( fmt.format(endDate) );
        updateTotalDays();
    }

    /**
     * Whole days by integer division, rounding down: a span of 86,401,000 ms gives 1, 172,000,000
     * ms also gives 1, and a negative span is shown as 0.
     */
    private void updateTotalDays(){
        int totalDays = (int)((endTime - startTime) / (24*60*60*1000));
        totalTimeView.setText(StringDecoder.decode("") + (totalDays < 0 ? 0 : totalDays) + StringDecoder.decode(""));
    }

    /**
     * Opens the date-time picker at pickerTime, first defaulting it to now + (600 + 60) * 1000 =
     * now + 660,000 ms. A selection earlier than now + 600,000 ms is refused with a toast naming
     * 600 / 60 = 10 minutes and the picker stays open; an accepted one is remembered, passed to
     * setStartTime or setEndTime, which may still clamp it, and only then dismisses the picker.
     */
    private void showTimePicker(final int type/*0:start 1:end*/){
        Calendar cal = Calendar.getInstance();
        if( 0 == pickerTime ){
            pickerTime = System.currentTimeMillis() + (minLeadSeconds + 60) * 1000;
        }

        cal.setTimeInMillis(pickerTime);
        final DateTimePicker picker = new DateTimePicker(mActivity, cal);
        picker.show(new DateTimePicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(Calendar cal) {
                long value = cal.getTimeInMillis();
                long now = System.currentTimeMillis();
                if( value < now + minLeadSeconds*1000 ){
                    ToastHelper.showText(StringDecoder.decode("") + (minLeadSeconds/60) + StringDecoder.decode(""));
                    return;
                }
                pickerTime = value;

                if( 0  == type ){
                    setStartTime(value, false);
                }
                else{
                    setEndTime(value, false);
                }
                picker.dismiss();
            }
        });
    }

    /**
     * Pre-fills the form from a passed idea, then undoes the edit-only parts: the title goes back
     * to the new-idea text and the original cover and draft are cleared, so nothing counts as
     * already uploaded. The idea's draftId is kept.
     */
    private void initNewIdea(){
        populateFromIdea();
        topBar.setTitle(ResourceHelper.getString(R.string.draw_idea_new));
        this.originalCoverUrl = null;
        this.originalDraftUrl = null;
    }

    /**
     * Id of the chosen draft, from a loaded idea or from the draft picker result; sent only
     * together with a draft URL.
     */
    private String draftId;
    /**
     * Does nothing when drawIdea is null. Otherwise fills cover preview, title, subtitle, active
     * switch, time window, rich body and draft, records the original cover and draft, and sets the
     * admin controls by the author's level. The base loading dialog stays up for the whole fill.
     */
    private void populateFromIdea(){
        if(null != drawIdea) {
            topBar.setTitle(net.evretro.pandapaint.utils.ResourceHelper.getString(R.string.draw_idea_edit));
            coverUrl = drawIdea.getCoverUrl();
            originalCoverUrl = drawIdea.getCoverUrl();
            originalDraftUrl = drawIdea.getDraftUrl();
            draftId = drawIdea.getDraftId();

            showBaseLoadingDialog(false, false, net.evretro.pandapaint.utils.ResourceHelper.getString(R.string.loading));
            if( !TextUtils.isEmpty(coverUrl) ){
                try {
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .fitCenter()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);
                    // Memory and disk caches are bypassed, so the image is always fetched anew
                    // from coverUrl.
                    net.evretro.pandapaint.utils.GlideUtil.getGlideFromFragmentActivity(this)
                            .load(coverUrl)
                            .apply(options)
                            .into(headImage);

                    // The camera hint is hidden only when loading starts without a GlideException.
                    cameraHint.setVisibility(View.GONE);
                } catch (net.evretro.pandapaint.utils.GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
            }
            titleEdit.setText( drawIdea.getName() );
            subTitleEdit.setText( drawIdea.getSummary() );

            activeSwitch.setChecked(drawIdea.getIsActive() == 1);

            //时间类型
            if( TextUtils.isEmpty( drawIdea.getActiveStartTime() )
                    || TextUtils.isEmpty( drawIdea.getActiveEndTime() ) ){
                // A missing start or end means the idea has no time window.
                timeLayout.setVisibility(View.GONE);
            }
            else{
                // fmt3 parses the stored times, fmt2 formats them for display.
                SimpleDateFormat fmt3 = new SimpleDateFormat(StringDecoder.decode(""));
                SimpleDateFormat fmt2 = new SimpleDateFormat(StringDecoder.decode(""));
                try {
                    //有时间限制
                    Date dateStart = fmt3.parse(drawIdea.getActiveStartTime());
                    Date dateEnd = fmt3.parse(drawIdea.getActiveEndTime());
                    // Times no later than 1000 ms after the epoch are treated as an unset window.
                    if( dateStart.getTime() <= 1000 || dateEnd.getTime() <= 1000 ){
                        timeLayout.setVisibility(View.GONE);
                    }
                    else {
                        // Loaded times bypass setStartTime and setEndTime, so a window already in
                        // the past is shown without clamping.
                        hasTimeRadio.setChecked(true);
                        String startTimeString = fmt2.format(dateStart);
                        startTimeView.setText(startTimeString);
                        startTime=dateStart.getTime();

                        String endTimeString = fmt2.format(dateEnd);
                        endTimeView.setText(endTimeString);
                        endTime=dateEnd.getTime();

                        updateTotalDays();
                        timeLayout.setVisibility(View.VISIBLE);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparsable time hides the window instead of failing the whole load.
                    timeLayout.setVisibility(View.GONE);
                }
            }

            //富文本正文
            if( !TextUtils.isEmpty(drawIdea.getFullContent()) ){
                // Loading the body replaces the editor text; updateMediaInfo then counts media
                // from the same HTML directly, since the watcher recounts only when text shrinks.
                contentEditText.fromHtml(drawIdea.getFullContent());
                updateMediaInfo( drawIdea.getFullContent() );
            }
            // Admin controls are set only when the idea has a user; the level comes from
            // drawIdeaDetail, not from the login user.
            if (null != drawIdea.getUser()) {
                editorToolbar.setDrawIdeaAdminLevel(drawIdeaDetail.getAuthorAdminLevel());
                // A level above 100 shows the active row; the time row then follows the idea's
                // stored active flag.
                if(drawIdeaDetail.getAuthorAdminLevel()>100) {
                    activeLayout.setVisibility(View.VISIBLE);
                    activeLine.setVisibility(View.VISIBLE);
                    if (drawIdeaDetail.getIdea().getIsActive() == 1) {
                        timeLine.setVisibility(View.VISIBLE);
                        activeTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        timeLine.setVisibility(View.GONE);
                        activeTimeLayout.setVisibility(View.GONE);
                    }
                }else{
                    activeLayout.setVisibility(View.GONE);
                    activeLine.setVisibility(View.GONE);
                    timeLine.setVisibility(View.GONE);
                    activeTimeLayout.setVisibility(View.GONE);
                }
            }
            editorToolbar.setDraft(drawIdea.getDraftUrl(), true);
            dismissBaseLoadingDialog();
        }
    }

    /**
     * Formats epoch milliseconds with the decoded pattern in the default time zone; used for the
     * active start and end sent to the server and kept in the snapshot.
     */
    private String formatDate(long time){
        SimpleDateFormat fmt3 = new SimpleDateFormat(StringDecoder.decode(""));
        return fmt3.format(new Date(time));
    }

    /**
     * Removes every match of two decoded patterns and trims, giving the plain text sent as
     * content; empty or null input gives an empty string.
     */
    private String stripHtml(String html){
        if( TextUtils.isEmpty(html) ){
            return "";
        }
        String reg2 = StringDecoder.decode("");
        String reg3 = StringDecoder.decode("");
        return html.replaceAll(reg2, "").replaceAll(reg3, "").trim();
    }

    /**
     * @param title   名称
     * @param summary 副标题
     * @param fullContent 正文(富文本)
     * @param coverUrl    封面
     * @param draftUrl    草图
     */
    private void updateIdea(String title, String summary, String fullContent, String coverUrl, String draftUrl){
        UpdateIdeaParam param = new UpdateIdeaParam();
        // The id comes from drawIdea, which initData sets from the edit-mode detail.
        param.setIdeaId(drawIdea.getId());
        param.setName(title);
        param.setContent( stripHtml(fullContent) );
        param.setFullContent( fullContent );
        param.setSummary(summary);
        param.setCoverUrl(coverUrl);
        // draftId goes out only with a draft URL; a null or empty draftUrl leaves both unset.
        if( !TextUtils.isEmpty(draftUrl) ){
            param.setDraftUrl(draftUrl);
            if( !TextUtils.isEmpty(this.draftId) ){
                param.setDraftId(this.draftId);
            }
        }

        // The active flag follows the switch even when its row is hidden; the window is sent only
        // while the has-time radio is checked.
        param.setIsActive(  activeSwitch.isChecked() ? 1 : 0 );
        if( timeTypeGroup.getCheckedRadioButtonId() == R.id.type_has_time ){
            param.setActiveStartTime(formatDate(startTime));
            param.setActiveEndTime(formatDate(endTime));
        }

        presenter.postFormRequest(param);
    }

    /**
     * Uploads a picked image under a fresh key, builds its URL from a stored prefix plus that key,
     * then loads it back with Glide to measure it and inserts it with ratio height / width, for
     * example 600 / 800 = 0.75. A missing prefix stops with a toast after the upload; upload and
     * Glide failures go to message 6.
     */
    private void uploadAndInsertImage(String filePath){
        showLoading(StringDecoder.decode(""));
        final String uploadKey = FansHelper.buildNameDefault(17);
        uploader.uploadFile(filePath, uploadKey, new OssUploader.UploadListener() {
            @Override
            public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

            }

            @Override
            public void onUploaded(String filePath) {
                dismissProgress();
                final String prefix = net.evretro.pandapaint.utils.PrefsHelper.getString(StringDecoder.decode(""), "");
                if( TextUtils.isEmpty(prefix) ){
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    return;
                }
                // Message 7 shows the base loading dialog while the uploaded image is loaded back.
                messageHandler.sendEmptyMessage(7);
                final String fileUrl = prefix + uploadKey;
                try {
                    net.evretro.pandapaint.utils.GlideUtil.getGlideFromActivity(mActivity)
                            .asBitmap()
                            .load(fileUrl)
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    final int width = resource.getWidth();
                                    final int height = resource.getHeight();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            // Computed on the main thread from the sizes captured
                                            // in the Glide callback.
                                            float ratio = height * 1.0f / width;
                                            editorToolbar.insertImage(fileUrl, ratio);
                                        }
                                    });

                                }
                            });
                } catch (net.evretro.pandapaint.utils.GlideUtil.GlideException e) {
                    e.printStackTrace();
                    dismissProgress();
                    Message message = new Message();
                    message.what = 6;
                    message.obj = e.getMessage();
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onError(String msg) {
                Message message = new Message();
                message.what = 6;
                message.obj = msg;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Uploads the video, then makes a thumbnail from the local file, saves it as JPEG at a local
     * path derived from the video URL and uploads it under another key. The editor then gets the
     * video URL, the local bitmap, the thumbnail URL and the thumbnail's height / width ratio,
     * e.g. 96 / 128 = 0.75.
     */
    private void uploadAndInsertVideo(final String filePath){
        showLoading(StringDecoder.decode(""));
        final String uploadKey = FansHelper.buildNameDefault(16);
        uploader.uploadFile(filePath, uploadKey, new OssUploader.UploadListener() {
            @Override
            public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

            }

            @Override
            public void onUploaded(String uploadedPath) {
                dismissProgress();
                final String prefix = net.evretro.pandapaint.utils.PrefsHelper.getString(StringDecoder.decode(""), "");
                if( TextUtils.isEmpty(prefix) ){
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    return;
                }

                // The local thumbnail path is derived from the remote video URL, so each upload
                // key maps to its own file.
                String imagePath = FileHelper.getLocalPath(prefix + uploadKey);

                final String videoUrl = prefix + uploadKey;
                // The thumbnail is read from the local file, not the uploaded copy, so filePath
                // must still exist at this point.
                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                boolean ret = com.vondear.rxtools.RxImageTool.save(bitmap, imagePath, Bitmap.CompressFormat.JPEG);
                if( ret ){
                    final String uploadCoverKey = FansHelper.buildNameDefault(17);
                    uploader.uploadFile(imagePath, uploadCoverKey, new OssUploader.UploadListener() {
                        @Override
                        public void onProgress2(PutObjectRequest request, long currentSize, long totalSize) {

                        }

                        @Override
                        public void onUploaded(String filePath) {
                            messageHandler.sendEmptyMessage(8);
                            CreateDrawIdeaActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();

                                    float ratio = height * 1.0f / width;
                                    editorToolbar.insertVideo(videoUrl, bitmap, prefix + uploadCoverKey, ratio);
                                }
                            });

                            dismissProgress();
                        }

                        @Override
                        public void onError(String msg) {
                            Message message = new Message();
                            message.what = 5;
                            message.obj = msg;
                            messageHandler.sendMessage(message);
                        }
                    });
                }
                else{
                    // A failed save sends message 5 with no obj, so the toast carries no detail.
                    messageHandler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onError(String msg) {
                Message message = new Message();
                message.what = 5;
                message.obj = msg;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Same form mapping as updateIdea but without an idea id; called from SubmitCallback or
     * DraftUploadCallback once uploads finish, with upload keys rather than local paths for cover
     * and draft.
     */
    final void createIdea(String title, String summary, String fullContent, String coverUrl, String draftUrl){
        CreateIdeaParam param = new CreateIdeaParam();
        param.setName(title);
        param.setContent(stripHtml(fullContent));
        param.setFullContent(fullContent);
        param.setSummary(summary);
        param.setCoverUrl(coverUrl);
        if( !TextUtils.isEmpty(draftUrl) ){
            param.setDraftUrl(draftUrl);
            if( !TextUtils.isEmpty(draftId) ){
                param.setDraftId(draftId);
            }
        }

        param.setIsActive(activeSwitch.isChecked() ? 1 : 0);
        if( timeTypeGroup.getCheckedRadioButtonId() == R.id.type_has_time ){
            param.setActiveStartTime(formatDate(startTime));
            param.setActiveEndTime(formatDate(endTime));
        }

        presenter.postFormRequest(param);
    }

    /**
     * Returns at once if a progress dialog is already showing, so chained upload steps keep one
     * dialog; otherwise builds one that can be cancelled by back or an outside touch, with a
     * decoded prefix before tip.
     */
    private void showLoading(String tip){
        if( progressDialog != null && progressDialog.isShowing() ){
            return;
        }
        DialogUtils.ProgressOptions progressOptions = new DialogUtils.ProgressOptions();
        progressOptions.setMessage(StringDecoder.decode("") + tip);
        progressOptions.setCanceledOnTouchOutside(true);
        progressOptions.setCancelable(true);
        progressDialog = DialogUtils.createProgressDialog(this, progressOptions);
    }

    /**
     * pickType 0 keeps the local path as coverUrl and previews it, uploading only at submit;
     * pickType 1 uploads and inserts into the body at once if the file is under 5,242,880 bytes,
     * else shows a size-limit dialog.
     */
    @Override
    public void onPathReady(String filePath) {
        if(pickType==0){
            coverUrl=filePath;
            try {
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .fitCenter()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                net.evretro.pandapaint.utils.GlideUtil.getGlideFromFragmentActivity(this)
                        .load(coverUrl)
                        .apply(options)
                        .into(headImage);
                cameraHint.setVisibility(View.GONE);
            } catch (net.evretro.pandapaint.utils.GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
        else if(pickType == 1){
            if( new File(filePath ).length() < maxCoverMb*1024*1024 ){
                uploadAndInsertImage(filePath);
            }
            else{
                CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                builder.setTitle(R.string.hint);
                builder.setMessage(StringDecoder.decode("") + maxCoverMb + StringDecoder.decode(""));
                builder.setNeutralButton(R.string.sure, null);
                builder.build().show();
            }
        }
    }

    @Override
    public void onFileReady(File file) {

    }

    /**
     * Request code passed to EasyPermissions after PermissionUtils reports denials;
     * onPermissionsGranted then calls pickImage again.
     */
    private static final int REQUEST_IDEA_PERMISSION = 4;
    /**
     * Picks an image with pickType 1, so onPathReady uploads it into the body. Permissions are
     * requested first, and denied ones are asked again through EasyPermissions under
     * REQUEST_IDEA_PERMISSION.
     */
    public void openCoverPicker(){
        pickType = 1;
        photoPicker.init(CreateDrawIdeaActivity.this, net.evretro.pandapaint.utils.FileHelper.getPhotoDir(), net.evretro.pandapaint.utils.AndroidUtils.getAppIdentifier(), buildPickerOptions());
        photoPicker.setCallback(CreateDrawIdeaActivity.this);
        net.evretro.pandapaint.utils.PermissionUtils.requestPermissionGroup1(CreateDrawIdeaActivity.this, new net.evretro.pandapaint.utils.PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                photoPicker.pickImage();
            }

            @Override
            public void onDenied(String[] deniedPermissions) {
                EasyPermissions.requestPermissions(CreateDrawIdeaActivity.this, ResourceHelper.getString(R.string.add_album_cover_permission_ratinal), REQUEST_IDEA_PERMISSION, deniedPermissions);
            }
        });
    }

    private static final int REQUEST_SELECT_VIDEO = 6;
    /**
     * Starts an implicit intent with a decoded type and action; the chosen video comes back in
     * onActivityResult under REQUEST_SELECT_VIDEO.
     */
    public void openVideoPicker(){
        final Intent intent = new Intent();
        intent.setType(StringDecoder.decode(""));
        intent.setAction(StringDecoder.decode(""));
        startActivityForResult(intent, REQUEST_SELECT_VIDEO);
    }

    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_create_draw_idea);
    }

    @Override
    protected void initView() {
        // Registered here and unregistered in onDestroy; both @Subscribe methods below depend on
        // it.
        EventBus.getDefault().register(this);

        topBar = findViewById(R.id.topbar);
        picParent = findViewById(R.id.pic_parent);
        headImage = findViewById(R.id.img_head);
        cameraHint = findViewById(R.id.tv_camera);
        titleEdit = findViewById(R.id.et_title);
        subTitleEdit = findViewById(R.id.et_subTitle);
        activeLayout = findViewById(R.id.layout_active);
        activeSwitch = findViewById(R.id.switch_active);
        activeTimeLayout = findViewById(R.id.layout_active_time);
        //时间类型
        timeTypeGroup = findViewById(R.id.radioGroup);
        noTimeRadio = findViewById(R.id.type_no_time);
        hasTimeRadio = findViewById(R.id.type_has_time);
        timeLayout = findViewById(R.id.time_linealayout);
        startTimeView = findViewById(R.id.start_time);
        endTimeView = findViewById(R.id.end_time);
        totalTimeView = findViewById(R.id.total_time);

        activeLine = findViewById(R.id.line_isActive);
        timeLine = findViewById(R.id.line_time);
        // Level 101 or more shows the active controls; populateFromIdea later reapplies the
        // visibility using the author's level.
        isAdmin = AppState.loginUser.getIdentityLevel() >= 101;
        if(isAdmin) {
            activeLayout.setVisibility(View.VISIBLE);
            activeLine.setVisibility(View.VISIBLE);
        }else{
            activeLayout.setVisibility(View.GONE);
            activeLine.setVisibility(View.GONE);
        }

        headImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));

        initEditor();

    }

    @Override
    protected void bindListener() {
        // The button is disabled on tap; every failure path re-enables it, and success leads to
        // finish.
        topBar.setRightText(getString(R.string.draw_idea_submit), new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                setSubmitEnabled(false);
                if(isEditMode){
                    submitEdit();
                }
                else {
                    submitCreate();
                }
            }
        });

        timeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//检测是否是选择无时限类型
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.type_no_time){
                    timeLayout.setVisibility(View.GONE);
                }else{
                    timeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        picParent.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        // Shows or hides the time row together with its divider.
        activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    activeTimeLayout.setVisibility(View.VISIBLE);
                    timeLine.setVisibility(View.VISIBLE);
                }else{
                    activeTimeLayout.setVisibility(View.GONE);
                    timeLine.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Order matters: presenter and uploader first, then default times (start now, end now +
        // 86,401,000 ms), then the intent. setStartTime runs while endTime is still 0, so its end
        // check is skipped.
        presenter = new NetPresenter(CreateDrawIdeaActivity.this);
        initUploader();
        setStartTime(0, true);
        setEndTime(0, true);

        if( null != getIntent() ){
            // Edit mode needs a detail; without one the screen toasts and finishes.
            this.isEditMode = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
            if(this.isEditMode) {
                this.drawIdeaDetail = getIntent().getParcelableExtra(StringDecoder.decode(""));
                if (null == this.drawIdeaDetail) {
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                    finish();
                    return;
                }
                this.drawIdea = this.drawIdeaDetail.getIdea();
                populateFromIdea();
            }
            else{
                // Create mode works without a detail; with one whose idea is set, the form is
                // pre-filled through initNewIdea.
                this.drawIdeaDetail = getIntent().getParcelableExtra(StringDecoder.decode(""));
                if (null != this.drawIdeaDetail && null != this.drawIdeaDetail.getIdea()) {
                    this.drawIdea = this.drawIdeaDetail.getIdea();
                    initNewIdea();
                }
            }
        }
    }

    /**
     * Handles the cover frame (pickType 0, square crop) and the two time fields; the end picker
     * opens only while startTime is positive, which the defaults from initData ensure.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_draft_linealayout:
                DraftActivity.start(this, 2);
                break;
            case R.id.pic_parent:
                pickType = 0;
                photoPicker.init(CreateDrawIdeaActivity.this, net.evretro.pandapaint.utils.FileHelper.getPhotoDir(), net.evretro.pandapaint.utils.AndroidUtils.getAppIdentifier(), buildPickerOptions());
                photoPicker.setCallback(CreateDrawIdeaActivity.this);
                net.evretro.pandapaint.utils.PermissionUtils.requestPermissionGroup1(CreateDrawIdeaActivity.this, new net.evretro.pandapaint.utils.PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        photoPicker.pickImage();
                    }

                    @Override
                    public void onDenied(String[] deniedPermissions) {
                        EasyPermissions.requestPermissions(CreateDrawIdeaActivity.this, ResourceHelper.getString(R.string.add_album_cover_permission_ratinal), REQUEST_IDEA_PERMISSION, deniedPermissions);
                    }
                });
                break;
            case R.id.start_time:
                showTimePicker(0);
                break;
            case R.id.end_time:
                if (startTime <= 0) {
                    ToastHelper.showToast(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                } else {
                    showTimePicker(1);
                }
                break;
        }
    }

    /**
     * Branches on the param's code: 106003 shows the create-success dialog and finishes when it is
     * confirmed; 106010 is cast to UpdateIdeaParam, its values copied into drawIdea and posted as
     * an IdeaHolder before finishing. isSubmitting is set first so onPause saves no snapshot.
     */
    @Override
    public void onSuccess2(IParam param, ResultBase resultbase) {

        isSubmitting = true;
        if(106003 == param.code()) {
            CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
            builder.setMessage(net.evretro.pandapaint.utils.ResourceHelper.getString(R.string.draw_idea_create_success));
            builder.setNeutralButton(R.string.sure, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.build().show();
        } else if(106010 == param.code()) {
            UpdateIdeaParam updateIdeaParam = (UpdateIdeaParam)param;
            ToastHelper.showToast(net.evretro.pandapaint.utils.ResourceHelper.getString(R.string.operation_success), ToastHelper.ToastType.SUCCESS);
            // notify up

            drawIdea.setName(updateIdeaParam.getName());
            drawIdea.setSummary(updateIdeaParam.getSummary());
            drawIdea.setCoverUrl(updateIdeaParam.getCoverUrl());
            drawIdea.setIsActive(updateIdeaParam.getIsActive());
            drawIdea.setActiveStartTime(updateIdeaParam.getActiveStartTime());
            drawIdea.setActiveEndTime(updateIdeaParam.getActiveEndTime());
            drawIdea.setContent(updateIdeaParam.getContent());
            drawIdea.setFullContent(updateIdeaParam.getFullContent());
            drawIdea.setDraftId(updateIdeaParam.getDraftId());
            drawIdea.setDraftUrl(updateIdeaParam.getDraftUrl());
            EventBus.getDefault().post(new IdeaHolder(drawIdea));
            finish();
        }
    }

    /**
     * Re-enables submit and clears isSubmitting; codes 106003 and 106010 each get their own toast
     * prefix before the server message, and any other code shows nothing.
     */
    @Override
    public void onError2(IParam param, ApiException apiException) {
        isSubmitting = false;
        setSubmitEnabled(true);
        if (106003 == param.code()) {
            ToastHelper.showToast(StringDecoder.decode("") + apiException.getErrorMessage(), ToastHelper.ToastType.ERROR);
        } else if(106010 == param.code()) {
            ToastHelper.showToast(StringDecoder.decode("") + apiException.getErrorMessage(), ToastHelper.ToastType.ERROR);
        }
    }

    /**
     * Only REQUEST_IDEA_PERMISSION is handled, retrying pickImage with the picker as last
     * initialised.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQUEST_IDEA_PERMISSION:
                photoPicker.pickImage();
                break;
        }
    }

    /**
     * Only REQUEST_IDEA_PERMISSION gets a rationale dialog; other codes are ignored.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        String permCheckRatinal = null;
        switch (requestCode) {
            case REQUEST_IDEA_PERMISSION:
                permCheckRatinal = ResourceHelper.getString(R.string.add_album_cover_permission_ratinal);
                break;
            }
        if(permCheckRatinal!= null) {
            DialogUtils.checkPermissions(this, perms, permCheckRatinal);
        }
    }

    /**
     * Reloads the editor body from drawIdea's stored HTML, dropping unsaved body edits; drawIdea
     * is set only when the intent carried an idea.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFullContent(FullContentRefreshEvent event){
        contentEditText.fromHtml(drawIdea.getFullContent());
    }

    /**
     * Closes the base loading dialog opened by handler codes 7 and 8.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dissmissUploadImgOrVideoDialog(UploadDialogDismissEvent event){
        dismissBaseLoadingDialog();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }
    /**
     * Unregisters events, tears down the presenter and clears the editor's ratio map. The editor
     * file is cleared only when currentDetail is null; onPause runs first, so a saved create-mode
     * snapshot keeps it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.destroy();
        contentEditText.clearFocus();
        contentEditText.getRatioMap().clear();

        editorToolbar.clearFocus();
        if( null == DrawIdeaActivity.currentDetail )
            editorToolbar.clearFile();
    }

    /**
     * Edit mode or a successful submit clears DrawIdeaActivity.currentDetail. Otherwise the
     * current form is copied into a new detail with the login user's level, the stripped content,
     * and empty times when no-time is checked, and stored there.
     */
    @Override
    protected void onPause(){
        super.onPause();
        if(isEditMode || isSubmitting) {
            DrawIdeaActivity.currentDetail = null;
        }else{
            DrawIdeaDetailResult.DrawIdeaDetail detail = new DrawIdeaDetailResult.DrawIdeaDetail();
            DrawIdea idea = new DrawIdea();

            idea.setDraftId(draftId);
            idea.setDraftUrl( editorToolbar.getCurDraftPath() );
            idea.setName(titleEdit.getText() != null ? titleEdit.getText().toString() : "");
            String fullContent = contentEditText.getHtml();
            idea.setFullContent(fullContent);
            idea.setContent(stripHtml(fullContent));
            idea.setSummary(subTitleEdit.getText() != null ? subTitleEdit.getText().toString() : "");
            idea.setCoverUrl(coverUrl);

            idea.setIsActive(  activeSwitch.isChecked() ? 1 : 0 );
            if( timeTypeGroup.getCheckedRadioButtonId() == R.id.type_no_time ){
                idea.setActiveStartTime("");
                idea.setActiveEndTime("");
            }
            else {
                idea.setActiveStartTime(formatDate(startTime));
                idea.setActiveEndTime(formatDate(endTime));
            }
            detail.setIdea(idea);
            detail.setAuthorAdminLevel(AppState.loginUser.getIdentityLevel());

            DrawIdeaActivity.currentDetail = detail;
        }
    }

    /**
     * Request code for the draft picker result handled in onActivityResult.
     */
    private static final int REQUEST_SELECT_DRAFT = 500;
    /**
     * Ignores all non-OK results. Draft results set the editor draft and the first returned id;
     * codes 69 and 2 go to photoPicker; a video under 8,388,608 bytes is uploaded and inserted, a
     * larger one gets a size-limit dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if( requestCode == REQUEST_SELECT_DRAFT ){
                String localPath = data.getStringExtra(StringDecoder.decode(""));
                ArrayList<String> draftIds = data.getStringArrayListExtra(StringDecoder.decode(""));
                // Only the first id is kept; an empty or missing list leaves draftId unchanged.
                if(null != draftIds && draftIds.size() > 0){
                    this.draftId = draftIds.get(0);
                }
                editorToolbar.setDraft(localPath, false);
            }
            else if (requestCode == 69) {
                photoPicker.onActivityResult(requestCode, resultCode, data);
            }else if (requestCode == 2) {

                photoPicker.onActivityResult(requestCode, resultCode, data);
            }
            else if(requestCode == REQUEST_SELECT_VIDEO){

                Uri uri = data.getData();
                String videoFilePath = UriPathUtils.getPathFromUri(mActivity, uri);
                if( new File(videoFilePath).length() < maxVideoMb*1024*1024 ){
                    uploadAndInsertVideo(videoFilePath);

                }
                else{
                    CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                    builder.setTitle(R.string.hint);
                    builder.setMessage(StringDecoder.decode("") + maxVideoMb + StringDecoder.decode(""));
                    builder.setNeutralButton(R.string.sure, null);
                    builder.build().show();
                }
            }
        }
    }

    /**
     * Forwards results so EasyPermissions can call onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, CreateDrawIdeaActivity.this);
    }

}
