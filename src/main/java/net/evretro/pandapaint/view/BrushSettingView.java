/*
 * The SeekBar holds an integer count of steps above the minimum, and getValue turns it back into
 * minValue plus progress times step, capped at maxValue. Every value shown or reported goes
 * through that formula. setupInfo sets the step, range and format that the conversion and
 * updateValueText depend on. setProgressFromBrushValue and setProgressValue move the slider from
 * code; only moves made by the user reach onValueChanging.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * One setting row of the brush, colour, layer and canvas panels: a name, a slider between a min
 * and a max value in steps, and the value shown in the setting's format. The listener hears the
 * value while the slider moves (onValueChanging) and when it is let go (onValueChanged); with
 * input enabled a tap on the value asks for typing it in.
 */
public class BrushSettingView extends LinearLayout {

    /**
     * How the value is shown.
     */
    public enum SettingType {
        DEFAULT,
        INTEGER,
        FRACTION,
        PERCENT,
        ANGLE,
        SIZE,
        FONT_SIZE,
        FRAME_RATE
    }

    public interface BrushSettingListener {
        default void onTrackingStarted(BrushSettingView view) {
        }

        default void onTrackingStopped(BrushSettingView view) {
        }

        /**
         * The value while the slider is being moved.
         */
        default void onValueChanging(BrushSettingView view, float value) {
        }

        /**
         * The value once the slider was let go.
         */
        default void onValueChanged(BrushSettingView view, float value) {
        }

        default void onReset() {
        }

        /**
         * The value was tapped to be typed in (when the setting allows input).
         */
        default void onValueInputRequested(BrushSettingView view) {
        }

        default void onAspectLockChanged(BrushSettingView view) {
        }
    }

    // 滑块的刻度数上限，步长更小时按此细分
    private static final int MAX_STEPS = 100000000;

    private final TextView headerText;
    private final TextView nameText;
    private final SeekBar seekBar;
    private final TextView valueText;

    private float minValue;
    /**
     * The defaults give a range of 0 to 1 with a step of 1 until setMinMaxValue or setupInfo
     * replaces them.
     */
    private float maxValue = 1f;
    private float step = 1f;
    private SettingType type = SettingType.DEFAULT;
    private BrushSettingListener listener;

    public BrushSettingView(Context context) {
        this(context, null);
    }

    public BrushSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int textColor = ThemeUtils.resolveAttrFromContext(context, R.attr.item_text_color).data;

        headerText = new TextView(context);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerText.setTextColor(ThemeUtils.resolveAttrFromContext(context, R.attr.time_text_color).data);
        headerText.setVisibility(GONE);
        addView(headerText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameText.setTextColor(textColor);
        nameText.setMinWidth(AndroidUtils.dpToPx(48));
        row.addView(nameText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        // Replaced by setMinMaxValue, which derives the maximum from the range and the step.
        seekBar.setMax(100);
        row.addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        valueText = new TextView(context);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        valueText.setTextColor(textColor);
        valueText.setGravity(Gravity.END);
        valueText.setMinWidth(AndroidUtils.dpToPx(44));
        row.addView(valueText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean user) {
                // Runs for every progress change, including ones set from code, so the shown value
                // stays current; the listener hears only user drags here.
                updateValueText();
                if (user && listener != null) {
                    listener.onValueChanging(BrushSettingView.this, getValue());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onTrackingStarted(BrushSettingView.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onTrackingStopped(BrushSettingView.this);
                    // A drag ends with both calls, with the final value arriving after
                    // onTrackingStopped.
                    listener.onValueChanged(BrushSettingView.this, getValue());
                }
            }
        });
    }

    public void setupInfo(String header, String name, float min, float max, float value,
                          SettingType type, float step, BrushSettingListener listener) {
        setupInfo(header, name, min, max, value, type, step, listener, false);
    }

