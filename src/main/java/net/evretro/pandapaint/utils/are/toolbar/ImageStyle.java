/*
 * Acts as the picture button in the toolbar's style list without being a toggle: isChecked is
 * always false and applySpan does nothing. Because it is not a SpanToggle, the editor's typing and
 * cursor handling skip it. setEditText must be called before insertImage. insertImage then decodes
 * the file, shrinks it to the editor's content width and replaces the selection with the picture
 * on its own line.
 */
package net.evretro.pandapaint.utils.are.toolbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.ImageView;

import net.evretro.pandapaint.utils.are.AREditText;
import net.evretro.pandapaint.utils.are.ViewUtils;
import net.evretro.pandapaint.utils.are.spans.AreImageSpan;

/**
 * The picture button of the editor toolbar: puts a picture on a line of its own at the cursor.
 * Picking the picture is the screen's part (ARE_Toolbar hands the button's click to it).
 */
public class ImageStyle implements SpanToggleTarget {

    private final ImageView imageView;
    private AREditText editText;

    public ImageStyle(ImageView button) {
        this.imageView = button;
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
    }

    @Override
    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void applySpan(Editable editable, int start, int end) {
    }

    public void setEditText(AREditText editText) {
        this.editText = editText;
    }

    public void insertImage(String filePath, AreImageSpan.ImageType type) {
        // Without an editor set, the call does nothing; a file that cannot be decoded is dropped
        // without a message.
        if (editText == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return;
        }
        int width = editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight();
        if (width <= 0) {
            width = ViewUtils.getScreenSize(editText.getContext())[0];
        }
        // Only wider bitmaps are scaled, so small pictures are never enlarged; before layout the
        // screen width stands in for the content width.
        if (bitmap.getWidth() > width) {
            bitmap = ViewUtils.scaleToWidth(bitmap, width);
        }
        AreImageSpan span = new AreImageSpan(editText.getContext(), bitmap, filePath, type);
        // The object replacement character between two newlines carries the span at 1..2, so the
        // picture sits alone on a line while the newlines stay plain text.
        SpannableStringBuilder builder = new SpannableStringBuilder("\n\uFFFC\n");
        builder.setSpan(span, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = editText.getEditableText();
        // With no selection (-1) the picture goes in at 0. If the end is before the start, end
        // becomes start and nothing is removed. The replace runs the editor's TextWatcher, so
        // checked style toggles also cover the three inserted characters.
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        editable.replace(start, end, builder);
    }
}
