/*
 * Draws a vertical column of step markers at caller-supplied y positions, joined by short line
 * segments. setStepsPosition stores the positions and setStepNum the count. onMeasure turns the
 * last used position into the view height. onSizeChanged copies the positions into the list that
 * onDraw walks. Steps before the current position get a stroked circle with their 1-based number,
 * and so does the current one when there is more than one step; later steps get the default icon.
 * A new position array reaches the drawing list only through onSizeChanged.
 */
package net.evretro.pandapaint.album.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.AndroidUtils;

public class VerticalStepViewIndicator extends View {


    /**
     * 步骤的个数
     */
    private int mStepNum = 0;


    /**
     * 完成的线的颜色
     */
    private int mCompletedLineColor = 0x000000 | 0xFF000000;

    /**
     * 完成前的画笔
     */
    private Paint mUnCompletedPaint;
    /**
     * 完成后的画笔
     */
    private Paint mCompletedPaint;

    /**
     * 默认宽度，也是各尺寸的基准
     */
    private int defaultStepIndicatorNum = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    /**
     * 当前View的高度
     */
    private int mHeight;


    /**
     * 未完成步骤的默认图标
     */
    private Drawable mDefaultIcon;
    /**
     * 已完成步骤的图标
     */
    private Drawable mCompleteIcon;

    /**
     * 当前步骤正在进行时显示的图标
     */
    private Drawable mAttentionIcon;

    /**
     * 圆的半径 (默认宽度 * 0.28)
     */
    private float mCircleRadius;
    /**
     * 线的宽度 (默认宽度 * 0.05)
     */
    private float mCompletedLineHeight;

    /**
     * 所有步骤的Y位置的列表，包含第一个步骤的Y位置和最后一个步骤的Y位置
     */
    private List<Float> mCircleCenterPointPositionList;

    /**
     * 线的padding (默认宽度 * 0.85)
     */
    private float mLinePadding;
    /**
     * 中心点等于view的getWidth的一半
     */
    private float mCenterX;

    /**
     * 左边=中心点-线的宽度的一半
     */
    private float mLeftY;

    /**
     * 右边 = 中心点+线的宽度的一半
     */
    private float mRightY;
    /**
     * Reused for every segment in onDraw and reset before each one, so one Path object serves all
     * lines.
     */
    private Path mPath;
    /**
     * Dash pattern of 8px on, 8px off with a phase of 1, built once in init.
     */
    private PathEffect mEffects;




    /**
     * 当前正在进行的步骤的position
     */
    private int mComplectingPosition;

    /**
     * Draws step numbers centered horizontally on mCenterX, in lineColor, at 14sp with a fill
     * style.
     */
    private Paint textPaint;

    /**
     * Rebuilt for each step in onDraw as the square of side twice the radius around that step's
     * center. It bounds the default icon and supplies the center for the text baseline.
     */
    private Rect mRect;

    /**
     * Read from the first styleable attribute and transparent by default. onDraw applies it to
     * both line paints and init copies it into the text paint, so completed and uncompleted parts
     * share one color.
     */
    private int lineColor;

    public interface OnDrawListener {
        float[] ondrawIndicator();
    }

    private OnDrawListener mOnDrawListener;


    public VerticalStepViewIndicator(Context context) {
        this(context, null);
    }

