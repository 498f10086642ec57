/*
 * Wraps a progress-bar dialog whose show and dismiss requests are posted to the main looper.
 * Callers on any thread get the dialog work run on the main thread, in the order they posted it.
 */
package app.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * A loading spinner shown and dismissed on the main thread from any thread.
 */
public final class LoadingPopup {
    final Context context;
    final boolean cancelable;
    LoadingDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingPopup(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void show() {
        handler.post(new ShowTask(this));
    }

    public void dismiss() {
        handler.post(new DismissTask(this));
    }

    /**
     * The dialog's only content is a ProgressBar built from the same context.
     */
    final class LoadingDialog extends Dialog {
        LoadingDialog(Context context) {
            super(context);
            setContentView(new ProgressBar(context));
        }
    }
}
