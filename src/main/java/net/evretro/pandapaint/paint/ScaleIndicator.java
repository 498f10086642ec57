package net.evretro.pandapaint.paint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Shows the zoom of the canvas, in percent, while it changes.
 */
public class ScaleIndicator extends AppCompatTextView {

    public interface ScaleChangeListener {
        void onScaleStart(float scaleX, float scaleY);

        void onScaleChanged(float scaleX, float scaleY);

        void onScaleEnd(float scaleX, float scaleY);
    }

    public ScaleIndicator(Context context) {
        this(context, null);
    }

    public ScaleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * scaleX and scaleY are the first column of the canvas matrix (the zoom, and the turn with it).
     */
    public void updateIndicator(float scaleX, float scaleY) {
        float zoom = (float) Math.hypot(scaleX, scaleY);
        setText(String.format(Locale.US, "%d%%", Math.round(zoom * 100f)));
    }
}
