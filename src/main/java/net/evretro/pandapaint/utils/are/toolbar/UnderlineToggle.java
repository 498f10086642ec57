/*
 * A toolbar button that turns underline on and off in an AREditText. The constructor hooks a click
 * listener onto the icon. Each click flips the checked flag and passes it to ToggleStyle. Once an
 * editor has been set, the click also runs the inherited applySpan over the current selection,
 * with createSpan supplying a new AreUnderlineSpan each time.
 */
package net.evretro.pandapaint.utils.are.toolbar;

import android.view.View;
import android.widget.ImageView;

import net.evretro.pandapaint.utils.are.AREditText;
import net.evretro.pandapaint.utils.are.spans.AreUnderlineSpan;

public class UnderlineToggle extends SpanToggle<AreUnderlineSpan> {

    private boolean checked;
    private ImageView imageView;
    private AREditText editText;

    public UnderlineToggle(ImageView underline) {
        super(underline.getContext());
        this.imageView = underline;
        setupClickListener(underline);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public AreUnderlineSpan createSpan() {
        return new AreUnderlineSpan();
    }

    public void setupClickListener(final ImageView underline) {
        underline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                ToggleStyle.updateCheckedState(UnderlineToggle.this, checked);
                if (editText != null) {
                    int selStart = editText.getSelectionStart();
                    int selEnd = editText.getSelectionEnd();
                    // When text is selected backwards, the selection start can lie after its end,
                    // so min and max put the range in order. Before setEditText is called, a click
                    // changes only the flag and the ToggleStyle state.
                    applySpan(editText.getEditableText(), Math.min(selStart, selEnd), Math.max(selStart, selEnd));
                }
            }
        });
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }

    /**
     * Sets only the flag, without calling ToggleStyle or touching the text.
     */
    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