    public VerticalStepViewIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * lineColor has to be read before init() because init copies it into textPaint. The TypedArray
     * is recycled right after that single read.
     */
    public VerticalStepViewIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalStepViewIndicator);
        lineColor  =  ta.getColor(0, getResources().getColor(R.color.transparent));
        ta.recycle();
        init();
    }

    /**
     * All sizes derive from the 40dp base. At a density of 2.0 the base is 80px, which gives a
     * radius of 22.4px, a line height of 4px and a line padding of 68px.
     */
    private void init() {
        mPath = new Path();
        mEffects = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);//初始化

        mCircleCenterPointPositionList = new ArrayList<>();
        //未完成部分的画笔
        mUnCompletedPaint = new Paint();
        mUnCompletedPaint.setAntiAlias(true);
        mUnCompletedPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        mUnCompletedPaint.setStyle(Paint.Style.STROKE);
        mUnCompletedPaint.setStrokeWidth(2);


        //已完成部分的画笔
        mCompletedPaint = new Paint();
        mCompletedPaint.setAntiAlias(true);
        mCompletedPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        mCompletedPaint.setStyle(Paint.Style.STROKE);
        mCompletedPaint.setStrokeWidth(2);


        textPaint = new Paint();
        textPaint.setColor(lineColor);
        textPaint.setStrokeWidth(2);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(AndroidUtils.spToPx(14.0F));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        mCompletedLineHeight = defaultStepIndicatorNum * 0.05f;
        mCircleRadius = defaultStepIndicatorNum * 0.28f;
        mLinePadding = defaultStepIndicatorNum * 0.85f;
        mCompleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.complted);
        mAttentionIcon = ContextCompat.getDrawable(getContext(), R.drawable.attention);
        mDefaultIcon = ContextCompat.getDrawable(getContext(), R.drawable.default_icon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Both paints are recolored on every draw, so the attribute color replaces the gray set in
        // init.
        mUnCompletedPaint.setColor(lineColor);
        mCompletedPaint.setColor(lineColor);

        //绘制线
        for (int i = 0; i < mCircleCenterPointPositionList.size() - 1; i++) {
            // Each segment runs from the bottom of circle i to the top of circle i+1, so lines
            // stop at the circle edges. Segments before the current position use the completed
            // paint, although both paints carry lineColor.
            mPath.reset();
            float drawStartY = mCircleCenterPointPositionList.get(i);
            float drawEndY = mCircleCenterPointPositionList.get(i + 1);
            if (i < mComplectingPosition) {
                mPath.moveTo(mCenterX, drawStartY + mCircleRadius);
                mPath.lineTo(mCenterX, drawEndY - mCircleRadius);//线的位置
                canvas.drawPath(mPath, mCompletedPaint);
            } else {
                mPath.moveTo(mCenterX, drawStartY + mCircleRadius);
                mPath.lineTo(mCenterX, drawEndY - mCircleRadius);

                canvas.drawPath(mPath, mUnCompletedPaint);
            }
        }


        //绘制点
        for (int i = 0; i < mCircleCenterPointPositionList.size(); i++) {
            float bitmapY = mCircleCenterPointPositionList.get(i);
            mRect = new Rect((int) (mCenterX - mCircleRadius), (int) (bitmapY - mCircleRadius), (int) (mCenterX + mCircleRadius), (int) (bitmapY + mCircleRadius));//已完成步骤和未完成步骤的图标
            // Steps before the current one get an outlined circle plus their 1-based number.
            if (i < mComplectingPosition) {
                canvas.drawCircle(mCenterX, bitmapY, mCircleRadius, mCompletedPaint);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float top = fontMetrics.top;//为基线到字体上边框的距离
                float bottom = fontMetrics.bottom;//为基线到字体下边框的距离

                // Subtracting half of top plus bottom centers the glyph box on the circle. With
                // top -20, bottom 5 and a center of 100, the baseline is 100 + 10 - 2.5 = 107.5,
                // cast to 107.
                int baseLineY = (int) (mRect.centerY() - top / 2 - bottom / 2);//基线中间点的y轴计算公式

                canvas.drawText(String.valueOf(i + 1), //绘制文字
                        mCenterX,//整个控件的中间
                        baseLineY,//所在圆的中心
                        textPaint);
            } else if (i == mComplectingPosition && mCircleCenterPointPositionList.size() != 1) {

                canvas.drawCircle(mCenterX, bitmapY, mCircleRadius, mCompletedPaint);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float top = fontMetrics.top;//为基线到字体上边框的距离
                float bottom = fontMetrics.bottom;//为基线到字体下边框的距离

                int baseLineY = (int) (mRect.centerY() - top / 2 - bottom / 2);//基线中间点的y轴计算公式

                canvas.drawText(String.valueOf(i + 1), //绘制文字
                        mCenterX,//整个控件的中间
                        baseLineY,//所在圆的中心
                        textPaint);
            } else {
                // Every remaining step shows the default icon stretched to the circle's square.
                mDefaultIcon.setBounds(mRect);
                mDefaultIcon.draw(canvas);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the last used step position plus the radius and bottom padding, truncated,
        // plus 2. A last position of 300, radius 22.4 and padding 0 give 322 + 2 = 324. With no
        // steps or no positions the height is 0, and mStepNum must not exceed the length of
        // stepArr.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = defaultStepIndicatorNum;
        mHeight = 0;
        if (mStepNum > 0 && stepArr != null) {
            int paddingBottom = getPaddingBottom();
            mHeight = Float.valueOf(stepArr[mStepNum - 1] + mCircleRadius + Float.valueOf(paddingBottom)).intValue() + 2;
        }


        //Measure Width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // For EXACTLY and AT_MOST the width is the base width capped by the offered size, so even
        // an exact spec larger than 40dp yields only 40dp.
        if (widthMode != MeasureSpec.UNSPECIFIED) {
            //宽度不超过父布局给出的大小
            desiredWidth = Math.min(defaultStepIndicatorNum, widthSize);
        } else {
            //未指定时使用默认宽度
            desiredWidth = defaultStepIndicatorNum;
        }


        //MUST CALL THIS
        //设置到View的mMeasuredWidth和mMeasuredHeight; 如果是ViewGroup.要在之前通过测量子View保存下来
        setMeasuredDimension(desiredWidth, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a width of 81 gives a center of 40.
        mCenterX = getWidth() / 2;
        // These bound the line's horizontal extent around the center, using the line height as its
        // thickness.
        mLeftY = mCenterX - mCompletedLineHeight / 2;
        mRightY = mCenterX + mCompletedLineHeight / 2;
        if (stepArr != null) {
            // Arrays.asList wraps stepArr without copying, so later writes to that array show up
            // in onDraw. A different array is adopted only here, on a size change.
            mCircleCenterPointPositionList = Arrays.asList(stepArr);
        }
    }


    public void setAttentionIcon(Drawable attentionIcon) {
        mAttentionIcon = attentionIcon;
    }

    /**
     * 设置当前步骤并重新布局
     *
     * @param complectingPosition 设置当前步骤
     */
    public void setComplectingPosition(int complectingPosition) {
        // onDraw compares each index with this position to choose between the completed style and
        // the default icon.
        mComplectingPosition = complectingPosition;
        requestLayout();
    }

    public void setCompleteIcon(Drawable completeIcon) {
        mCompleteIcon = completeIcon;
    }

    /**
     * 设置完成后的线的颜色
     *
     * @param completedLineColor 完成后线的颜色
     */
    public void setCompletedLineColor(int completedLineColor) {
        mCompletedLineColor = completedLineColor;
    }

    /**
     * This icon is drawn for every step after the current one.
     */
    public void setDefaultIcon(Drawable defaultIcon) {
        mDefaultIcon = defaultIcon;
    }


    public void setIndicatorLinePaddingProportion(float indicatorLinePaddingProportion) {
        // The proportion scales the 40dp base, just as init does with 0.85.
        mLinePadding = defaultStepIndicatorNum * indicatorLinePaddingProportion;
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        mOnDrawListener = onDrawListener;

    }

    /**
     * 用户必须在外边设置次参数，否则无法绘制出ui
     *
     * @param stepNum 步骤的总个数
     */
    public void setStepNum(int stepNum) {
        // The count selects which entry of stepArr sets the height in onMeasure, so it must be at
        // most the array length.
        mStepNum = stepNum;
        requestLayout();
    }

    public void setUnCompletedLineColor(int unCompletedLineColor) {
    }

    /**
     * 所有步骤的position
     */
    Float[] stepArr = null;

    public void setStepsPosition(Float[] data) {
        // The caller's array is kept by reference. Its entries are y coordinates of step centers
        // in view pixels.
        stepArr = data;
        requestLayout();
    }


}
