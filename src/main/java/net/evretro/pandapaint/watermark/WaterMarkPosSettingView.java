/*
 * Stacks the picture, stretched to fill the view, and a watermark ImageView whose size and place
 * come from a WaterMarkParams in preview pixels; applyPosition copies that box into the
 * watermark's layout size and translation. setWaterMarkImg sizes the watermark to 0.3 of the
 * preview's shorter side at the watermark's aspect ratio, keeping the centre of an earlier box or,
 * if there is none, placing it at the bottom right. fastSettingPos moves it to preset spots,
 * setWaterMarkParams adopts rescaled saved params, and when editable a drag moves it, clamped
 * inside the view. getWaterMarkParams returns the live object these change.
 */
package net.evretro.pandapaint.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Preview of a picture with a watermark on it. The watermark is placed by the quick positions or,
 * when the view is editable, dragged with a finger; getWaterMarkParams holds where it is.
 */
public class WaterMarkPosSettingView extends FrameLayout {

    /**
     * Preset places for fastSettingPos; any value it does not match goes bottom right.
     */
    public enum FAST_SETTING_POS {
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        IMG_CENTER
    }

    // 水印默认宽度占预览短边的比例
    private static final float DEFAULT_WM_RATIO = 0.3f;

    private final ImageView bottomImage;
    private final ImageView waterMarkImage;
    /**
     * A fresh object has wmWidth 0, which setWaterMarkImg reads as "not placed yet".
     */
    private WaterMarkParams params = new WaterMarkParams();
    private boolean editable;
    /**
     * Previous finger position; each move shifts the watermark by the difference.
     */
    private float lastX;
    private float lastY;

    public WaterMarkPosSettingView(Context context) {
        this(context, null);
    }

    public WaterMarkPosSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomImage = new ImageView(context);
        // FIT_XY stretches the picture, which is why the activity sizes this view to the picture's
        // aspect ratio.
        bottomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(bottomImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        waterMarkImage = new ImageView(context);
        waterMarkImage.setScaleType(ImageView.ScaleType.FIT_XY);
        waterMarkImage.setVisibility(GONE);
        // Starts at 0 x 0 at the top left corner; applyPosition gives it a size and moves it by
        // translation.
        addView(waterMarkImage, new LayoutParams(0, 0));
    }

    /**
     * Lets the watermark be dragged with a finger.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setBottomImg(String path, int rotation) {
        // decodeFile gives null if the file can't be read, and the preview is then left empty.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            // Rotates the whole bitmap into a new one, with filtering on.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        bottomImage.setImageBitmap(bitmap);
    }

    public void setBottomImg(int resId) {
        bottomImage.setImageResource(resId);
    }

    public WaterMarkParams getWaterMarkParams() {
        return params;
    }

    /**
     * Opacity is 0..1 here, used both as the view's alpha and as the value kept in the params.
     */
    public void setOpacity(float opacity) {
        params.opacity = opacity;
        waterMarkImage.setAlpha(opacity);
    }

