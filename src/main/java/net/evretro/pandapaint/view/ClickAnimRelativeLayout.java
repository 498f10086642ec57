/*
 * Gives a RelativeLayout a press effect. On touch down, two float properties animate from 1.0 to
 * 0.9 over 200 ms. On release or cancel they animate back and the press listener is notified. Two
 * prebuilt animators take turns, and each ends the other before starting. onTouchEvent consumes
 * every event, so child views and parents never receive these touches.
 */
package net.evretro.pandapaint.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import net.evretro.pandapaint.StringDecoder;

public class ClickAnimRelativeLayout extends RelativeLayout {
    private Animator anim1;
    private Animator anim2;
    private OnPressListener listener;
    /**
     * new Handler() binds to the looper of the thread that builds the view, normally the main
     * thread, where the animator runnables are posted.
     */
    private Handler mHandler = new Handler();
    private int mHeight;
    private int mWidth;
    private float mX;
    private float mY;

    public interface OnPressListener {
        void onPressReleased();
    }

    public ClickAnimRelativeLayout(Context context) {
        super(context);
    }

    public ClickAnimRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only this attribute-set constructor calls init. A layout built with the single-argument
        // constructor keeps null animators, and the null checks in onTouchEvent then skip all
        // animation.
        init();
    }

    private void init() {
        // Press animator: two float properties, named by the decoded strings, go linearly from 1.0
        // to 0.9 in 200 ms.
        this.anim1 = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(StringDecoder.decode("AwIPCAQo"), new float[]{1.0f, 0.9f}), PropertyValuesHolder.ofFloat(StringDecoder.decode("AwIPCAQp"), new float[]{1.0f, 0.9f})});
        this.anim1.setDuration(200);
        this.anim1.setInterpolator(new LinearInterpolator());
        // Release animator: the same two properties go back from 0.9 to 1.0, so a full press and
        // release returns the view to its original size.
        this.anim2 = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(StringDecoder.decode("AwIPCAQo"), new float[]{0.9f, 1.0f}), PropertyValuesHolder.ofFloat(StringDecoder.decode("AwIPCAQp"), new float[]{0.9f, 1.0f})});
        this.anim2.setDuration(200);
        this.anim2.setInterpolator(new LinearInterpolator());
    }

    protected boolean innerImageView(float x, float y) {
        if (x < this.mX || x > this.mX + ((float) this.mWidth) || y < this.mY) {
            return true;
        }
        if (y > this.mY + ((float) this.mHeight)) {
            return true;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Caches the content size inside the padding, and the position from getX and getY, for
        // innerImageView. For example, a width of 200 with 10 padding on each side gives mWidth
        // 180.
        this.mHeight = (getHeight() - getPaddingTop()) - getPaddingBottom();
        this.mWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
        this.mX = getX();
        this.mY = getY();
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Action 0 is ACTION_DOWN. The release animator is ended first so a quick re-press starts
        // the shrink from the restored size, not from a half-finished one.
        if (action == 0) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    if (ClickAnimRelativeLayout.this.anim2 != null) {
                        ClickAnimRelativeLayout.this.anim2.end();
                    }
                    if (ClickAnimRelativeLayout.this.anim1 != null) {
                        ClickAnimRelativeLayout.this.anim1.start();
                    }
                }
            });
        } else if (action == 1 || action == 3) {
            this.mHandler.post(new Runnable() {
                public void run() {
                    if (ClickAnimRelativeLayout.this.anim1 != null) {
                        ClickAnimRelativeLayout.this.anim1.end();
                    }
                    if (ClickAnimRelativeLayout.this.anim2 != null) {
                        ClickAnimRelativeLayout.this.anim2.start();
                    }
                }
            });
            if (this.listener != null) {
                this.listener.onPressReleased();
            }
        }
        return true;
    }

    public void setClickListener(OnPressListener onPressReleaseListener) {
        this.listener = onPressReleaseListener;
    }
}
