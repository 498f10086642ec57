/*
 * Makes the bold toolbar button a SpanToggle whose createSpan returns a fresh AreBoldSpan each
 * time a range is styled.
 */
package net.evretro.pandapaint.utils.are.toolbar;

import android.widget.ImageView;

import net.evretro.pandapaint.utils.are.spans.AreBoldSpan;

/**
 * The bold button of the editor toolbar.
 */
public class BoldStyle extends SpanToggle<AreBoldSpan> {

    public BoldStyle(ImageView button) {
        super(button);
    }

    @Override
    public AreBoldSpan createSpan() {
        return new AreBoldSpan();
    }
}
