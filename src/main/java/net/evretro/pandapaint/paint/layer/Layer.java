/*
 * A drawing layer that pairs a SurfaceDrawer, which holds the pixels, with a LayerInfo.Builder,
 * which holds its metadata (id, name, opacity, visibility, locks, clip mask, blend mode).
 * Instances come only from create, which makes a fresh id, or from fromBuilder, which adopts saved
 * metadata; both give the layer its own SurfaceDrawer. Pixel reads, writes, blending and merging
 * are forwarded to the surface, while the metadata getters and setters go straight to the builder.
 * destroy frees the surface and clears the reference, after which the null-checked forwarding
 * methods do nothing or return null.
 */
package net.evretro.pandapaint.paint.layer;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.UUID;

import net.evretro.pandapaint.paint.SurfaceDrawer;
import net.evretro.pandapaint.paint.manager.VertexBuffers;
import net.evretro.pandapaint.paint.model.DrawModel.LayerInfo;
import net.evretro.pandapaint.paint.model.LayerAction;

public class Layer {
    /**
     * 图层位图
     */
    private SurfaceDrawer layerBitmap;
    /**
     * This is the live metadata: build() turns its current state into a LayerInfo, and getBuilder
     * hands out this same object, so edits made through it change the layer.
     */
    private LayerInfo.Builder infoBuilder;

    private Layer() {
    }


    /**
     * A new layer gets a random UUID as its id, starts visible and is set to full opacity.
     */
    public static Layer create(VertexBuffers vertexBuffers) {
        Layer layer = new Layer();
        String id = UUID.randomUUID().toString();
        layer.infoBuilder = LayerInfo.newBuilder()
                .setId(id)
                .setVisible(true);
        layer.initDefaults();
        layer.layerBitmap = new SurfaceDrawer(vertexBuffers);
        return layer;
    }


    /**
     * Adopts the given builder object itself. Opacity and lock alpha are written back with their
     * own values, but the blend mode stored in the builder is not passed to the new surface.
     */
    public static Layer fromBuilder(LayerInfo.Builder info, VertexBuffers vertexBuffers) {
        Layer layer = new Layer();
        layer.infoBuilder = info;
        layer.setOpacity(info.getOpacity());
        layer.setLockAlpha(info.getIsLockAlpha());
        layer.layerBitmap = new SurfaceDrawer(vertexBuffers);
        return layer;
    }

    private void initDefaults() {
        infoBuilder.setOpacity(1f);
    }

    public int getClipMaskGroupId() {
        return infoBuilder.getClipMaskGroupId();
    }


    /**
     * Only resets the surface's clip and keeps its pixels, unlike destroy.
     */
    public void release() {
        if (layerBitmap != null) {
            layerBitmap.resetClip();
        }
    }

    /**
     * Frees the surface and drops the reference; hasBitmap returns false afterwards.
     */
    public void destroy() {
        if (layerBitmap != null) {
            layerBitmap.releaseSurface();
            layerBitmap = null;
        }
    }

    public void drawInto(SurfaceDrawer other, int blendLevel) {
        if (layerBitmap != null) {
            layerBitmap.blendLayer(getOpacity(), other,blendLevel);
        }
    }

    /**
     * Same as drawInto with blend level 0.
     */
    public void drawIntoAt(SurfaceDrawer other) {
        drawInto(other, 0);
    }

    /**
     * Reads the mode from the surface, not from the builder. It needs a surface: after destroy it
     * throws NullPointerException.
     */
    public LayerInfo.BlendMode getBlendMode() {
        return layerBitmap.getBlendMode();
    }

    public SurfaceDrawer getLayerBitmap() {
        return layerBitmap;
    }

    public LayerInfo.ClipMaskType getClipMaskType() {
        return infoBuilder.getClipMaskType();
    }

    public String getId() {
        return infoBuilder.getId();
    }

    /**
     * Needs a surface, like getWidth and getTextureId, because there is no null check here.
     */
    public int getHeight() {
        return layerBitmap.getSurface().getSurfaceHeight();
    }


    public LayerInfo build() {
        return infoBuilder.build();
    }

    public int[] readPixels(int x, int y, int width) {
        if (layerBitmap != null) {
            return layerBitmap.readIntRegion(x, y, width);
        } else {
            return null;
        }
    }


    public LayerInfo.Builder getBuilder() {
        return infoBuilder;
    }

    public String getName() {
        return infoBuilder.getName();
    }

    public int getMpKey() {
        return infoBuilder.getMpKey();
    }

    public int getWidth() {
        return layerBitmap.getSurface().getSurfaceWidth();
    }

    public float getOpacity() {
        return infoBuilder.getOpacity();
    }

    public IntBuffer readIntBuffer(int x, int y, int width, int height){
        return readIntBufferRegion(x, y, width, height, null);
    }

    public IntBuffer readIntBufferRegion(int x, int y, int width, int height, IntBuffer result){
        if (layerBitmap != null) {
            return layerBitmap.readIntBuffer(x, y, width, height,result);
        } else {
            return null;
        }
    }

