package net.evretro.pandapaint.utils.are.toolbar;

import android.view.View;
import android.widget.ImageView;

import net.evretro.pandapaint.utils.are.AREditText;
import net.evretro.pandapaint.utils.are.spans.AreBoldSpan;

/**
 * The bold button of the editor toolbar.
 */
public class BoldStyle extends SpanToggle<AreBoldSpan> {

    private boolean checked;
    private final ImageView imageView;
    private AREditText editText;

    public BoldStyle(ImageView button) {
        super(button.getContext());
        this.imageView = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                ToggleStyle.updateCheckedState(BoldStyle.this, checked);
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
    public AreBoldSpan createSpan() {
        return new AreBoldSpan();
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }
}
