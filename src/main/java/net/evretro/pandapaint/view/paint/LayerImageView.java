/*
 * Draws a layer thumbnail. The whole view is first filled with a theme background color. A content
 * rectangle is then fitted inside it, using the aspect ratio of either the bitmap drawable or the
 * contentWidth by contentHeight size, and laid over a gray and white checkerboard or plain white.
 * Last, a border is stroked around the view in a color that depends on the selected state. init
 * runs from each constructor and reads styled attributes, and setters change the content size and
 * checkerboard flag later.
 */
package net.evretro.pandapaint.view.paint;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;

public class LayerImageView extends AppCompatImageView {
    private boolean showBlock = false;
    private Paint paint;
    private RectF rectF;
    /**
     * color1 and color2 are the two alternating checker colors; color3 is the theme line gray,
     * used for the unselected border and as the default selected border color.
     */
    private int color1;
    private int color2;
    private int color3;

    private int blockWidth;

    private boolean hasInit = false;
    private int contentHeight;
    private int contentWidth;
    /**
     * Read as a dimension but used only as the paint's stroke width, so it sets the border
     * thickness; it defaults to 1 pixel.
     */
    private float imgOffset;
    private int selectedStrokeColor;
    private PaintFlagsDrawFilter mAntiAlisFilter;
    private int bgColor;

    public LayerImageView(Context context) {
        super(context);
        init(null);
    }

