/*
 * Wraps PopupWindow so that showing can fade the activity's window and any dismiss restores full
 * opacity. The constructor installs an internal dismiss handler that resets alpha and then calls
 * the listener stored by the overridden setOnDismissListener, so a caller's listener never
 * replaces it. Instances come only from PopupDialogBuilder, which collects settings and applies
 * them in build(). A non-cancelable build makes the content view consume the back key.
 */
package net.evretro.pandapaint.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Drop-down menu window built with PopupDialogBuilder. While it shows, the screen behind is
 * faded to the dim amount (1 leaves it as it is) and restored on dismiss; a popup that is not
 * cancelable ignores the back key.
 */
public class PopupDialog extends PopupWindow {

    private final Activity activity;
    private float dimAmount = 1.0f;
    private OnDismissListener userDismissListener;

    private PopupDialog(Context context) {
        super(context);
        // Null when the context wraps no activity; fading is then skipped.
        activity = findActivity(context);
        // super is called here because this class's own setOnDismissListener only stores the user
        // listener.
        super.setOnDismissListener(() -> {
            setScreenAlpha(1.0f);
            if (userDismissListener != null) {
                userDismissListener.onDismiss();
            }
        });
    }

    private static Activity findActivity(Context context) {
        // Unwraps context wrappers until an Activity is found; a context that is not a wrapper
        // ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        userDismissListener = listener;
    }

    private void setScreenAlpha(float alpha) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Writes the attributes only when alpha actually changes.
        if (lp.alpha != alpha) {
            lp.alpha = alpha;
            activity.getWindow().setAttributes(lp);
        }
    }

    private void onShown() {
        // Values of 1 or more leave the screen untouched. For example, 0.5 halves the activity
        // window's alpha until dismiss.
        if (dimAmount < 1.0f) {
            setScreenAlpha(dimAmount);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        // The fade is applied after super has shown the popup, so a show that throws leaves the
        // screen unfaded.
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        onShown();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        onShown();
    }

    public static class PopupDialogBuilder {

        private final Context context;
        private View contentView;
        /**
         * Defaults are wrap-content size, cancelable, no fade, focusable, touchable and touchable
         * outside.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelable = true;
        private float dimAmount = 1.0f;
        private boolean focusable = true;
        private boolean outsideTouchable = true;
        private boolean touchable = true;
        private boolean clippingEnabled = true;
        private OnDismissListener dismissListener;

        public PopupDialogBuilder(Context context) {
            this.context = context;
        }

        public PopupDialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public PopupDialogBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Alpha of the screen behind while the popup shows: 1 keeps it, lower fades it.
         */
        public PopupDialogBuilder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public PopupDialogBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupDialogBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopupDialogBuilder setTouchable(boolean touchable) {
            this.touchable = touchable;
            return this;
        }

        public PopupDialogBuilder setClippingEnabled(boolean clippingEnabled) {
            this.clippingEnabled = clippingEnabled;
            return this;
        }

        public PopupDialogBuilder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public PopupDialog build() {
            final PopupDialog dialog = new PopupDialog(context);
            dialog.setContentView(contentView);
            dialog.setWidth(width);
            dialog.setHeight(height);
            dialog.setFocusable(focusable);
            dialog.setOutsideTouchable(outsideTouchable);
            dialog.setTouchable(touchable);
            dialog.setClippingEnabled(clippingEnabled);
            // The background is fully transparent, so only the content view's own drawing is seen.
            dialog.setBackgroundDrawable(new ColorDrawable(0));
            // A direct field write, allowed because the builder is nested in PopupDialog.
            dialog.dimAmount = dimAmount;
            // Goes through the override, so the builder's listener, which may be null, runs after
            // the internal alpha reset.
            dialog.setOnDismissListener(dismissListener);
            if (!cancelable && contentView != null) {
                // The content view needs focus in touch mode to receive key events. The listener
                // returns true for every back-key event, consuming it, and leaves other keys to
                // normal handling. With no content view this step is skipped.
                contentView.setFocusableInTouchMode(true);
                contentView.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
            return dialog;
        }
    }
}
