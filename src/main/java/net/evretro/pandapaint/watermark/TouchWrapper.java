/*
 * Builds up a Matrix from the MotionEvents passed to handleTouch. One finger translates it; two
 * translate it by the movement of their midpoint and scale it around that midpoint; a down near in
 * time and place to the previous down resets it. lastX and lastY hold the previous anchor (finger
 * or midpoint) and lastDistance the previous spread, and every branch updates them so the next
 * move works on a delta. getMatrix hands out the live Matrix, not a copy. The listener gets
 * onMatrixChanged after each move and onMatrixReset on a double tap.
 */
package net.evretro.pandapaint.watermark;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touches into a matrix for a picture: one finger moves it, two fingers pinch-zoom it
 * (its total scale kept between the min and max scale), a double tap resets it. The listener
 * hears of every change.
 */
public class TouchWrapper {

    public interface MatrixChangeListener {
        void onMatrixChanged();

        void onMatrixReset();
    }

    /**
     * The timeout comes from the system; the slop is compared with raw event coordinates, so it is
     * in pixels.
     */
    private static final long DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private static final float DOUBLE_TAP_SLOP = 100f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer reused by currentScale so no array is made on each move.
     */
    private final float[] values = new float[9];
    private MatrixChangeListener listener;
    /**
     * These limits bound only the pinch result, not a reset or a translation.
     */
    private float minScale = 0.5f;
    private float maxScale = 4f;

    private float lastX;
    private float lastY;
    private float lastDistance;
    /**
     * Set back to 0 after a double tap, so a third quick tap starts a new pair instead of
     * resetting again.
     */
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMatrixChangeListener(MatrixChangeListener listener) {
        this.listener = listener;
    }

    private float currentScale() {
        matrix.getValues(values);
        // The scale is the length of the matrix's first column, so it stays correct even if the
        // matrix holds a rotation.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private static float distance(MotionEvent event) {
        // Needs two pointers and is only called when there are at least two.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                long now = event.getEventTime();
                // Compares this down with the previous one; only the time and place of downs are
                // kept, not of ups.
                if (now - lastTapTime < DOUBLE_TAP_TIMEOUT
                        && Math.abs(event.getX() - lastTapX) < DOUBLE_TAP_SLOP
                        && Math.abs(event.getY() - lastTapY) < DOUBLE_TAP_SLOP) {
                    matrix.reset();
                    lastTapTime = 0;
                    if (listener != null) {
                        listener.onMatrixReset();
                    }
                } else {
                    lastTapTime = now;
                    lastTapX = event.getX();
                    lastTapY = event.getY();
                }
                // The anchor is set in both branches, so the next move translates from this finger
                // even after a reset.
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets up the pinch; a third is ignored, and moves keep
                // using pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastX = (event.getX(0) + event.getX(1)) / 2f;
                    lastY = (event.getY(0) + event.getY(1)) / 2f;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float cx = (event.getX(0) + event.getX(1)) / 2f;
                    float cy = (event.getY(0) + event.getY(1)) / 2f;
                    float dist = distance(event);
                    // The translation goes first so the scale then pivots around the midpoint's
                    // new place.
                    matrix.postTranslate(cx - lastX, cy - lastY);
                    // After a finger lifts, lastDistance is 0, so the first two-finger move only
                    // records the spread and does not scale.
                    if (lastDistance > 0 && dist > 0) {
                        float scale = currentScale();
                        float factor = dist / lastDistance;
                        // The factor is clamped through the total scale. At scale 3 with the
                        // spread going from 100 to 200 the target is 6, clamped to 4, so the
                        // factor applied is 4/3.
                        float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                        // A zero scale would divide by zero, so the factor falls back to 1.
                        factor = scale > 0 ? target / scale : 1f;
                        matrix.postScale(factor, factor, cx, cy);
                    }
                    lastX = cx;
                    lastY = cy;
                    lastDistance = dist;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (listener != null) {
                    listener.onMatrixChanged();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // 剩下的手指继续拖动
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                lastDistance = 0;
                return true;
            default:
                return true;
        }
    }
}
