/*
 * Builds a filter settings panel entirely in code: a header row with cancel, title and confirm,
 * then a vertical container holding the setting rows. Callers set the title and ActionListener and
 * add rows from SeekbarParams or CheckBoxParams; each control writes its new value back into its
 * params object and then calls that object's listener. The params' tag is copied onto the row or
 * check box when it is built, so setVisibilityByParamsTag can find and hide it later.
 */
package net.evretro.pandapaint.paint;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The panel of a layer filter: a title with cancel and confirm, and one row per setting (a seek bar
 * with its value, or check boxes). Each row reports changes to its listener; a row can be hidden by
 * the tag of its parameters.
 */
public class FilterSettingView extends LinearLayout {

    /**
     * The header's taps are ignored while no listener is set.
     */
    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Called only for changes the user makes on the bar, with the value already mapped back into
     * min..max.
     */
    public interface SeekbarListener {
        void onValueChanged(float value);
    }

    public interface CheckBoxListener {
        void onCheckedChanged(boolean check);
    }

    /**
     * A value from min to max; the seek bar has (max - min) * scale steps.
     */
    public static class SeekbarParams {
        /**
         * Public and rewritten by the seek bar, so the caller can read the latest value from the
         * object it passed in.
         */
        public float value;
        final float min;
        final float max;
        /**
         * Steps per unit of value: min 0, max 1 and scale 100 give 100 steps of 0.01 each.
         */
        final float scale;
        final String title;
        final SeekbarListener listener;
        /**
         * Copied onto the row or box when it is built; changing it afterwards does not reach a row
         * already added.
         */
        String tag;

        public SeekbarParams(float value, float min, float max, float scale, String title, SeekbarListener listener) {
            this.value = value;
            this.min = min;
            this.max = max;
            this.scale = scale;
            this.title = title;
            this.listener = listener;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    public static class CheckBoxParams {
        /**
         * Updated by the check box listener, so it follows the box's state.
         */
        public boolean checked;
        final String title;
        final CheckBoxListener listener;
        String tag;

        public CheckBoxParams(boolean checked, String title, CheckBoxListener listener) {
            this.checked = checked;
            this.title = title;
            this.listener = listener;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    private final TextView titleView;
    /**
     * Holds only the setting rows, so removeSettingViews can clear them while the header stays.
     */
    private final LinearLayout settingsLayout;
    /**
     * Read when a header button is tapped, so setListener works before or after the view is built.
     */
    private ActionListener listener;

    public FilterSettingView(Context context) {
        this(context, null);
    }

    public FilterSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = new TextView(context);
        cancel.setText(android.R.string.cancel);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        TextView confirm = new TextView(context);
        confirm.setText(android.R.string.ok);
        confirm.setPadding(pad, pad, pad, pad);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        header.addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the title all the width the two buttons leave.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(confirm, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        settingsLayout = new LinearLayout(context);
        settingsLayout.setOrientation(VERTICAL);
        addView(settingsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels with the screen density and rounds: 8dp at density 2 gives 16 px.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void removeSettingViews() {
        settingsLayout.removeAllViews();
    }

    public void addSeekbarView(final SeekbarParams params) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTag(params.tag);
        TextView title = new TextView(getContext());
        title.setText(params.title);
        final TextView valueView = new TextView(getContext());
        valueView.setText(format(params.value));
        SeekBar seekBar = new SeekBar(getContext());
        // At least one step, so a zero range still gets a usable bar; min 0, max 2 and scale 10
        // give 20 steps.
        int steps = Math.max(1, Math.round((params.max - params.min) * params.scale));
        seekBar.setMax(steps);
        // Places the value on the bar: 0.5 on 0..2 with 20 steps gives round(0.25 * 20) = 5.
        seekBar.setProgress(Math.round((params.value - params.min) / (params.max - params.min) * steps));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Changes made in code are ignored, so only the user's drags update the value and
                // call the listener.
                if (!fromUser) {
                    return;
                }
                // Maps progress back to a value: progress 5 of 20 on 0..2 gives 0 + 2 * 5 / 20 =
                // 0.5.
                params.value = params.min + (params.max - params.min) * progress / bar.getMax();
                valueView.setText(format(params.value));
                if (params.listener != null) {
                    params.listener.onValueChanged(params.value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        row.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        settingsLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * All given boxes share one row in equal widths; the row itself gets no tag, only each box.
     */
    public void addCheckBoxView(CheckBoxParams... checkBoxes) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (final CheckBoxParams params : checkBoxes) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(params.title);
            checkBox.setChecked(params.checked);
            checkBox.setTag(params.tag);
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                params.checked = isChecked;
                if (params.listener != null) {
                    params.listener.onCheckedChanged(isChecked);
                }
            });
            row.addView(checkBox, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        settingsLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows or hides every row and check box whose parameters carry the tag.
     */
    public void setVisibilityByParamsTag(String tag, boolean visible) {
        // Checks each row's own tag and then every CheckBox inside rows that are LinearLayouts; a
        // null tag matches nothing, and a hidden row is GONE so it takes no space.
        for (int i = 0; i < settingsLayout.getChildCount(); i++) {
            View row = settingsLayout.getChildAt(i);
            if (tag != null && tag.equals(row.getTag())) {
                row.setVisibility(visible ? VISIBLE : GONE);
            }
            if (row instanceof LinearLayout) {
                LinearLayout group = (LinearLayout) row;
                for (int j = 0; j < group.getChildCount(); j++) {
                    View child = group.getChildAt(j);
                    if (child instanceof CheckBox && tag != null && tag.equals(child.getTag())) {
                        child.setVisibility(visible ? VISIBLE : GONE);
                    }
                }
            }
        }
    }

    private static String format(float value) {
        // Whole values show without decimals and others with two: 3.0 gives "3", 0.125 gives
        // "0.13"; Locale.US keeps a point as the decimal mark.
        return String.format(Locale.US, value == Math.round(value) ? "%.0f" : "%.2f", value);
    }
}
