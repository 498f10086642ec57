/*
 * Styles a SeekBar child that is found by id after inflation, and gives it a wider touch area.
 * init builds a two-layer progress drawable into mBg from a track color and the theme accent
 * color. refreshDrawable installs that drawable together with a round accent thumb that gets a
 * half-transparent ring while pressed. The container's touch listener moves nearby touches onto
 * the seekbar's vertical center, and the remaining public methods pass straight through to the
 * SeekBar.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.jpeng.jptabbar.DensityUtils;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;

/**
 * 自定义SeekBar
 */
public class CustomSeekbar
        extends FrameLayout {


    /**
     * Assigned only in onFinishInflate; every delegating method below relies on that having run.
     */
    private SeekBar mSeekbar;

    public CustomSeekbar(Context context) {
        super(context);
        init(context, null);
    }
    //进度条背景,两层
    private LayerDrawable mBg;
    private void init(Context context, AttributeSet attributeSet) {
        init(context, attributeSet, false);
    }

    /**
     * Picks the track color from the CustomSeekbar attribute at index 0: 0 or unset takes the
     * theme's progressbar_bg attribute, 1 the day color resource, and any other value the night
     * color. With no attribute set, as in refresh, the theme attribute is used. refresh is true
     * only when the drawables must be reapplied to an existing SeekBar.
     */
    private void init(Context context, AttributeSet attributeSet, boolean refresh) {
        int bg = 0;
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CustomSeekbar);
            int val = typedArray.getInt(0, 0);
            if (val == 0) {
                bg = ThemeUtils.resolveAttrFromContext(context,R.attr.progressbar_bg).data;
            } else if (val == 1) {
                bg = context.getResources().getColor(R.color.progressbar_bg_color);
            } else {
                bg = context.getResources().getColor(R.color.progressbar_bg_color_night);
            }
            typedArray.recycle();
        } else {
            bg = ThemeUtils.resolveAttrFromContext(context,R.attr.progressbar_bg).data;
        }


        int accentColor = ThemeUtils.resolveAttrFromContext(context, R.attr.colorAccent).data;
        // Both gradient stops use the same color, so each layer is a solid bar with a 3 dp corner
        // radius.
        GradientDrawable backDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{bg, bg});
        backDrawable.setCornerRadius(DensityUtils.dp2px(context, 3));
        backDrawable.setGradientCenter(0.0f, 0.75f);
        GradientDrawable clipDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{accentColor, accentColor});
        clipDrawable.setGradientCenter(0.0f, 0.75f);
        clipDrawable.setCornerRadius(DensityUtils.dp2px(context, 3));
        Drawable[] fromDrawables = new Drawable[2];
        fromDrawables[0] = backDrawable;
        // The accent layer is wrapped in a ClipDrawable, so the level the SeekBar sets from its
        // progress reveals it horizontally from the start edge over the full-width track.
        fromDrawables[1] = new ClipDrawable(clipDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

        mBg = new LayerDrawable(fromDrawables);
        // These ids let the SeekBar find its progress layer (1) and treat the track layer (0) as
        // the secondary-progress layer.
        mBg.setId(0, android.R.id.secondaryProgress);
        mBg.setId(1, android.R.id.progress);
        if (refresh)
            refreshDrawable();
    }

    private void refreshDrawable() {

        int thumbStorkeWidth =getResources().getDimensionPixelSize(R.dimen.thumb_stroke_width);
        // The diameter adds one stroke width to the solid width; a 10 px solid with a 2 px stroke
        // gives a 12 px thumb.
        int thumbDiameter =getResources().getDimensionPixelSize(R.dimen.thumb_solid_width) +thumbStorkeWidth;

        int accentColor=ThemeUtils.resolveAttrFromContext(getContext(), R.attr.colorAccent).data;
        // An alpha of 100 out of 255 makes the pressed ring about 39% opaque accent.
        int pressedColor = Color.argb(100, Color.red(accentColor), Color.green(accentColor), Color.blue(accentColor));


        StateListDrawable shape = new StateListDrawable();      //  定义state_pressed 状态的Drawable ,描边为半透明accent色
        GradientDrawable  dr  = new GradientDrawable();
        dr.setShape(GradientDrawable. OVAL );
        dr.setColor(accentColor);
        dr.setSize(thumbDiameter,thumbDiameter);
        dr.setStroke(thumbStorkeWidth,pressedColor);
        dr.setCornerRadius(thumbDiameter/2);
        shape.addState(new int []{android.R.attr.state_pressed },dr);//把第一个状态加入StateListDrawable

        GradientDrawable  normalDr  = new GradientDrawable(); //      定义缺省状态的Drawable
        normalDr.setShape(GradientDrawable. OVAL );
        normalDr.setColor(accentColor);
        normalDr.setSize(thumbDiameter,thumbDiameter);
        normalDr.setStroke(thumbStorkeWidth,Color.TRANSPARENT);
        normalDr.setCornerRadius(thumbDiameter/2);
        // The empty state set matches every state, so it must be added after the pressed entry or
        // the pressed drawable would never be chosen.
        shape.addState(new int []{},normalDr);//把第二个状态加入StateListDrawable

        // 设置 thumb 的图片
        mSeekbar.setThumb(shape);
        mSeekbar.setThumbOffset(thumbStorkeWidth);


        // The new drawable has no bounds yet, so the old progress drawable's bounds are copied
        // onto it to keep it drawn in place until the next layout.
        Rect bounds=mSeekbar.getProgressDrawable().getBounds();
        mSeekbar.setProgressDrawable(mBg);
        mSeekbar.getProgressDrawable().setBounds(bounds);
    }



    public CustomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public int getMax() {
        return mSeekbar.getMax();
    }

    public int getProgress() {
        return mSeekbar.getProgress();
    }

    public SeekBar getSeekBar() {
        return mSeekbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSeekbar = findViewById(R.id.hsj_seek_bar);
        refreshDrawable();

        setOnTouchListener(new OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                //touches near the seekbar are forwarded to it, centered vertically
                Rect r=new Rect();
                mSeekbar.getHitRect(r);
                // The band reaches 100 px above and below the hit rect; touches outside it return
                // false and are not consumed.
                if(event.getY()>=r.top-100
                        &&event.getY()<=r.bottom+100){
                    float centerY=r.top+r.height()/2;
                    // X is made relative to the bar's left edge and clamped to its width; with
                    // left 20 and width 200, a touch at x 250 becomes 230 and is clamped to 200.
                    float x2=event.getX()-r.left;
                    if(x2<0){
                        x2=0;
                    }else if(x2>r.width()){
                        x2=r.width();
                    }
                    MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(), x2, centerY, event.getMetaState());
                    return mSeekbar.onTouchEvent(ev);
                }else{
                    return false;
                }

            }
        });
    }

    /**
     * Rebuilds the drawables without XML attributes, so after a refresh the track color always
     * comes from the theme attribute.
     */
    public void refresh() {
        init(getContext(), null, true);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A disabled SeekBar ignores touch events, so the forwarded touches stop moving it as
        // well.
        super.setEnabled(enabled);
        mSeekbar.setEnabled(enabled);
    }

    public void setMax(int max) {
        mSeekbar.setMax(max);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekbar.setOnSeekBarChangeListener(listener);
    }

    public void setProgress(int progress) {
        mSeekbar.setProgress(progress);
    }

    public void setSecondaryProgress(int secondaryProgress) {
        mSeekbar.setSecondaryProgress(secondaryProgress);
    }

    public void setThumb(Drawable icon) {
        mSeekbar.setThumb(icon);
    }



}
