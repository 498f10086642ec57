/*
 * Provides two vertical drag handles, one for opacity and one for width, that edit the brush
 * cached in AppState under the paint view's MINE_KEY. Pressing a handle reloads the current values
 * through setValues, highlights that handle and disables the other, then shows a preview and value
 * text. Moving turns the handle's y into a value, writes it straight to the brush and notifies any
 * ValueChangeListener. Releasing hides the overlay and saves the brush through PaintLocalDao. The
 * ByDevice methods make the same changes without touch, and hidePrevView restores only the
 * visuals.
 */
package net.evretro.pandapaint.paint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.database.PaintLocalDao;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.StatisticsData;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.utils.AndroidUtils;
import net.evretro.pandapaint.view.BrushFastSettingPreviewView;

public class BrushFastSetttingView extends RelativeLayout {

    RelativeLayout opacityLayout, widthLayout;
    View bgView;
    BrushFastSettingPreviewView previewView;
    View opacity1View, opacity2View, opacity3View;
    View width1View, width2View, width3View;
    TextView valueTv;
    /**
     * Raw screen y of the previous event; each move applies only the delta since then.
     */
    float lastTouchY;

    /**
     * Opacity is shown on a 0..100 scale. The width bounds and the current values are refreshed
     * from the brush by setValues.
     */
    float alphaMaxValue = 100f, widthMaxValue = 100f, widthMinValue = 0f;
    float alphaCurValue = 0f, widthCurValue = 0f;

    /**
     * Records which handle is being dragged; a move on a handle is ignored unless it matches this
     * state.
     */
    int state = STATE_NONE;

    final static int STATE_NONE = 0;
    final static int STATE_CHANGE_OPACITY = 1;
    final static int STATE_CHANGE_WIDTH = 2;

    int originWidth;
    int largeWidth;
    RelativeLayout.LayoutParams opacityParams;
    RelativeLayout.LayoutParams widthParams;

    private Drawable normalBackground;
    private Drawable selectedBackground;

    private int maxWidth;
    private int maxHeight;

    /**
     * Travel range of a handle's y: the seekbar height minus the touch rect height. y = 0 is the
     * top and gives the largest value; y = seekBarHeight gives the smallest.
     */
    float seekBarHeight;
    private void changeWidth(View view, boolean origin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (origin) {
            params.width = originWidth;
        } else {
            params.width = largeWidth;
        }
        view.setLayoutParams(params);
    }

    private PaintView mPaintView;

    /**
     * May be null, in which case only the brush, preview and text are updated.
     */
    ValueChangeListener listener;

    public interface ValueChangeListener {
        void onWidthChanged(float width);

        void onOpacityChanged(float opacity);
    }

    public BrushFastSetttingView(Context context) {
        super(context);
    }

    public BrushFastSetttingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushFastSetttingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BrushFastSetttingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Handles swap between these two drawables: the bordered one at rest and the white one
        // while active.
        normalBackground = ThemeDrawables.createSolidStrokeDrawable(SmartUtil.dp2px(6),
            getResources().getColor(R.color.brush_fast_setting_bg), SmartUtil.dp2px(1),
            getResources().getColor(R.color.brush_fast_setting_border));
        selectedBackground = ThemeDrawables.createSolidRoundedDrawable(SmartUtil.dp2px(6),
            Color.WHITE);
        maxWidth = SmartUtil.dp2px(200) + 1;
        maxHeight = SmartUtil.dp2px(250) + 1;

        opacity1View = findViewById(R.id.opacity_1);
        opacity2View = findViewById(R.id.opacity_2);
        opacity3View = findViewById(R.id.opacity_3);
        opacity3View.setBackground(normalBackground);
        opacityParams = (RelativeLayout.LayoutParams) opacity3View.getLayoutParams();

        // The first view of each handle is shown only while that handle is active.
        opacity1View.setVisibility(INVISIBLE);