    /**
     * @param header     title shown above the row, or null
     * @param value      the value to start with
     * @param step       smallest change of the value
     * @param allowInput a tap on the value asks the listener to let the user type it in
     */
    public void setupInfo(String header, String name, float min, float max, float value,
                          SettingType type, float step, BrushSettingListener listener, boolean allowInput) {
        headerText.setText(header);
        headerText.setVisibility(TextUtils.isEmpty(header) ? GONE : VISIBLE);
        nameText.setText(name);
        // Type and step are stored before setMinMaxValue because the step count and the value text
        // depend on them; a step of zero or less becomes 1 so the divisions stay finite.
        this.type = type == null ? SettingType.DEFAULT : type;
        this.step = step > 0 ? step : 1f;
        this.listener = listener;
        setMinMaxValue(min, max);
        // setMinMaxValue kept the previous value; this line then sets the requested one, clamped
        // to the new range.
        setProgressFromBrushValue(value);
        if (allowInput) {
            valueText.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onValueInputRequested(BrushSettingView.this);
                }
            });
        } else {
            valueText.setOnClickListener(null);
            // setOnClickListener makes the view clickable even with a null listener, so
            // clickability is turned off afterwards.
            valueText.setClickable(false);
        }
    }

    /**
     * Replaces only the listener; range, step and format stay as they were set.
     */
    public void setEventListner(BrushSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the range and keeps the value within it.
     */
    public void setMinMaxValue(float min, float max) {
        // Read under the old range so the current value survives the change: 0.5 stays 0.5 when
        // the range becomes 0..2, while a change to 1..2 clamps it to 1.
        float value = getValue();
        minValue = min;
        // A max below min collapses the range to the single value min.
        maxValue = Math.max(min, max);
        int steps = (int) Math.min(MAX_STEPS, Math.round((maxValue - minValue) / step));
        // The slider keeps at least one step even for an empty range. Example: 0 to 1 with step
        // 0.01 gives 100 steps.
        seekBar.setMax(Math.max(1, steps));
        setProgressFromBrushValue(value);
    }

    /**
     * Sets the slider by steps above the minimum.
     */
    public void setProgressValue(float progress) {
        // The argument is an offset above minValue in value units, not a raw progress count: with
        // step 0.5, an argument of 2 gives progress 4.
        seekBar.setProgress(Math.round(progress / step));
        updateValueText();
    }

    /**
     * Sets the slider to a value.
     */
    public void setProgressFromBrushValue(float value) {
        float clamped = Math.max(minValue, Math.min(maxValue, value));
        // Example: min 1, step 0.5 and value 2.2 give round(2.4) = progress 2, which reads back as
        // 2.
        seekBar.setProgress(Math.round((clamped - minValue) / step));
        updateValueText();
    }

    public float getValue() {
        if (seekBar == null) {
            return minValue;
        }
        // The cap matters when the range is not a whole number of steps: 0 to 10 with step 4
        // rounds to 3 steps, and progress 3 would give 12, which is capped and shown as 10.
        return Math.min(maxValue, minValue + seekBar.getProgress() * step);
    }

    public void setValueTextColor(int color) {
        valueText.setTextColor(color);
    }

    public void setMarginBottom(int marginBottom) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without margin layout params, for example before the view has a parent, bottom padding
        // is used instead of the margin.
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).bottomMargin = marginBottom;
            setLayoutParams(lp);
        } else {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), marginBottom);
        }
    }

    private void updateValueText() {
        float value = getValue();
        String text;
        switch (type) {
            case FRACTION:
                // FRACTION values are ratios from 0 to 1 shown as a percent, so 0.37 shows 37%,
                // while PERCENT values are already on a 0..100 scale.
                text = Math.round(value * 100) + "%";
                break;
            case PERCENT:
                text = Math.round(value) + "%";
                break;
            case ANGLE:
                text = Math.round(value) + "\u00B0";
                break;
            case SIZE:
            case FONT_SIZE:
                text = Math.round(value) + "px";
                break;
            case FRAME_RATE:
                text = Math.round(value) + "fps";
                break;
            case INTEGER:
                // Steps below 1 show two decimals; Locale.US keeps the decimal point a dot
                // whatever the device locale is.
                text = step >= 1 ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.2f", value);
                break;
            case DEFAULT:
            default:
                text = String.valueOf(Math.round(value));
                break;
        }
        valueText.setText(text);
    }
}