    public LayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LayerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (hasInit) {
            return;
        }
        hasInit = true;
        rectF = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);

        color1 = 0xFFDDDDDD;
        color2 = 0xFFFFFFFF;
        color3 = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.all_line_gray).data;
        mAntiAlisFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bgColor = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.add_layer_bg_color).data;


        blockWidth = SmartUtil.dp2px(8);

        if (attrs != null) {
            // Attributes are read by their position in the LayerImageView styleable array, and the
            // array is recycled once every value has been read.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LayerImageView);

            showBlock = typedArray.getBoolean(3, false);

            contentWidth = typedArray.getDimensionPixelSize(1, 0);
            contentHeight = typedArray.getDimensionPixelSize(0, 0);

            imgOffset = typedArray.getDimensionPixelOffset(4, 1);

            selectedStrokeColor = typedArray.getColor(2, color3);
            typedArray.recycle();
        } else {
            showBlock = false;

            contentWidth = 0;
            contentHeight = 0;

            imgOffset = 1;

            selectedStrokeColor = color3;
        }

        // The stroke width is set once here; onDraw only switches the paint style between fill and
        // stroke.
        paint.setStrokeWidth(imgOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Nothing is drawn until layout has given the view a nonzero size, since the aspect ratio
        // tests below divide by the height.
        if (width == 0 || height == 0) {
            return;
        }

        canvas.setDrawFilter(mAntiAlisFilter);

        float left;
        float top;
        float right;
        float bottom;
        // The border at the end of the previous frame leaves the paint in STROKE style, so fill
        // style must be restored before the cells are drawn.
        paint.setStyle(Paint.Style.FILL);

        // Fills the whole canvas, so the margins outside the fitted content rectangle show the
        // theme background.
        canvas.drawColor(this.bgColor);

        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                if (bitmapWidth == 0 || bitmapHeight == 0) {
                    return;
                }
                // fit the bitmap into the view, keeping its aspect ratio and centering it
                if (bitmapWidth * 1.0f / bitmapHeight > width * 1.0f / height) {
                    left = 0;
                    right = width;
                    // Example: a 200 by 100 bitmap in a 100 by 100 view has ratio 2 above 1, so it
                    // spans the full width, draHeight is 100/200*100 = 50, top is 25 and bottom is
                    // 75.
                    float draHeight = width * 1.0f / bitmapWidth * bitmapHeight;
                    top = ((float) height - draHeight) / 2;
                    bottom = height - top;
                } else {
                    top = 0;
                    bottom = height;
                    float draWidth = ((float) height) * 1.0f / bitmapHeight * bitmapWidth;
                    left = ((float) width - draWidth) / 2;
                    right = width - left;
                }
            } else {
                left = 0;
                top = 0;
                right = width;
                bottom = height;
            }

            if (showBlock) {
                int index = 0;
                // Each column starts with the color chosen by its index parity and every cell down
                // the column flips it, so neighbours differ in both directions; Math.min trims the
                // last row and column at the content edge.
                for (float x = left; x < right; x += blockWidth, index++) {
                    int color = (index % 2 == 0 ? color1 : color2);
                    for (float y = top; y < bottom; y += blockWidth) {
                        rectF.set(x, y, Math.min(right, x + blockWidth), Math.min(bottom, y + blockWidth));

                        paint.setColor(color);
                        canvas.drawRect(rectF, paint);
                        color = color == color1 ? color2 : color1;
                    }
                }

            } else {
                paint.setColor(Color.WHITE);
                rectF.set(left, top, right, bottom);
                canvas.drawRect(rectF, paint);
            }

            if (bitmap != null) {
                rectF.set(left, top, right, bottom);
                // The bitmap is scaled into the same fitted rectangle over the checkerboard, so
                // its transparent pixels show the pattern.
                canvas.drawBitmap(bitmap, null, rectF, paint);
            }
            paint.setColor(isSelected() ? selectedStrokeColor : color3);
            paint.setStyle(Paint.Style.STROKE);
            // The border uses the full view bounds rather than the fitted content rectangle.
            rectF.set(0,0, getWidth(), getHeight());
            canvas.drawRect(rectF, paint);
        } else if (contentWidth != 0 && contentHeight != 0){
            Drawable backgroundDrawable = getBackground();
            if (backgroundDrawable instanceof ColorDrawable) {
                int color = ((ColorDrawable) backgroundDrawable).getColor();
                // Same aspect fit as the bitmap branch, with the stored content size in place of
                // the bitmap size.
                if (contentWidth * 1.0f / contentHeight > width * 1.0f / height) {
                    left = 0;
                    right = width;
                    float draHeight =  width * 1.0f / contentWidth * contentHeight;
                    top = ((float) height - draHeight) / 2;
                    bottom = height - top;
                } else {
                    top = 0;
                    bottom = height;
                    float draWidth = ((float) height) * 1.0f / contentHeight * contentWidth;
                    left = ((float) width - draWidth) / 2;
                    right = width - left;
                }
                if (showBlock) {
                    int index = 0;
                    for (float x = left; x < right; x += blockWidth, index++) {
                        int color2 = (index % 2 == 0 ? this.color1 : this.color2);
                        for (float y = top; y < bottom; y += blockWidth) {
                            rectF.set(x, y, Math.min(right, x + blockWidth), Math.min(bottom, y + blockWidth));

                            paint.setColor(color2);
                            canvas.drawRect(rectF, paint);
                            color2 = color2 == this.color1 ? this.color2 : this.color1;
                        }
                    }

                } else {
                    paint.setColor(Color.WHITE);
                    rectF.set(left, top, right, bottom);
                    canvas.drawRect(rectF, paint);
                }

                // The background color is painted over the checkerboard in the fitted rectangle;
                // with a translucent color the pattern shows through.
                paint.setColor(color);
                rectF.set(left, top, right, bottom);
                canvas.drawRect(rectF, paint);
                paint.setColor(isSelected() ? selectedStrokeColor : color3);
                paint.setStyle(Paint.Style.STROKE);
                rectF.set(0,0, getWidth(), getHeight());
                canvas.drawRect(rectF, paint);
            }
        }
    }

    /**
     * Neither content size setter requests a redraw; the new value is used at the next onDraw.
     */
    public void setContentHeight(int contentHeight) {

        this.contentHeight = contentHeight;
    }

    public void setContentWidth(int contentWidth) {

        this.contentWidth = contentWidth;
    }

    /**
     * Unlike the content size setters, this schedules a redraw, and postInvalidate allows the call
     * from a non-UI thread.
     */
    public void setShowBlock(boolean showBlock) {
        this.showBlock = showBlock;
        postInvalidate();
    }
}
