/*
 * Shows pictures full screen in a ViewPager on a black layout built in code. The picture list and
 * the source-view positions come in through the two static fields, which onDestroy clears when the
 * activity finishes. The intent carries the start page, indicator gravity, close style, animation
 * type, show type, select limit, initial selection and flags. Each page change updates the
 * "n/total" indicator and the select box. Back or a tap on a picture goes through onBackPressed,
 * which in SELECT mode sets the result, and then through finish, which may shrink the pager onto a
 * source view before closing.
 */
package net.evretro.pandapaint.view.commonImagepre;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.activities.LocalImageActivity;
import net.evretro.pandapaint.adapters.SelImgThumbNailAdapter;
import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Full screen pictures to swipe through, opened by ImagePreviewBuilder (which hands over the
 * pictures and the views they were shown in). A tap closes it. In SELECT mode each picture can be
 * ticked, and the ticked indexes go back to the caller.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    public enum IMAGE_PREVIEW_ANIM_TYPE {
        DEFAULT,
        ANIM_THUMB,
        ZOOM
    }

    public enum ShowType {
        NORMAL,
        SELECT
    }

    /** handed over by ImagePreviewBuilder (too large for the intent) */
    public static ArrayList<ViewData> sViewDataList;
    /**
     * Must be set before launch; onCreate finishes at once if it is null or empty.
     */
    public static ArrayList<ImageData> sImageDataList;

    private ViewPager viewPager;
    private TextView indicatorText;
    private CheckBox selectBox;
    private ArrayList<ImageData> imageDataList;
    /**
     * Page indexes ticked in SELECT mode, in the order they were ticked; onBackPressed returns
     * them.
     */
    private ArrayList<Integer> selected = new ArrayList<>();
    /**
     * Limit on ticked pages; 0 or below means no limit.
     */
    private int maxSelect;
    private ShowType showType = ShowType.NORMAL;
    private IMAGE_PREVIEW_ANIM_TYPE animType = IMAGE_PREVIEW_ANIM_TYPE.DEFAULT;
    private RestoreStyle restoreStyle = RestoreStyle.DEFAULT;
    /**
     * Passed back unchanged in the result under LocalImageActivity's key.
     */
    private boolean originalChecked;
    private int startPosition;
    /**
     * Set once the shrink animation starts; a later finish call during the animation then closes
     * straight away instead of animating again.
     */
    private boolean closing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the static reference, so the list itself is shared with the caller.
        imageDataList = sImageDataList;
        if (imageDataList == null || imageDataList.isEmpty()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        startPosition = intent.getIntExtra(StringDecoder.decode(""), 0);
        int gravity = intent.getIntExtra(StringDecoder.decode(""), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        Object style = intent.getSerializableExtra(StringDecoder.decode(""));
        if (style instanceof RestoreStyle) {
            restoreStyle = (RestoreStyle) style;
        }
        boolean showIndicator = intent.getBooleanExtra(StringDecoder.decode(""), true);
        int anim = intent.getIntExtra(StringDecoder.decode(""), 0);
        // Enum ordinals arrive as ints; an out-of-range value keeps the defaults, DEFAULT and
        // NORMAL.
        if (anim >= 0 && anim < IMAGE_PREVIEW_ANIM_TYPE.values().length) {
            animType = IMAGE_PREVIEW_ANIM_TYPE.values()[anim];
        }
        int show = intent.getIntExtra(StringDecoder.decode(""), 0);
        if (show >= 0 && show < ShowType.values().length) {
            showType = ShowType.values()[show];
        }
        maxSelect = intent.getIntExtra(StringDecoder.decode(""), 0);
        ArrayList<Integer> initial = intent.getIntegerArrayListExtra(StringDecoder.decode(""));
        if (initial != null) {
            // Copied, so ticking and unticking do not change the list passed in.
            selected = new ArrayList<>(initial);
        }
        boolean fullScreen = intent.getBooleanExtra(StringDecoder.decode(""), false);
        originalChecked = intent.getBooleanExtra(StringDecoder.decode(""), false);
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Clamps the start page into range; with five pictures, 7 becomes 4 and -1 becomes 0.
        startPosition = Math.max(0, Math.min(startPosition, imageDataList.size() - 1));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicatorText = new TextView(this);
        indicatorText.setTextColor(Color.WHITE);
        int margin = AndroidUtils.dpToPx(16);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        indicatorParams.setMargins(margin, margin, margin, margin);
        // Hidden when turned off, or when there is only one picture.
        indicatorText.setVisibility(showIndicator && imageDataList.size() > 1 ? View.VISIBLE : View.GONE);
        root.addView(indicatorText, indicatorParams);

        if (showType == ShowType.SELECT) {
            selectBox = new CheckBox(this);
            selectBox.setText(R.string.image_preview_select);
            selectBox.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            boxParams.setMargins(margin, margin, margin, margin);
            root.addView(selectBox, boxParams);
            // Ticks or unticks whichever page is current when the box is clicked.
            selectBox.setOnClickListener(v -> toggleSelected(viewPager.getCurrentItem()));
        }
        setContentView(root);

        // Tapping a picture acts like Back, so in SELECT mode the selection is still returned.
        ImagePreviewAdapter adapter = new ImagePreviewAdapter(imageDataList, this, startPosition,
                (view, x, y) -> onBackPressed(), null, dm.widthPixels, dm.heightPixels);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePage(position);
            }
        });
        // Jumps without scrolling. updatePage is then called directly because no page change is
        // reported when the start page is already current, for example page 0.
        viewPager.setCurrentItem(startPosition, false);
        updatePage(startPosition);

        // Any type other than DEFAULT fades the whole layout in over 200ms; ANIM_THUMB and ZOOM
        // behave the same here.
        if (animType != IMAGE_PREVIEW_ANIM_TYPE.DEFAULT) {
            root.setAlpha(0f);
            root.animate().alpha(1f).setDuration(200).start();
        }
    }

    private void updatePage(int position) {
        indicatorText.setText(String.format(Locale.US, "%d/%d", position + 1, imageDataList.size()));
        if (selectBox != null) {
            selectBox.setChecked(selected.contains(position));
        }
    }

    private void toggleSelected(int position) {
        if (selected.contains(position)) {
            // Boxed, so remove drops the value and not the element at that index.
            selected.remove(Integer.valueOf(position));
        } else if (maxSelect <= 0 || selected.size() < maxSelect) {
            selected.add(position);
        }
        // Resyncs the box, because the CheckBox toggles itself on click; a tick refused by
        // maxSelect is undone here.
        selectBox.setChecked(selected.contains(position));
    }

    @Override
    public void onBackPressed() {
        if (showType == ShowType.SELECT) {
            Intent data = new Intent();
            // The result carries the ticked indexes, an empty thumbnail list, a false flag and the
            // original-checked flag.
            data.putIntegerArrayListExtra(StringDecoder.decode(""), selected);
            data.putParcelableArrayListExtra(StringDecoder.decode(""), new ArrayList<SelImgThumbNailAdapter.SelImgThumbNailItem>());
            data.putExtra(StringDecoder.decode(""), false);
            data.putExtra(LocalImageActivity.EXTRA_ORIGINAL_CHECKED, originalChecked);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void finish() {
        // With no shrink target, or on a repeated call while shrinking, closes with a fade-out.
        ViewData target = restoreTarget();
        if (target == null || closing) {
            super.finish();
            overridePendingTransition(0, android.R.anim.fade_out);
            return;
        }
        // 缩回到打开时的缩略图位置
        closing = true;
        View content = viewPager;
        // The scale fits the pager's width to the source view's width, with a floor of 0.05; the
        // divisor of at least 1 covers a pager with no width yet.
        float scale = Math.max(0.05f, target.width / Math.max(1, content.getWidth()));
        // With the pivot at the top-left, translationX puts the scaled pager's left edge at
        // target.left.
        content.setPivotX(0);
        content.setPivotY(0);
        // Centres the scaled pager vertically on the source view. With top 100, height 200, pager
        // height 1600 and scale 0.25, the result is 100 + 100 - 200 = 0.
        float top = target.top + target.height / 2f - content.getHeight() * scale / 2f;
        content.animate().scaleX(scale).scaleY(scale).translationX(target.left).translationY(top)
                .alpha(0.3f).setDuration(200).withEndAction(() -> {
                    // Calls the superclass finish directly, so this override is not re-entered
                    // when the animation ends.
                    ImagePreviewActivity.super.finish();
                    overridePendingTransition(0, 0);
                }).start();
    }

    /**
     * Only BACK_TO_ORIGIN and GRID shrink. GRID looks for the current page's view and returns null
     * if none matches, so the close fades; BACK_TO_ORIGIN looks for the start page's view and
     * falls back to the first entry.
     */
    private ViewData restoreTarget() {
        if (sViewDataList == null || sViewDataList.isEmpty() || viewPager == null
                || (restoreStyle != RestoreStyle.BACK_TO_ORIGIN && restoreStyle != RestoreStyle.GRID)) {
            return null;
        }
        int position = restoreStyle == RestoreStyle.GRID ? viewPager.getCurrentItem() : startPosition;
        for (ViewData data : sViewDataList) {
            if (data.position == position) {
                return data;
            }
        }
        return restoreStyle == RestoreStyle.BACK_TO_ORIGIN ? sViewDataList.get(0) : null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handed-over lists only when really finishing, so a recreated activity, such
        // as after rotation, can still read them.
        if (isFinishing()) {
            sViewDataList = null;
            sImageDataList = null;
        }
    }
}
