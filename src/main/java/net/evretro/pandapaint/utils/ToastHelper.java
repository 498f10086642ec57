/*
 * Shows short toasts from any thread. A call made off the main thread is reposted to the main
 * looper, and each new toast cancels the one still held in the static field. init must run first
 * with any context; before that, every call returns without showing anything. Each of the many
 * show* names forwards, directly or through one more overload, to showToast(CharSequence,
 * ToastType).
 */
package net.evretro.pandapaint.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast 工具：任意线程调用，在主线程显示；新的提示替换旧的
 */
public class ToastHelper {

    public enum ToastType {
        NORMAL, INFO, SUCCESS, WARNING, ERROR, FAILURE
    }

    /**
     * Keeps the application context, so the static field does not hold on to an activity; null
     * until init.
     */
    private static Context appContext;

    /**
     * The last toast shown; it is only read and written on the main thread because showToast
     * reposts other threads' calls first.
     */
    private static Toast toast;

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showToast(final CharSequence message, final ToastType type) {
        // Null or empty messages, and calls made before init, are dropped on the calling thread
        // before any repost.
        if (appContext == null || TextUtils.isEmpty(message)) {
            return;
        }
        // From a background thread, the same call is queued and re-enters this method on the main
        // thread, where the looper check then passes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(message, type);
                }
            });
            return;
        }
        // Cancelling the previous toast means a burst of calls shows only the latest message
        // instead of queueing them one after another.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(int resId, ToastType type) {
        // The resource is resolved to text on the calling thread, and only after init; before init
        // the call does nothing.
        if (appContext != null) {
            showToast(appContext.getString(resId), type);
        }
    }

    public static void showToast(CharSequence message) {
        showToast(message, ToastType.NORMAL);
    }

    public static void showToast(int resId) {
        showToast(resId, ToastType.NORMAL);
    }

    /**
     * From here down, the methods are alternative names. Each forwards the same message or
     * resource with the given type, or with NORMAL when no type is taken.
     */
    public static void show(CharSequence message, ToastType type) {
        showToast(message, type);
    }

    public static void show(int resId, ToastType type) {
        showToast(resId, type);
    }

    public static void show(CharSequence message) {
        showToast(message);
    }

    public static void showText(CharSequence message, ToastType type) {
        showToast(message, type);
    }

    public static void showText(CharSequence message) {
        showToast(message);
    }

    public static void showTextToast(CharSequence message, ToastType type) {
        showToast(message, type);
    }

    public static void showTypedText(CharSequence message, ToastType type) {
        showToast(message, type);
    }

    public static void showTypedMessage(CharSequence message, ToastType type) {
        showToast(message, type);
    }

    public static void showWithType(CharSequence message, ToastType type) {
        showToast(message, type);
    }

    public static void showMessage(CharSequence message, ToastType type) {
        showToast(message, type);
    }

    public static void showMessage(CharSequence message) {
        showToast(message);
    }

    public static void showTypedToast(CharSequence message, ToastType type) {
        showToast(message, type);
    }

    public static void showTypedToast(int resId, ToastType type) {
        showToast(resId, type);
    }

    public static void showToastRes(int resId, ToastType type) {
        showToast(resId, type);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void showRes(int resId, ToastType type) {
        showToast(resId, type);
    }

    public static void showTyped(int resId, ToastType type) {
        showToast(resId, type);
    }

    public static void showResource(int resId, ToastType type) {
        showToast(resId, type);
    }

    public static void showResToast(int resId, ToastType type) {
        showToast(resId, type);
    }

    public static void showMessageRes(int resId, ToastType type) {
        showToast(resId, type);
    }

    public static void showShort(CharSequence message) {
        showToast(message);
    }

    public static void showPlain(CharSequence message) {
        showToast(message);
    }

    /**
     * Fixes the type to INFO; showErrorToast below does the same with ERROR.
     */
    public static void showInfo(CharSequence message) {
        showToast(message, ToastType.INFO);
    }

    public static void showErrorToast(CharSequence message) {
        showToast(message, ToastType.ERROR);
    }
}
