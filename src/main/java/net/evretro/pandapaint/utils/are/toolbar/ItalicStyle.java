package net.evretro.pandapaint.utils.are.toolbar;

import android.view.View;
import android.widget.ImageView;

import net.evretro.pandapaint.utils.are.AREditText;
import net.evretro.pandapaint.utils.are.spans.AreItalicSpan;

/**
 * The italic button of the editor toolbar.
 */
public class ItalicStyle extends SpanToggle<AreItalicSpan> {

    private boolean checked;
    private final ImageView imageView;
    private AREditText editText;

    public ItalicStyle(ImageView button) {
        super(button.getContext());
        this.imageView = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                ToggleStyle.updateCheckedState(ItalicStyle.this, checked);
                if (editText != null) {
                    applySpan(editText.getEditableText(), editText.getSelectionStart(), editText.getSelectionEnd());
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

    @Override
    public AreItalicSpan createSpan() {
        return new AreItalicSpan();
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }
}
