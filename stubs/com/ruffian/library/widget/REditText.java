// Stands in for REditText (com.ruffian.library, not served): an EditText (its rounded-background helper goes unused:
// the callers use it as an EditText).
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class REditText extends AppCompatEditText {

    public REditText(Context context) {
        super(context);
    }

    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
