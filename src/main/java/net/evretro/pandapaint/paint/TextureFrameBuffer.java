/*
 * Owns one GL texture and, with the size-based constructor, a framebuffer id and a renderbuffer
 * id. It also keeps a direct buffer of two triangles covering w by h for drawing the texture as a
 * quad. The size-based constructor reserves an empty RGBA texture that resize re-specifies, while
 * the bitmap constructor uploads the bitmap's pixels and leaves frameBufferId at 0.
 * clearRegionWithBind attaches the texture to the framebuffer to clear it, and release deletes the
 * ids once. The GL calls need a current GL context on the calling thread.
 */
package net.evretro.pandapaint.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.paint.utils.GlErrorChecker;

/**
 * A GL texture with its framebuffer, the render target of one SurfaceDrawer (a layer, a stroke, ...),
 * or a texture made from a bitmap.
 */
public class TextureFrameBuffer {

    private int width;
    private int height;
    private int textureId;
    private int frameBufferId;
    private int renderBufferId;
    private FloatBuffer positionBuffer;

    /**
     * Generates the three ids; allocate then binds the texture and reserves w by h storage for it.
     */
    public TextureFrameBuffer(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        ids[0] = 0;
        GLES20.glGenRenderbuffers(1, ids, 0);
        renderBufferId = ids[0];
        allocate(width, height);
    }

    /**
     * Width and height come from the bitmap, and GLUtils.texImage2D takes the pixel format from
     * it. No framebuffer is generated, so frameBufferId stays 0.
     */
    public TextureFrameBuffer(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        setTexParameters();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlErrorChecker.checkGlError();
        positionBuffer = buildPositions(width, height);
    }

    /**
     * Acts on whatever texture is bound to GL_TEXTURE_2D, so callers bind first. Linear filtering
     * smooths scaled drawing, and clamping stops edge pixels from sampling the opposite side.
     */
    private static void setTexParameters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Passing null data reserves storage without uploading pixels. The texture is unbound
     * afterwards so later texture calls don't change it, and the position buffer is rebuilt to
     * match the new size.
     */
    private void allocate(int w, int h) {
        width = w;
        height = h;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        setTexParameters();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlErrorChecker.checkGlError();
        positionBuffer = buildPositions(w, h);
    }

    private static FloatBuffer buildPositions(float w, float h) {
        // Six vertices of three floats make 18 floats of 4 bytes each: triangles (0,0),(0,h),(w,0)
        // and (w,0),(0,h),(w,h). GL reads vertex arrays from a direct buffer in native order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(18 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(new float[]{
                0f, 0f, 0f,
                0f, h, 0f,
                w, 0f, 0f,
                w, 0f, 0f,
                0f, h, 0f,
                w, h, 0f});
        // put leaves the position at the end, so it is rewound for GL to read from the first
        // vertex.
        buffer.position(0);
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSurfaceWidth() {
        return width;
    }

    public int getSurfaceHeight() {
        return height;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getRenderBufferId() {
        return renderBufferId;
    }

    public FloatBuffer getPositionBuffer() {
        return positionBuffer;
    }

    /**
     * Re-specifying the texture discards its contents, so an unchanged size returns early and
     * keeps them.
     */
    public void resize(int w, int h) {
        if (w == width && h == height) {
            return;
        }
        allocate(w, h);
    }

    /**
     * Each id is zeroed after deletion and 0 ids are skipped, so a second release does nothing.
     */
    public void release() {
        int[] ids = new int[1];
        if (textureId != 0) {
            ids[0] = textureId;
            GLES20.glDeleteTextures(1, ids, 0);
            textureId = 0;
        }
        if (frameBufferId != 0) {
            ids[0] = frameBufferId;
            GLES20.glDeleteFramebuffers(1, ids, 0);
            frameBufferId = 0;
        }
        if (renderBufferId != 0) {
            ids[0] = renderBufferId;
            GLES20.glDeleteRenderbuffers(1, ids, 0);
            renderBufferId = 0;
        }
    }

    /**
     * Clears a rect (canvas coordinates, y down) or, with null, the whole buffer to transparent.
     * With bind the buffer's framebuffer is bound for the clear and unbound after it.
     */
    public void clearRegionWithBind(Rect rect, boolean bind) {
        // With bind false, the clear goes to whatever framebuffer the caller has bound.
        if (bind) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        }
        // The viewport covers the whole buffer; the scissor, not the viewport, limits the clear to
        // rect.
        GLES20.glViewport(0, 0, width, height);
        if (rect != null) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            // GL counts y from the bottom, so the rect's bottom edge is flipped. With height 100,
            // a rect from top 10 to bottom 30 becomes y 70, height 20.
            GLES20.glScissor(rect.left, height - rect.bottom, rect.width(), rect.height());
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (rect != null) {
            // Disabled again so later draws into this target aren't clipped to the rect.
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
        if (bind) {
            // Undoes the attach and returns to framebuffer 0.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }
}