    public void writeIntBuffer(IntBuffer intBuffer, int leftX, int topY, int width, int height){
        if (layerBitmap != null) {
            layerBitmap.uploadIntRegion(intBuffer, leftX, topY, width, height);
         }
    }

    /**
     * Reads the whole layer. getWidth and getHeight are called before the null check in
     * readIntBufferRegion, so after destroy this throws rather than returning null.
     */
    public IntBuffer readIntBufferInto(IntBuffer intBuffer){
        return readIntBufferRegion(0, 0, getWidth(), getHeight(), intBuffer);
    }

    public IntBuffer readAllPixels(){
        return readIntBufferRegion(0, 0, getWidth(), getHeight(), null);
    }

    public byte[] toBytes() {
        if (layerBitmap != null) {
            return layerBitmap.readAllBytes();
        } else {
            return null;
        }
    }

    public byte[] toBytesInRect(Rect rect) {
        if (layerBitmap != null) {
            return layerBitmap.readRegionBytes(rect);
        } else {
            return null;
        }
    }

    public void writeBytes(ByteBuffer byteBuffer) {
        if (layerBitmap != null) {
            layerBitmap.uploadAll(byteBuffer);
        }
    }

    public void writeBytesInRect(ByteBuffer byteBuffer, Rect rect) {
        if (layerBitmap != null) {
            layerBitmap.uploadRect(byteBuffer, rect);
        }
    }

    public byte[] mergeInto(Rect boundRect, ByteBuffer byteBuffer, SurfaceDrawer other) {
        if (layerBitmap != null) {
            return layerBitmap.readRectBytes(boundRect, byteBuffer, other);
        } else {
            return null;
        }
    }

    public boolean isLock() {
        return infoBuilder.getIsLock();
    }

    public boolean isLockAlpha() {
        return infoBuilder.getIsLockAlpha();
    }

    public boolean hasBitmap() {
        return layerBitmap != null;
    }

    public void setLockAlpha(boolean lockAlpha) {
        infoBuilder.setIsLockAlpha(lockAlpha);
    }

    /**
     * Stores the mode in both places, because getBlendMode reads the surface's copy and build()
     * reads the builder's copy; it needs a surface.
     */
    public void setBlendMode(LayerInfo.BlendMode blendMode) {
        infoBuilder.setBlendModel(blendMode);
        layerBitmap.setBlendMode(blendMode);
    }

    public boolean isVisible() {
        return infoBuilder.getVisible();
    }

    /**
     * Does nothing without a surface or a composite target. When l is 1 or more, alpha lock is
     * turned off for this merge whatever the layer's setting, and the layer's own opacity is
     * passed alongside the given one.
     */
    public void composite(SurfaceDrawer composite, SurfaceDrawer other, float opacity, int l, int r, boolean remove) {
        if (layerBitmap == null || composite == null) {
            return;
        }
        boolean lockAlpha = isLockAlpha();
        if (l >= 1) {
            lockAlpha = false;
        }
        layerBitmap.mergeLayers(composite, other, opacity,
                getOpacity(), lockAlpha, l, r, remove);
    }

    /**
     * Puts back visibility, lock alpha, lock and name from the saved infos. A null argument is
     * ignored, and opacity, id and clip settings are left as they are.
     */
    public void restore(LayerAction.CanNotRedoInfos canNotRedoInfos) {
        if (canNotRedoInfos != null) {
            setVisible2(canNotRedoInfos.getVisible());
            setLockAlpha(canNotRedoInfos.getIsLockAlpha());
            setLock(canNotRedoInfos.getIsLock());
            setName(canNotRedoInfos.getName());
        }
    }

    public void setClipMaskGroupId(int i) {
        infoBuilder.setClipMaskGroupId(i);
    }

    public void setClipMaskType(LayerInfo.ClipMaskType noneClip) {
        infoBuilder.setClipMaskType(noneClip);
    }

    public void setInfoBuilder(LayerInfo.Builder info) {
        infoBuilder = info;
    }

    public void setId2(String id) {
        infoBuilder.setId(id);
    }

    public void setName(String name) {
        infoBuilder.setName(name);
    }

    public void setLock(boolean lock) {
        infoBuilder.setIsLock(lock);
    }

    public void fillRegion(int left, int top, int width, int height) {
        if (layerBitmap != null) {
            layerBitmap.noop(left, top, width, height);
        }
    }

    public void setOpacity(float opacity) {
        infoBuilder.setOpacity(opacity);
    }

    public void setMpKey(int mKey) {
        infoBuilder.setMpKey(mKey);
    }

    public void resize(int width, int height) {
        if (layerBitmap != null) {
            layerBitmap.resize(width, height);
        }
    }

    public int getTextureId() {
        return layerBitmap.getTextureId();
    }

    public void setVisible2(boolean visible) {
        infoBuilder.setVisible(visible);
    }
}
