/*
 * Builds a form panel for posting an album, with a vertical step indicator on the left and a
 * column on the right holding the file, cover, name, introduction and submit sections. Callers
 * reach those child views through getters. init() inflates the layout, registers this view as the
 * indicator's draw listener, and repaints both text fields' backgrounds in a theme colour. After
 * layout, callers should run indicatorRequestLayout() so the indicator's five step markers line up
 * with the tops of the sections. The other setters pass styling and progress values straight to
 * the indicator and return this, so calls can be chained.
 */
package net.evretro.pandapaint.album.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.jpeng.jptabbar.DensityUtils;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.view.MaskImageView;

/**
 * 画集投稿 功能  中 步骤列表布局
 */
public class DrawIdeaVerticalStepView extends LinearLayout implements VerticalStepViewIndicator.OnDrawListener {

    private NestedScrollView scrollView;
    private View layout_cover;
    private LinearLayout right_ll;// 从上向下 依次是 ： 文件布局   封面布局  内容标题布局  简介布局
    private VerticalStepViewIndicator left_vsvi;
    private EditText name_et, introduce_et;
    private TextView file_tv; // 文件上传
    private TextView end_tv; // 提交
    private MaskImageView cover_iv;

    /**
     * Field initializers run after the LinearLayout super constructor, so getContext() is already
     * set here. The colour stays white until setStepViewComplectedTextColor replaces it.
     */
    private int mComplectedTextColor =
            ContextCompat.getColor(getContext(), android.R.color.white);

    public DrawIdeaVerticalStepView(Context context) {
        this(context, null);
    }

    public DrawIdeaVerticalStepView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawIdeaVerticalStepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root puts the layout's children directly inside this
        // LinearLayout. The returned view is therefore this, and the findViewById calls below
        // search those children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.draw_idea_vertival_stepview, this);
        scrollView = view.findViewById(R.id.scrollview);
        layout_cover = view.findViewById(R.id.layout_cover);
        right_ll = view.findViewById(R.id.right_ll);
        left_vsvi = view.findViewById(R.id.left_vsvi);
        left_vsvi.setOnDrawListener(this);
        cover_iv = view.findViewById(R.id.cover_iv);
        name_et = view.findViewById(R.id.name_et);
        // The cast requires the background declared in the layout to be a GradientDrawable; any
        // other type throws ClassCastException here. Fill and the 1dp stroke get the same colour,
        // so the border blends into the fill.
        GradientDrawable gradientDrawable = (GradientDrawable) name_et.getBackground();
        // The theme attribute is resolved once, and the same colour is used again for the
        // introduction field below.
        TypedValue typedValue = ThemeUtils.resolveAttrFromContext(getContext(), R.attr.item_clor);
        gradientDrawable.setColor(typedValue.data);
        gradientDrawable.setStroke(DensityUtils.dp2px(getContext(), 1), typedValue.data);
        name_et.setBackgroundDrawable(gradientDrawable);

