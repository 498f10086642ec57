/*
 * A frame holding a centred spinner and a full-size retry text. showLoading and showLoadFail both
 * make the whole view visible and show one child or the other. A tap on the retry text switches
 * back to the spinner before calling the retry listener, so the new load starts in the loading
 * state. Hiding the view on success is left to the caller.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.theme.ThemeUtils;

/**
 * Placeholder over a part of a screen that loads: a spinner while loading, a "failed, tap to
 * retry" text when loading failed (a tap calls the retry listener). The screen hides it on success.
 */
public class LoadingView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView failText;
    private OnClickListener retryListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        failText = new TextView(context);
        failText.setText(R.string.loading_view_retry);
        failText.setGravity(Gravity.CENTER);
        failText.setTextColor(ThemeUtils.resolveAttrFromContext(context, R.attr.time_text_color).data);
        failText.setVisibility(GONE);
        addView(failText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        failText.setOnClickListener(v -> {
            // With no retry listener the tap does nothing and the failure text stays.
            if (retryListener != null) {
                showLoading();
                // The listener receives the LoadingView itself, not the text that was tapped.
                retryListener.onClick(LoadingView.this);
            }
        });
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        failText.setVisibility(GONE);
    }

    public void showLoadFail() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        failText.setVisibility(VISIBLE);
    }

    public void setRetryListener(OnClickListener listener) {
        this.retryListener = listener;
    }
}
