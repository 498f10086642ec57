/*
 * A DatePicker subclass that hides one child view, found by resource name, once inflation
 * finishes. The constructors only forward to DatePicker. onFinishInflate runs when the view is
 * inflated from XML, so an instance created in code keeps that child visible.
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.RequiresApi;

import net.evretro.pandapaint.StringDecoder;

public class YearMonthDataPicker  extends DatePicker {

        public YearMonthDataPicker(Context context) {
            super(context);
        }

        public YearMonthDataPicker(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public YearMonthDataPicker(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
            // With null type and package, getIdentifier needs a fully qualified name and returns 0
            // when nothing matches. The null check skips hiding when no view is found.
            View dayPickerView = findViewById(getContext().getResources().getIdentifier(StringDecoder.decode(""), null, null));
            if (dayPickerView != null){
                dayPickerView.setVisibility(View.GONE);
            }
        }

        /**
         * RequiresApi is needed because the four-argument DatePicker constructor only exists from
         * API 21.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public YearMonthDataPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }
    }
