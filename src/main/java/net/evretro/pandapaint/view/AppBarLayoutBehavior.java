/*
 * Extends the app bar's coordinator behavior so that a touch stops a fling still moving the bar,
 * and so that leftover non-touch nested scroll is ignored until that nested scroll ends. Two flags
 * carry state between callbacks. nonTouchScrolling is set by a non-touch pre-scroll,
 * skipNestedScroll is set on the next intercepted event while that is true, and onStopNestedScroll
 * clears both. stopFling uses reflection on inherited state to cancel the pending fling runnable
 * and abort the scroller; it runs on touch down and at each nested scroll start.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

import net.evretro.pandapaint.StringDecoder;

public class AppBarLayoutBehavior extends AppBarLayout.Behavior {
    private static final String TAG = StringDecoder.decode("");

    private boolean skipNestedScroll = false;
    private boolean nonTouchScrolling;

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Field getRunnableField() throws NoSuchFieldException {
        Field field;
        try {
            // getDeclaredField sees only fields declared on that exact class, so the lookup walks
            // up explicitly. It tries two levels above the runtime class, then three levels above
            // this class. If both miss, the exception reaches stopFling.
            field = AppBarLayoutBehavior.this.getClass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        } catch (NoSuchFieldException e) {
            field = AppBarLayoutBehavior.class.getSuperclass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        }
        return field;
    }

    private Field getScrollerField() throws NoSuchFieldException {
        Field field;
        try {
            // Same two-step lookup as getRunnableField, for the scroller field.
            field = AppBarLayoutBehavior.this.getClass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        } catch (NoSuchFieldException e) {
            field = AppBarLayoutBehavior.class.getSuperclass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        }
        return field;
    }

    /**
     * 停止 appBarLayout 的滚动效果
     *
     * @param appBarLayout 产生滚动的AppBarLayout
     */
    private void stopFling(AppBarLayout appBarLayout) {
        try {
            Field runnableField = getRunnableField();
            Field scrollerField = getScrollerField();
            runnableField.setAccessible(true);
            scrollerField.setAccessible(true);

            // Both fields are read on this instance, because they hold the inherited behavior's
            // own fling state.
            Runnable runnable = (Runnable) runnableField.get(this);
            OverScroller overScroller = (OverScroller) scrollerField.get(this);
            if (runnable != null) {
                // Removing the runnable from the view's queue stops further fling steps; the field
                // is then nulled so it no longer points at the cancelled runnable.
                appBarLayout.removeCallbacks(runnable);
                runnableField.set(this, null);
            }
            // The isFinished check skips aborting a scroller that is already idle.
            if (overScroller != null && !overScroller.isFinished()) {
                overScroller.abortAnimation();
            }
        } catch (NoSuchFieldException e) {
            // A missing field or denied access is only logged, and any fling keeps running.
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // The flag is reset on every intercepted event, so skipping lasts only while a non-touch
        // scroll is still flagged.
        skipNestedScroll = false;
        if (nonTouchScrolling) {
            //手指触摸屏幕的时候停止fling事件
            skipNestedScroll = true;
        }
        // Only ACTION_DOWN stops the fling; later move events just refresh the skip flag.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopFling(child);
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // While skipping, scroll the child left unconsumed is not passed on to move the bar.
        if (!skipNestedScroll) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Only non-touch pre-scrolls set this flag; touch drags never do, so ordinary dragging is
        // unaffected.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            //非手指触摸屏幕滚动时
            nonTouchScrolling = true;
        }
        if (!skipNestedScroll) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Any running fling of the bar is cancelled before the superclass decides whether to
        // accept the new nested scroll.
        stopFling(child);
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        // Both flags clear whatever the stopping type is, so ending a touch scroll also clears a
        // flag set by an earlier non-touch one.
        nonTouchScrolling = false;
        skipNestedScroll = false;
    }
}
