/*
 * Event that links a Layer to an integer kind and a visibility flag.
 */
package net.evretro.pandapaint.event;

import net.evretro.pandapaint.paint.layer.Layer;

public class LayerItem {

    public int kind;

    public boolean visible;

    public Layer layer;

    public LayerItem(int kind, Layer layer) {
        // Delegates to the three-argument constructor with visible false, e.g. new LayerItem(2,
        // layer) leaves visible false.
        this(kind, layer, false);
    }

    public LayerItem(int kind, Layer layer, boolean visible) {
        this.kind = kind;
        this.layer = layer;
        this.visible = visible;
    }
}
