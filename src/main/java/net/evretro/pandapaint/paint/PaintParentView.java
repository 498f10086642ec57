/*
 * Stacks a full-size PaintView and an ImitateView inflated over it, and sends each touch sequence
 * to exactly one of the two. The target is chosen on ACTION_DOWN and kept until UP or CANCEL, so a
 * drag that leaves the reference picture still moves it.
 */
package net.evretro.pandapaint.paint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.view.paint.ImitateView;

/**
 * Holds the canvas and, over it, the reference picture (imitate view). A touch that starts on the
 * reference picture moves it, unless its position is fixed; every other touch goes to the canvas.
 */
public class PaintParentView extends FrameLayout {

    private final PaintView mPaintView;
    private final ImitateView mImitateView;
    private boolean mFixedImitateViewPos;
    /**
     * The child receiving the current touch sequence; null between sequences.
     */
    private View touchTarget;

    public PaintParentView(Context context) {
        this(context, null);
    }

    public PaintParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintView = new PaintView(context);
        addView(mPaintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImitateView = (ImitateView) LayoutInflater.from(context).inflate(R.layout.paint_parent_imitate, this, false);
        addView(mImitateView);
    }

    public PaintView getmPaintView() {
        return mPaintView;
    }

    public ImitateView getmImitateView() {
        return mImitateView;
    }

    public boolean ismFixedImitateViewPos() {
        return mFixedImitateViewPos;
    }

    public void setmFixedImitateViewPos(boolean fixed) {
        mFixedImitateViewPos = fixed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTarget = !mFixedImitateViewPos && mImitateView.isInImage(event.getX(), event.getY())
                    ? mImitateView : mPaintView;
        }
        // A sequence whose down this view never saw has no target and is not taken.
        if (touchTarget == null) {
            return false;
        }
        // The child gets an offset copy in its own coordinates, so the caller's event is left as
        // it was: with the child at left 10, x 50 becomes 40.
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-touchTarget.getLeft(), -touchTarget.getTop());
        boolean handled = touchTarget.dispatchTouchEvent(local);
        local.recycle();
        int action = event.getActionMasked();
        // Cleared only after dispatching, so the UP or CANCEL itself still reaches the target.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchTarget = null;
        }
        return handled;
    }
}
