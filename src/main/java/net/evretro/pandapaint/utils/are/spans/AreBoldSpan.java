/*
 * A style span that always draws the text it covers in bold.
 */
package net.evretro.pandapaint.utils.are.spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class AreBoldSpan extends StyleSpan {
    public AreBoldSpan() {
        super(Typeface.BOLD);
    }
}
