package net.evretro.pandapaint.utils.are.toolbar;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;

import net.evretro.pandapaint.utils.are.AREditText;

/**
 * A character style of the editor (bold, italic, underline) switched by a toolbar button. When
 * on, the selection and the text typed next get the style; when off, the style is taken off the
 * selection. A subclass made with its button gets the button's clicks, state and editor here.
 */
public abstract class SpanToggle<E> implements SpanToggleTarget {

    protected final Context context;
    private boolean checked;
    private ImageView imageView;
    private AREditText editText;

    public SpanToggle(Context context) {
        this.context = context;
    }

    public SpanToggle(ImageView button) {
        this(button.getContext());
        this.imageView = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                ToggleStyle.updateCheckedState(SpanToggle.this, checked);
                if (editText != null) {
                    int selStart = editText.getSelectionStart();
                    int selEnd = editText.getSelectionEnd();
                    applySpan(editText.getEditableText(), Math.min(selStart, selEnd), Math.max(selStart, selEnd));
                }
            }
        });
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }

    public abstract E createSpan();

    @SuppressWarnings("unchecked")
    protected Class<E> spanClass() {
        return (Class<E>) createSpan().getClass();
    }

    @Override
    public void applySpan(Editable editable, int start, int end) {
        if (editable == null || start < 0 || end <= start) {
            return;
        }
        Class<E> type = spanClass();
        // 先去掉范围内已有的同类样式，范围外的部分保留
        for (E span : editable.getSpans(start, end, type)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            editable.removeSpan(span);
            if (spanStart < start) {
                editable.setSpan(createSpan(), spanStart, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            if (spanEnd > end) {
                editable.setSpan(createSpan(), end, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        if (isChecked()) {
            editable.setSpan(createSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * Whether the text at the cursor has this style.
     */
    public boolean hasSpanAt(Editable editable, int position) {
        if (editable == null) {
            return false;
        }
        int from = Math.max(0, position - 1);
        return editable.getSpans(from, position, spanClass()).length > 0;
    }
}
