/*
 * A style span that always draws the text it covers in italic.
 */
package net.evretro.pandapaint.utils.are.spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class AreItalicSpan extends StyleSpan {
    public AreItalicSpan() {
        super(Typeface.ITALIC);
    }
}
