/*
 * Builds a fixed set of child views in code and gives them default click behaviour, with the back
 * button closing the activity when no listener is set. It applies optional XML attributes and then
 * tints everything from the current theme. applyTheme is the single place colours are set. It runs
 * at construction, on onUiModeChange, and on a UiModeEvent received through EventBus while the
 * view is attached. Its order matters, because the icon colour falls back to the words colour and
 * the right text style reads both the words colour and the round-corner flag. Setters change text,
 * listeners and visibility without touching colours, except where they call tintIcon or
 * updateRightTextStyle themselves.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeChangeListener;
import net.evretro.pandapaint.theme.event.UiModeEvent;

/**
 * The title bar of the screens: a back button on the left, the title in the middle, and a text
 * button and an icon button on the right. Colours come from the theme (top_bar_color,
 * topbar_words_color, topbar_icon_color) and follow theme changes: ThemeBuilder.addTopBar, and a
 * UiModeEvent once the screen has set its new theme.
 */
public class TopBar extends RelativeLayout implements ThemeChangeListener {

    /**
     * Used both as the width of the back and icon buttons and as the bar height when the parent
     * does not fix one.
     */
    private static final int DEFAULT_HEIGHT_DP = 48;

    private ImageView backView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightIconView;

    /**
     * Each click handler on the child views reads these fields when clicked, so listeners can be
     * set or replaced at any time after construction.
     */
    private OnClickListener navigationClickListener;
    private OnClickListener rightTextClickListener;
    private OnClickListener rightIconClickListener;

    // 右侧文字是否为圆角按钮样式
    private boolean rightTextRoundCorner;
    private int wordsColor = Color.BLACK;
    /**
     * Fallbacks only until applyTheme runs at the end of init.
     */
    private int iconColor = Color.BLACK;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 12dp, the side padding of the back button, the icon and the right text.
        int padding = dp(12);

