package net.evretro.pandapaint.model;

import java.io.Serializable;

import net.evretro.pandapaint.paint.model.LayerAction;

/**
 * The result of the canvas size screen (and of a replayed ChangeCanvasSize action): new size and the source rectangle placed at dst.
 */
public class CanvasSizeChangeRet implements Serializable {
    public int oldWidth;
    public int oldHeight;
    public int width;
    public int height;
    public float srcX;
    public float srcY;
    public float srcWidth;
    public float srcHeight;
    public float dstX;
    public float dstY;
    /** true: the image is scaled to the new size; false: the canvas is cropped or extended */
    public boolean image;

    /**
     * Takes a recorded action for the replay. The sizes stay in draft pixels (the replay keeps them as its draft size);
     * the rectangle is scaled to the replay canvas.
     */
    public void setValue(LayerAction.ChangeCanvasSize action, float scale) {
        oldWidth = action.getOldWidth();
        oldHeight = action.getOldHeight();
        width = action.getWidth();
        height = action.getHeight();
        srcX = action.getSrcX() * scale;
        srcY = action.getSrcY() * scale;
        srcWidth = action.getSrcWidth() * scale;
        srcHeight = action.getSrcHeight() * scale;
        dstX = action.getDstX() * scale;
        dstY = action.getDstY() * scale;
        image = action.getImage();
    }
}