        width1View = findViewById(R.id.width_1);
        width2View = findViewById(R.id.width_2);
        width3View = findViewById(R.id.width_3);
        width3View.setBackground(normalBackground);
        widthParams = (RelativeLayout.LayoutParams) width3View.getLayoutParams();

        width1View.setVisibility(INVISIBLE);

        valueTv = (TextView) findViewById(R.id.brush_value);
        previewView = (BrushFastSettingPreviewView) findViewById(R.id.preview_view);

        bgView = findViewById(R.id.view_bg);
        bgView.setVisibility(VISIBLE);

        findViewById(R.id.brush_size_view).setBackground(
            ThemeDrawables.createSolidStrokeDrawable(SmartUtil.dp2px(8),
                getResources().getColor(R.color.brush_fast_setting_bg),
                SmartUtil.dp2px(1), Color.TRANSPARENT));
        findViewById(R.id.border).setBackground(
            ThemeDrawables.createSolidStrokeDrawable(SmartUtil.dp2px(8), Color.TRANSPARENT,
                SmartUtil.dp2px(1), getResources().getColor(R.color.brush_fast_setting_border)));
        opacityLayout = (RelativeLayout) findViewById(R.id.opacity_layout);
        widthLayout = (RelativeLayout) findViewById(R.id.width_layout);

        bgView.setVisibility(GONE);
        previewView.setVisibility(GONE);
        valueTv.setVisibility(GONE);

        originWidth = getResources().getDimensionPixelSize(R.dimen.brush_fast_touch_rect_origin_width);
        largeWidth = getResources().getDimensionPixelSize(R.dimen.brush_fast_touch_rect_large_width);

        seekBarHeight = getResources().getDimensionPixelSize(R.dimen.paint_fast_setting_seekbar_height)
            - getResources().getDimensionPixelSize(R.dimen.brush_fast_touch_rect_height);

        // Shared by both handles, which are told apart by view identity. getRawY is used because
        // the handle itself moves with setY, so a view-relative y would shift under the finger.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Marks an opacity drag and disables the width handle so one gesture
                        // changes one value. It also syncs both handles with the brush before the
                        // first move.
                        if (v.equals(opacity2View)) {
                            opacity1View.setVisibility(VISIBLE);
                            opacity3View.setBackground(selectedBackground);
                            opacityParams.leftMargin = SmartUtil.dp2px(2);
                            state = STATE_CHANGE_OPACITY;

                            width2View.setEnabled(false);

                            StatisticsData.event(StringDecoder.decode(""));
                            setValues(false);
                        } else if (v.equals(width2View)) {
                            width1View.setVisibility(VISIBLE);
                            width3View.setBackground(selectedBackground);
                            widthParams.rightMargin = SmartUtil.dp2px(2);
                            state = STATE_CHANGE_WIDTH;

                            opacity2View.setEnabled(false);

                            StatisticsData.event(StringDecoder.decode(""));
                            setValues(true);
                        }
                        bgView.setVisibility(VISIBLE);
                        previewView.setVisibility(VISIBLE);
                        valueTv.setVisibility(VISIBLE);
                        lastTouchY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A positive dY is a downward move, which lowers the value.
                        float dY = y - lastTouchY;
                        if (v.equals(opacity2View)) {
                            if (state == STATE_CHANGE_OPACITY) {
                                changePenOpacity(dY);
                            }
                        } else if (v.equals(width2View)) {
                            if (state == STATE_CHANGE_WIDTH) {
                                changePenWidth(dY);
                            }
                        }
                        lastTouchY = y;
                        break;
                    // A second finger, a cancel or a lift all end the gesture the same way, and
                    // each saves the brush even when nothing changed.
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        opacity1View.setVisibility(INVISIBLE);
                        opacity3View.setBackground(normalBackground);
                        opacityParams.leftMargin = 0;

                        width1View.setVisibility(INVISIBLE);
                        width3View.setBackground(normalBackground);
                        widthParams.rightMargin = SmartUtil.dp2px(0);

                        opacity2View.setEnabled(true);
                        width2View.setEnabled(true);

