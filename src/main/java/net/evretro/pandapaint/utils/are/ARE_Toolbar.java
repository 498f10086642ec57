/*
 * A vertical toolbar view for a rich-text editor: it wires bold, italic and underline toggles plus
 * image and share-card inserters to an AREditText, tracks how many pictures and videos may still
 * be added, and shows the selected draft file. The constructors do nothing beyond the superclass.
 * setContent supplies the owning CreateDrawIdeaActivity and runs init, which inflates the layout,
 * finds views, binds clicks, builds the style objects and installs a keyboard-height watcher.
 * setEditText must come after setContent, because bindToolbar hands the edit text to objects that
 * initStyles creates. onClick routes taps to the activity's pickers, the draft screen, the font
 * sub-panel or the draft reset, and insertImage and insertVideo spend from the remaining counts.
 */
package net.evretro.pandapaint.utils.are;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vondear.rxtools.RxFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.activities.CreateDrawIdeaActivity;
import net.evretro.pandapaint.activities.DraftActivity;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;
import net.evretro.pandapaint.utils.ToastHelper;
import net.evretro.pandapaint.utils.are.toolbar.BoldStyle;
import net.evretro.pandapaint.utils.are.toolbar.ItalicStyle;
import net.evretro.pandapaint.utils.are.toolbar.ImageStyle;
import net.evretro.pandapaint.utils.are.toolbar.UnderlineToggle;
import net.evretro.pandapaint.utils.are.toolbar.SpanToggleTarget;
import net.evretro.pandapaint.utils.are.toolbar.ShareCardInserter;
import net.evretro.pandapaint.utils.are.spans.AreImageSpan;
import net.evretro.pandapaint.utils.DensityUtils2;

/**
 * 编辑器工具条
 */
public class ARE_Toolbar extends LinearLayout implements View.OnClickListener {

    public static final int REQ_IMAGE = 1;
    public static final int REQ_VIDEO = 4;
    public static final int REQ_VIDEO_CHOOSE = 3;
    private AREditText mEditText;

    private ArrayList<SpanToggleTarget> mStylesList = new ArrayList<>();
    private ImageStyle mImageStyle;
    /**
     * The ori fields hold the totals chosen in initViews from the user's level; the plain fields
     * hold what is still left and are recomputed by setImageCount and setVideoCount.
     */
    private int oriPictureCountLimit = 1;
    private int pictureCountLimit = 1;
    private int oriVideoCountLimit = 1;
    private int videoCountLimit = 1;
    /**
     * Zero until the keyboard is first seen, then 100, after which each layout check is deferred
     * by that many milliseconds.
     */
    private int mLayoutDelay = 0;
    /**
     * Last measured keyboard height; show or hide is only reported when a new measurement differs
     * from it.
     */
    private int mPreviousKeyboardHeight = 0;
    private ShareCardInserter mVideoStyle;


    /** 字体级别切换组件 */
    private ImageView iv_font; private RelativeLayout func_sub_view;

    /** 图片添加组件 */
    private ImageView add_picture; private TextView tv_picture_count_limit;

    /** 视频添加组件 */
    private ImageView add_video;

    /** 草稿箱组件 */
    private LinearLayout add_draft_linealayout;private TextView add_draft;private ImageView iv_draft;

    /**
     * Null until setContent runs, so init and every click branch that uses it depend on setContent
     * having been called first.
     */
    private CreateDrawIdeaActivity activity;

    /** 加粗 */
    private ImageView iv_font_bold;
    private BoldStyle mBoldStyle;
    /** 斜体 */
    private ImageView iv_font_italic;
    private ItalicStyle mItalicStyle;
    /** 下划线 */
    private ImageView iv_font_underline;
    private UnderlineToggle	mUnderlineStyle;

    public ARE_Toolbar(Context context) {
        this(context, null);
    }

    public ARE_Toolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Nothing is inflated here; the view stays empty until setContent calls init.
     */
    public ARE_Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    /**
     * 初始化布局
     */
    private void init() {
        // Inflating with attachToRoot true makes the layout's views children of this toolbar,
        // which is what lets initViews find them with findViewById.
        LayoutInflater.from(activity).inflate(getLayoutId(), this, true);
        setOrientation(LinearLayout.VERTICAL);
        initViews();
        bindListner();
        // Must follow initViews, because each style object is built around one of the image views
        // found there.
        initStyles();
        initKeyboard();
    }

