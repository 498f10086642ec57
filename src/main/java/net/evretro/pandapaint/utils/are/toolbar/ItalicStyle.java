/*
 * Supplies the italic span type for the shared toolbar toggle; each call to createSpan returns a
 * new AreItalicSpan.
 */
package net.evretro.pandapaint.utils.are.toolbar;

import android.widget.ImageView;

import net.evretro.pandapaint.utils.are.spans.AreItalicSpan;

/**
 * The italic button of the editor toolbar.
 */
public class ItalicStyle extends SpanToggle<AreItalicSpan> {

    public ItalicStyle(ImageView button) {
        super(button);
    }

    @Override
    public AreItalicSpan createSpan() {
        return new AreItalicSpan();
    }
}
