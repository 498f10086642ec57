/*
 * Collects preview settings through chained setters and launches ImagePreviewActivity with them.
 * create() makes a fresh builder and clears the shared snapshot bitmap, so fromView or
 * fromViewWithInset must be called after create() for the snapshot to survive. startPreview
 * requires both the image and view data lists. It hands those lists over through static fields on
 * the activity and sends every other setting as an intent extra.
 */
package net.evretro.pandapaint.view.commonImagepre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import net.evretro.pandapaint.StringDecoder;

public class ImagePreviewBuilder {

    /**
     * Static snapshot of the source view, shared by all builders and read back through
     * getCachedBitmap.
     */
    private static Bitmap cachedBitmap;

    private final String tag = ImagePreviewBuilder.class.getSimpleName();

    private int startPosition;
    private ArrayList<ImageData> imageDataList;
    private RestoreStyle restoreStyle = RestoreStyle.DEFAULT;
    private int gravity;
    private boolean animated;
    private boolean transitionEnabled = true;
    private boolean showIndicator = true;
    private boolean showDownload;
    private boolean fullScreen;
    private boolean hideBar;
    private int initialIndex;
    private ArrayList<Integer> initialIndexes;
    private ArrayList<ViewData> viewDataList;

    /**
     * Defaults: gravity at the top and horizontally centred, with animation, indicator and
     * download on. Transitions are on through the field initializer; full screen and bar hiding
     * are off.
     */
    private ImagePreviewBuilder() {
        cachedBitmap = null;
        startPosition = 0;
        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        animated = true;
        restoreStyle = RestoreStyle.DEFAULT;
        showIndicator = true;
        showDownload = true;
    }

    public static void setCachedBitmap(Bitmap b) {
        cachedBitmap = b;
    }

    public static Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public static ImagePreviewBuilder create() {
        return new ImagePreviewBuilder();
    }

    public ImagePreviewBuilder setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public ImagePreviewBuilder fromView(View view) {
        fromViewWithInset(view, 0, 0);
        return this;
    }

    /**
     * The insets are cast to int and cropped from both sides: a 200x100 cache with insets 10 and 5
     * yields 180x90 starting at (10,5). If cropping throws, for example on a null cache or insets
     * that are too large, the uncropped cache (possibly null) is stored instead.
     */
    public ImagePreviewBuilder fromViewWithInset(View view, float insetDp, float insetDp2) {
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        try {
            bitmap = Bitmap.createBitmap(bitmap, (int) insetDp, (int) insetDp2, (int) (bitmap.getWidth() - 2 * insetDp), (int) (bitmap.getHeight() - 2 * insetDp2));
        } catch (Exception e) {
        }
        view.setDrawingCacheEnabled(false);
        ImagePreviewBuilder.setCachedBitmap(bitmap);
        return this;
    }

    public ImagePreviewBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ImagePreviewBuilder setImageDataList(@NonNull ArrayList<ImageData> imageDataList) {
        this.imageDataList = imageDataList;
        return this;
    }

    /**
     * initialIndexes may be null, in which case it is left out of the intent.
     */
    public ImagePreviewBuilder setInitialSelection(ArrayList<Integer> initialIndexes, int initialIndex) {
        this.initialIndexes = initialIndexes;
        this.initialIndex = initialIndex;
        return this;
    }

    public ImagePreviewBuilder setDisplayFlags(boolean fullScreen, boolean hideBar) {
        this.fullScreen = fullScreen;
        this.hideBar = hideBar;
        return this;
    }

    public ImagePreviewBuilder setRestoreStyle(RestoreStyle restoreStyle) {
        this.restoreStyle = restoreStyle;
        return this;
    }

    public ImagePreviewBuilder setTransitionEnabled(boolean transitionEnabled) {
        this.transitionEnabled = transitionEnabled;
        return this;
    }

    /**
     * Both show methods use ShowType.NORMAL; show also uses the DEFAULT animation.
     */
    public void showWithAnimation(@NonNull Context context, ImagePreviewActivity.IMAGE_PREVIEW_ANIM_TYPE animType) {
        startPreview(context, animType, ImagePreviewActivity.ShowType.NORMAL);
    }

    public void show(@NonNull Context context) {
        startPreview(context, ImagePreviewActivity.IMAGE_PREVIEW_ANIM_TYPE.DEFAULT, ImagePreviewActivity.ShowType.NORMAL);
    }

    /**
     * Logs a warning and returns without starting anything when either list is null or empty.
     */
    public void startPreview(@NonNull Context context, ImagePreviewActivity.IMAGE_PREVIEW_ANIM_TYPE animType, ImagePreviewActivity.ShowType showType) {
        if (imageDataList == null || imageDataList.size() == 0) {
            Log.w(tag, StringDecoder.decode(""));
            return;
        }
        if (viewDataList == null || viewDataList.size() == 0) {
            Log.w(tag, StringDecoder.decode(""));
            return;
        }

        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(StringDecoder.decode(""), startPosition);

        // Passed through static fields rather than the intent, so the activity must read them in
        // the same process before another preview overwrites them.
        ImagePreviewActivity.sViewDataList = viewDataList;
        ImagePreviewActivity.sImageDataList = imageDataList;

        intent.putExtra(StringDecoder.decode(""), gravity);
        intent.putExtra(StringDecoder.decode(""), restoreStyle);
        intent.putExtra(StringDecoder.decode(""), animated);
        intent.putExtra(StringDecoder.decode(""), transitionEnabled);
        intent.putExtra(StringDecoder.decode(""), showIndicator);
        intent.putExtra(StringDecoder.decode(""), showDownload);

        // The enums travel as ordinals, so the activity must map them back by position; reordering
        // either enum's constants changes what it receives.
        intent.putExtra(StringDecoder.decode(""), animType.ordinal());
        intent.putExtra(StringDecoder.decode(""), showType.ordinal());
        intent.putExtra(StringDecoder.decode(""), initialIndex);
        if (initialIndexes != null) {
            intent.putExtra(StringDecoder.decode(""), initialIndexes);
        }
        intent.putExtra(StringDecoder.decode(""), fullScreen);
        intent.putExtra(StringDecoder.decode(""), hideBar);
        // From an Activity the launch is for result with this request code, so the result arrives
        // in that activity's onActivityResult. Other contexts start it without a result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 30303);
        } else {
            context.startActivity(intent);
        }
    }

    public ImagePreviewBuilder setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        return this;
    }

    public ImagePreviewBuilder setViewDataList(@NonNull ArrayList<ViewData> viewDataList) {
        this.viewDataList = viewDataList;
        return this;
    }

    public ImagePreviewBuilder setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
        return this;
    }
}
