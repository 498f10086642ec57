/*
 * A tab title made of a text view and a small indicator image, both looked up by id after
 * inflation, that the pager indicator measures and notifies. init loads the normal and selected
 * text colors from a theme, and onSelected and onDeselected switch between them. The indicator
 * appears only after shouldShowSign(true), and tab 0 shows or hides it when fully entered or left.
 * The getContent methods report the text's box in the parent's coordinates for the indicator line.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import net.evretro.pandapaint.R;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * 带有提示的标题指示器
 */
public class FocusPagerTitleView extends RelativeLayout implements IMeasurablePagerTitleView {
    /**
     * Both colors are 0, fully transparent, until init or a setter runs.
     */
    private int mSelectedColor;
    private int mNormalColor;
    private TextView titleView;
    private ImageView pointView;
    /**
     * False by default, so showSign and hideSign do nothing until shouldShowSign(true) is called.
     */
    private boolean mShowSign;

    public FocusPagerTitleView(Context context) {
        super(context);
    }

    public FocusPagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusPagerTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FocusPagerTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Should run before the first selection callback; attributes are resolved through references,
     * and .data is taken as the color value.
     */
    public void init(Resources.Theme theme) {
        TypedValue ap = new TypedValue();
        theme.resolveAttribute(R.attr.topbar_textColor_normal, ap, true);
        this.mNormalColor = ap.data;
        TypedValue as = new TypedValue();
        theme.resolveAttribute(R.attr.topbar_textColor_sel, as, true);
        this.mSelectedColor = as.data;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics fm = titleView.getPaint().getFontMetrics();
        // Content height is the font's line height minus the indicator's height and bottom
        // padding. Example: view height 100, line height 40, indicator 10, padding 2 gives 28, so
        // the bottom is 50 + 14 = 64.
        float contentHeight = fm.bottom - fm.top - pointView.getHeight() - pointView.getPaddingBottom();
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

    @Override
    public int getContentLeft() {
        Rect bound = new Rect();
        titleView.getPaint().getTextBounds(titleView.getText().toString(), 0, titleView.getText().length(), bound);
        // Adds this view's left to the title's left, giving a position in the parent's
        // coordinates.
        return titleView.getLeft() + this.getLeft();
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        titleView.getPaint().getTextBounds(titleView.getText().toString(), 0, titleView.getText().length(), bound);
        // Uses the same left offset plus the measured pixel width of the text.
        return bound.width() + this.getLeft() + titleView.getLeft();
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics fm = titleView.getPaint().getFontMetrics();
        float contentHeight = fm.bottom - fm.top - pointView.getHeight() - pointView.getPaddingBottom();
        // Mirrors getContentBottom around the vertical center; with the numbers above it gives 50
        // - 14 = 36.
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // Only tab 0 reacts, and only at exactly 1, when fully entered; other tabs never toggle
        // the indicator.
        if (index == 0 && enterPercent == 1) {
            showSign();
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Same rule as onEnter: only tab 0, only when fully left.
        if (index == 0 && leavePercent == 1) {
            hideSign();
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        titleView.setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        titleView.setTextColor(mNormalColor);
    }

    /**
     * 获取当前标题颜色值.
     */
    public int getNormalColor() {
        return mNormalColor;
    }

    /**
     * 设置当前标题颜色值.
     *
     * @param mNormalColor
     */
    public void setNormalColor(int mNormalColor) {
        this.mNormalColor = mNormalColor;
    }

    public ImageView getPointView() {
        return pointView;
    }

    /**
     * 获取当前标题中选中颜色的值.
     */
    public int getSelectedColor() {
        return mSelectedColor;
    }

    /**
     * 设置当前标题中选中颜色的值
     *
     * @param mSelectedColor
     */
    public void setSelectedColor(int mSelectedColor) {
        this.mSelectedColor = mSelectedColor;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views exist only when inflated from a layout holding these ids; the text-related
        // methods and the content getters depend on them.
        titleView = findViewById(R.id.page_title_view);
        pointView = findViewById(R.id.arrow);
    }

    /**
     * 隐藏提醒
     */
    public void hideSign() {
        if (pointView != null && mShowSign) {
            // Stops any running animation before hiding; INVISIBLE keeps the indicator's space, so
            // the title does not shift.
            pointView.clearAnimation();
            pointView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示提醒
     */
    public void showSign() {
        if (pointView != null && mShowSign) {
            pointView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置是否显示提醒
     *
     * @param show 是否显示提醒
     */
    public void shouldShowSign(boolean show) {
        mShowSign = show;
    }

    /**
     * 标题文字大小.
     * @param size
     */
    public void setTextSize(int size){
        // The single-argument TextView call interprets the size in sp.
        titleView.setTextSize(size);
    }

    public void setText(String text){
        titleView.setText(text);
    }
}
