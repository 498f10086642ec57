/*
 * Holds one layer's pixel source and display flags for merging, or stands in as a flat background.
 * There are two ways to build it. The public constructor takes a Layer, its bounds and its source
 * pixels, and copies opacity, visibility, mask and lock-alpha state from the layer.
 * createBackground takes a fill color and no layer. renderPixels either lets the layer merge the
 * source pixels within the bounds, or fills a width × height array of four bytes per pixel with
 * the color.
 */
package net.evretro.pandapaint.paint.layerdata;

import android.graphics.Rect;

import java.nio.ByteBuffer;

import net.evretro.pandapaint.R;
import net.evretro.pandapaint.paint.SurfaceDrawer;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.utils.ColorUtils;
import net.evretro.pandapaint.utils.ResourceHelper;

public class LayerPixelData {
    boolean                  previewOnly  = false;
    boolean                  selected     = false;
    private Rect             bounds;
    boolean                  visible      = true;
    boolean                  masked;
    boolean                  locked       = false;
    boolean                  clipped      = false;
    Layer                    paintLayer;
    private String           backgroundLabel;
    private ByteBuffer       sourcePixels; // source pixels handed to the layer when merging
    /**
     * Set only through setPixels and returned by getPixels; renderPixels reads sourcePixels
     * instead.
     */
    ByteBuffer               pixels;
    private int              offsetX      = 0;
    private int              offsetY      = 0;
    private int              width; // size of the pixels
    private int              height;
    private int              opacity      = 255;

    /**
     * Private, so the only way to get an instance without a layer is createBackground.
     */
    private LayerPixelData() {
    }

    public int getWidth() {
        return width;
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Background data has no layer, so it blends as NORMAL.
     */
    public DrawModel.LayerInfo.BlendMode getBlendMode() {
        if (paintLayer == null) {
            return DrawModel.LayerInfo.BlendMode.NORMAL;
        }
        return paintLayer.getBlendMode();
    }

    public int getHeight() {
        return height;
    }

    public int getVisibleHeight() {
        return getHeight() - getOffsetX();
    }

    public ByteBuffer getPixels() {
        return pixels;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public String getBackgroundLabel() {
        return backgroundLabel;
    }

    /**
     * Chooses its branch by whether a layer is present: layer data merges sourcePixels within
     * bounds, while background data builds a new filled array on each call.
     */
    public byte[] renderPixels(SurfaceDrawer drawer) {
        if (paintLayer != null) {
            return paintLayer.mergeInto(bounds, sourcePixels, drawer);

        } else {
            // draw rect with the color
            final int N = width * height;
            final byte[] data = new byte[N * 4];
            // For every pixel, the loop copies the first four bytes that ColorUtils.toBytes
            // returns for the background color.
            final byte[] color = ColorUtils.toBytes(this.color);
            for (int i = 0; i < N; i++) {
                data[i * 4] = color[0];
                data[i * 4 + 1] = color[1];
                data[i * 4 + 2] = color[2];
                data[i * 4 + 3] = color[3];
            }
            return data;

        }
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getVisibleWidth() {
        return getWidth() - getOffsetY();
    }

    public boolean isLocked() {
        return locked;
    }


    public boolean isMasked() {
        return masked;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPreviewOnly() {
        return previewOnly;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isClipped() {
        return clipped;
    }


    // fill color of data made by createBackground
    private int color;


    /**
     * Width and height come from rect, and the label is the canvas_bg string resource. No layer or
     * source pixels are set, so renderPixels takes the fill branch.
     */
    public static LayerPixelData createBackground(Rect rect, int color) {
        LayerPixelData data = new LayerPixelData();
        data.bounds = rect;
        data.setHeight(rect.height());
        data.setWidth(rect.width());
        data.setBackgroundLabel(ResourceHelper.getString(R.string.canvas_bg));
        data.color = color;
        return data;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBackgroundLabel(String backgroundLabel) {
        this.backgroundLabel = backgroundLabel;
    }

    public void setPixels(ByteBuffer pixels) {
        this.pixels = pixels;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Width and height follow bounds, not the buffer's size. layer must be non-null, because its
     * clip mask type is read straight away.
     */
    public LayerPixelData(Layer layer, Rect bounds, ByteBuffer pixels) {
        paintLayer = layer;
        this.bounds = bounds;
        this.sourcePixels = pixels;
        this.width = bounds.width();
        this.height = bounds.height();

        // Only the MASK_MIDDLE and MASK_TOP clip mask types count as masked.
        masked = layer.getClipMaskType() == DrawModel.LayerInfo.ClipMaskType.MASK_MIDDLE
                || layer.getClipMaskType() == DrawModel.LayerInfo.ClipMaskType.MASK_TOP;
        // The layer's opacity is scaled by 255 and truncated toward zero, e.g. 0.5 gives 127.
        opacity = (int) (paintLayer.getOpacity() * 255f);
        visible = paintLayer.isVisible();
        // clipped mirrors the layer's lock-alpha flag.
        clipped = paintLayer.isLockAlpha();
    }
}
