/*
 * Detects the soft keyboard opening or closing by watching layout passes of an activity's content
 * view. On each global layout it compares the visible window frame, padded by the status and
 * navigation bar heights, with the root view height. When that usable height has changed, it
 * reports open or closed, with the difference, to the registered listener. The bar heights are
 * looked up once in the constructor through resources and reflection, and the observer stays
 * attached to the view tree until removeLayoutListener is called.
 */
package net.evretro.pandapaint.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.evretro.pandapaint.StringDecoder;

public class SoftKeyboardObserver implements
        ViewTreeObserver.OnGlobalLayoutListener {

    private View contentView;
    private int statusBarHeight;
    private int navigationBarHeight;
    private int lastHeight;
    private Activity activity;
    private KeyboardListener listener;

    public SoftKeyboardObserver(Activity activity) {
        this.activity = activity;
        // The activity's content must already be set, since the first child of the content frame
        // is the view being observed.
        FrameLayout contentContainer = (FrameLayout) activity
                .findViewById(android.R.id.content);
        contentView = contentContainer.getChildAt(0);
        statusBarHeight = getStatusBarHeight(activity);
        navigationBarHeight = getNavigationBarHeight(activity);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private int computeUsableHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // Both bar heights are added back so that they are not counted in the difference computed
        // in checkKeyboardState.
        return (rect.bottom - rect.top + statusBarHeight + navigationBarHeight);
    }

    /**
     * Only on API 19 and later, reflectively calls a static one-string method of a class named by
     * decoded strings. Returns null below that level or if anything throws.
     */
    private static String getSystemProperty() {
        String ret = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class c = Class.forName(StringDecoder.decode(""));
                Method get = c.getDeclaredMethod(StringDecoder.decode(""), String.class);
                get.setAccessible(true);
                ret = (String) get.invoke(null, StringDecoder.decode(""));
            } catch (Throwable e) {
            }
        }
        return ret;
    }

    /**
     * Returns 0 when hasNavigationBar is false or the decoded resource is not found; otherwise
     * returns that dimension in pixels.
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    @TargetApi(14)
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // When the decoded boolean resource exists it decides, possibly overridden by the value
        // from getSystemProperty. When it does not exist, a device without a permanent menu key is
        // taken to have a navigation bar.
        int id = rs.getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        if (id != 0) {
            boolean hasNavigationBar = rs.getBoolean(id);
            // A system property may force the navigation bar on or off
            String sNavBarOverride = getSystemProperty();
            if (StringDecoder.decode("").equals(sNavBarOverride)) {
                hasNavigationBar = false;
            } else if (StringDecoder.decode("").equals(sNavBarOverride)) {
                hasNavigationBar = true;
            }
            return hasNavigationBar;
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static int getStatusBarHeight(Activity activity) {
        try {
            // Loads a class by decoded name, reads a public field of a new instance as an int
            // resource id, and converts that dimension to pixels. Any failure gives 0.
            Class c = Class.forName(StringDecoder.decode(""));
            Object obj = c.newInstance();
            Field field = c.getField(StringDecoder.decode(""));
            int x = Integer.parseInt(field.get(obj).toString());
            return activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }

    private void checkKeyboardState() {
        int nNewHeight = computeUsableHeight();
        // Acts only when the usable height has changed. lastHeight starts at 0, so the first pass
        // with a non-zero height always reports.
        if (nNewHeight != lastHeight) {
            int viewHeight = contentView.getRootView().getHeight();
            int heightDifference = viewHeight - nNewHeight;
            // More than a quarter of the root height counts as open. For example, a root of 2,000
            // and a usable height of 1,200 give a difference of 800, which is above 500, so it is
            // reported as open with 800.
            if ((heightDifference) > (viewHeight / 4)) {
                if (null != listener) {
                    listener.onKeyboardStateChanged(true, heightDifference);
                }
            } else {
                if (null != listener) {
                    listener.onKeyboardStateChanged(false, heightDifference);
                }
            }
            contentView.requestLayout();
            // lastHeight is updated after notifying, so a following layout pass with the same
            // height does not report again.
            lastHeight = nNewHeight;
        }
    }

    public void removeLayoutListener() {
        if (null != contentView) {
            // removeGlobalOnLayoutListener is the older method name used below API 16.
            if (Build.VERSION.SDK_INT < 16) {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);
            } else {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(
                        this);
            }
        }
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        checkKeyboardState();
    }

    public static interface KeyboardListener {
        /**
         * 软键盘状态改变时被触发 <li>open : true(显示软件盘) , false(隐藏软件盘) <li>
         * keyboardHeight : 软件盘的高度
         *
         * @param open           软件盘是否显示
         * @param keyboardHeight 软键盘页面的高度
         */
        public void onKeyboardStateChanged(boolean open, int keyboardHeight);
    }

}