    private void initKeyboard() {
        final Window window = activity.getWindow();
        final View contentView = window.getDecorView().findViewById(android.R.id.content);
        // The listener sits on the window's content view, so it runs on every layout pass,
        // including those caused by the soft keyboard resizing the window.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mLayoutDelay == 0) {
                    checkKeyboardHeight();
                } else {
                    // Once a keyboard has been shown, the measurement runs 100 ms after the layout
                    // pass instead of during it.
                    contentView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            checkKeyboardHeight();
                        }
                    }, mLayoutDelay);

                }
            }

            private void checkKeyboardHeight() {

                Rect r = new Rect();
                // The visible frame's bottom edge moves up when the keyboard covers the lower part
                // of the window.
                window.getDecorView().getWindowVisibleDisplayFrame(r);

                //屏幕高度。这个不同的设备高度不一样
                int screenHeight = ViewUtils.getScreenSize(activity)[1];
                //计算出键盘高度
                int currentKeyboardHeight = screenHeight - r.bottom;

                // Example: a 2000 px screen with r.bottom 1200 gives 800, which is above 100 and
                // reports a show; r.bottom 2000 gives 0 and reports a hide.
                if (mPreviousKeyboardHeight != currentKeyboardHeight) {
                    // 表示键盘打开或者收起
                    if (currentKeyboardHeight > 100) {
                        // 自己定义一个可用的高度  比如100， 表示输入法打开  如果有虚拟导航栏  currentKeyboardHeight也会大于100的
                        onKeyboardShow();

                    } else {
                        // 键盘收起
                        onKeyboardHide();

                    }

                }
                // Stored on every check, so a later layout with the same height reports nothing.
                mPreviousKeyboardHeight = currentKeyboardHeight;
            }
        });

    }

    protected void showKeyboard(View v) {
        if (v != null) {
            // Uses the class-based getSystemService overload; focus is requested before
            // showSoftInput so the input method has a focused target.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(InputMethodManager.class);
            if (imm != null) {
                v.requestFocus();
                imm.showSoftInput(v, 0);
            }
        }
    }

    private void onKeyboardHide() {

    }

    private void onKeyboardShow() {
        // Nothing in the shown code resets this to zero, so every later check is delayed.
        mLayoutDelay = 100;

    }

    /**
     * Called from setEditText; the five style objects must already exist, which initStyles only
     * guarantees after setContent.
     */
    private void bindToolbar() {
        mBoldStyle.setEditText(mEditText);
        mItalicStyle.setEditText(mEditText);
        mUnderlineStyle.setEditText(mEditText);
        mImageStyle.setEditText(mEditText);
        mVideoStyle.setEditText(mEditText);
    }

    private void initStyles() {
        mBoldStyle = new BoldStyle(iv_font_bold);
        mItalicStyle = new ItalicStyle(iv_font_italic);
        mUnderlineStyle = new UnderlineToggle(iv_font_underline);
        mImageStyle = new ImageStyle(add_picture);
        mVideoStyle = new ShareCardInserter(add_video);


        // The list order is bold, italic, underline, image, share card.
        mStylesList.add(mBoldStyle);
        mStylesList.add(mItalicStyle);
        mStylesList.add(mUnderlineStyle);
        mStylesList.add(mImageStyle);
        mStylesList.add(mVideoStyle);

    }

    private int getLayoutId() {
        return R.layout.are_toolbar;
    }

    public void setContent(CreateDrawIdeaActivity activity) {
        this.activity = activity;
        init();
    }

    public List<SpanToggleTarget> getStylesList() {
        // Returns the live list itself, so a caller's changes affect the toolbar's list.
        return mStylesList;
    }

    private void bindListner() {
        iv_font.setOnClickListener(this);
        add_picture.setOnClickListener(this);
        add_video.setOnClickListener(this);
        add_draft_linealayout.setOnClickListener(this);
        iv_draft.setOnClickListener(this);
    }


    public ItalicStyle getItalicStyle() {
        return mItalicStyle;
    }

    public UnderlineToggle getUnderlineStyle() {
        return mUnderlineStyle;
    }

    public SpanToggleTarget getBoldStyle() {
        return mBoldStyle;
    }

    public AREditText getEditText() {
        return mEditText;
    }

    private String mCurDraftPath;

    public String getCurDraftPath() {
        return mCurDraftPath;
    }

    /**
     * Deletes whatever is at the current draft path; any exception from the deletion is swallowed,
     * so the call never throws.
     */
    public void clearFile() {
        try {
            if (!TextUtils.isEmpty(mCurDraftPath)) {
                RxFileTool.deleteFileOrDir(mCurDraftPath);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * With isNew true, any non-empty path is accepted without touching the disk. With isNew false,
     * the file must exist and be at most 10 MiB. An accepted path becomes the current draft and
     * the label shows its file name.
     */
    public void setDraft(String filePath, boolean isNew) {
        if (isNew) {
            if (!TextUtils.isEmpty(filePath)) {
                mCurDraftPath = filePath;
                // Example: for "a/b/draft1" the last slash is at index 3, so the label shows
                // "draft1"; a path with no slash gives index -1 and shows the whole string.
                int index = mCurDraftPath.lastIndexOf("/");
                String draftName = mCurDraftPath.substring(index + 1);
                add_draft.setText(draftName);
                iv_draft.setClickable(true);
                iv_draft.setImageDrawable(getResources().getDrawable(R.drawable.ic_draw_idea_close));
                ThemeUtils.tintImageView(iv_draft, Color.parseColor(StringDecoder.decode("")));
                add_draft.setTextColor(Color.parseColor(StringDecoder.decode("")));
            }
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                // 10 * 1024 * 1024 is 10,485,760 bytes; a larger file is deleted from disk, an
                // error toast is shown and the current draft path is left as it was.
                if (file.length() > 10 * 1024 * 1024) {
                    ToastHelper.show(StringDecoder.decode(""),
                            ToastHelper.ToastType.ERROR);
                    RxFileTool.deleteFileOrDir(filePath);
                    return;
                }
                mCurDraftPath = filePath;
                int index = mCurDraftPath.lastIndexOf("/");
                String draftName = mCurDraftPath.substring(index + 1);
                add_draft.setText(draftName);
                iv_draft.setClickable(true);
                iv_draft.setImageDrawable(getResources().getDrawable(R.drawable.ic_draw_idea_close));
                ThemeUtils.tintImageView(iv_draft, Color.parseColor(StringDecoder.decode("")));
                add_draft.setTextColor(Color.parseColor(StringDecoder.decode("")));
            } else {
                // A missing file only shows an error toast; the current draft path is left
                // unchanged.
                ToastHelper.show(StringDecoder.decode(""),
                        ToastHelper.ToastType.ERROR);
            }
        }
    }

    private void initViews() {
        add_picture = (ImageView) findViewById(R.id.add_picture);
        tv_picture_count_limit = (TextView) findViewById(R.id.tv_picture_count_limit);
        add_video = (ImageView) findViewById(R.id.add_video);
        iv_font = (ImageView) findViewById(R.id.iv_font);
        add_draft_linealayout = (LinearLayout) findViewById(R.id.add_draft_linealayout);
        add_draft = (TextView) findViewById(R.id.add_draft);
        iv_draft = (ImageView) findViewById(R.id.iv_draft);
        func_sub_view = (RelativeLayout) findViewById(R.id.func_sub_view);
        iv_font_bold = (ImageView) findViewById(R.id.iv_font_bold);
        iv_font_italic = (ImageView) findViewById(R.id.iv_font_italic);
        iv_font_underline = (ImageView) findViewById(R.id.iv_font_underline);

        add_draft_linealayout.setBackground(ThemeDrawables.createRoundedDrawable(DensityUtils2.dpRadii(5.0F),
        Color.parseColor(StringDecoder.decode(""))));
        // Reads the logged-in user at init time. Level 101 or above allows unlimited pictures and
        // one video; below that, one picture is allowed and the video button is hidden with a
        // limit of zero.
        boolean vip = AppState.loginUser.getIdentityLevel() >= 101;
        if (vip) {
            add_video.setVisibility(VISIBLE);
            tv_picture_count_limit.setVisibility(GONE);
            oriPictureCountLimit = Integer.MAX_VALUE;
            pictureCountLimit = Integer.MAX_VALUE;
            oriVideoCountLimit = 1;
            videoCountLimit = 1;
        } else {
            add_video.setVisibility(GONE);
            tv_picture_count_limit.setVisibility(VISIBLE);
            oriPictureCountLimit = 1;
            pictureCountLimit = 1;
            oriVideoCountLimit = 0;
            videoCountLimit = 0;
        }
        // For level 101 and above the label is hidden, so its text only matters for the
        // one-picture case.
        tv_picture_count_limit.setText(String.valueOf(pictureCountLimit));
    }

    public void setImageCount(int count) {
        // Example: with a total of 1 and a count of 1, 1 - 1 = 0 remains; Math.max keeps a count
        // above the total from going negative.
        pictureCountLimit = Math.max(0, oriPictureCountLimit - count);
        tv_picture_count_limit.setText(String.valueOf(pictureCountLimit));
    }

    public void setVideoCount(int count) {
        // Same clamping as for images, but there is no label to refresh.
        videoCountLimit = Math.max(0, oriVideoCountLimit - count);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_picture:
                // When the remaining count is zero, a warning toast is shown instead of the
                // picker.
                if (pictureCountLimit > 0) {
                    activity.openCoverPicker();
                } else {
                    ToastHelper.show(StringDecoder.decode(""),
                            ToastHelper.ToastType.WARNING);
                }
                break;

            case R.id.add_video:
                if (videoCountLimit > 0) {
                    activity.openVideoPicker();
                } else {
                    ToastHelper.show(StringDecoder.decode(""),
                            ToastHelper.ToastType.WARNING);
                }
                break;
            case R.id.add_draft_linealayout:
                DraftActivity.start(activity, 2);
                break;

            case R.id.iv_font:
                // Toggles the bold, italic and underline sub-panel and swaps the font button
                // between two fixed rounded backgrounds, so the button's background shows whether
                // the panel is open.
                if (func_sub_view.getVisibility() == VISIBLE) {
                    func_sub_view.setVisibility(GONE);
                    iv_font.setBackground(ThemeDrawables.createRoundedDrawable(DensityUtils2.dpRadii(4.0F), 15922165));
                } else {
                    func_sub_view.setVisibility(VISIBLE);
                    iv_font.setBackground(ThemeDrawables.createRoundedDrawable(DensityUtils2.dpRadii(4.0F), -855051));
                }
                break;

            case R.id.iv_draft:
                // Clearing the path makes getCurDraftPath return null and turns clearFile into a
                // no-op. The close icon becomes unclickable until setDraft accepts another file.
                mCurDraftPath = null;
                add_draft.setText(ResourceHelper.getString(R.string.draw_idea_add_draft));
                iv_draft.setClickable(false);

                iv_draft.setImageDrawable(getResources().getDrawable(R.mipmap.right));

                ThemeUtils.tintImageView(iv_draft, Color.parseColor(StringDecoder.decode("")));
                add_draft.setTextColor(Color.parseColor(StringDecoder.decode("")));
                break;

            default:
                break;
        }
    }

    /**
     * Must be called after setContent, since bindToolbar passes the edit text to the style
     * objects.
     */
    public void setEditText(AREditText editText) {
        this.mEditText = editText;
        bindToolbar();
    }

    public void insertImage(String filePath, float ratio) {
        // Example with a total of 1 and 1 remaining: the decrement leaves 0, setImageCount
        // receives 1 - 0 = 1 and recomputes max(0, 1 - 1) = 0, and the label shows 0, so the next
        // picture tap shows the warning.
        pictureCountLimit--;
        setImageCount(oriPictureCountLimit - pictureCountLimit);
        // The width-to-height ratio is registered under the image path before the span is
        // inserted.
        getEditText().setThumbWHRatio(filePath, String.valueOf(ratio));
        mImageStyle.insertImage(filePath, AreImageSpan.ImageType.PICTURE);
    }

    public void insertVideo(String filePath, Bitmap cover, String coverPath, float ratio) {
        videoCountLimit--;
        setVideoCount(oriVideoCountLimit - videoCountLimit);
        // Unlike images, the ratio is keyed by the cover path, not by the video file path.
        getEditText().setThumbWHRatio(coverPath, String.valueOf(ratio));
        mVideoStyle.insertShareCard(filePath, cover, coverPath);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Uses the same threshold as initViews (above 100, i.e. 101 or more), but only changes
     * visibility; the video counts chosen in initViews stay as they were.
     */
    public void setDrawIdeaAdminLevel(int level) {
        // 管理员等级大于100，显示视频框
        add_video.setVisibility(level > 100? VISIBLE : GONE);
    }


}
