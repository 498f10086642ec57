package net.evretro.pandapaint.utils.are.spans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * A picture in the rich text: shown as its drawable, written out as an img with its source
 * (a local path or a URL).
 */
public class AreImageSpan extends ImageSpan implements SpanMarker {

    public enum ImageType {
        PICTURE,
        VIDEO
    }

    private final ImageType type;
    private final String source;

    public AreImageSpan(Context context, Bitmap bitmap, String source, ImageType type) {
        super(context, bitmap);
        this.source = source;
        this.type = type;
    }

    public AreImageSpan(Drawable drawable, String source, ImageType type) {
        super(drawable, source);
        this.source = source;
        this.type = type;
    }

    @Override
    public String getSource() {
        return source;
    }

    public ImageType getType() {
        return type;
    }
}
