package net.evretro.pandapaint.utils.are;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the rich text (HTML) that AREditText writes: styles, pictures and video cards.
 */
public class AreTextView extends AppCompatTextView {

    public AreTextView(Context context) {
        super(context);
    }

    public AreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void fromHtml(String html) {
        setText(AREditText.parseHtml(this, html));
    }
}
