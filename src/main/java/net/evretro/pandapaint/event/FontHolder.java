/*
 * Event that carries one FontsResult.FontResult entry passed to the constructor.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.model.result.FontsResult;

public class FontHolder {

    public FontsResult.FontResult font;

    public FontHolder(FontsResult.FontResult font) {
        this.font = font;
    }
}
