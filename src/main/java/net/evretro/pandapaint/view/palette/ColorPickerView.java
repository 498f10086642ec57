/*
 * Edits one colour held as HSV in the hsv array (hue 0..360, saturation and value 0..1), which
 * every setter, touch and draw reads or writes. layoutParts places the saturation/value square and
 * the hue strip or ring for the current size and type, and onDraw paints them from hsv with
 * markers at the current values. A touch that starts on the square or the hue part stays with that
 * part until release, and each move goes through pick, which updates hsv and reports the colour.
 * setColor reports only when asked. With a click listener set, the view skips picking and handles
 * touches like a plain clickable view.
 */
package net.evretro.pandapaint.view.palette;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * HSV colour picker. SQUARE: a saturation/value square with a hue strip below it; CIRCLE: a hue
 * ring round the saturation/value square. Touches pick hue (degrees) and saturation/value (0..1),
 * and the listener hears the colour. A selected picker gets a frame in the accent colour.
 */
public class ColorPickerView extends View {

    public enum ColorPickerViewType {
        SQUARE,
        CIRCLE
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color, float hue, float sat, float val);
    }

    /**
     * Seven stops 60 degrees apart with red at both ends, so the gradient wraps from 360 degrees
     * back to 0 without a seam.
     */
    private static final int[] HUE_COLORS = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private ColorPickerViewType type = ColorPickerViewType.SQUARE;
    private OnColorChangedListener listener;
    /**
     * Current colour as hue, saturation and value; it starts as pure red.
     */
    private final float[] hsv = {0f, 1f, 1f};

    private final Paint svPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private float ringRadius;
    private float ringWidth;
    private final int gap;

    // 0: 未按下 1: 拖动饱和度/明度 2: 拖动色相
    private int touchTarget;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
            // A layout value of 1 picks CIRCLE; any other value keeps SQUARE.
            type = a.getInt(R.styleable.ColorPickerView_cpv_type, 0) == 1 ? ColorPickerViewType.CIRCLE : ColorPickerViewType.SQUARE;
            a.recycle();
        }
        // Spacing between the parts and half-width margin round them, in pixels.
        gap = AndroidUtils.dpToPx(8);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(AndroidUtils.dpToPx(2));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(AndroidUtils.dpToPx(2));
        framePaint.setColor(net.evretro.pandapaint.theme.ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data);
    }

    public void setType(ColorPickerViewType type) {
        this.type = type;
        // Recomputes the parts for the current size right away, because onSizeChanged runs only
        // when the size itself changes.
        layoutParts(getWidth(), getHeight());
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    public void setColor(int color, boolean notify) {
        // Unpacks the colour into hsv, where a grey gets saturation 0; the listener hears it only
        // when notify is true.
        Color.colorToHSV(color, hsv);
        invalidate();
        if (notify) {
            notifyColor();
        }
    }

    /**
     * @param hue degrees, 0..360
     * @param sat 0..1
     * @param val 0..1
     */
    public void setColor(float hue, float sat, float val) {
        // Out-of-range values are clamped, so a hue of 400 becomes 360; the listener is not
        // called.
        hsv[0] = clamp(hue, 0f, 360f);
        hsv[1] = clamp(sat, 0f, 1f);
        hsv[2] = clamp(val, 0f, 1f);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private void notifyColor() {
        if (listener != null) {
            listener.onColorChanged(getColor(), hsv[0], hsv[1], hsv[2]);
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 220dp by default; in CIRCLE mode the height follows the resolved width, so the ring gets
        // a square area.
        int size = AndroidUtils.dpToPx(220);
        int w = resolveSize(size, widthMeasureSpec);
        int h = resolveSize(type == ColorPickerViewType.CIRCLE ? w : size, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutParts(w, h);
    }

    private void layoutParts(int w, int h) {
        // Half a gap of margin on each side, inside the padding.
        float left = getPaddingLeft() + gap / 2f;
        float top = getPaddingTop() + gap / 2f;
        float right = w - getPaddingRight() - gap / 2f;
        float bottom = h - getPaddingBottom() - gap / 2f;
        // An area too small for the margins leaves the parts as they were.
        if (right <= left || bottom <= top) {
            return;
        }
        if (type == ColorPickerViewType.CIRCLE) {
            float size = Math.min(right - left, bottom - top);
            float cx = (left + right) / 2f;
            float cy = (top + bottom) / 2f;
            // The ring is a tenth of the side thick, and ringRadius runs through the middle of its
            // stroke; a side of 200 gives width 20 and radius 90.
            ringWidth = size / 10f;
            ringRadius = size / 2f - ringWidth / 2f;
            // The square's half-side fits its corners, at half times root 2 from the centre,
            // inside the ring's inner edge less one gap. Radius 90, width 20 and gap 8 give (90 -
            // 10 - 8) / 1.414 ≈ 50.9.
            float half = (ringRadius - ringWidth / 2f - gap) / (float) Math.sqrt(2);
            svRect.set(cx - half, cy - half, cx + half, cy + half);
            // The sweep starts on the positive x axis and turns the same way as the atan2 angle in
            // pick and the cos/sin marker in onDraw, so all three agree.
            huePaint.setShader(new SweepGradient(cx, cy, HUE_COLORS, null));
            huePaint.setStyle(Paint.Style.STROKE);
            huePaint.setStrokeWidth(ringWidth);
        } else {
            // The hue strip takes the bottom eighth of the height, and the square takes the rest
            // less one gap.
            float hueHeight = (bottom - top) / 8f;
            svRect.set(left, top, right, bottom - hueHeight - gap);
            hueRect.set(left, bottom - hueHeight, right, bottom);
            huePaint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, HUE_COLORS, null, Shader.TileMode.CLAMP));
            huePaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Retries the layout when the square is still empty, for example after layoutParts
        // returned early.
        if (svRect.isEmpty()) {
            layoutParts(getWidth(), getHeight());
        }
        // The current hue at full saturation and value, used as the right edge of the square.
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader valShader = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader satShader = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        // Multiplying a white-to-black vertical gradient by a white-to-hue horizontal one gives
        // the square: the top-right corner is the pure hue and the bottom row is black.
        svPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(svRect, svPaint);

        float markerRadius = AndroidUtils.dpToPx(6);
        // Saturation runs left to right, and value runs from 1 at the top to 0 at the bottom.
        float sx = svRect.left + hsv[1] * svRect.width();
        float sy = svRect.top + (1 - hsv[2]) * svRect.height();
        // The marker contrasts with the square: black on bright areas, white on dark ones.
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(sx, sy, markerRadius, markerPaint);

        markerPaint.setColor(Color.WHITE);
        if (type == ColorPickerViewType.CIRCLE) {
            float cx = svRect.centerX();
            float cy = svRect.centerY();
            canvas.drawCircle(cx, cy, ringRadius, huePaint);
            double angle = Math.toRadians(hsv[0]);
            // The hue marker sits on the ring's middle line at the hue angle, as large as the ring
            // is thick.
            canvas.drawCircle(cx + (float) Math.cos(angle) * ringRadius, cy + (float) Math.sin(angle) * ringRadius,
                    ringWidth / 2f, markerPaint);
        } else {
            canvas.drawRect(hueRect, huePaint);
            // Hue maps linearly across the strip, so 180 degrees sits at the middle.
            float hx = hueRect.left + hsv[0] / 360f * hueRect.width();
            canvas.drawRect(hx - markerRadius / 2f, hueRect.top, hx + markerRadius / 2f, hueRect.bottom, markerPaint);
        }

        // The frame is inset by half its stroke so that it is not clipped at the view edges.
        if (isSelected()) {
            float inset = framePaint.getStrokeWidth() / 2f;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 设置了点击监听的取色器只作为可点选的预览
        if (hasOnClickListeners()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The square is tested first; in CIRCLE mode it lies inside the ring's inner edge.
                if (svRect.contains(x, y)) {
                    touchTarget = 1;
                } else if (isOnHue(x, y)) {
                    touchTarget = 2;
                } else {
                    touchTarget = 0;
                    // Touches outside both parts get the default handling with touchTarget 0, so
                    // the moves that follow are not picked.
                    return super.onTouchEvent(event);
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                pick(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchTarget != 0) {
                    pick(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchTarget != 0) {
                    touchTarget = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnHue(float x, float y) {
        if (type == ColorPickerViewType.CIRCLE) {
            float d = (float) Math.hypot(x - svRect.centerX(), y - svRect.centerY());
            // Accepts points within one full ring width of the ring's middle line, a band twice
            // the drawn thickness.
            return Math.abs(d - ringRadius) <= ringWidth;
        }
        return hueRect.contains(x, y);
    }

    private void pick(float x, float y) {
        if (touchTarget == 1) {
            // Points outside the square clamp to its edges, so dragging past it holds the extreme
            // value.
            hsv[1] = clamp((x - svRect.left) / svRect.width(), 0f, 1f);
            hsv[2] = 1f - clamp((y - svRect.top) / svRect.height(), 0f, 1f);
        } else if (touchTarget == 2) {
            if (type == ColorPickerViewType.CIRCLE) {
                // atan2 gives -180..180 degrees from the centre, and negative angles are shifted
                // up, so -90 (straight up on screen) becomes 270.
                float deg = (float) Math.toDegrees(Math.atan2(y - svRect.centerY(), x - svRect.centerX()));
                hsv[0] = deg < 0 ? deg + 360f : deg;
            } else {
                // Converts the strip position to degrees, so a quarter of the way across gives 90.
                hsv[0] = clamp((x - hueRect.left) / hueRect.width(), 0f, 1f) * 360f;
            }
        }
        invalidate();
        // Every pick reports to the listener, including the first one on ACTION_DOWN.
        notifyColor();
    }
}
