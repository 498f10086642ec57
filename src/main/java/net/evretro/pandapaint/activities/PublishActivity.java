/*
 * Runs a screen that either publishes a new text post, picture or drawing (mode 1) or edits the
 * details of an existing work (mode 2). In mode 1, startPublish uploads the cover, preview and
 * optional video through OssUploader; each finished upload calls onUploadStepDone, which calls
 * doPublish once the expected count is reached, and doPublish picks a Retrofit endpoint by
 * targetType. In mode 2, populateFromWork and fillWorkView fill the form, and submitWork sends the
 * edits through PublishLauncher, whose result comes back as an EventBus IdeaItem to onEditWork.
 * The publishing, cancelled and callbackCount fields stop double submits and stop work after the
 * user cancels.
 */
package net.evretro.pandapaint.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.layout.util.SmartUtil;
import com.tendcloud.tenddata.TCAgent;
import com.vondear.rxtools.RxTimeTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.album.model.PaintAlbum;
import net.evretro.pandapaint.api.WorkApiService;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.common.OssUploader;
import net.evretro.pandapaint.common.RoundedCornersTransformation;
import net.evretro.pandapaint.database.RetrofitManager;
import net.evretro.pandapaint.dialog.CommonDialog;
import net.evretro.pandapaint.event.IdeaItem;
import net.evretro.pandapaint.event.NumberBox;
import net.evretro.pandapaint.event.PaintRecord;
import net.evretro.pandapaint.fans.PublishLauncher;
import net.evretro.pandapaint.fans.WorkActions;
import net.evretro.pandapaint.model.PublishDrafts;
import net.evretro.pandapaint.model.result.PublishResult;
import net.evretro.pandapaint.model.result.idea.DrawIdea;
import net.evretro.pandapaint.model.result.work.Picture;
import net.evretro.pandapaint.model.result.work.Recommend;
import net.evretro.pandapaint.model.result.work.TextWorkPic;
import net.evretro.pandapaint.model.result.work.Work;
import net.evretro.pandapaint.net.bean.TopicBean;
import net.evretro.pandapaint.paint.export.GifUtils;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.utils.BackgroundExecutor;
import net.evretro.pandapaint.utils.DateTimeUtils;
import net.evretro.pandapaint.utils.DensityUtils2;
import net.evretro.pandapaint.utils.DialogUtils;
import net.evretro.pandapaint.utils.FileHelper;
import net.evretro.pandapaint.utils.GlideUtil;
import net.evretro.pandapaint.utils.ImageUtils;
import net.evretro.pandapaint.utils.JsonUtils;
import net.evretro.pandapaint.utils.PrefsHelper;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.TextLimitWatcher;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.VipUtils;
import net.evretro.pandapaint.view.AtEditText;
import net.evretro.pandapaint.view.PublishAtLayout;
import net.evretro.pandapaint.view.TopBar;
import net.evretro.pandapaint.view.TopicsView;
import net.evretro.pandapaint.view.commonImagepre.ImageData;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewActivity;
import net.evretro.pandapaint.view.commonImagepre.ImagePreviewBuilder;
import net.evretro.pandapaint.view.commonImagepre.RestoreStyle;
import net.evretro.pandapaint.view.commonImagepre.ViewData;
import net.evretro.pandapaint.watermark.WaterMarkParams;
import net.evretro.pandapaint.watermark.WaterMarkSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so that one onClick method handles every row bound in
 * bindListener, switching on the view id. Sub-screens report back through onActivityResult, which
 * matches on the same request codes that onClick and the album, recommendation and watermark
 * launchers use.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. Some are read in initData when the screen starts. Others go to
     * PublishSettingActivity in onClick and are read back from its result in onActivityResult, so
     * the keys must stay the same on both sides of that exchange.
     */
    public static final String EXTRA_PUBLISH_MODE = StringDecoder.decode("");
    public static final String EXTRA_IMAGE_PATH = StringDecoder.decode("");
    public static final String EXTRA_PREVIEW_PATH = StringDecoder.decode("");
    public static final String EXTRA_VIDEO_PATH = StringDecoder.decode("");
    public static final String EXTRA_SOURCE_TYPE = StringDecoder.decode("");
    public static final String EXTRA_WORK_STATUS = StringDecoder.decode("");
    public static final String EXTRA_LINE_COUNT = StringDecoder.decode("");
    public static final String EXTRA_ANIM_FRAME_COUNT = StringDecoder.decode("");
    public static final String EXTRA_IMAGE_WIDTH = StringDecoder.decode("");
    public static final String EXTRA_IMAGE_HEIGHT = StringDecoder.decode("");
    public static final String EXTRA_READ_ONLY = StringDecoder.decode("");
    public static final String EXTRA_SELECTED_INDEX = StringDecoder.decode("");
    public static final String EXTRA_DRAW_TAG = StringDecoder.decode("");
    public static final String EXTRA_IS_SHARE = StringDecoder.decode("");
    public static final String EXTRA_CATEGORY_ID = StringDecoder.decode("");
    public static final String EXTRA_PARENT_ID = StringDecoder.decode("");
    public static final String EXTRA_IDEA = StringDecoder.decode("");
    public static final String EXTRA_WORK_ID = StringDecoder.decode("");
    public static final String EXTRA_TIMESTAMP = StringDecoder.decode("");
    public static final String EXTRA_ALLOW_SHARE = StringDecoder.decode("");
    public static final String EXTRA_WORK = StringDecoder.decode("");
    public static final String EXTRA_TOPICS = StringDecoder.decode("");
    public static final String EXTRA_ALLOW_FLAG = StringDecoder.decode("");

    /**
     * Stroke count of the drawing. Below 100, validatePublish asks for confirmation before
     * publishing. At 300 or more it changes the recommendation branch. It is also sent to
     * publishImage.
     */
    private int lineCount;
    private int animFrameCount;
    private String videoPath;
    private String videoUploadKey;
    /**
     * Byte length of the preview file, cut down to int in startPublish and sent with the drawing
     * publish request.
     */
    private int fileSize;
    private String previewPath;
    private String previewUploadKey;
    private ImageUtils.LongImgType longImgType;
    private String workId;
    private boolean readOnly;
    private String drawTag;
    /**
     * Stays -1 unless the intent supplies a value. doPublish sends it as the tag group index only
     * while allowShare is true, and sends -1 otherwise.
     */
    private int selectedIndex = -1;
    private boolean forbidFlag;
    private int categoryId;
    private int originId;
    /**
     * The intent default is 1. In initData, any value other than 2 takes the new-publish path. In
     * the top bar handler, only exactly 1 calls startPublish; every other value calls submitWork.
     */
    private int publishMode;//1是发布页面，2是编辑页面
    private String coverUploadKey;
    private String imagePath;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Together with imageMode and scaleFactor, this is written only by computeImageScale.
     * doPublish puts imageMode and cropOffset into the crop map. openImagePreview divides the
     * measured view size by scaleFactor to get source pixels back.
     */
    private int cropOffset;
    private int imageMode;
    private float scaleFactor;
    /**
     * Starts at 1 rather than 0. It is replaced by the intent extra, by the work's picture, or by
     * the size of the re-encoded cover bitmap in startPublish. doPublish sends these dimensions to
     * the server.
     */
    private int imageWidth = 1;
    private int imageHeight = 1;
    /**
     * The no-screenshot flag as last read from the server in populateFromWork.
     * isScreenshotUnchanged compares the switch against this value to decide whether an edit
     * changed anything.
     */
    private int noScreenshotState = 0;
    /**
     * Set just before a programmatic setChecked, so that the switch listener skips its tip dialog
     * once and then clears the flag.
     */
    private boolean suppressSwitchCallback = false;
    /**
     * selectedAlbumIds holds the current choice. originalAlbumIds holds the baseline loaded from
     * the server. albumsUnchanged compares the two when deciding whether an edit needs to be
     * submitted.
     */
    private ArrayList<Integer> selectedAlbumIds = new ArrayList<>();
    private ArrayList<Integer> originalAlbumIds = new ArrayList<>();

    private String contentText;
    /**
     * previousStatus keeps the status from before the last settings result. submitWorkEdit reports
     * it in failure events, so that listeners get the status the work still has on the server.
     */
    private int status = 1;
    private int previousStatus = status;
    /**
     * Selects the publish path in doPublish: 0 and 3 go to publishMood, 1 to publishPicture and 2
     * to publishImage. Any other value returns without sending a request.
     */
    private int targetType;
    private ArrayList<TopicBean.DataBean> topics;//标签
    private Work work;
    private boolean allowShare = true;
    private boolean topicsChanged = false;

    private OssUploader uploadManager;
    /**
     * Created without a Looper while the activity is being built, so it is bound to the UI thread.
     * Upload callbacks post message 101 (upload error) or 102 (missing source files) here, so that
     * the toast and the dialog dismissal run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            switch (msgId) {
                case 101:
                case 102:
                    // One case block serves both error codes, and the message is chosen by
                    // msg.what. Setting progressDialog to null afterwards keeps the other dismiss
                    // sites from touching a dialog that is already gone.
                    ToastHelper.show(StringDecoder.decode(msgId == 101 ? "" : ""), ToastHelper.ToastType.ERROR);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    break;
            }
        }
    };

    private ImageView coverImage;
    private AtEditText contentEdit;
    private TextView contentCount;
    private View imageLayout;
    private TextView appNameText;//保存或者发布
    private View albumLayout;//专辑
    private View tagLayout;//标签
    private View publishLayout;
    private View recommendLayout;
    private ImageView longTypeIcon;
    private TextView cameraHint;
    private ImageView videoFlag;
    private View rootView;
    private View imageParent;
    private View watermarkLayout;
    private ImageView clearButton;
    private TextView publishMethodText;//发布状态显示文字
    private PublishAtLayout atLayout;
    private SwitchCompat screenshotSwitch;
    private View forbidScreenshotLayout;
    private View screenshotDivider;
    private RelativeLayout drawIdeaBg;
    private TextView drawIdeaText;

    private View albumDivider;
    private PublishState draftState;
    private PublishDrafts drafts;
    private View divider1;
    private View divider2;
    private View divider3;
    private WaterMarkParams watermarkParams;
    private boolean draftSaved;

    /**
     * Reset to 0 at the start of each startPublish, so that a retry counts its uploads from
     * scratch.
     */
    private int callbackCount = 0;//上传后返回的次数,用于防止发布多次
    private boolean cancelled = false;//用户已取消,无需继续上传和发布
    private long createTime = 0;
    private boolean publishing = false;
    /**
     * Filled by uploadFile with each running OSS task, so that the progress dialog's cancel
     * listener can stop them all. It is cleared on cancel.
     */
    private ArrayList<OSSAsyncTask> uploadTasks = new ArrayList<>();
    /**
     * The last publish request that was enqueued. The cancel listener cancels it if it has not
     * been cancelled already.
     */
    private Call<PublishResult> publishCall;
    private ProgressDialog progressDialog;
    /**
     * True when a chosen topic's name appears in AndroidUtils.getSearchPaths(). While it is set,
     * doPublish sends -1 for both recommendation values and updateRecommendVisibility takes its
     * first branch.
     */
    private boolean hasRestrictedTopic = false;
    /**
     * -1 for either recommendation value means no recommendation. RecommendSettingActivity results
     * replace these, and populateFromWork seeds them from the work.
     */
    private int recommendType = -1;
    private int recommendStyle = -1;
    /**
     * In edit mode, originalIdea is the drawing idea the work had when loaded and idea is the
     * current choice. isDrawIdeaUnchanged compares the two by id.
     */
    private DrawIdea originalIdea;
    private DrawIdea idea;


    /**
     * Returns false to stop the caller's publish or submit. Only target types 0 and 3 require
     * text, and readOnly skips the check entirely. The toast is posted with runOnUiThread, so this
     * method is safe to reach from a non-UI thread.
     */
    private boolean validateContent(String contents) {
        if (!readOnly) {
            if (targetType == 0 || targetType == 3) {
                if (TextUtils.isEmpty(contents)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                        }
                    });
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Order-insensitive comparison: the sizes must match and every selected id must appear in the
     * baseline. Duplicates are not counted, so selected [1,1] against original [1,2] passes both
     * tests and returns true.
     */
    private boolean albumsUnchanged() {
        if (selectedAlbumIds.size() != originalAlbumIds.size()) {
            return false;
        }
        for (int i = 0; i < selectedAlbumIds.size(); i++) {
            if (!originalAlbumIds.contains(selectedAlbumIds.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the caller should go on publishing or submitting. readOnly always passes.
     */
    private boolean validatePublish() {
        if (readOnly) {
            return true;
        }
        topicsChanged = true;
        if (targetType == 2){
            if (!topicsChanged){
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                return false;
            }
            // New drawings that are still public and have few strokes get a confirmation dialog
            // instead of publishing. For example, 80 strokes opens the dialog, while 150 strokes
            // returns true. The dialog's own button calls startPublish itself, so this returns
            // false to avoid publishing twice.
            if (publishMode == 1 && status == 1 && lineCount < 100){
                confirmPublish();
                return false;
            }
        }
        return true;
    }

    /**
     * Two nulls count as unchanged. If only one side is null, the idea has changed. Otherwise only
     * the ids are compared, so a different object with the same id counts as unchanged.
     */
    private boolean isDrawIdeaUnchanged() {
        if (idea == null && originalIdea == null) {
            return true;
        }
        return originalIdea != null && idea != null && originalIdea.getId() == idea.getId();
    }

    //标签和原来不同返回true
    private boolean hasTopicsChanged(List<TopicBean.DataBean> topics) {
        // The same list reference is a quick "no change". Otherwise the id lists are compared in
        // order, so the same ids in a different order count as changed. A null argument becomes an
        // empty list, which equals getTopicIds() when topics is null.
        if (topics == this.topics) {
            return false;
        }
        List<Integer> ids1 = new ArrayList<>();
        if (topics != null) {
            for (TopicBean.DataBean bean : topics) {
                ids1.add(bean.getId());
            }
        }
        return !ids1.equals(getTopicIds());
    }

    /**
     * A hidden switch cannot have been changed, so it counts as unchanged. Otherwise the checked
     * state, mapped to 1 or 0, is compared with the server value. Until fetchWork returns, that
     * server value is still 0.
     */
    private boolean isScreenshotUnchanged() {
        if (screenshotSwitch.getVisibility() == View.GONE) {
            return true;
        } else {
            return (screenshotSwitch.isChecked() ? 1 : 0) == noScreenshotState;
        }
    }

    /**
     * Empties the draft list in memory and writes the emptied object back to the draft file.
     * Nothing is written when drafts or its list is null.
     */
    private void clearDrafts() {
        if (drafts != null) {
            ArrayList<PublishDrafts.PublishDraftItem> list = drafts.getAllDrafts();
            if (list != null) {
                list.clear();
                JsonUtils.writeObject(FileHelper.getDraftPath(), drafts);
            }
        }
    }

    /**
     * Returns {width, height} of the cover, sent as the cover size in publishImage. In edit mode
     * it uses the work's picture cover size, and text works (targetType 0) give {0, 0}. In new
     * mode it reads the size of the local imagePath.
     */
    private int[] getCoverSize() {
        int width = 0;
        int height = 0;
        if (publishMode == 2) {
            if (work != null && work.getTargetType() != 0) {
                Picture pic = work.getPic();
                width = pic.getCoverWidth();
                height = pic.getCoverHeight();
            }
        } else {
            int[] p = ImageUtils.getImageSize(imagePath);
            width = p[0];
            height = p[1];
        }
        return new int[]{width, height};
    }

    /**
     * Never returns null. A null topics list gives an empty list, which hasTopicsChanged relies on
     * when comparing.
     */
    private List<Integer> getTopicIds() {
        List<Integer> ids = new ArrayList<>();
        if (topics == null) {
            return ids;
        }
        for (TopicBean.DataBean topic : topics) {
            ids.add(topic.getId());
        }
        return ids;
    }

    /**
     * Appends a separator after every name and then removes the last character. The result is the
     * joined names, or an empty string for null or empty topics.
     */
    private String getTopicNames() {
        if (topics == null) {
            return "";
        }
        StringBuilder topicNames = new StringBuilder();
        for (TopicBean.DataBean topic : topics) {
            topicNames.append(topic.getName() + StringDecoder.decode(""));
        }
        if (topicNames.length() > 0) {
            topicNames.deleteCharAt(topicNames.length() - 1);
        }
        return topicNames.toString();
    }

    /**
     * Rebuilds topic beans from the work's two parallel strings of tag names and ids. It returns
     * null if either string is empty. Tags without a matching id get id 0: for example, 3 tags and
     * 2 ids give ids [a, b, 0]. Extra ids are ignored, and an id that is not numeric throws
     * NumberFormatException.
     */
    private ArrayList<TopicBean.DataBean> topicsFromWork(Work w) {
        if (TextUtils.isEmpty(w.getTags()) || TextUtils.isEmpty(w.getFactionIds())) {
            return null;
        }
        ArrayList<TopicBean.DataBean> topics = new ArrayList<>();
        String[] tags = w.getTags().split(StringDecoder.decode(""));
        String[] ids = w.getFactionIds().split(StringDecoder.decode(""));
        for (int i = 0; i < tags.length; i++) {
            TopicBean.DataBean topic = new TopicBean.DataBean();
            if (i + 1 > ids.length) {
                topic.setId(0);
            } else {
                topic.setId(Integer.valueOf(ids[i]));
            }
            topic.setName(tags[i]);
            topic.setSelected(true);
            topics.add(topic);
        }
        return topics;
    }

    @SuppressLint("CheckResult")
    private void fillWorkView() {
        forbidScreenshotLayout.setVisibility(View.GONE);
        screenshotDivider.setVisibility(View.GONE);
        if (work != null) {
            idea = work.getIdea();
            showIdeaName();
            contentEdit.setAtText(work.getContent() == null ? "" : work.getContent());
            if (work.getTargetType() == 0 || targetType == 3) {
                albumLayout.setVisibility(View.GONE);
                albumDivider.setVisibility(View.GONE);
            }
            if (work.getTargetType() == 0) {
                contentEdit.setHint(StringDecoder.decode(""));
            }
            // A text-only work with no pictures has no cover. The image, tag and watermark rows
            // are hidden, and the image area is shrunk to 150dp.
            if (work.getTargetType() == 0 && work.getPics() == null) {
                imageParent.setVisibility(View.GONE);
                tagLayout.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
                watermarkLayout.setVisibility(View.GONE);
                contentEdit.setHint(StringDecoder.decode(""));
                imageLayout.getLayoutParams().height = SmartUtil.dp2px(150);
            } else {
                // These locals hide the fields of the same name. The fields are set only through
                // computeImageScale below.
                int thumbWidth = 0, thumbHeight = 0, height = 0, width = 0;
                String imgPath = null;
                if (work.getPic() != null) {
                    forbidScreenshotLayout.setVisibility(View.VISIBLE);
                    screenshotDivider.setVisibility(View.VISIBLE);
                    Picture pic = work.getPic();
                    width = pic.getWidth();
                    height = pic.getHeight();
                    thumbWidth = pic.getCoverWidth();
                    thumbHeight = pic.getCoverHeight();
                    imgPath = pic.getImgPath();
                } else if (work.isShuoShuo()) {
                    List<TextWorkPic> pics = work.getPics();
                    if (!pics.isEmpty()) {
                        TextWorkPic textWorkPic = pics.get(0);
                        imgPath = TextUtils.isEmpty(textWorkPic.getThumbImagePath()) ? textWorkPic.getImgPath() : textWorkPic.getThumbImagePath();
                        width = textWorkPic.getThumbWidth() > 0 ? textWorkPic.getThumbWidth() : textWorkPic.getWidth();
                        height = textWorkPic.getThumbHeight() > 0 ? textWorkPic.getThumbHeight() : textWorkPic.getHeight();
                        thumbWidth = textWorkPic.getWidth();
                        thumbHeight = textWorkPic.getHeight();
                    }
                }
                // The first two arguments are the cover size. When both are above zero,
                // computeImageScale uses them in place of the other two.
                computeImageScale(thumbWidth, thumbHeight, width, height);
                try {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageParent.getLayoutParams();
                    // The load is sized to the cover container. Memory and disk caching are both
                    // turned off, so every call decodes the file or URL again.
                    RequestOptions options = new RequestOptions().centerInside().override(params.width, params.height).skipMemoryCache(true).transform(new RoundedCornersTransformation(4)).diskCacheStrategy(DiskCacheStrategy.NONE);
                    GlideUtil.getGlideFromFragmentActivity(this).load(imgPath).apply(options).into(coverImage);
                } catch (GlideUtil.GlideException e) {
                    e.printStackTrace();
                }
            }
            status = work.getStatus();
            // Only scheduled works (status 7) keep their server create time. A non-zero createTime
            // changes the status text and is passed to the settings screen.
            if (status == 7) {
                createTime = RxTimeTool.string2Milliseconds(work.getCreateTime());
            }
            updateStatusText();
            if (work.isShuoShuo()) {
                tagLayout.setVisibility(View.GONE);
                watermarkLayout.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
                divider2.setVisibility(View.GONE);
            } else {
                topics = topicsFromWork(work);
                updateRecommendVisibility();
                Recommend recommend = work.getRecommend();
                // Recommendation text is shown only when both type and style are set (not -1).
                // Style 1 uses the "recommended by other" string, and a non-empty type name is
                // appended after a separator.
                if (recommend != null && recommend.getRecommendType() != -1 && recommend.getRecommendStyle() != -1) {
                    String text;
                    if (recommend.getRecommendStyle() == 1) {
                        text = ResourceHelper.getString(R.string.recommend_by_other);
                    } else {
                        text = StringDecoder.decode("");
                    }

                    if (!TextUtils.isEmpty(recommend.getRecommendTypeName())) {
                        text += StringDecoder.decode("") + recommend.getRecommendTypeName();
                    }
                    recommendTypeText.setText(text);
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initUploader();
        Intent intent = getIntent();
        publishMode = intent.getIntExtra(EXTRA_PUBLISH_MODE, 1);
        if (publishMode == 2) {
            work = intent.getParcelableExtra(EXTRA_WORK);
            if (work == null) {
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                finish();
                return;
            }
            appNameText.setText(StringDecoder.decode(""));
            populateFromWork(work);
            fillWorkView();
        } else {
            targetType = intent.getIntExtra(EXTRA_SOURCE_TYPE, 1);
            imagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
            previewPath = intent.getStringExtra(EXTRA_PREVIEW_PATH);
            videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
            lineCount = intent.getIntExtra(EXTRA_LINE_COUNT, 0);
            animFrameCount = intent.getIntExtra(EXTRA_ANIM_FRAME_COUNT, 0);
            imageWidth = intent.getIntExtra(EXTRA_IMAGE_WIDTH, 1);
            imageHeight = intent.getIntExtra(EXTRA_IMAGE_HEIGHT, 1);
            readOnly = intent.getBooleanExtra(EXTRA_READ_ONLY, false);
            selectedIndex = intent.getIntExtra(EXTRA_SELECTED_INDEX, -1);
            drawTag = intent.getStringExtra(EXTRA_DRAW_TAG);
            forbidFlag = intent.getBooleanExtra(EXTRA_IS_SHARE, false);
            categoryId = intent.getIntExtra(EXTRA_CATEGORY_ID, -1);
            originId = intent.getIntExtra(EXTRA_PARENT_ID, -1);
            workId = intent.getStringExtra(EXTRA_WORK_ID);
            idea = intent.getParcelableExtra(EXTRA_IDEA);
            if (idea != null) {
                showIdeaName();
            }
            // The static handoff is taken once and cleared, so a later launch of this screen does
            // not reuse a stale draw state.
            if (pendingState != null) {
                draftState = pendingState;
                pendingState = null;
            }
            // Draft entries are cleared only in memory here. The file is rewritten on the next
            // saveDraft or clearDrafts.
            drafts = JsonUtils.readObject(FileHelper.getDraftPath(), PublishDrafts.class);
            // Only the draft of the current work is kept
            if (drafts != null && drafts.getAllDrafts() != null) {
                boolean found = false;
                for (PublishDrafts.PublishDraftItem item : drafts.getAllDrafts()) {
                    if (workId.equals(item.getWorkId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    drafts.getAllDrafts().clear();
                }
            }
            // fillNewView may finish() when the cover size cannot be read. restoreDraft still runs
            // afterwards because the return there leaves only fillNewView.
            fillNewView();
            restoreDraft();
        }
    }

    private void initUploader() {
        uploadManager = new OssUploader();
    }

    /**
     * Lays out the form for a new post. Types 0 and 3 hide the album, tag and watermark rows, and
     * only type 0 shows the camera hint. Other types read the cover size; a zero width or height
     * shows an error and finishes before anything is loaded. Type 2 also shows the screenshot
     * switch.
     */
    private void fillNewView() {
        appNameText.setText(StringDecoder.decode(""));
        forbidScreenshotLayout.setVisibility(View.GONE);
        screenshotDivider.setVisibility(View.GONE);
        if (targetType == 0 || targetType == 3) {
            albumLayout.setVisibility(View.GONE);
            albumDivider.setVisibility(View.GONE);
            tagLayout.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            watermarkLayout.setVisibility(View.GONE);

            videoFlag.setVisibility(View.GONE);
            contentEdit.setHint(StringDecoder.decode(""));
            cameraHint.setVisibility(targetType == 0 ? View.VISIBLE : View.GONE);
        } else {
            int[] size = ImageUtils.getImageSize(imagePath);
            if (size[0] == 0 || size[1] == 0) {
                ToastHelper.show(R.string.getcover_exception, ToastHelper.ToastType.ERROR);
                finish();
                return;
            }
            if (targetType == 2) {
                forbidScreenshotLayout.setVisibility(View.VISIBLE);
                screenshotDivider.setVisibility(View.VISIBLE);
            }
            applyCoverSize(size[0], size[1]);
        }
        // The cover preview is loaded only when a path exists. A text post without a picture keeps
        // its default image.
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageParent.getLayoutParams();
                RequestOptions options = new RequestOptions().centerInside().override(params.width, params.height).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                GlideUtil.getGlideFromFragmentActivity(this).load(StringDecoder.decode("") + imagePath).apply(options).into(coverImage);
            } catch (GlideUtil.GlideException e) {
                e.printStackTrace();
            }
        }
        updateRecommendVisibility();
        updateStatusText();
    }

    /**
     * Runs once for each upload that finishes. In readOnly mode the first completion ends the
     * screen. Otherwise callbackCount is compared with == against the number of uploads expected
     * for the type, so doPublish fires exactly once and later callbacks do nothing.
     */
    private void onUploadStepDone() {
        if (readOnly) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
            finish();
            return;
        }
        callbackCount += 1;
        // Types 0, 1 and 3 upload one file, so they publish on the first callback. Type 1 goes
        // through publishWithPath and types 0 and 3 through publishFromPath.
        if (targetType != 0 && targetType != 3) {
            if (targetType == 1) {
                if (callbackCount == 1) {
                    handler.sendEmptyMessage(100);
                    publishWithPath(contentText, coverUploadKey);
                }
            } else if (targetType == 2) {
                // Publish once every upload (cover, preview and optional video) has returned
                int uploadCount = 2;
                if (!TextUtils.isEmpty(videoPath)) {
                    uploadCount = 3;
                }
                if (callbackCount == uploadCount) {
                    handler.sendEmptyMessage(100);
                    // Sends the three upload keys together with the stroke and frame counts, plus
                    // a fixed page type argument.
                    doPublish(contentText, coverUploadKey, previewUploadKey, videoUploadKey, lineCount, 27, animFrameCount);
                }
            }
        } else {
            if (callbackCount == 1) {
                handler.sendEmptyMessage(100);
                publishFromPath(contentText, coverUploadKey);
            }
        }
    }

    /**
     * Starts one OSS upload. The file length is added to totalUploadBytes first, so the total is
     * known before progress arrives. The file's entry in uploadProgress starts at 0. A null result
     * means the task is not tracked, so cancelling cannot stop it. Errors post message 101 unless
     * the user cancelled, and clear publishing so the user can retry.
     */
    public void uploadFile(String filePath, String key) {
        try {
            final File tmpFile = new File(filePath);
            long l = tmpFile.length();
            totalUploadBytes += l;
        } catch (Exception e) {
            e.printStackTrace();
        }
        OssUploader.UploadResult result = uploadManager.uploadFile(filePath, key, new OssUploader.UploadListener() {
            @Override
            public void onUploaded(String key) {
                onUploadStepDone();
            }

            @Override
            public void onError(String message) {
                if (!cancelled) {
                    handler.sendEmptyMessage(101);
                }
                publishing = false;
            }

            @Override
            public void onProgress2(PutObjectRequest request, long current, long total) {
                // Progress is stored per file path, so several parallel uploads add up to one
                // overall percentage.
                uploadProgress.put(request.getUploadFilePath(), current);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            int uploadedSize = 0;
                            for (Long aLong : uploadProgress.values()) {
                                uploadedSize += aLong;
                            }
                            String content = StringDecoder.decode("");
                            if (targetType == 0 || targetType == 3) {
                                content = StringDecoder.decode("");
                            }
                            // Bytes sent by all files divided by the total, cut down to an int and
                            // capped at 100. For example, files of 400 and 600 bytes with 300 and
                            // 200 sent give 500/1000, shown as 50.
                            int progress = (int) (uploadedSize * 1.0f / totalUploadBytes * 100);
                            progress = Math.min(progress, 100);
                            content += progress + StringDecoder.decode("");
                            progressDialog.setMessage(content);
                        }
                    }
                });
            }
        });
        if (result != null) {
            uploadProgress.put(result.request.getUploadFilePath(), 0L);
            uploadTasks.add(result.task);
        }
    }

    /**
     * Publishes with only a cover key. The preview and video keys are empty, and the counts and
     * page type are zero.
     */
    private void publishWithPath(String content, String path) {
        doPublish(content, path, "", "", 0, 0, 0);
    }

    /**
     * Same arguments as publishWithPath. startPublish calls this with a null key to publish a text
     * post that has no picture.
     */
    public void publishFromPath(String content, String path) {
        doPublish(content, path, "", "", 0, 0, 0);
    }

    /**
     * Stores the current text under workId, reusing the entry for that work or adding a new one,
     * stamps the save time, and writes the whole drafts object to the draft file. Null entries are
     * skipped while searching.
     */
    private void saveDraft() {
        if (drafts == null) {
            drafts = new PublishDrafts();
        }
        ArrayList<PublishDrafts.PublishDraftItem> list = drafts.getAllDrafts();
        if (list == null) {
            list = new ArrayList<>();
            drafts.setAllDrafts(list);
        }
        PublishDrafts.PublishDraftItem item = null;
        for (PublishDrafts.PublishDraftItem i : list) {
            if (i != null && i.getWorkId().equals(workId)) {
                item = i;
                break;
            }
        }
        if (item == null) {
            item = new PublishDrafts.PublishDraftItem();
            list.add(item);
        }
        item.setWorkId(workId);
        item.setContent(contentEdit.getSubmitText());
        item.setSaveTime(System.currentTimeMillis());
        JsonUtils.writeObject(FileHelper.getDraftPath(), drafts);
    }

    /**
     * Puts the text of the first non-null draft whose work id matches back into the editor.
     * initData has already removed drafts for other works.
     */
    private void restoreDraft() {
        if (drafts != null && drafts.getAllDrafts() != null) {
            for (PublishDrafts.PublishDraftItem item : drafts.getAllDrafts()) {
                if (item != null && workId.equals(item.getWorkId())) {
                    contentEdit.setAtText(item.getContent());
                    break;
                }
            }
        }
    }

    /**
     * Edit-mode submit. It stops with a toast when the text, status, topics, albums, screenshot
     * flag and idea all match the loaded work. The publishing flag blocks a second submit while
     * one is running. The progress dialog is closed only by onEditWork when the PublishLauncher
     * result event arrives.
     */
    public void submitWork() {
        contentText = contentEdit.getSubmitText();
        if (!validateContent(contentText)) {
            return;
        }
        if (contentText.equals(work.getContent())
                && work.getStatus() == status
                && !hasTopicsChanged(work.getFaction())
                && albumsUnchanged()
                && isScreenshotUnchanged()
                && isDrawIdeaUnchanged()
        ) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
            return;
        }
        if (publishing) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            return;
        }
        publishing = true;
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setCancelable(true);
        options.setCanceledOnTouchOutside(false);
        options.setMessage(StringDecoder.decode(""));
        progressDialog = DialogUtils.createProgressDialog(this, options);
        List<Integer> topicIds = getTopicIds();
        StringBuilder ids = new StringBuilder();
        // Joins the topic ids with a separator and then removes the final character. The same
        // string is returned in every IdeaItem event.
        for (int i : topicIds) {
            ids.append(i + StringDecoder.decode(""));
        }
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
        }
        String topicNames = getTopicNames();
        // The no-screenshot value counts only when the switch is visible. A hidden switch always
        // sends false.
        boolean noScreenshot = screenshotSwitch.getVisibility() == View.VISIBLE && screenshotSwitch.isChecked();
        int drawIdeaId = idea != null ? idea.getId() : 0;
        submitWorkEdit(topicIds, ids, topicNames, noScreenshot, drawIdeaId);
    }

    /**
     * Every PublishLauncher outcome is turned into an IdeaItem event for onEditWork and any other
     * subscribers. Failure events carry previousStatus and success events carry the new status.
     * When the server requires verification, the event carries empty ids and the topic error
     * dialog is also shown.
     */
    private void submitWorkEdit(List<Integer> topicIds, final StringBuilder ids, final String topicNames, boolean noScreenshot, int drawIdeaId) {
        PublishLauncher.submitPublish(AppState.loginUser.getId(), work.getId(), contentText, topicNames, topicIds, selectedAlbumIds, status, noScreenshot, drawIdeaId, new PublishLauncher.PublishCallback() {
            @Override
            public void onFailure(int code, String msg, String category) {
                IdeaItem event = new IdeaItem(false, code, msg, previousStatus, ids.toString(), category);
                if (idea != null) {
                    event.idea = idea;
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onSuccess(int code, String msg, String category) {
                IdeaItem event = new IdeaItem(true, code, msg, status, ids.toString(), topicNames);
                if (idea != null) {
                    event.idea = idea;
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onVerifyRequired(int code, PublishResult result) {
                IdeaItem event = new IdeaItem(false, code, "", previousStatus, "", "");
                if (idea != null) {
                    event.idea = idea;
                }
                EventBus.getDefault().post(event);
                showTopicErrorDialog(result);
            }
        });
    }

    /**
     * draftSaved must be set before finish() triggers onPause. Otherwise onPause would write the
     * draft file again right after it was cleared.
     */
    private void onPublishSuccess() {
        clearDrafts();
        draftSaved = true;
    }

    /**
     * Copies the work's status, type, topics, idea and picture metrics into fields. originalIdea
     * is the same object as idea, so isDrawIdeaUnchanged starts out true. fetchWork then loads the
     * screenshot flag and albums in the background. Until it returns, noScreenshotState is 0 and
     * the album lists are empty, and a failure leaves them that way.
     */
    private void populateFromWork(Work work) {
        status = work.getStatus();
        targetType = work.getTargetType();
        topics = work.getFaction();
        if (work.getIdea() != null) {
            idea = work.getIdea();
            originalIdea = idea;
        }
        if (work.getPic() != null) {
            lineCount = work.getPic().getTotalLineCount();
            animFrameCount = work.getPic().getAnimFrameCount();
            imageWidth = work.getPic().getWidth();
            imageHeight = work.getPic().getHeight();
            videoPath = work.getPic().getVideoPath();
        }
        if (work.getRecommend() != null) {
            recommendType = work.getRecommend().getRecommendType();
            recommendStyle = work.getRecommend().getRecommendStyle();
        }

        WorkActions.fetchWork(work.getId(), null, new WorkActions.WorkDataCallback<Work>() {
            @Override
            public void onSuccess(Work data) {
                if (data != null) {
                    noScreenshotState = data.getNoScreenshot();
                    PublishActivity.this.work.setNoScreenshot(noScreenshotState);
                    // Suppresses the tip dialog for this programmatic check. The flag is cleared
                    // only when the listener actually fires.
                    suppressSwitchCallback = true;
                    screenshotSwitch.setChecked(PublishActivity.this.work.getNoScreenshot() == 1);
                    if (data.getAlbums() != null && !data.getAlbums().isEmpty()) {
                        work.setAlbums(data.getAlbums());
                        // The baseline is cleared before setAlbums appends the server albums to
                        // both lists, so selected and original start out equal.
                        originalAlbumIds.clear();
                        setAlbums(data.getAlbums());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Every branch hides the recommendation row. The branches differ only in which divider they
     * hide: divider3 for drawings that are neither public/scheduled with 300 or more strokes, and
     * divider1 in every other case.
     */
    private void updateRecommendVisibility() {
        if (hasRestrictedTopic) {
            recommendLayout.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        } else if (targetType != 2) {
            recommendLayout.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        } else {
            if ((status == 1 || status == 7) && lineCount >= 300) {
                recommendLayout.setVisibility(View.GONE);
                divider1.setVisibility(View.GONE);
            } else {
                recommendLayout.setVisibility(View.GONE);
                divider3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same size for both cover and thumbnail, so the scale is based on the full image.
     */
    private void applyCoverSize(int coverWidth, int coverHeight) {
        computeImageScale(coverWidth, coverHeight, coverWidth, coverHeight);
    }

    private void showIdeaName() {
        if (idea != null) {
            drawIdeaText.setText(idea.getName());
        }
    }

    /**
     * Derives the cropped thumbnail size and the preview scale from the image shape. NORMAL keeps
     * the size. LONG keeps the width and sets the height to twice the width; for example 1000 wide
     * gives 1000x2000. WIDE keeps the height and sets the width to twice the height. Any other
     * type leaves the thumbnail fields and scaleFactor as they were. The long-image icon shows for
     * every type except NORMAL.
     */
    private void computeImageScale(int coverWidth, int coverHeight, int thumbWidth, int thumbHeight) {
        if (coverWidth > 0 && coverHeight > 0) {
            thumbWidth = coverWidth;
            thumbHeight = coverHeight;
        }
        longImgType = ImageUtils.getLongImgType(coverWidth, coverHeight);
        if (longImgType == ImageUtils.LongImgType.NORMAL || longImgType == ImageUtils.LongImgType.LONG) {
            if (longImgType == ImageUtils.LongImgType.NORMAL) {
                imageMode = 0;
                cropOffset = 0;
                this.thumbWidth = thumbWidth;
                this.thumbHeight = thumbHeight;
            } else {
                imageMode = 0;
                cropOffset = 0;
                this.thumbWidth = thumbWidth;
                this.thumbHeight = (int) (2 * thumbWidth);
            }
            // Pixels of 120dp per source pixel of thumbnail width. openImagePreview divides by
            // this to turn view size back into source pixels.
            scaleFactor = AndroidUtils.dpToPx(120) * 1f / thumbWidth;
        } else if (longImgType == ImageUtils.LongImgType.WIDE) {
            imageMode = 0;
            cropOffset = 0;
            this.thumbWidth = (int) (2 * thumbHeight);
            this.thumbHeight = thumbHeight;
            scaleFactor = SmartUtil.dp2px(100) * 1f / thumbHeight;
        }
        if (longImgType != ImageUtils.LongImgType.NORMAL) {
            longTypeIcon.setVisibility(View.VISIBLE);
        } else {
            longTypeIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            videoFlag.setVisibility(View.VISIBLE);
        } else {
            videoFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the status label from a prefix chosen by status (codes 1, 3, 4, 6 and 7; any other
     * code gives an empty prefix) and one of two suffixes chosen by whether createTime is 0.
     */
    private void updateStatusText() {
        String prefix = "";
        switch (status) {
            case 1:
                prefix = StringDecoder.decode("");
                break;
            case 3:
                prefix = StringDecoder.decode("");
                break;
            case 4:
                prefix = StringDecoder.decode("");
                break;
            case 6:
                prefix = StringDecoder.decode("");
                break;
            case 7:
                prefix = StringDecoder.decode("");
                break;
        }
        String statusText = createTime == 0 ? prefix + StringDecoder.decode("") : prefix + StringDecoder.decode("");
        publishMethodText.setText(statusText);
    }



    @Override
    protected void initView() {
        TopBar topbar = (TopBar) findViewById(R.id.topbar);
        topbar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (com.vondear.rxtools.RxTool.isFastClick(2000)) {
                    return;
                }
                if (validatePublish()) {
                    TCAgent.onEvent(PublishActivity.this, StringDecoder.decode(""));
                    if (publishMode == 1) {
                        startPublish();
                    } else {
                        submitWork();
                    }
                }
            }
        });

        imageLayout = findViewById(R.id.layout_image);
        tagLayout = findViewById(R.id.layout_tag);
        divider1 = findViewById(R.id.view_divider1);
        divider2 = findViewById(R.id.view_divider2);
        divider3 = findViewById(R.id.view_divider3);
        albumDivider = findViewById(R.id.view_divider_album);
        imageParent = findViewById(R.id.imageView_publish_parent);
        coverImage = (ImageView) findViewById(R.id.imageView_publish);
        coverImage.setBackground(ThemeDrawables.createSolidRoundedDrawable(
                SmartUtil.dp2px(4),
                ThemeUtils.resolveAttrFromContext(this, R.attr.replied_comment_bg).data
        ));
        videoFlag = (ImageView) findViewById(R.id.video_flag_iv);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        longTypeIcon = (ImageView) findViewById(R.id.longTypeIcon);
        contentEdit = (AtEditText) findViewById(R.id.et_makecomplete_content);
        contentCount = (TextView) findViewById(R.id.txt_content_number);
        cameraHint = (TextView) findViewById(R.id.tv_camera);
        appNameText = (TextView) findViewById(R.id.textView_app_name);
        albumLayout = findViewById(R.id.layout_album);
        publishLayout = findViewById(R.id.layout_fabu);
        recommendLayout = findViewById(R.id.layout_tuijian);
        watermarkLayout = findViewById(R.id.waterMark_setting);
        publishMethodText = (TextView) findViewById(R.id.textView_fabu_method);
        selectedAlbumText = (TextView) findViewById(R.id.textView_selected_album);
        recommendTypeText = (TextView) findViewById(R.id.textView_tuijian_type);
        atLayout = (PublishAtLayout) findViewById(R.id.publish_at_layout);
        forbidScreenshotLayout = findViewById(R.id.layout_forbid_screenshot);
        screenshotSwitch = (SwitchCompat) findViewById(R.id.forbid_screenshot_switch);
        screenshotDivider = findViewById(R.id.view_divider6);
        drawIdeaBg = (RelativeLayout) findViewById(R.id.draw_idea_bg);
        drawIdeaText = (TextView) findViewById(R.id.tv_draw_idea);
        drawIdeaBg.setBackground(ThemeDrawables.createSolidRoundedDrawable(DensityUtils2.dpToPx(5), ResourceHelper.getColor(R.color.tag_bg_color)));
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Registers with EventBus once the layout is set. onDestroy unregisters, so the onEditWork and
     * onAddAtUser subscribers live exactly as long as the activity.
     */
    @Override
    protected void setActiContentView() {
        setContentView(R.layout.activity_publish);
        rootView = findViewById(R.id.rootview);
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean isKeyboardStateListen() {
        return true;
    }

    /**
     * Binds click handling for the cover, clear button and setting rows to this activity. It also
     * limits the text to 1000 characters, with the live count shown in contentCount.
     */
    @Override
    protected void bindListener() {
        albumLayout.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        watermarkLayout.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        TextLimitWatcher watcher = new TextLimitWatcher(1000, contentEdit, contentCount, null);
        contentEdit.addTextChangedListener(watcher);

        screenshotSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Consumes the flag set by programmatic changes, so only a user's toggle reaches
                // the tip dialog below.
                if (suppressSwitchCallback) {
                    suppressSwitchCallback = false;
                    return;
                }

                // When the user turns screenshots off for the first time, a tip dialog appears
                // unless the preference flag is set. Its checkbox stores a preference so the tip
                // can be skipped later.
                if (!PrefsHelper.isFlagThree() && isChecked) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                    builder.setMessage(R.string.fobid_screenshot_publish_tip);
                    builder.setCheckBox(R.string.no_more_hint, new Runnable() {
                        @Override
                        public void run() {
                            PrefsHelper.setFlagG(true);
                        }
                    });
                    builder.setConfirmButton(R.string.got_it, null);
                    builder.build().show();
                }
            }
        });
    }


    /**
     * Lists the topics the server rejected, from the minimum-level list and then the subscribe
     * list, each topic id once in first-seen order. The names go into an HTML message with the
     * server text. Confirming removes those topics from topics; cancelling keeps them. The dialog
     * cannot be dismissed by back or by touching outside.
     */
    private void showTopicErrorDialog(PublishResult result) {
        final List<Integer> list = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.getData().getMinLimitLevel().size(); i++) {
            PublishResult.PublishTopicBean topicBean = result.getData().getMinLimitLevel().get(i);
            if (!list.contains(topicBean.getId())) {
                list.add(topicBean.getId());
                sb.append(StringDecoder.decode(""));
                sb.append(topicBean.getName());
                sb.append(" ");
            }
        }
        for (int i = 0; i < result.getData().getNeedSubscribe().size(); i++) {
            PublishResult.PublishTopicBean topicBean = result.getData().getNeedSubscribe().get(i);
            if (!list.contains(topicBean.getId())) {
                list.add(topicBean.getId());
                sb.append(StringDecoder.decode(""));
                sb.append(topicBean.getName());
                sb.append(" ");
            }
        }

        String message = StringDecoder.decode("") + sb.toString() + StringDecoder.decode("") + result.getMsg();
        CommonDialog.Builder builder = new CommonDialog.Builder(PublishActivity.this);
        builder.setMessage(Html.fromHtml(message));
        builder.setConfirmButton(ResourceHelper.getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<TopicBean.DataBean> deleteList = new ArrayList<>();
                if (topics != null && topics.size() > 0) {
                    for (int i = 0; i < topics.size(); i++) {
                        if (list.contains(topics.get(i).getId())) {
                            deleteList.add(topics.get(i));
                        }
                    }
                    topics.removeAll(deleteList);
                }
            }
        });

        builder.setCancelButton(ResourceHelper.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.build().show();
    }


    private TextView selectedAlbumText;
    /**
     * Replaces the selected albums and shows their names joined, with the last separator character
     * removed. Null or empty input clears the selection and shows empty text. Every id is also
     * appended to originalAlbumIds without clearing it first, so callers that need a fresh
     * baseline clear it beforehand, as populateFromWork does.
     */
    private void setAlbums(List<PaintAlbum> albums) {
        selectedAlbumIds.clear();
        if (albums == null || albums.size() <= 0) {
            selectedAlbumText.setText("");
        } else {
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < albums.size(); i++) {
                originalAlbumIds.add(albums.get(i).getId());
                selectedAlbumIds.add(albums.get(i).getId());
                s.append(albums.get(i).getAlbumName());
                s.append(StringDecoder.decode(""));
            }
            if (s.length() > 0) {
                s.deleteCharAt(s.length() - 1);
            }
            selectedAlbumText.setText(s.toString());
        }
    }

    /**
     * Opens the full-screen preview from the cover view. The path comes from the work picture's
     * original path, else the first text-post picture, else the local imagePath (marked local).
     * Nothing opens if the path is empty.
     */
    private void openImagePreview() {
        ArrayList<ImageData> dataList = new ArrayList<>();
        ImageData data = new ImageData();
        data.local = false;
        if (work != null && work.getPic() != null) {
            data.path = work.getPic().getOrgPath();
        } else if (work != null && work.getPics() != null) {
            if (work.getPics().size() > 0) {
                data.path = work.getPics().get(0).getImgPath();
            }
        } else {
            data.path = imagePath;
            data.local = true;
        }
        if (!TextUtils.isEmpty(data.path)) {
            // The measured view size divided by scaleFactor gives the size in source pixels. For
            // example, a 360px-wide view with scale 0.36 gives 1000.
            data.type = (int) (coverImage.getMeasuredWidth() / scaleFactor);
            data.index = (int) (coverImage.getMeasuredHeight() / scaleFactor);
            dataList.add(data);

            // The cover's hit rectangle tells the preview where to start and end its animation.
            Rect rect = new Rect();
            coverImage.getHitRect(rect);
            ArrayList<ViewData> viewDataList = new ArrayList<>();
            ViewData viewData = new ViewData();
            viewData.left = rect.left;
            viewData.top = rect.top;
            viewData.position = 0;
            viewData.width = rect.width();
            viewData.height = rect.height();
            viewDataList.add(viewData);

            ImagePreviewBuilder builder = ImagePreviewBuilder.create();
            builder.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            builder.setImageDataList(dataList);
            builder.setStartPosition(0);
            builder.setShowIndicator(false);
            builder.setRestoreStyle(RestoreStyle.DEFAULT);
            builder.setViewDataList(viewDataList);
            builder.setShowDownload(false);
            builder.fromView(coverImage);
            builder.showWithAnimation(this, ImagePreviewActivity.IMAGE_PREVIEW_ANIM_TYPE.DEFAULT);
        }
    }

    /**
     * Passes videoPath to PreviewVideoActivity. Only the cover click calls this, and only when
     * videoPath is not empty.
     */
    private void openVideoPreview() {
        Intent intent = new Intent(this, PreviewVideoActivity.class);
        intent.putExtra(StringDecoder.decode(""), videoPath);
        startActivity(intent);
    }

    /**
     * Handles the clicks of the bound rows. Several rows refuse to act in edit mode or for
     * scheduled works and show a toast instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_publish:
                // Tapping a cover that has a video plays it. New text posts open the local image
                // picker (request 100). Everything else opens the image preview.
                if (!TextUtils.isEmpty(videoPath)) {
                    openVideoPreview();
                } else {
                    if ((targetType == 0 || targetType == 3) && publishMode != 2) {
                        Intent intent = new Intent(this, LocalImageActivity.class);
                        intent.putExtra(StringDecoder.decode(""), 2);
                        // For all logged-in users except two specific ids, an extra false boolean
                        // is added to the picker intent.
                        if (AppState.loginUser.getId() != 3 && AppState.loginUser.getId() != 36740) {
                            intent.putExtra(StringDecoder.decode(""), false);
                        }
                        startActivityForResult(intent, 100);
                    } else {
                        openImagePreview();
                    }
                }
                break;
            case R.id.iv_clear:
                coverImage.setImageResource(R.drawable.ic_camera);
                clearButton.setVisibility(View.GONE);
                cameraHint.setVisibility(View.VISIBLE);
                // Clearing the cover drops both the local path and the upload key. startPublish
                // then publishes the text alone, because imagePath is empty.
                imagePath = null;
                coverUploadKey = null;
                break;
            case R.id.layout_album:
                ChooseAlbumActivity.start(PublishActivity.this, selectedAlbumIds);
                break;
            case R.id.layout_fabu: {
                if (publishMode == 2 && status == 7) {
                    ToastHelper.show(StringDecoder.decode(""));
                    return;
                }
                Intent intent = new Intent(this, PublishSettingActivity.class);
                intent.putExtra(EXTRA_SELECTED_INDEX, selectedIndex);
                intent.putExtra(EXTRA_DRAW_TAG, drawTag);
                intent.putExtra(EXTRA_ALLOW_SHARE, allowShare);
                intent.putExtra(EXTRA_WORK_STATUS, status);
                // Sends publishMode under the source-type key, not targetType. The status and
                // timestamp extras come back in the result read for request 10004.
                intent.putExtra(EXTRA_SOURCE_TYPE, publishMode);
                intent.putExtra(EXTRA_TIMESTAMP, createTime);
                startActivityForResult(intent, 10004);
            }
            break;
            case R.id.layout_tag:
                Intent intent = new Intent(PublishActivity.this, EditTagsActivity.class);
                intent.putParcelableArrayListExtra(StringDecoder.decode(""), topics);
                if (idea != null) {
                    intent.putExtra(StringDecoder.decode(""), idea);
                }
                intent.putExtra(StringDecoder.decode(""), targetType);
                startActivityForResult(intent, 10002);
                break;
            case R.id.layout_tuijian:
                if (publishMode == 2) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
                    return;
                }
                // Video recommendation is allowed when either the edited work's picture or this
                // new post has a video path.
                boolean allowRecommendVideo = (work != null && work.getPic() != null && !TextUtils.isEmpty(work.getPic().getVideoPath())) || !TextUtils.isEmpty(videoPath);
                RecommendSettingActivity.start(PublishActivity.this, recommendStyle, recommendType, allowRecommendVideo);
                break;
            case R.id.waterMark_setting:
                if (publishMode == 2) {
                    ToastHelper.show(R.string.cant_modify_watermark, ToastHelper.ToastType.WARNING);
                    return;
                }
                // Watermark settings need VIP status. The editor opens only when a cover path and
                // non-zero size are known, and passes the current params so earlier choices are
                // kept.
                if (VipUtils.isVip()) {
                    String path = null;
                    int width = 0;
                    int height = 0;
                    int fromWork = 0;
                    if (publishMode == 2) {
                        if (work != null && work.getTargetType() != 0) {
                            Picture pic = work.getPic();
                            path = pic.getImgPath();
                            width = pic.getCoverWidth();
                            height = pic.getCoverHeight();
                            fromWork = 1;
                        }
                    } else {
                        path = imagePath;
                        int[] size = ImageUtils.getImageSize(path);
                        width = size[0];
                        height = size[1];
                    }
                    if (!TextUtils.isEmpty(path) && width != 0 && height != 0) {
                        WaterMarkSettingActivity.start(this, watermarkParams, 1, path, fromWork, width, height);
                    }

                } else {
                    VipUtils.showVipDialog(this);
                }
                break;
        }
    }

    /**
     * Ignores every result other than RESULT_OK. The rest are handled by request code: 10004
     * publish settings, 10002 tags and idea, 1001 watermark, 100 cover pick, 10005 albums, 2001
     * recommendation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10004://发布设置
                // A published work cannot be switched to scheduled (7) while editing, so the
                // result is rejected with a toast and no fields change.
                if (publishMode == 2 && data.getIntExtra(EXTRA_WORK_STATUS, 1) == 7 && work.getStatus() != 7) {
                    ToastHelper.show(StringDecoder.decode(""));
                    return;
                }
                // The old status is saved before it is replaced, so that a later failed edit can
                // report it.
                previousStatus = status;
                status = data.getIntExtra(EXTRA_WORK_STATUS, 1);
                allowShare = data.getBooleanExtra(EXTRA_ALLOW_SHARE, false);
                createTime = data.getLongExtra(EXTRA_TIMESTAMP, 0);
                updateStatusText();
                updateRecommendVisibility();
                break;
            case 10002:
                topicsChanged = data.getBooleanExtra(EXTRA_ALLOW_FLAG, false);
                idea = data.getParcelableExtra(StringDecoder.decode(""));
                showIdeaName();
                topics = data.getParcelableArrayListExtra(EXTRA_TOPICS);
                TopicsView.ConvertTagVoList(null, null, topics);
                // Recomputed from scratch on every tag result. Once any chosen topic name is in
                // the search-path list, the work is excluded from recommendation.
                hasRestrictedTopic = false;
                ArrayList<String> searchPaths = AndroidUtils.getSearchPaths();
                for (TopicBean.DataBean topic : topics) {
                    if (searchPaths.contains(topic.getName())) {
                        hasRestrictedTopic = true;
                        break;
                    }
                }
                // The user is warned only if a recommendation was already chosen. doPublish drops
                // it anyway while hasRestrictedTopic is true.
                if (hasRestrictedTopic) {
                    if (recommendType != -1 || recommendStyle != -1) {
                        CommonDialog.Builder builder = new CommonDialog.Builder(PublishActivity.this);
                        builder.setMessage(R.string.miaotu_cannot_recommend);
                        builder.setConfirmButton(R.string.got_it, null);
                        builder.setCanceledOnTouchOutside(false);
                        builder.setCancelable(false);
                        builder.build().show();
                    }
                }
                updateRecommendVisibility();
                break;
            case 1001:
                watermarkParams = (WaterMarkParams) data.getSerializableExtra(StringDecoder.decode(""));
                int width = data.getIntExtra(StringDecoder.decode(""), 0);
                int height = data.getIntExtra(StringDecoder.decode(""), 0);
                // The chosen watermark keeps the image size the watermark editor returned, for use
                // in the publish request.
                watermarkParams.setSize(width, height);
                break;
            case 100:
                setCoverImage(data.getStringExtra(StringDecoder.decode("")));
                break;
            case 10005://选择专辑
                setAlbums(data.getParcelableArrayListExtra(StringDecoder.decode("")));
                break;
            case 2001://推荐设置
                recommendType = data.getIntExtra(StringDecoder.decode(""), -1);
                recommendStyle = data.getIntExtra(StringDecoder.decode(""), -1);
                String typeName = data.getStringExtra(StringDecoder.decode(""));
                // The label follows the style: -1 shows "none", 0 shows a fixed prefix plus the
                // type name, and any other style shows the "recommended by other" string, a
                // separator and the type name.
                if (recommendStyle == -1) {
                    recommendTypeText.setText(R.string.publish_setting_none_recommend);
                } else if (recommendStyle == 0) {
                    recommendTypeText.setText(StringDecoder.decode("") + typeName);
                } else {
                    recommendTypeText.setText(ResourceHelper.getString(R.string.recommend_by_other) + StringDecoder.decode("") + typeName);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditWork(IdeaItem event) {
        if (event.active) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            finish();
        } else {
            publishing = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddAtUser(PaintRecord event) {
        contentEdit.addAtContent(event.code, event.title, event.description);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(contentEdit);
            }
        }, 200);
    }

    /**
     * The negative button starts the publish and the positive button only closes the dialog, so
     * the confirming action sits on the negative side.
     */
    private void confirmPublish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(StringDecoder.decode(""));
        builder.setMessage(StringDecoder.decode(""));
        builder.setNegativeButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startPublish();
            }
        }).setPositiveButton(StringDecoder.decode(""), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (publishMode == 1 && !draftSaved) {
            saveDraft();
        }
    }

    @Override
    protected void onKeyboardOpen() {
        atLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onKeyboardClose() {
        atLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * Reset in startPublish and grown by uploadFile. uploadProgress maps each upload's file path
     * to its bytes sent.
     */
    private long totalUploadBytes = 0;
    private HashMap<String, Long> uploadProgress = new HashMap<>();

    /**
     * New-publish entry point. It validates the text, blocks re-entry, resets the upload counters
     * and opens a cancelable progress dialog. Then it starts the uploads for the target type. The
     * publish request itself is sent from onUploadStepDone once enough uploads have returned.
     */
    public void startPublish() {
        contentText = contentEdit.getSubmitText();
        if (!validateContent(contentText)) {
            return;
        }
        if (publishing) {
            ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.WARNING);
            return;
        }
        publishing = true;
        cancelled = false;
        callbackCount = 0;
        totalUploadBytes = 0;
        uploadProgress.clear();
        String content = StringDecoder.decode("");
        if (targetType == 0 || targetType == 3) {
            content = StringDecoder.decode("");
        }
        DialogUtils.ProgressOptions options = new DialogUtils.ProgressOptions();
        options.setCancelable(true);
        options.setCanceledOnTouchOutside(false);
        options.setMessage(content);
        progressDialog = DialogUtils.createProgressDialog(this, options);
        // Cancelling stops the publish request and every tracked upload, and sets cancelled.
        // Callbacks that are still in flight check that flag and skip their toast or publish.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (publishCall != null && !publishCall.isCanceled()) {
                    publishCall.cancel();
                    publishCall = null;
                }
                for (OSSAsyncTask task : uploadTasks) {
                    if (!task.isCanceled()) {
                        task.cancel();
                    }
                }
                uploadTasks.clear();
                cancelled = true;
                ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.INFO);
                publishing = false;
            }
        });
        // The cover key type is 1 by default and becomes 3 for text posts that have an image.
        coverUploadKey = PublishLauncher.generateFileName(1, readOnly);
        if (targetType == 1 || targetType == 0 || targetType == 3) {
            if (targetType == 0 || targetType == 3) {
                // A text post without an image skips uploading and publishes straight away with a
                // null cover key.
                if (TextUtils.isEmpty(imagePath)) {
                    publishFromPath(contentText, null);
                    return;
                }
                coverUploadKey = PublishLauncher.generateFileName(3, readOnly);
            }

            //确定封面大小
            BackgroundExecutor.instance.execute(new Runnable() {
                @Override
                public void run() {
                    //控制写入的图片大小
                    final int maxSize = 720;
                    int width = maxSize;
                    int height = maxSize;
                    //照片旋转角度
                    int angle = ImageUtils.getExifRotation(imagePath);
                    int[] p = ImageUtils.getImageSize(imagePath);
                    int imageWidth = p[0];
                    int imageHeight = p[1];
                    //加载图片边长超过maxSize,进行压缩操作
                    int imageSamller;
                    // Caps the shorter side at 720 while keeping the aspect ratio. For example,
                    // 1440x1080 becomes 960x720, and 1080x1920 becomes 720x1280. Images whose
                    // shorter side is 720 or less keep their size.
                    if (imageWidth >= imageHeight) {
                        imageSamller = imageHeight;
                        if (imageSamller > maxSize) {
                            int widthTmp = maxSize;
                            float scale = widthTmp / (imageSamller * 1.0f);
                            height = maxSize;
                            width = (int) (imageWidth * scale);
                        } else {
                            width = imageWidth;
                            height = imageSamller;
                        }
                    } else {
                        int widthTmp = imageWidth;
                        if (widthTmp > maxSize) {
                            float scale = maxSize / (widthTmp * 1.0f);
                            width = maxSize;
                            height = (int) (imageHeight * scale);
                        } else {
                            width = imageWidth;
                            height = imageHeight;
                        }
                    }

                    Bitmap bitmap = com.vondear.rxtools.RxImageTool.getScaledBitmap(imagePath, width, height);
                    if (null == bitmap) {
                        PublishActivity.this.publishing = false;
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    }
                    // EXIF rotation is applied after scaling. The rotated bitmap's size then
                    // becomes the imageWidth and imageHeight sent to the server.
                    if (angle != 0) {
                        bitmap = ImageUtils.rotateBitmap(angle, bitmap);
                    }
                    PublishActivity.this.imageWidth = bitmap.getWidth();
                    PublishActivity.this.imageHeight = bitmap.getHeight();

                    String tempImgPath = "";
                    boolean isGif = GifUtils.isGif(new File(imagePath));
                    tempImgPath = FileHelper.getOutputPath(isGif);
                    FileOutputStream out = null;
                    try {
                        // GIF files are written as a PNG still for all users except two specific
                        // ids. For those two, compressGif runs with a 3 MiB size target, and if it
                        // fails the temp file is replaced by a copy of the original.
                        if (isGif) {
                            if (AppState.loginUser.getId() != 3 && AppState.loginUser.getId() != 36740) {
                                out = new FileOutputStream(new File(tempImgPath));
                                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            } else {
                                FileInputStream fis = new FileInputStream(imagePath);
                                long fileSize = fis.available();
                                long size = 3 * 1024 * 1024;
                                long num = 250 * 1000;
                                if (!GifUtils.compressGif(fis, fileSize, size, imageWidth * imageHeight, num, tempImgPath)) {
                                    //失败，则拷贝源文件
                                    com.vondear.rxtools.RxFileTool.deleteFileOrDir(tempImgPath);
                                    com.vondear.rxtools.RxFileTool.copyFile(imagePath, tempImgPath);

                                }
                            }
                        } else {
                            out = new FileOutputStream(new File(tempImgPath));
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                        }
                    } catch (FileNotFoundException e) {
                        PublishActivity.this.publishing = false;
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                        return;
                    } catch (IOException e) {
                        PublishActivity.this.publishing = false;
                        e.printStackTrace();
                        return;
                    } finally {
                        if (out != null) {
                            try {
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    final String resultPath = tempImgPath;
                    PublishActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, because the user may have cancelled
                            // while the cover was being encoded.
                            if (!cancelled) {
                                uploadFile(resultPath, coverUploadKey);
                            }
                        }
                    });
                }
            });
        } else if (targetType == 2) {
            // Drawings need the cover, the preview and, if a path was given, the video to exist.
            // Any one missing posts message 102 and ends the attempt before anything uploads.
            File coverFile = new File(imagePath);
            File previewFile = new File(previewPath);
            File videoFile = null;
            if (!TextUtils.isEmpty(videoPath)) {
                videoFile = new File(videoPath);
            }
            if (!coverFile.exists() || !previewFile.isFile() || (videoFile != null && !videoFile.exists())) {
                if (!cancelled) {
                    handler.sendEmptyMessage(102);
                }
                publishing = false;
                return;
            }
            // readOnly skips the cover upload. onUploadStepDone then finishes the screen on the
            // first completed upload.
            if (!readOnly) {
                uploadFile(imagePath, coverUploadKey);
            }
            previewUploadKey = PublishLauncher.generateFileName(2, readOnly);
            File tmpFile = new File(previewPath);
            long l = tmpFile.length();
            fileSize = (int) l;
            uploadFile(previewPath, previewUploadKey);
            if (!TextUtils.isEmpty(videoPath)) {
                videoUploadKey = PublishLauncher.generateFileName(4, readOnly);
                uploadFile(videoPath, videoUploadKey);
            }
        }
    }

    /**
     * Called with the image picked for a text post. imagePath changes only if Glide accepts the
     * request, and the clear button then replaces the camera hint.
     */
    public void setCoverImage(String path) {
        try {
            RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new RoundedCornersTransformation(4));
            GlideUtil.getGlideFromFragmentActivity(PublishActivity.this).load(path).apply(options).into(coverImage);
            clearButton.setVisibility(View.VISIBLE);
            cameraHint.setVisibility(View.GONE);
            imagePath = path;
        } catch (GlideUtil.GlideException e) {
            e.printStackTrace();
        }

    }

    private TextView recommendTypeText;
    /**
     * Builds and sends the publish request for the target type. It does nothing once the user has
     * cancelled. A createTime of 0 or less sends no scheduled time. The response closes the
     * dialog. Status 1 or 402 counts as success, 61 opens the topic error dialog, and anything
     * else shows the server message unless the user cancelled.
     */
    private void doPublish(String content, String coverKey, String previewKey, String videoKey, int lineCount, int pageType, int animFrameCount) {
        if (cancelled) {
            return;
        }
        String predecode = StringDecoder.decode("");
        // A fixed prefix followed by categoryId and originId with a separator between them. Both
        // default to -1 when the intent has no value.
        predecode += categoryId + StringDecoder.decode("") + originId;
        String createTimeText = createTime <= 0 ? null : DateTimeUtils.formatDate(createTime);
        Call<PublishResult> call = null;
        if (targetType == 0 || targetType == 3) {
            List<Integer> imageWidths = null;
            List<Integer> imageHeights = null;
            List<String> coverKeys = null;
            // The cover key and its size go into single-item lists. Without a cover key all three
            // lists stay null.
            if (!TextUtils.isEmpty(coverKey)) {
                coverKeys = new ArrayList<>();
                coverKeys.add(coverKey);
                imageWidths = new ArrayList<>();
                imageHeights = new ArrayList<>();
                imageWidths.add(imageWidth);
                imageHeights.add(imageHeight);
            }
            call = RetrofitManager.getInstance().createPrimaryService(WorkApiService.class).publishMood(AppState.loginUser.getId(), null, content, null, status, coverKeys, imageWidths, imageHeights, createTimeText, 0, null);
        } else if (targetType == 1) {
            call = RetrofitManager.getInstance().createPrimaryService(WorkApiService.class).publishPicture(AppState.loginUser.getId(), content, coverKey, imageWidth, imageHeight, null, status);
        } else if (targetType == 2) {
            int notAllowedImg = forbidFlag ? 1 : 0;
            int tagGroupIdx = allowShare ? selectedIndex : -1;
            int recType = hasRestrictedTopic ? -1 : this.recommendType;
            int recStyle = hasRestrictedTopic ? -1 : this.recommendStyle;
            int[] coverSize = getCoverSize();
            HashMap<String, Object> watermarkMap = new HashMap<>();
            // The watermark fields are sent only for a chosen watermark (id not -1). prepare()
            // runs first so that the values read below are ready.
            if (watermarkParams != null && watermarkParams.id != -1) {
                watermarkParams.prepare();
                watermarkMap.put(StringDecoder.decode(""), watermarkParams.id);
                watermarkMap.put(StringDecoder.decode(""), watermarkParams.getOffset());
                watermarkMap.put(StringDecoder.decode(""), StringDecoder.decode(""));
                watermarkMap.put(StringDecoder.decode(""), watermarkParams.text);
                watermarkMap.put(StringDecoder.decode(""), watermarkParams.fontName);
                watermarkMap.put(StringDecoder.decode(""), (int) watermarkParams.fontSize);
                watermarkMap.put(StringDecoder.decode(""), 0);
                watermarkMap.put(StringDecoder.decode(""), (int) watermarkParams.opacity);
            }

            HashMap<String, Integer> crop = new HashMap<>();
            int surfaceW = imageWidth;
            int surfaceH = imageHeight;
            // Any shape other than NORMAL sends the crop mode, offset and cropped size, and
            // reports the cropped size as the surface size. For example, a LONG cover 1000 wide
            // reports 1000x2000.
            if (longImgType != ImageUtils.LongImgType.NORMAL) {
                crop.put(StringDecoder.decode(""), imageMode);
                crop.put(StringDecoder.decode(""), cropOffset);
                crop.put(StringDecoder.decode(""), thumbWidth);
                crop.put(StringDecoder.decode(""), thumbHeight);
                surfaceW = thumbWidth;
                surfaceH = thumbHeight;
            }

            int count = 0;
            List<Integer> keys = null;
            List<Integer> values = null;
            // From the draw state, only entries whose value is 100 or more are sent, as parallel
            // key and value lists. For example, {5:120, 8:40} sends keys [5] and values [120].
            if (draftState != null) {
                count = draftState.count;
                keys = new ArrayList<>();
                values = new ArrayList<>();
                for (int i = 0; i < draftState.valueMap.size(); i++) {
                    int value = draftState.valueMap.valueAt(i);
                    if (value >= 100) {
                        keys.add(draftState.valueMap.keyAt(i));
                        values.add(value);
                    }
                }
            }
            int drawIdeaId = idea != null ? idea.getId() : 0;
            call = RetrofitManager.getInstance().createPrimaryService(WorkApiService.class).publishImage(AppState.loginUser.getId(), null, content, coverKey, surfaceW, surfaceH, previewKey, lineCount, pageType, null, predecode, status,
                    notAllowedImg, tagGroupIdx, recType, recStyle, coverSize[0], coverSize[1], getTopicIds(), selectedAlbumIds, watermarkMap, crop, fileSize, createTimeText, count, keys, values, videoKey, animFrameCount, 2, screenshotSwitch.getVisibility() == View.VISIBLE && screenshotSwitch.isChecked() ? 1 : 0, drawIdeaId);
        } else {
            return;
        }
        // Stored so that the progress dialog's cancel listener can cancel this request.
        publishCall = call;
        publishCall.enqueue(new Callback<PublishResult>() {
            @Override
            public void onResponse(Call<PublishResult> call, Response<PublishResult> response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                PublishResult result = response.body();
                // On success, drafts are cleared and the screen finishes before the events go out.
                // The user's work count goes up by one, and the idea id is posted when the work
                // has one.
                if (null != result && (result.getStatus() == 1 || result.getStatus() == 402)) {
                    onPublishSuccess();
                    setResult(RESULT_OK);
                    finish();
                    AppState.loginUser.setWorksCount(AppState.loginUser.getWorksCount() + 1);
                    EventBus.getDefault().post(AppState.loginUser);
                    if (idea != null) {
                        EventBus.getDefault().post(new NumberBox(idea.getId()));
                    }
                    if (result.getStatus() == 402) {
                        ToastHelper.show(StringDecoder.decode("") + (!TextUtils.isEmpty(result.getMsg()) ? result.getMsg() : ""), ToastHelper.ToastType.SUCCESS);
                    } else {
                        ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.SUCCESS);
                    }
                } else if (null != result && result.getStatus() == 61) {
                    showTopicErrorDialog(result);
                } else {
                    if (!cancelled) {
                        String prefix = StringDecoder.decode("");
                        String msg = result != null ? result.getMsg() : "";
                        ToastHelper.show(prefix + msg, ToastHelper.ToastType.ERROR);
                    }
                }
                // Reset on every response, so the user can publish again after a failure or after
                // a topic dialog.
                publishing = false;
            }

            @Override
            public void onFailure(Call<PublishResult> call, Throwable t) {
                if (!cancelled) {
                    ToastHelper.show(StringDecoder.decode(""), ToastHelper.ToastType.ERROR);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                publishing = false;
            }
        });
    }

    /**
     * Static handoff of draw state from the screen that starts this one. initData takes it and
     * sets it to null.
     */
    public static PublishState pendingState;

    /**
     * Holds a count and a sparse map of int values from drawing. doPublish sends the count and
     * every entry whose value is 100 or more.
     */
    public static class PublishState {
        public int count;
        public SparseIntArray valueMap;

        public PublishState(int count, SparseIntArray valueMap) {
            this.count = count;
            this.valueMap = valueMap;
        }
    }

}
