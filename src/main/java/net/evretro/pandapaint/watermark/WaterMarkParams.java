package net.evretro.pandapaint.watermark;

import java.io.Serializable;

/**
 * Where and how a watermark sits on a picture. The position and size are kept in the coordinates
 * of the preview the user placed it on (width x height); setSize gives the real picture's size and
 * prepare works out the values sent with the work in the picture's pixels.
 */
public class WaterMarkParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** id of the watermark picture, -1 for none */
    public int id = -1;
    /** 0..1 while set; prepare turns it into a percentage */
    public float opacity = 1f;
    /** size of the preview the watermark was placed on */
    public int width;
    public int height;
    /** the watermark's box on the preview */
    public float left;
    public float top;
    public float wmWidth;
    public float wmHeight;

    public String text;
    public String fontName;
    /** after prepare: the watermark's width on the picture, in pixels */
    public float fontSize;

    private int imageWidth;
    private int imageHeight;
    private boolean prepared;
    private int offsetX;
    private int offsetY;

    /**
     * The size of the picture the watermark goes on.
     */
    public void setSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Works out offset, size and opacity in the picture's terms for the upload.
     */
    public void prepare() {
        float scaleX = width > 0 && imageWidth > 0 ? (float) imageWidth / width : 1f;
        float scaleY = height > 0 && imageHeight > 0 ? (float) imageHeight / height : 1f;
        offsetX = Math.round(left * scaleX);
        offsetY = Math.round(top * scaleY);
        fontSize = wmWidth * scaleX;
        if (!prepared) {
            opacity = opacity * 100f;
            prepared = true;
        }
    }

    /**
     * The watermark's top left corner on the picture, {x, y} in pixels (after prepare).
     */
    public int[] getOffset() {
        return new int[]{offsetX, offsetY};
    }
}
