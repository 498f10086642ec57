/*
 * The constructor builds the whole bar in code, a single-line field and a send button, and sets up
 * the popup; show places it at the bottom of the parent's window. Pressing send only hands over
 * the trimmed text and leaves both the field and the window as they are.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import net.evretro.pandapaint.theme.ThemeUtils;
import net.evretro.pandapaint.R;
import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Input bar at the bottom of the album reader to write a bullet comment (danmu); send hands the
 * text to the listener, which dismisses the window once the server took it.
 */
public class DanmuPopUpWindow extends PopupWindow {

    public interface OnDanmuSendListener {
        void onDanmuSend(String content);
    }

    private final EditText input;

    public DanmuPopUpWindow(Context context, final OnDanmuSendListener listener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = AndroidUtils.dpToPx(8);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(ThemeUtils.resolveAttrFromContext(context, R.attr.dialog_bg_color).data);

        input = new EditText(context);
        input.setSingleLine(true);
        content.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button send = new Button(context);
        send.setText(android.R.string.ok);
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Blank or all-space input is ignored.
            if (!TextUtils.isEmpty(text) && listener != null) {
                listener.onDanmuSend(text);
            }
        });
        content.addView(send);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the field in the popup take key input and bring up the soft
        // keyboard.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, transparent here, is what lets a touch outside dismiss the popup
        // on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
        // ADJUST_RESIZE lifts the bar above the keyboard instead of leaving it covered.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Focus goes to the field after showing, so typing can start at once.
        input.requestFocus();
    }
}