                        bgView.setVisibility(GONE);
                        previewView.setVisibility(GONE);
                        valueTv.setVisibility(GONE);
                        state = STATE_NONE;

                        PaintLocalDao.getInstance().saveBrush(AppState.brushCache.get(mPaintView.MINE_KEY), 2);
                        break;
                }
                return false;
            }
        };
        opacity2View.setOnTouchListener(touchListener);
        width2View.setOnTouchListener(touchListener);
    }

    View.OnTouchListener touchListener;

    /**
     * Simulates a drag without touch. dir 1 moves the width handle down and dir 2 moves it up,
     * each by a thirtieth of widthLayout's height (300 px gives 10 px); any other dir uses d as
     * given. The overlay stays visible until hidePrevView.
     */
    public void changePenWidthByDevice(int dir, float d) {
        setValues(true);
        bgView.setVisibility(VISIBLE);
        previewView.setVisibility(VISIBLE);
        valueTv.setVisibility(VISIBLE);
        width1View.setVisibility(VISIBLE);
        width3View.setBackground(selectedBackground);
        widthParams.rightMargin = SmartUtil.dp2px(2);

        if (dir == 1) {
            d = widthLayout.getHeight() / 30f;
        } else if (dir == 2) {
            d = -widthLayout.getHeight() / 30f;
        }
        changePenWidth(d);
    }

    /**
     * Steps the same way as the width version, with the step also sized from widthLayout's height.
     */
    public void changePenOpacityByDevice(int dir, float d) {
        setValues(true);
        bgView.setVisibility(VISIBLE);
        previewView.setVisibility(VISIBLE);
        valueTv.setVisibility(VISIBLE);
        opacity1View.setVisibility(VISIBLE);
        opacity3View.setBackground(selectedBackground);
        opacityParams.leftMargin = SmartUtil.dp2px(2);

        if (dir == 1) {
            d = widthLayout.getHeight() / 30f;
        } else if (dir == 2) {
            d = -widthLayout.getHeight() / 30f;
        }
        changePenOpacity(d);
    }

    /**
     * The handle is clamped to [0, seekBarHeight], and its position maps linearly to opacity. With
     * seekBarHeight 200 and y 50, the brush alpha becomes 0.75 and the text shows 75.
     */
    private void changePenOpacity(float dY) {
        float y = opacity2View.getY();
        float ny = y + dY;
        if (ny < 0) {
            ny = 0;
        } else if (ny > seekBarHeight) {
            ny = seekBarHeight;
        }
        opacity2View.setY(ny);

        float ratio = getOpacityValue(ny);
        if (listener != null) {
            listener.onOpacityChanged(ratio);
        }

        previewView.setAlpha(ratio);
        valueTv.setText((int) (ratio * 100) + StringDecoder.decode(""));

        AppState.brushCache.get(mPaintView.MINE_KEY).setAlpha(ratio);
    }

    private void changePenWidth(float dY) {
        float y = width2View.getY();
        float ny = y + dY;
        if (ny < 0) {
            ny = 0;
        } else if (ny > seekBarHeight) {
            ny = seekBarHeight;
        }
        width2View.setY(ny);

        BrushModel.Brush.Builder b = AppState.brushCache.get(mPaintView.MINE_KEY);

        float ratio = getWidthValue(ny, b.getPixelPen());
        if (listener != null) {
            listener.onWidthChanged(ratio);
        }

        setPreviewWidth((int) ratio);
        valueTv.setText(((int) ratio) + StringDecoder.decode(""));

        // smallWidth is derived from the old width, so this must stay before setWidth. Example:
        // width 20, min 0 and new width 30 give rightRatio 10/21, so smallWidth 10 becomes 11 ×
        // 10/21 + 10 ≈ 15.2. It is set to maxWidth once it reaches that value.
        if (b.getMaxWidth() != 25f) {
            // 按宽度变化比例同步调整小宽度
            float rightRatio = (ratio - b.getWidth()) / (b.getWidth() - b.getMinWidth() + 1f);
            float smallWidth = (b.getSmallWidth() - b.getMinWidth() + 1f) * rightRatio
                + b.getSmallWidth();
            // 需要边界校验
            b.setSmallWidth(smallWidth > b.getMinWidth() && smallWidth >= b.getMaxWidth()
                ? b.getMaxWidth() : smallWidth);
        }
        b.setWidth(ratio);
    }

    private float getOpacityValue(float y) {
        float minY = 0;
        float maxY = seekBarHeight;
        float per = (maxY - y) / (maxY - minY);
        return per;
    }

    /**
     * Cube-root curve: per = (H - y) / H and value = 1 - (1 - per)^(1/3), scaled to [min, max].
     * Half the travel (per 0.5) gives about 0.21 of the range, and per 0.875 gives 0.5, so most of
     * the travel covers small widths. Pixel pens round to whole pixels.
     */
    private float getWidthValue(float y, boolean pixelPen) {
        float minY = 0;
        float maxY = seekBarHeight;
        float per = (maxY - y) / (maxY - minY);

        double value = 1 - Math.pow(1 - per, 1.0 / 3);
        value = (widthMaxValue - widthMinValue) * value + widthMinValue;
        if (pixelPen) {
            value = Math.round(value);
        }
        return (float) value;
    }

    /**
     * Inverse of getOpacityValue: alpha 75 puts the handle at a quarter of seekBarHeight.
     */
    private void setOpacityBarPos() {
        float y = seekBarHeight - (alphaCurValue / alphaMaxValue) * seekBarHeight;

        opacity2View.setY(y);
    }

    /**
     * The preview width is the brush width times the tool manager's current scaleX, plus 2 dp; for
     * example, width 10 at scale 2 gives 20 px plus 2 dp.
     */
    private void setPreviewWidth(int w) {
        float scale = AppState.getToolManager().getScaleX();

        previewView.setBrushWidth((int) ((float) w * scale + AndroidUtils.dpToPx(2)));
    }

    /**
     * Inverse of getWidthValue: y = H(1 - v)^3, where v is the width's fraction of the range. A
     * reloaded width therefore puts the handle where dragging would have produced that width.
     */
    private void setWidthBarPos() {
        float per = (widthCurValue - widthMinValue) / (widthMaxValue - widthMinValue);
        float y = (float) (seekBarHeight * Math.pow((1 - per), 3));

        width2View.setY(y);
    }

    public void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    public void setPaintView(PaintView paintView) {
        this.mPaintView = paintView;
    }

    /**
     * Reloads the bounds and current values from the brush, then repositions both handles and the
     * preview. widthValue chooses whether the text shows the width or the opacity percentage.
     */
    public void setValues(boolean widthValue) {
        BrushModel.Brush.Builder b = AppState.brushCache.get(mPaintView.MINE_KEY);

        widthMaxValue = b.getMaxWidth();
        widthMinValue = b.getMinWidth();
        alphaCurValue = alphaMaxValue * b.getAlpha();
        widthCurValue = b.getWidth();
        previewView.setBrushColor(b.getColor());

        setOpacityBarPos();
        setWidthBarPos();
        setPreviewWidth((int) widthCurValue);

        if (widthValue) {
            valueTv.setText(((int) widthCurValue) + StringDecoder.decode(""));
        } else {
            valueTv.setText(((int) alphaCurValue) + StringDecoder.decode(""));
        }
    }

    /**
     * Restores the same visuals as the release path, but does not re-enable the handles, reset
     * state or save the brush.
     */
    public void hidePrevView() {

        opacity1View.setVisibility(INVISIBLE);
        opacity3View.setBackground(normalBackground);
        opacityParams.leftMargin = 0;

        width1View.setVisibility(INVISIBLE);
        width3View.setBackground(normalBackground);
        widthParams.rightMargin = SmartUtil.dp2px(0);

        bgView.setVisibility(GONE);
        previewView.setVisibility(GONE);
        valueTv.setVisibility(GONE);
    }
}
