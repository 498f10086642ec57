package net.evretro.pandapaint.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.evretro.pandapaint.paint.utils.GlErrorChecker;

/**
 * A GL texture with its framebuffer, the render target of one SurfaceDrawer (a layer, a stroke, ...),
 * or a texture made from a bitmap.
 * <p>
 * Next to the texture it keeps a copy of the pixels in memory, in the layout glReadPixels gives:
 * premultiplied RGBA bytes (an int per pixel in native order, red in the lowest byte), rows in texture
 * order (for a render target the first row is the bottom of the canvas, for a bitmap texture the top
 * of the bitmap). The drawing code updates this copy alongside its GL calls, and reading pixels back
 * reads it: a host without a GPU gets the same pixels as the texture holds on a device.
 */
public class TextureFrameBuffer {

    public static final int BLEND_COPY = 0;
    public static final int BLEND_OVER = 1;
    public static final int BLEND_ADD = 2;
    public static final int BLEND_ERASE = 3;

    /**
     * Gives the premultiplied colour (layout as the pixels) of a source at texture coordinates.
     */
    public interface Sampler {
        int sample(float u, float v);
    }

    private int width;
    private int height;
    private int textureId;
    private int frameBufferId;
    private int renderBufferId;
    private FloatBuffer positionBuffer;
    private int[] pixels;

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
        pixels = fromArgb(readArgb(bitmap), width, height, false);
        positionBuffer = buildPositions(width, height);
    }

    private static void setTexParameters() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private void allocate(int w, int h) {
        width = w;
        height = h;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        setTexParameters();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlErrorChecker.checkGlError();
        pixels = new int[Math.max(w, 0) * Math.max(h, 0)];
        positionBuffer = buildPositions(w, h);
    }

    private static FloatBuffer buildPositions(float w, float h) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(18 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(new float[]{
                0f, 0f, 0f,
                0f, h, 0f,
                w, 0f, 0f,
                w, 0f, 0f,
                0f, h, 0f,
                w, h, 0f});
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
     * The pixels in memory (see the class comment); never null while the buffer is alive.
     */
    public int[] getPixels() {
        if (pixels == null) {
            pixels = new int[width * height];
        }
        return pixels;
    }

    public void resize(int w, int h) {
        if (w == width && h == height) {
            return;
        }
        allocate(w, h);
    }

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
        pixels = null;
    }

    /**
     * Clears a rect (canvas coordinates, y down) or, with null, the whole buffer to transparent.
     * With bind the buffer's framebuffer is bound for the clear and unbound after it.
     */
    public void clearRegionWithBind(Rect rect, boolean bind) {
        if (bind) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        }
        GLES20.glViewport(0, 0, width, height);
        if (rect != null) {
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            GLES20.glScissor(rect.left, height - rect.bottom, rect.width(), rect.height());
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (rect != null) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        }
        if (bind) {
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        if (rect == null) {
            fillPixels(0);
        } else {
            fillRect(rect.left, height - rect.bottom, rect.width(), rect.height(), 0);
        }
    }

    // ---- the pixels in memory ----

    public void fillPixels(int color) {
        java.util.Arrays.fill(getPixels(), color);
    }

    /**
     * Fills a rect given in rows of the buffer (x, y from the first row) with one pixel value.
     */
    public void fillRect(int x, int y, int w, int h, int color) {
        int[] px = getPixels();
        int x0 = Math.max(0, x);
        int y0 = Math.max(0, y);
        int x1 = Math.min(width, x + w);
        int y1 = Math.min(height, y + h);
        for (int row = y0; row < y1; row++) {
            java.util.Arrays.fill(px, row * width + x0, row * width + Math.max(x0, x1), color);
        }
    }

    public void writePixels(IntBuffer src, int x, int y, int w, int h) {
        int[] px = getPixels();
        for (int row = 0; row < h; row++) {
            int ty = y + row;
            if (ty < 0 || ty >= height) {
                continue;
            }
            for (int col = 0; col < w; col++) {
                int tx = x + col;
                if (tx >= 0 && tx < width) {
                    px[ty * width + tx] = src.get(row * w + col);
                }
            }
        }
    }

    public void writePixels(ByteBuffer src, int x, int y, int w, int h) {
        writePixels(asInts(src), x, y, w, h);
    }

    /**
     * The bytes of a buffer (RGBA per pixel) as ints in the pixel layout, from its start.
     */
    public static IntBuffer asInts(ByteBuffer bytes) {
        ByteBuffer view = bytes.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        view.position(0);
        return view.asIntBuffer();
    }

    public void readPixels(int x, int y, int w, int h, IntBuffer dst) {
        int[] px = getPixels();
        for (int row = 0; row < h; row++) {
            int sy = y + row;
            for (int col = 0; col < w; col++) {
                int sx = x + col;
                int v = sx >= 0 && sx < width && sy >= 0 && sy < height ? px[sy * width + sx] : 0;
                dst.put(row * w + col, v);
            }
        }
    }

    public void readPixels(int x, int y, int w, int h, ByteBuffer dst) {
        readPixels(x, y, w, h, asInts(dst));
    }

    /**
     * Draws triangles the way GL draws them into this buffer: positions (x, y, z per vertex) go through
     * the matrix to the whole buffer as viewport, the texture coordinates (u, v per vertex) are
     * interpolated and the sampler's colour, times alpha, is blended with one of the BLEND_ modes.
     */
    public void drawTriangles(float[] matrix, FloatBuffer positions, FloatBuffer texCoords, int vertexCount,
                              Sampler sampler, float alpha, int blend) {
        float[] wx = new float[3];
        float[] wy = new float[3];
        float[] tu = new float[3];
        float[] tv = new float[3];
        for (int t = 0; t + 2 < vertexCount; t += 3) {
            for (int k = 0; k < 3; k++) {
                int i = t + k;
                float x = positions.get(i * 3);
                float y = positions.get(i * 3 + 1);
                float cx = matrix[0] * x + matrix[4] * y + matrix[12];
                float cy = matrix[1] * x + matrix[5] * y + matrix[13];
                float cw = matrix[3] * x + matrix[7] * y + matrix[15];
                if (cw == 0f) {
                    cw = 1f;
                }
                wx[k] = (cx / cw + 1f) * 0.5f * width;
                wy[k] = (cy / cw + 1f) * 0.5f * height;
                tu[k] = texCoords.get(i * 2);
                tv[k] = texCoords.get(i * 2 + 1);
            }
            fillTriangle(wx, wy, tu, tv, sampler, alpha, blend);
        }
    }

    private void fillTriangle(float[] wx, float[] wy, float[] tu, float[] tv, Sampler sampler, float alpha, int blend) {
        float area = (wx[1] - wx[0]) * (wy[2] - wy[0]) - (wx[2] - wx[0]) * (wy[1] - wy[0]);
        if (area == 0f) {
            return;
        }
        int minX = Math.max(0, (int) Math.floor(Math.min(wx[0], Math.min(wx[1], wx[2]))));
        int maxX = Math.min(width - 1, (int) Math.ceil(Math.max(wx[0], Math.max(wx[1], wx[2]))));
        int minY = Math.max(0, (int) Math.floor(Math.min(wy[0], Math.min(wy[1], wy[2]))));
        int maxY = Math.min(height - 1, (int) Math.ceil(Math.max(wy[0], Math.max(wy[1], wy[2]))));
        int[] px = getPixels();
        for (int y = minY; y <= maxY; y++) {
            float py = y + 0.5f;
            for (int x = minX; x <= maxX; x++) {
                float pxf = x + 0.5f;
                float w0 = ((wx[1] - pxf) * (wy[2] - py) - (wx[2] - pxf) * (wy[1] - py)) / area;
                float w1 = ((wx[2] - pxf) * (wy[0] - py) - (wx[0] - pxf) * (wy[2] - py)) / area;
                float w2 = 1f - w0 - w1;
                if (w0 < 0f || w1 < 0f || w2 < 0f) {
                    continue;
                }
                float u = w0 * tu[0] + w1 * tu[1] + w2 * tu[2];
                float v = w0 * tv[0] + w1 * tv[1] + w2 * tv[2];
                int src = sampler.sample(u, v);
                int i = y * width + x;
                px[i] = blend(src, px[i], alpha, blend);
            }
        }
    }

    /**
     * Fills the polygon of the points (x, y, z per vertex, through the matrix as in drawTriangles) by
     * the even-odd rule with one pixel value, as a triangle fan drawn with inverting blending does.
     */
    public void fillPolygon(float[] matrix, FloatBuffer positions, int count, int pixel) {
        if (count < 3) {
            return;
        }
        float[] px = new float[count];
        float[] py = new float[count];
        for (int i = 0; i < count; i++) {
            float x = positions.get(i * 3);
            float y = positions.get(i * 3 + 1);
            float cw = matrix[3] * x + matrix[7] * y + matrix[15];
            if (cw == 0f) {
                cw = 1f;
            }
            px[i] = ((matrix[0] * x + matrix[4] * y + matrix[12]) / cw + 1f) * 0.5f * width;
            py[i] = ((matrix[1] * x + matrix[5] * y + matrix[13]) / cw + 1f) * 0.5f * height;
        }
        int[] out = getPixels();
        float[] xs = new float[count];
        for (int row = 0; row < height; row++) {
            float cy = row + 0.5f;
            int n = 0;
            for (int i = 0, j = count - 1; i < count; j = i++) {
                if ((py[i] > cy) != (py[j] > cy)) {
                    xs[n++] = px[j] + (cy - py[j]) * (px[i] - px[j]) / (py[i] - py[j]);
                }
            }
            if (n < 2) {
                continue;
            }
            java.util.Arrays.sort(xs, 0, n);
            for (int k = 0; k + 1 < n; k += 2) {
                int x0 = Math.max(0, (int) Math.ceil(xs[k] - 0.5f));
                int x1 = Math.min(width - 1, (int) Math.floor(xs[k + 1] - 0.5f));
                for (int x = x0; x <= x1; x++) {
                    out[row * width + x] = pixel;
                }
            }
        }
    }

    /**
     * Nearest sample of this buffer at texture coordinates, clamped to the edge.
     */
    public int sample(float u, float v) {
        int sx = (int) Math.floor(u * width);
        int sy = (int) Math.floor(v * height);
        sx = Math.max(0, Math.min(width - 1, sx));
        sy = Math.max(0, Math.min(height - 1, sy));
        return getPixels()[sy * width + sx];
    }

    public static int blend(int src, int dst, float alpha, int mode) {
        if (alpha < 1f) {
            src = scale(src, alpha);
        }
        switch (mode) {
            case BLEND_COPY:
                return src;
            case BLEND_ADD:
                return pack(Math.min(255, r(src) + r(dst)), Math.min(255, g(src) + g(dst)),
                        Math.min(255, b(src) + b(dst)), Math.min(255, a(src) + a(dst)));
            case BLEND_ERASE:
                return scale(dst, 1f - a(src) / 255f);
            default: {
                int sa = a(src);
                if (sa == 255) {
                    return src;
                }
                if (sa == 0 && src == 0) {
                    return dst;
                }
                float k = 1f - sa / 255f;
                return pack(Math.min(255, r(src) + Math.round(r(dst) * k)), Math.min(255, g(src) + Math.round(g(dst) * k)),
                        Math.min(255, b(src) + Math.round(b(dst) * k)), Math.min(255, sa + Math.round(a(dst) * k)));
            }
        }
    }

    /**
     * Blends a pixel over another with a layer blend mode (the numbers of LayerInfo.BlendMode: normal,
     * multiply, screen, linear dodge), both premultiplied.
     */
    public static int blendMode(int src, int dst, int mode) {
        int sa = a(src);
        if (sa == 0) {
            return dst;
        }
        int da = a(dst);
        float ks = 1f - sa / 255f;
        float kd = 1f - da / 255f;
        int outA = Math.min(255, sa + Math.round(da * ks));
        int[] sc = {r(src), g(src), b(src)};
        int[] dc = {r(dst), g(dst), b(dst)};
        int[] oc = new int[3];
        for (int c = 0; c < 3; c++) {
            float v;
            switch (mode) {
                case 1:
                    v = sc[c] * dc[c] / 255f + sc[c] * kd + dc[c] * ks;
                    break;
                case 2:
                    v = sc[c] + dc[c] - sc[c] * dc[c] / 255f;
                    break;
                case 3:
                    v = sc[c] + dc[c];
                    break;
                default:
                    v = sc[c] + dc[c] * ks;
                    break;
            }
            oc[c] = Math.min(outA, Math.max(0, Math.round(v)));
        }
        return pack(oc[0], oc[1], oc[2], outA);
    }

    /**
     * Paints a pixel onto another keeping the other's alpha (an alpha-locked layer): the colour moves
     * toward the source's by the source's alpha.
     */
    public static int blendKeepAlpha(int src, int dst) {
        int sa = a(src);
        int da = a(dst);
        if (sa == 0 || da == 0) {
            return dst;
        }
        float t = sa / 255f;
        int[] sc = {r(src), g(src), b(src)};
        int[] dc = {r(dst), g(dst), b(dst)};
        int[] oc = new int[3];
        for (int c = 0; c < 3; c++) {
            float ss = sc[c] * 255f / sa;
            float ds = dc[c] * 255f / da;
            oc[c] = Math.min(da, Math.round((ds + (ss - ds) * t) * da / 255f));
        }
        return pack(oc[0], oc[1], oc[2], da);
    }

    public static int scale(int p, float k) {
        if (k >= 1f) {
            return p;
        }
        if (k <= 0f) {
            return 0;
        }
        return pack(Math.round(r(p) * k), Math.round(g(p) * k), Math.round(b(p) * k), Math.round(a(p) * k));
    }

    public static int r(int p) {
        return p & 0xff;
    }

    public static int g(int p) {
        return (p >>> 8) & 0xff;
    }

    public static int b(int p) {
        return (p >>> 16) & 0xff;
    }

    public static int a(int p) {
        return p >>> 24;
    }

    public static int pack(int r, int g, int b, int a) {
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * A pixel with its colour divided by its alpha (the layout stays: red in the lowest byte).
     */
    public static int unpremultiply(int p) {
        int a = a(p);
        if (a == 0) {
            return 0;
        }
        if (a == 255) {
            return p;
        }
        return pack(Math.min(255, r(p) * 255 / a), Math.min(255, g(p) * 255 / a), Math.min(255, b(p) * 255 / a), a);
    }

    /**
     * A straight-alpha ARGB colour (as android.graphics.Color) in the premultiplied pixel layout.
     */
    public static int fromColor(int argb) {
        int a = argb >>> 24;
        return pack(((argb >> 16) & 0xff) * a / 255, ((argb >> 8) & 0xff) * a / 255, (argb & 0xff) * a / 255, a);
    }

    /**
     * A pixel back to straight-alpha ARGB (as android.graphics.Color).
     */
    public static int toColor(int p) {
        int a = a(p);
        if (a == 0) {
            return 0;
        }
        int r = Math.min(255, r(p) * 255 / a);
        int g = Math.min(255, g(p) * 255 / a);
        int b = Math.min(255, b(p) * 255 / a);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    public static int[] readArgb(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        return argb;
    }

    /**
     * Straight ARGB rows (top first) to pixels; with flip the rows are turned so the first row is the
     * bottom, as a render target holds an image.
     */
    public static int[] fromArgb(int[] argb, int w, int h, boolean flip) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int src = y * w;
            int dst = (flip ? h - 1 - y : y) * w;
            for (int x = 0; x < w; x++) {
                out[dst + x] = fromColor(argb[src + x]);
            }
        }
        return out;
    }

    /**
     * Pixels to straight ARGB rows (top first); flip as in fromArgb.
     */
    public static int[] toArgb(int[] px, int w, int h, boolean flip) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int src = (flip ? h - 1 - y : y) * w;
            int dst = y * w;
            for (int x = 0; x < w; x++) {
                out[dst + x] = toColor(px[src + x]);
            }
        }
        return out;
    }
}
