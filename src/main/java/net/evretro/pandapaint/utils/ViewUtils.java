/*
 * Coordinates a container panel that holds several sub-panels, each opened by its own trigger
 * button. setupToggles wires every TogglePair's trigger. A tap shows the container with only that
 * sub-panel visible, or hides the container when that sub-panel is already showing, and the new
 * state is reported to the ToggleListener. showView and hideView also hide the soft keyboard from
 * the focused view. When the window is full screen, or has a translucent status bar without
 * fitsSystemWindows, a touch that ends on the mask hides the container.
 */
package net.evretro.pandapaint.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

  public interface ToggleListener {
    void onToggled(View trigger, boolean toBeShown);
  }

  public static class TogglePair {
    final View panel;
    final View trigger;

    public TogglePair(View panelView, View triggerButton) {
      panel = panelView;
      trigger = triggerButton;
    }
  }

  public static void showView(View panelView) {
    // The panel's context is cast to Activity, so panels must be inflated with an activity
    // context.
    Activity activity = (Activity) panelView.getContext();
    panelView.setVisibility(View.VISIBLE);
    if (activity.getCurrentFocus() != null) {
      cn.dreamtobe.kpswitch.util.KeyboardUtil.hideKeyboard(activity.getCurrentFocus());
    }
  }

  public static void hideView(View panelView) {
    Activity activity = (Activity) panelView.getContext();
    if (activity.getCurrentFocus() != null) {
      cn.dreamtobe.kpswitch.util.KeyboardUtil.hideKeyboard(activity.getCurrentFocus());
      activity.getCurrentFocus().clearFocus();
    }
    panelView.setVisibility(View.GONE);
  }

  public static void setupToggles(final View panelToToggle, View mask,
      final ToggleListener toggleListener,TogglePair ... togglePairs) {
    Context context = panelToToggle.getContext();
    Activity activity = (Activity) context;

    for (TogglePair pair : togglePairs) {
      bindToggle(pair, togglePairs, panelToToggle, mask, toggleListener);
    }

    if (shouldHandleTouch(activity)) {
      mask.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            panelToToggle.setVisibility(View.INVISIBLE);
          }
          // Returning false leaves the touch unconsumed, so the mask's other touch handling still
          // runs.
          return false;
        }
      });
    }
  }

  private static void bindToggle(TogglePair item,
      TogglePair[] panels,
      final View panelToToggle,
      final View mask, final ToggleListener listener) {
    final View panelView = item.panel;
    View buttonView = item.trigger;

    buttonView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int wholeVisibility = panelToToggle.getVisibility();
        // This stays true unless this tap closes the container, so the listener gets true for both
        // opening and switching sub-panels.
        boolean currentViewVisible = true;

        if (wholeVisibility == View.VISIBLE) {
          int currentViewVisibility = panelView.getVisibility();
          if (currentViewVisibility == View.VISIBLE) {
            // Tapping the trigger of the sub-panel already showing closes the whole container;
            // that sub-panel itself stays VISIBLE inside it.
            panelToToggle.setVisibility(View.GONE);
            currentViewVisible = false;
          } else {
            showOnly(panelView, panels);
          }
        } else {
          showView(panelToToggle);
          showOnly(panelView, panels);
        }

        if (listener != null) {
          listener.onToggled(view, currentViewVisible);
        }
      }
    });
  }

  static boolean shouldHandleTouch(Activity activity) {
    boolean menuVisible = cn.dreamtobe.kpswitch.util.ViewUtil.isFullScreen(activity),menuWillReappear = cn.dreamtobe.kpswitch.util.ViewUtil.isTranslucentStatus(activity);
    boolean hasFitsSystemWindows = hasFitsSystemWindows(activity);
    return resolveFlag(menuVisible, menuWillReappear,hasFitsSystemWindows);
  }

  public static boolean resolveFlag(boolean menuVisible, boolean menuWillReappear,boolean hasFitsSystemWindows) {
    // Example: full screen gives true; a translucent status bar gives true only when the content's
    // first child does not fit system windows; neither case gives false.
    return menuVisible || (menuWillReappear && !hasFitsSystemWindows);
  }

  @TargetApi(16)
  static boolean hasFitsSystemWindows(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
      // Only the first child of the content view is consulted.
      View childView = contentView.getChildAt(0);
      return childView.getFitsSystemWindows();
    }
    return false;
  }

  private static void showOnly(View panelToShow, TogglePair[] pairs) {
    for (TogglePair pair : pairs) {
      if (pair.panel != panelToShow) {
        pair.panel.setVisibility(View.GONE);
      }
    }
    panelToShow.setVisibility(View.VISIBLE);
  }
}
