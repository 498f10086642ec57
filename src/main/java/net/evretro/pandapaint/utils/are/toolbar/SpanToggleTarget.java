/*
 * Contract for a toolbar button that keeps a checked state, exposes its icon and applies its span
 * to a range of an Editable.
 */
package net.evretro.pandapaint.utils.are.toolbar;

import android.text.Editable;
import android.widget.ImageView;

public interface SpanToggleTarget {
    boolean isChecked();
    void setChecked(boolean checked);
    ImageView getImageView();
    void applySpan(Editable editable, int start, int end);
}