        introduce_et = view.findViewById(R.id.introduce_et);
        gradientDrawable = (GradientDrawable) introduce_et.getBackground();
        gradientDrawable.setColor(typedValue.data);
        gradientDrawable.setStroke(DensityUtils.dp2px(getContext(), 1), typedValue.data);
        introduce_et.setBackgroundDrawable(gradientDrawable);
        file_tv = view.findViewById(R.id.file_tv);
        end_tv = view.findViewById(R.id.end_tv);
    }

    public NestedScrollView getScrollView() {
        return scrollView;
    }

    public ImageView getCover_iv() {
        return cover_iv;
    }

    public EditText getName_et() {
        return name_et;
    }

    public EditText getIntroduce_et() {
        return introduce_et;
    }

    /**
     * The name field is checked first. When neither field has focus the result is null, so callers
     * must check for it.
     */
    public EditText getFocusEditTextView() {
        if (name_et.isFocused()) {
            return name_et;
        }
        if (introduce_et.isFocused()) {
            return introduce_et;
        }
        return null;
    }

    public TextView getFile_tv() {
        return file_tv;
    }

    public TextView getEnd_tv() {
        return end_tv;
    }

    public LinearLayout getRight_ll() {
        return right_ll;
    }

    public VerticalStepViewIndicator getLeft_vsvi() {
        return left_vsvi;
    }

    /**
     * 5个步骤文件布局的位子
     * 用来修改 步骤指示文件的位子
     */
    public void indicatorRequestLayout() {
        // Each marker position is a section's top plus the right column's bottom padding. For
        // example, a top of 120 px with 16 px of padding gives 136. getTop() is measured from the
        // view's own parent and is 0 before layout, which is why this must run after layout. The
        // array order (file, cover, name, introduction, submit) matches the sections from top to
        // bottom.
        Float f1, f2, f3, f4, f5;
        f1 = Float.valueOf(file_tv.getTop() + right_ll.getPaddingBottom());
        f2 = Float.valueOf(layout_cover.getTop() + right_ll.getPaddingBottom());
        f3 = Float.valueOf(name_et.getTop() + right_ll.getPaddingBottom());
        f4 = Float.valueOf(introduce_et.getTop() + right_ll.getPaddingBottom());
        f5 = Float.valueOf(end_tv.getTop() + right_ll.getPaddingBottom());
        Float[] floats = {f1, f2, f3, f4, f5};
        left_vsvi.setStepsPosition(floats);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // 不做任何设置，仅用于链式调用
    public DrawIdeaVerticalStepView setStepViewUnComplectedTextColor(int _textColor) {
        return this;
    }


    /**
     * @param mComplectedTextColor
     * @return Set Complected TextView Color
     */
    public DrawIdeaVerticalStepView setStepViewComplectedTextColor(int mComplectedTextColor) {
        this.mComplectedTextColor = mComplectedTextColor;
        return this;
    }


    /**
     * @param stepNum
     * @return Set step number
     */
    public DrawIdeaVerticalStepView setStepViewTexts(int stepNum) {
        // Only the step count reaches the indicator; no text is set on any view.
        left_vsvi.setStepNum(stepNum);
        return this;
    }

    public DrawIdeaVerticalStepView setLinePaddingProportion(float indicatorLinePaddingProportion) {
        left_vsvi.setIndicatorLinePaddingProportion(indicatorLinePaddingProportion);
        return this;
    }

    @Override
    public float[] ondrawIndicator() {
        return null;
    }

    /**
     * @return set UnComplectedLine Color;
     */
    public DrawIdeaVerticalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        // This setter and the ones below each pass one value to the indicator unchanged and return
        // this for chaining.
        left_vsvi.setUnCompletedLineColor(color);
        return this;
    }

    /**
     * @return set complectedLine Color;
     */
    public DrawIdeaVerticalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        left_vsvi.setCompletedLineColor(color);
        return this;
    }

    /**
     * @return set complectedLine postion;
     */
    public DrawIdeaVerticalStepView setStepsViewIndicatorComplectingPosition(int complectingPosition) {
        left_vsvi.setComplectingPosition(complectingPosition);
        return this;
    }

    /**
     * @return set defaultIcon;
     */
    public DrawIdeaVerticalStepView setStepsViewIndicatorDefaultIcon(Drawable defaultIcon) {
        left_vsvi.setDefaultIcon(defaultIcon);
        return this;
    }

    /**
     * @return set completeIcon;
     */
    public DrawIdeaVerticalStepView setStepsViewIndicatorCompleteIcon(Drawable completeIcon) {
        left_vsvi.setCompleteIcon(completeIcon);
        return this;
    }

    /**
     * @return set attentionIcon;
     */
    public DrawIdeaVerticalStepView setStepsViewIndicatorAttentionIcon(Drawable attentionIcon) {
        left_vsvi.setAttentionIcon(attentionIcon);
        return this;
    }

}
