/*
 * Builds a dialog in code: a date picker and a 24-hour time picker stacked in a scroll view above
 * Cancel and OK. Both pickers start from a private copy of the given calendar. OK writes the
 * picked fields back into that copy, zeroes the seconds and milliseconds, and passes a fresh clone
 * to the listener set through show(listener). Cancel only dismisses; OK never dismisses by itself,
 * so closing after OK is left to the listener.
 */
package net.evretro.pandapaint.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Dialog to pick a date and a time of day, starting at the given calendar. OK hands the picked
 * time to the listener, which checks it and dismisses the dialog when it takes it.
 */
public class DateTimePicker extends Dialog {

    public interface OnTimeSelectedListener {
        void onTimeSelected(Calendar cal);
    }

    private final Calendar calendar;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnTimeSelectedListener listener;

    public DateTimePicker(Context context, Calendar initial) {
        super(context);
        // Cloned so that writes made on OK never reach the caller's calendar.
        calendar = (Calendar) initial.clone();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        // Days before today can't be picked. The time picker has no matching bound, so an earlier
        // hour of today can still be chosen.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        content.addView(datePicker);

        timePicker = new TimePicker(context);
        // With the 24-hour view, getHour() maps straight onto HOUR_OF_DAY with no AM/PM step.
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        content.addView(timePicker);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        int padding = AndroidUtils.dpToPx(8);
        buttons.setPadding(padding, 0, padding, padding);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        buttons.addView(cancel);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            // Month is 0-based in both DatePicker and Calendar, so no offset is needed. Seconds
            // are forced to 0, so a calendar that started at 14:30:47 and is confirmed at 14:30
            // becomes 14:30:00.000.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute(), 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (listener != null) {
                // A clone is handed out so that a listener which keeps or edits it can't disturb
                // the next OK. With no listener set, OK has no visible effect.
                listener.onTimeSelected((Calendar) calendar.clone());
            }
        });
        buttons.addView(ok);
        content.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        setContentView(scroll);
    }

    /**
     * Shows the dialog; the listener gets the picked time on OK.
     */
    public void show(OnTimeSelectedListener listener) {
        // Store the listener before showing so that an OK tap always finds it.
        this.listener = listener;
        show();
    }
}
