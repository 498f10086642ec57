/*
 * Base for dialog fragments that builds a title-less CallbackDialog, routes that dialog's cancel
 * and dismiss events back to the fragment through a weakly held listener, and forwards each
 * dismissal to an optional DismissCallback. The context field is set in onAttach and is used by
 * the keyboard helpers and applyThemeBackground, so those need the fragment to be attached.
 * onStart adds a touch listener on the window decor that cancels the dialog on touches outside its
 * first child when canceledOnTouchOutside and isCancelable both hold. Multi-window state is read
 * in onCreate on API 24 and up, and is kept current through onMultiWindowModeChanged, which then
 * calls a hook subclasses may override.
 */
package net.evretro.pandapaint.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.scwang.smart.refresh.layout.util.SmartUtil;

import java.lang.ref.WeakReference;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.theme.ThemeDrawables;
import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

public abstract class BaseDialogFragment extends DialogFragment {
  /**
   * Set in onAttach and null before it, so hideKeyboard, the keyboard show helpers and
   * applyThemeBackground must run only after the fragment is attached.
   */
  protected Context context;

  /**
   * Removes whichever fragment is registered under tag, if any. Pending transactions run first so
   * that a dialog added by a show() committed just before can be found. The commit allows state
   * loss and every exception is swallowed, so a call made after the host saved its state fails
   * silently.
   */
  public static void dismissByTag(final FragmentManager manager, final String tag) {
    try {
      manager.executePendingTransactions();
      final FragmentTransaction fragmentTransaction = manager.beginTransaction();
      final Fragment lastDialogFragment = manager.findFragmentByTag(tag);
      if (lastDialogFragment != null) {
        fragmentTransaction.remove(lastDialogFragment);
      }
      // Committed even when no fragment was found, in which case the transaction is empty.
      fragmentTransaction.commitAllowingStateLoss();
    } catch (Exception ignore) {
    }
  }

  /**
   * Read once when onCreateDialog builds the dialog and again on every outside touch in onStart's
   * listener; changing it later still affects the touch listener but not the dialog's own setting.
   */
  private boolean canceledOnTouchOutside = true;

  /**
   * Invoked from onDismiss after the superclass handling; null means no callback.
   */
  protected DismissCallback dismissCallback;

  /**
   * Takes the smaller of the dialog_width resource and four fifths of AppState.canvasWidth in
   * integer division: with a canvasWidth of 1000 the cap is 800, so a 900 px resource yields 800.
   */
  protected int getDialogWidth() {
    return Math.min(ResourceHelper.getDimensionPixelSize(R.dimen.dialog_width),
        AppState.canvasWidth * 4 / 5);
  }