        backView = new ImageView(context);
        backView.setId(R.id.topbar_back);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.back));
        backView.setPadding(padding, 0, padding, 0);
        LayoutParams backParams = new LayoutParams(dp(DEFAULT_HEIGHT_DP), LayoutParams.MATCH_PARENT);
        // The back button is a 48dp square-width hit area at the start edge, spanning the full bar
        // height.
        backParams.addRule(ALIGN_PARENT_START);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);
        backView.setOnClickListener(v -> {
            if (navigationClickListener != null) {
                navigationClickListener.onClick(v);
            } else {
                // 未设置监听时返回即关闭当前页面
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        titleView = new TextView(context);
        titleView.setId(R.id.topbar_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxWidth(dp(220));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar, not between the side buttons; the 220dp max width with end
        // ellipsis keeps long titles from running under them.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightIconView = new ImageView(context);
        rightIconView.setId(R.id.topbar_right_icon);
        rightIconView.setScaleType(ImageView.ScaleType.CENTER);
        rightIconView.setPadding(padding, 0, padding, 0);
        rightIconView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.more));
        // The icon starts hidden with a default image; setting it from XML, showRightIcon or
        // showRightIconAndText makes it visible.
        rightIconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(DEFAULT_HEIGHT_DP), LayoutParams.MATCH_PARENT);
        iconParams.addRule(ALIGN_PARENT_END);
        iconParams.addRule(CENTER_VERTICAL);
        addView(rightIconView, iconParams);
        rightIconView.setOnClickListener(v -> {
            if (rightIconClickListener != null) {
                rightIconClickListener.onClick(v);
            }
        });

        rightTextView = new TextView(context);
        rightTextView.setId(R.id.topbar_right_text);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setSingleLine(true);
        rightTextView.setPadding(padding, 0, padding, 0);
        rightTextView.setVisibility(GONE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Placed just before the icon's start edge, so when both are shown the text sits to the
        // left of the icon.
        textParams.addRule(START_OF, R.id.topbar_right_icon);
        textParams.addRule(CENTER_VERTICAL);
        addView(rightTextView, textParams);
        rightTextView.setOnClickListener(v -> {
            if (rightTextClickListener != null) {
                rightTextClickListener.onClick(v);
            }
        });

        if (attrs != null) {
            // Read before applyTheme, so an icon given in XML is tinted along with the defaults.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
            String title = a.getString(R.styleable.TopBar_tb_title);
            String rightText = a.getString(R.styleable.TopBar_tb_rightText);
            Drawable rightIcon = a.getDrawable(R.styleable.TopBar_tb_rightIcon);
            a.recycle();
            // A null title leaves the title empty, and an empty right text keeps the text button
            // hidden.
            if (title != null) setTitle(title);
            if (!TextUtils.isEmpty(rightText)) setRightText(rightText);
            if (rightIcon != null) {
                rightIconView.setImageDrawable(rightIcon);
                rightIconView.setVisibility(VISIBLE);
            }
        }

        applyTheme(context.getTheme());
    }

    private int dp(float value) {
        // Converts dp to pixels with the current display density, rounded to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private static Activity findActivity(Context context) {
        // Unwraps nested ContextWrappers until it finds an Activity; a non-wrapper context at the
        // bottom of the chain gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 未指定确切高度时使用默认的标题栏高度
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Example: with UNSPECIFIED height and no padding the bar is 48dp; with AT_MOST 40dp
            // it is clamped to 40dp; an EXACTLY height is used as given.
            int height = dp(DEFAULT_HEIGHT_DP) + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reads a colour of the theme; keeps the fallback when the theme does not give the attribute.
     */
    private static int themeColor(Resources.Theme theme, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (theme != null && theme.resolveAttribute(attr, value, true)) {
            return value.data;
        }
        return fallback;
    }

    private void applyTheme(Resources.Theme theme) {
        // The words colour is read before the icon colour, because a theme without
        // topbar_icon_color uses the words colour for icons.
        setBackgroundColor(themeColor(theme, R.attr.top_bar_color, Color.WHITE));
        wordsColor = themeColor(theme, R.attr.topbar_words_color, Color.BLACK);
        iconColor = themeColor(theme, R.attr.topbar_icon_color, wordsColor);
        titleView.setTextColor(wordsColor);
        tintIcon(backView);
        tintIcon(rightIconView);
        // Runs last, since the plain right-text style uses the words colour just read.
        updateRightTextStyle();
    }

    private void tintIcon(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            // mutate keeps the tint from spreading to other users of the same drawable resource,
            // and re-setting the drawable makes the view show the tinted copy.
            drawable = DrawableCompat.wrap(drawable.mutate());
            DrawableCompat.setTint(drawable, iconColor);
            view.setImageDrawable(drawable);
        }
    }

    private void updateRightTextStyle() {
        if (rightTextRoundCorner) {
            // The accent colour is read from the context's theme on each call, so after a theme
            // change it follows the new theme.
            int accent = themeColor(getContext().getTheme(), R.attr.colorAccent, Color.DKGRAY);
            GradientDrawable background = new GradientDrawable();
            background.setColor(accent);
            background.setCornerRadius(dp(14));
            rightTextView.setBackground(background);
            rightTextView.setTextColor(Color.WHITE);
        } else {
            rightTextView.setBackground(null);
            rightTextView.setTextColor(wordsColor);
        }
    }

    @Override
    public void onUiModeChange(Resources.Theme theme, int themeResId) {
        applyTheme(theme);
    }

    /**
     * Runs after the screen's own handler (priority 0) has set the new theme on the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
    public void onUiModeEvent(UiModeEvent event) {
        // Reads the theme from the view's context at event time instead of one carried in the
        // event.
        applyTheme(getContext().getTheme());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering twice, which EventBus rejects, when the view is attached
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops theme events reaching a view that is no longer on screen.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public String getTitle() {
        // Never returns null; an unset title gives an empty string.
        return titleView.getText() == null ? "" : titleView.getText().toString();
    }

    /**
     * Null lets the back button close the screen (onBackPressed of its activity).
     */
    public void setNavigationClickListener(OnClickListener listener) {
        navigationClickListener = listener;
    }

    /**
     * An empty text hides the right text button.
     */
    public void setRightText(String text) {
        // The visibility changes with the text, but the icon's visibility is left as it is.
        rightTextView.setText(text);
        rightTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightText(String text, OnClickListener listener) {
        setRightText(text);
        // The text is set before the listener, so an empty text hides the button even when a
        // listener is passed.
        rightTextClickListener = listener;
    }

    public void setRightTextClickListener(OnClickListener listener) {
        rightTextClickListener = listener;
    }

    public void setRightIconClickListener(OnClickListener listener) {
        rightIconClickListener = listener;
    }

    public void setRightIconDrawable(int resId) {
        rightIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
        // Tinted straight away with the current icon colour, since a new drawable carries no tint.
        tintIcon(rightIconView);
    }

    /**
     * Shows the right text as a filled round button in the accent colour.
     */
    public void setRightTextBgRoundCorner() {
        rightTextRoundCorner = true;
        // Casts to RelativeLayout params, which holds because init added the view with them; the
        // 28dp height replaces the full bar height so the rounded background fits inside the bar.
        LayoutParams params = (LayoutParams) rightTextView.getLayoutParams();
        params.height = dp(28);
        params.setMarginEnd(dp(12));
        rightTextView.setLayoutParams(params);
        // Round-corner mode has no way back in the methods shown, and later theme changes keep the
        // round style.
        updateRightTextStyle();
    }

    public TextView getTextView_right() {
        return rightTextView;
    }

    public ImageView getImageView_right() {
        return rightIconView;
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * showRightIcon and showRightText each hide the other button, while the last two methods
     * change both together.
     */
    public void showRightIcon() {
        rightIconView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
    }

    public void showRightText() {
        rightTextView.setVisibility(VISIBLE);
        rightIconView.setVisibility(GONE);
    }

    public void showRightIconAndText() {
        rightIconView.setVisibility(VISIBLE);
        rightTextView.setVisibility(VISIBLE);
    }

    public void hiddenRightIconAndText() {
        rightIconView.setVisibility(GONE);
        rightTextView.setVisibility(GONE);
    }
}
