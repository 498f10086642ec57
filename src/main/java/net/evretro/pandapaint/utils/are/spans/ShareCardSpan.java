/*
 * Shows a bitmap card inline in editor text through the image span, and keeps the card's title and
 * subtitle so the card can be turned back into a string. toPlainText builds that string from
 * decoded fixed pieces around the title. It adds the subtitle and its pieces only when the
 * subtitle is non-empty, then ends with a closing piece.
 */
package net.evretro.pandapaint.utils.are.spans;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import net.evretro.pandapaint.StringDecoder;

public class ShareCardSpan extends ImageSpan implements PlainTextProvider, SpanMarker {
    private String title;
    private String subtitle;

    public ShareCardSpan(Context context, Bitmap b, String title, String subtitle) {
        super(context, b);
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public String toPlainText() {
        StringBuffer plainText = new StringBuffer(StringDecoder.decode(""));
        // A null title is written as the text null, because StringBuffer appends null that way.
        plainText.append(title);
        plainText.append(StringDecoder.decode("")).append(title).append(StringDecoder.decode(""));
        // A null or empty subtitle is left out entirely, along with the pieces that wrap it.
        if (!TextUtils.isEmpty(subtitle)) {
            plainText.append(StringDecoder.decode("")).append(subtitle).append(StringDecoder.decode(""));
        }
        return plainText.append(StringDecoder.decode("")).toString();
    }

    public String getTitle() {
        return title;
    }
}