  /**
   * Hides the soft keyboard using the host activity's decor window token; when context is not an
   * Activity nothing is hidden.
   */
  public final void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(InputMethodManager.class);
    if (context instanceof Activity) {
      imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
    }
  }

  /**
   * Installs the weak listener through the compat setters because CallbackDialog drops calls to
   * the regular cancel and dismiss setters. The cast needs getDialog() to be the CallbackDialog
   * built in onCreateDialog, so an overriding onCreateDialog must keep returning that type.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The fragment is held only weakly, so once it is collected the dialog's cancel and dismiss
    // callbacks do nothing.
    WeakDialogListener weakListener = new WeakDialogListener(new WeakReference<>(this));
    CallbackDialog callbackDialog = (CallbackDialog) this.getDialog();
    callbackDialog.setOnCancelListenerCompat(weakListener);
    callbackDialog.setOnDismissListenerCompat(weakListener);
  }

  /**
   * Sets root's background to a ThemeDrawables rounded drawable built from 8 dp converted to
   * pixels and the color of the dialog_bg_color theme attribute, and makes the window background
   * transparent so only root's shape shows.
   */
  protected void applyThemeBackground(Window window, View root) {
    root.setBackground(ThemeDrawables.createSolidRoundedDrawable((int) (float) SmartUtil.dp2px(8), ThemeUtils.resolveAttrFromContext(context, R.attr.dialog_bg_color).data));
    window.setBackgroundDrawable(new ColorDrawable(0x00000000));
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    super.onCancel(dialog);
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // isInMultiWindowMode exists from API 24; on older versions the field keeps its false default.
    if (Build.VERSION.SDK_INT >= 24) {
      if (getActivity() != null) inMultiWindowMode = getActivity().isInMultiWindowMode();
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final CallbackDialog dialog = new CallbackDialog(getActivity(), getTheme());
    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    // Superclass handling runs first, then the optional callback; the weak listener also routes
    // the dialog's own dismiss event here.
    super.onDismiss(dialog);
    if (dismissCallback != null) {
      dismissCallback.onDismissed();
    }
  }

  protected boolean inMultiWindowMode = false;

  @Override
  public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    super.onMultiWindowModeChanged(isInMultiWindowMode);
    inMultiWindowMode = isInMultiWindowMode;
    onWindowModeChangedHook();
  }

  /**
   * Empty by default; runs after inMultiWindowMode has been updated, so an override can read the
   * new value.
   */
  protected void onWindowModeChangedHook() {
  }

  /**
   * Needs getDialog() to be non-null here, and installs a new touch listener each time onStart
   * runs.
   */
  @Override
  public void onStart() {
    super.onStart();
    final Window window = getDialog().getWindow();
    if (window != null) {
      window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
          try {
            final ViewGroup decorView = (ViewGroup) window.getDecorView();
            final View view = decorView.getChildAt(0);
            if (view != null) {
              int[] location = new int[2];
              view.getLocationOnScreen(location);
              final Rect rect = new Rect(location[0], location[1],
                  location[0] + view.getMeasuredWidth(),
                  location[1] + view.getMeasuredHeight());
              if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return false;
              } else {
                if (canceledOnTouchOutside && isCancelable()) {
                  getDialog().cancel();
                }
                // Outside touches are consumed even when cancelling is not allowed.
                return true;
              }
            }
          } catch (final Exception e) {
          }
          // Reached when the decor has no child or measuring threw, which leaves the event to
          // normal handling.
          return false;
        }
      });
    }
  }

  protected final void showKeyboard(EditText editView) {
    showKeyboardWithFlags(editView, InputMethodManager.SHOW_FORCED);
  }

  /**
   * Makes edt focusable and focused before asking the input method manager to show the keyboard
   * for it; needs context, so the fragment must be attached.
   */
  protected final void showKeyboardWithFlags(EditText edt, final int flags) {
    edt.setFocusable(true);
    edt.setFocusableInTouchMode(true);
    edt.requestFocus();
    edt.findFocus();
    InputMethodManager imm = (InputMethodManager) context
        .getSystemService(InputMethodManager.class);
    imm.showSoftInput(edt, flags);
  }

  @Override
  public void show(final FragmentManager manager, final String tag) {
    try {
      manager.beginTransaction().remove(this).commit();
      super.show(manager, tag);
    } catch (final IllegalStateException e) {
      e.printStackTrace();
    }
  }

  public void setCanceledOnTouchOutside(final boolean canceledOnTouchOutside) {
    this.canceledOnTouchOutside = canceledOnTouchOutside;
  }

  public void setDismissCallback(final DismissCallback dismissCallback) {
    this.dismissCallback = dismissCallback;
  }

  public interface DismissCallback {
    void onDismissed();
  }

  /**
   * Dialog that ignores the regular cancel/dismiss listener setters;
   * listeners are only installed through the compat methods.
   */
  public static class CallbackDialog extends Dialog {

    public CallbackDialog(@NonNull Context context, int theme) {
      super(context, theme);
    }

    /**
     * Calls through this setter are dropped, so no caller can replace the weak listener installed
     * by setOnCancelListenerCompat.
     */
    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
    }

    /**
     * Unlike cancel and dismiss, show listeners pass through unchanged.
     */
    @Override
    public void setOnShowListener(@Nullable OnShowListener listener) {
      super.setOnShowListener(listener);
    }

    /**
     * The only route that installs a cancel listener on this dialog.
     */
    public void setOnCancelListenerCompat(final @Nullable OnCancelListener listener) {
      super.setOnCancelListener(listener);
    }

    public void setOnDismissListenerCompat(final @Nullable OnDismissListener listener) {
      super.setOnDismissListener(listener);
    }

  }

  /**
   * Forwards dialog cancel and dismiss to the fragment's own onCancel and onDismiss while the
   * fragment is still reachable, without the dialog holding it strongly.
   */
  public static class WeakDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    private WeakReference<BaseDialogFragment> fragmentRef;

    public WeakDialogListener(WeakReference<BaseDialogFragment> fragmentRef) {
      this.fragmentRef = fragmentRef;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      if (fragmentRef != null && fragmentRef.get() != null) {
        fragmentRef.get().onCancel(dialog);
      }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      if (fragmentRef != null && fragmentRef.get() != null) {
        fragmentRef.get().onDismiss(dialog);
      }
    }
  }
}
