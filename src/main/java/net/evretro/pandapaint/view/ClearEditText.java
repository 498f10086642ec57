/*
 * A TextWatcher and the focus callback decide when the icon is shown, and onTouchEvent treats a
 * release over the icon's area as a clear. The icon is kept in clearDrawable and swapped in or out
 * as the end compound drawable, leaving the start, top and bottom drawables in place.
 */
package net.evretro.pandapaint.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import net.evretro.pandapaint.utils.AndroidUtils;

/**
 * Search input with a clear button at its end: the button shows while the field has focus and
 * text, and a tap on it empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // An end drawable set in the layout is used as the icon; otherwise the platform's clear
        // icon is tinted with the hint colour, and it is mutated first so other users of that
        // drawable keep their look.
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end == null) {
            end = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            if (end != null) {
                end = DrawableCompat.wrap(end.mutate());
                DrawableCompat.setTint(end, getCurrentHintTextColor());
            }
        }
        clearDrawable = end;
        if (clearDrawable != null) {
            int size = AndroidUtils.dpToPx(18);
            // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are fixed
            // here at 18dp.
            clearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checking focus keeps the icon hidden when text is set while the field is not
                // focused.
                setClearIconVisible(hasFocus() && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && getText() != null && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            // The hit area runs from the icon's left edge to the view's right edge, so the end
            // padding also counts; a release there consumes the event instead of moving the
            // cursor.
            int iconStart = getWidth() - getPaddingEnd() - clearDrawable.getBounds().width();
            if (event.getX() >= iconStart && event.getX() <= getWidth()) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