    public void showWaterMark(boolean show) {
        waterMarkImage.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows the watermark picture, sized to a part of the preview with its own aspect ratio.
     */
    public void setWaterMarkImg(String url, int wmWidth, int wmHeight, int previewWidth, int previewHeight) {
        // For a 1080 x 540 preview the width is 540 * 0.3 = 162; a 400 x 100 watermark then gets a
        // height of 40.5. With no watermark width it falls back to a square.
        float w = Math.min(previewWidth, previewHeight) * DEFAULT_WM_RATIO;
        float h = wmWidth > 0 ? w * wmHeight / wmWidth : w;
        boolean placed = params.wmWidth > 0;
        if (placed) {
            // 保持原来的中心点
            float cx = params.left + params.wmWidth / 2f;
            float cy = params.top + params.wmHeight / 2f;
            // Only the size changes and the centre stays. A box at left 100 with width 200 has its
            // centre at 200, so a new width of 162 puts left at 119.
            params.left = cx - w / 2f;
            params.top = cy - h / 2f;
        }
        params.wmWidth = w;
        params.wmHeight = h;
        params.width = previewWidth;
        params.height = previewHeight;
        // Placed after the size is set, because fastSettingPos works from wmWidth and wmHeight.
        if (!placed) {
            fastSettingPos(FAST_SETTING_POS.BOTTOM_RIGHT, previewWidth, previewHeight);
        }
        // Glide loads the picture asynchronously; the box and alpha are applied right away, before
        // it arrives.
        Glide.with(getContext()).load(url).into(waterMarkImage);
        waterMarkImage.setAlpha(params.opacity);
        showWaterMark(true);
        applyPosition();
    }

    public void fastSettingPos(FAST_SETTING_POS pos, int previewWidth, int previewHeight) {
        // Each preset keeps the watermark 8 dp from the edges it is near.
        float margin = AndroidUtils.dpToPx(8);
        params.width = previewWidth;
        params.height = previewHeight;
        switch (pos) {
            case BOTTOM_LEFT:
                params.left = margin;
                params.top = previewHeight - params.wmHeight - margin;
                break;
            case BOTTOM_CENTER:
                params.left = (previewWidth - params.wmWidth) / 2f;
                params.top = previewHeight - params.wmHeight - margin;
                break;
            case IMG_CENTER:
                params.left = (previewWidth - params.wmWidth) / 2f;
                params.top = (previewHeight - params.wmHeight) / 2f;
                break;
            case BOTTOM_RIGHT:
            default:
                params.left = previewWidth - params.wmWidth - margin;
                params.top = previewHeight - params.wmHeight - margin;
                break;
        }
        applyPosition();
    }

    /**
     * Takes over saved params, scaled from the preview they were set on to this one.
     */
    public void setWaterMarkParams(WaterMarkParams saved, int previewWidth, int previewHeight) {
        if (saved == null) {
            return;
        }
        // The box is scaled by each axis's ratio of new preview to old. From 1000 x 500 to 1080 x
        // 540 both ratios are 1.08, so a left of 100 becomes 108.
        float sx = saved.width > 0 ? (float) previewWidth / saved.width : 1f;
        float sy = saved.height > 0 ? (float) previewHeight / saved.height : 1f;
        saved.left *= sx;
        saved.top *= sy;
        saved.wmWidth *= sx;
        saved.wmHeight *= sy;
        saved.width = previewWidth;
        saved.height = previewHeight;
        // The saved object itself is rescaled and kept, so later changes show in the caller's
        // object.
        params = saved;
        waterMarkImage.setAlpha(params.opacity);
        applyPosition();
    }

    private void applyPosition() {
        LayoutParams lp = (LayoutParams) waterMarkImage.getLayoutParams();
        // The layout size is rounded to whole pixels; the params keep their float values.
        lp.width = Math.round(params.wmWidth);
        lp.height = Math.round(params.wmHeight);
        waterMarkImage.setLayoutParams(lp);
        waterMarkImage.setTranslationX(params.left);
        waterMarkImage.setTranslationY(params.top);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When editable, every touch is taken from the children, so the drag is handled here.
        return editable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on down is needed to receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The box is kept inside the view. If the watermark is wider or taller than the
                // view, the limit is 0 and it stays pinned to the top or left edge. A drag that
                // starts anywhere in the view moves it.
                float maxLeft = Math.max(0, getWidth() - params.wmWidth);
                float maxTop = Math.max(0, getHeight() - params.wmHeight);
                params.left = Math.max(0, Math.min(maxLeft, params.left + event.getX() - lastX));
                params.top = Math.max(0, Math.min(maxTop, params.top + event.getY() - lastY));
                // The anchor follows the finger even when the box was clamped, so the watermark
                // does not catch up with the finger afterwards.
                lastX = event.getX();
                lastY = event.getY();
                applyPosition();
                return true;
            default:
                return true;
        }
    }
}
