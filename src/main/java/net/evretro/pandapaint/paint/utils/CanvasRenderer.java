/*
 * Keeps the OpenGL ES 2.0 geometry and matrices for drawing a canvas of contentWidth×contentHeight
 * into a view of viewWidth×viewHeight. initSize has to run first: it fills the full-view quad and
 * texture-coordinate buffers, builds a y-down orthographic projection and calls fitToView, which
 * builds the letterbox fit matrix and resets the gesture state. The gesture methods then edit
 * viewMatrix, and transformMatrix keeps only its rotation. computeMvpMatrix and the point mappers
 * combine these matrices, while setTargetSize builds a separate display matrix for
 * transformPoints. Returned matrices, points and rectangle buffers are shared scratch objects that
 * the next call overwrites.
 */
package net.evretro.pandapaint.paint.utils;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.evretro.pandapaint.paint.HSJPath;
import net.evretro.pandapaint.paint.model.DrawModel;

public class CanvasRenderer {

    /**
     * Public and zeroed by reset; until initSize sets them, every view/content division below
     * gives infinity or NaN.
     */
    public float contentWidth, contentHeight;
    private float viewWidth, viewHeight;
    /**
     * baseScaleX/Y start as content/view times the fit factor and are multiplied by each gesture
     * scale; scaleX follows baseScaleX but is also set from setViewTransform.
     */
    private float scaleX, baseScaleX, baseScaleY;
    /**
     * rotation is the sum of applied rotations in degrees; zoomFactor is the product of gesture
     * scales since the last fitToView.
     */
    private float rotation, zoomFactor;
    /**
     * Content-to-view ratios after the fit and target scales, set in fitTargetToView; isFlipped
     * tests their signs.
     */
    private float ratioX, ratioY;
    /**
     * Created lazily by getFramebufferId; reset only drops the reference, so the next call
     * generates a new framebuffer name.
     */
    private IntBuffer framebufferIds;
    /**
     * Snapshot of baseScaleX taken in fitTargetToView; getBaseScaleX returns this, not the live
     * value.
     */
    private float savedScaleX;
    private float targetWidth, targetHeight;
    private boolean fitInside;

    /**
     * Each quad buffer holds two triangles: 6 vertices of x,y,z (18 floats, 72 bytes) or 6 u,v
     * pairs (12 floats, 48 bytes).
     */
    private FloatBuffer frameVertexBuffer, frameTexCoordBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer layerTexCoordBuffer;
    private FloatBuffer rotatedTexCoordBuffer;
    private FloatBuffer mirroredTexCoordBuffer;
    /**
     * Two rectangle buffers, chosen by index in fillRectVertices; both are filled from the one
     * rectVertices scratch array.
     */
    private FloatBuffer rectVertexBuffer;
    private FloatBuffer rectVertexBufferAlt;
    private float[] rectVertices;
    private FloatBuffer rectTexCoordBuffer;
    private float[] rectTexCoords;

    /**
     * fitMatrix letterboxes, viewMatrix holds gestures, and transformMatrix holds only rotation,
     * used to turn screen deltas back into canvas axes.
     */
    private float[] fitMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] transformMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] mvpMatrix = new float[16];
    /**
     * displayMatrix places the target size in the view for transformPoints; inverseDisplayMatrix
     * is only ever set to identity.
     */
    private float[] displayMatrix = new float[16];
    private float[] inverseDisplayMatrix = new float[16];
    private float[] displayMatrixCopy = new float[16];
    private float[] screenMatrix = new float[16];

    private HSJPath path = new HSJPath();

    /**
     * Pairs with the frame vertex order (0,0),(0,h),(w,0),(w,0),(0,h),(w,h), so the vertex at y=0
     * samples v=1.
     */
    float[] defaultTexCoords = new float[]{
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    /**
     * The default coordinates with every u replaced by 1-u, which flips the image left to right.
     */
    private float[] rotatedTexCoords = new float[]{
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f
    };

    /**
     * The default coordinates with every v replaced by 1-v, which flips the image top to bottom.
     */
    private float[] mirroredTexCoords = new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    private float[] inverseMvpMatrix = new float[16];
    private float[] mappedPoint = new float[2];
    /**
     * inputPoint carries w=1 so that matrix translations apply to it.
     */
    private float[] inputPoint = new float[4];
    private float[] outputPoint = new float[4];

    private float[] orthoFlipMatrix = new float[16];

    /**
     * The rectangle buffers exist before initSize so the rectangle helpers can run at any time;
     * they hold 18 vertex floats and 12 texture floats.
     */
    public CanvasRenderer() {
        rectVertexBuffer = ByteBuffer.allocateDirect(72).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rectVertexBufferAlt = ByteBuffer.allocateDirect(72).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rectVertices = new float[18];
        rectTexCoordBuffer = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rectTexCoords = new float[12];
    }

    /**
     * Leaves GL_TEXTURE0 active and unbinds GL_TEXTURE_2D, so any texture the caller had bound on
     * that unit is no longer bound.
     */
    public static void setTextureFilter(int tex, int filterType) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filterType);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filterType);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Swaps bytes 0 and 2 of each pixel, for example 0xFF112233 becomes 0xFF332211, and when flip
     * is set also moves row y to row h-1-y; pixels must hold at least w*h values.
     */
    public static int[] flipAndSwapPixels(int[] pixels, int w, int h, boolean flip) {
        if (pixels == null) {
            return null;
        }
        try {
            int[] result = new int[w * h];
            for (int y = 0; y < h; y++) {
                int p = y * w;         // source row index
                int q = flip ? (h - y - 1) * w : y * w;    // upside down
                for (int x = 0; x < w; x++) {
                    int pixel = pixels[p + x];

                    // swap r <-> b channels, keep alpha and green
                    result[q + x] = (pixel & 0xff00ff00) | ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0x000000ff);
                }
            }
            return result;
        } catch (GLException e) {
            return null;
        }
    }

    public static void setBlendMode(DrawModel.LayerInfo.BlendMode blendMode) {
        setBlendModeAlpha(blendMode, false);
    }

    /**
     * Factors suit premultiplied-alpha sources. With transparent set, the source is scaled by
     * destination alpha, so it shows only where the destination already has coverage. The factors
     * take effect only while GL_BLEND is enabled.
     */
    public static void setBlendModeAlpha(DrawModel.LayerInfo.BlendMode blendMode, boolean transparent) {

        switch (blendMode) {

            case SCREEN:
                // src + dst*(1-src) is the screen formula 1-(1-s)(1-d).
                if (transparent)
                    GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_COLOR);
                else
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
                break;
            case MULTIPLY:
                // The result is src*dst + dst*(1-srcAlpha).
                GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                break;
            case LINEAR_DODGE:
                // Colour is added, while alpha still composes as source-over.
                if (transparent)
                    GLES20.glBlendFuncSeparate(GLES20.GL_DST_ALPHA, GLES20.GL_ONE, GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                else
                    GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                break;
            // Premultiplied source-over, used for every other blend mode.
            default:
                if (transparent) {
                    GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

                } else
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        }
    }

    public FloatBuffer getLayerTexCoordBuffer() {
        return layerTexCoordBuffer;
    }

    public void reset() {
        framebufferIds = null;
        contentWidth = 0;
        contentHeight = 0;
    }

    /**
     * Scales a copy of the projection by view/content, so content-pixel coordinates land in view
     * pixels. For example, content 2160 in view 1080 gives 0.5. The result is the shared
     * mvpMatrix.
     */
    public float[] getScaledProjectionMatrix() {
        System.arraycopy(projectionMatrix, 0, mvpMatrix, 0, displayMatrix.length);
        Matrix.scaleM(mvpMatrix, 0, (viewWidth / contentWidth), (viewHeight / contentHeight), 1.0f);
        return mvpMatrix;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Converts a pixel rectangle of a w×h texture to u,v in fillRectVertices' vertex order, with v
     * = 1 - y/h. For example, top=0 and bottom=25 in h=100 give v=1 and v=0.75. put leaves the
     * position at 12, so the buffer has to be rewound before its data is read from the start.
     */
    public FloatBuffer getNormalizedRectTexCoords(Rect invalidRect, float w, float h) {
        rectTexCoordBuffer.position(0);
        rectTexCoords[0] = invalidRect.left / w;
        rectTexCoords[1] = 1f - invalidRect.top / h;
        rectTexCoords[2] = invalidRect.left / w;
        rectTexCoords[3] = 1f - invalidRect.bottom / h;
        rectTexCoords[4] = invalidRect.right / w;
        rectTexCoords[5] = 1f - invalidRect.top / h;
        rectTexCoords[6] = invalidRect.right / w;
        rectTexCoords[7] = 1f - invalidRect.top / h;
        rectTexCoords[8] = invalidRect.left / w;
        rectTexCoords[9] = 1f - invalidRect.bottom / h;
        rectTexCoords[10] = invalidRect.right / w;
        rectTexCoords[11] = 1f - invalidRect.bottom / h;
        rectTexCoordBuffer.put(rectTexCoords);
        return rectTexCoordBuffer;
    }

    public FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
    }

    public FloatBuffer getFrameVertexBuffer() {
        return frameVertexBuffer;
    }

    public FloatBuffer getFrameTexCoordBuffer() {
        return frameTexCoordBuffer;
    }

    public float getBaseScaleX() {
        return savedScaleX;
    }

    /**
     * Column-vector order: a point goes through viewMatrix, then fitMatrix, then projectionMatrix.
     */
    public float[] computeMvpMatrix() {
        Matrix.multiplyMM(mvpMatrix, 0, fitMatrix, 0, viewMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
        return mvpMatrix;
    }

    public HSJPath getPath() {
        return path;
    }

    /**
     * Maps y to h-y before the orthographic step, so y=0 is the top. For example, with w=100 and
     * h=200, point (0,0) becomes (0,200) and then clip (-1,1).
     */
    public float[] buildFlippedOrthoMatrix(int w, int h) {
        android.opengl.Matrix.setIdentityM(orthoFlipMatrix, 0);
        Matrix.orthoM(orthoFlipMatrix, 0, 0, (float) w, 0, (float) h, -1.f, 1.f);
        Matrix.translateM(orthoFlipMatrix, 0, 0, (float) h, 0);
        Matrix.scaleM(orthoFlipMatrix, 0, 1f, -1f, 1f);
        return orthoFlipMatrix;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * The scale sits to the right of the inverse, so the input is first multiplied by view/content
     * per axis and then taken back through the inverse of fit×view. The projection is not
     * involved, and the result is the shared mappedPoint.
     */
    public float[] screenToCanvasPoint(float x, float y) {
        Matrix.multiplyMM(mvpMatrix, 0, fitMatrix, 0, viewMatrix, 0);
        Matrix.invertM(inverseMvpMatrix, 0, mvpMatrix, 0);
        android.opengl.Matrix.scaleM(inverseMvpMatrix, 0, (viewWidth / contentWidth), (viewHeight / contentHeight), 1.0f);
        inputPoint[0] = x;
        inputPoint[1] = y;
        inputPoint[2] = 0f;
        inputPoint[3] = 1f;
        Matrix.multiplyMV(outputPoint, 0, inverseMvpMatrix, 0, inputPoint, 0);
        mappedPoint[0] = outputPoint[0];
        mappedPoint[1] = outputPoint[1];
        return mappedPoint;
    }

    /**
     * Copies the 2D part of the column-major viewMatrix into the row-major layout of
     * android.graphics.Matrix values: scaleX, skewX, transX, skewY, scaleY, transY. m needs 6
     * entries, and m[6..8] are left untouched.
     */
    public void extractAffine(float[] m) {
        m[0] = viewMatrix[0];
        m[4] = viewMatrix[5];
        m[2] = viewMatrix[12];
        m[5] = viewMatrix[13];
        m[1] = viewMatrix[4];
        m[3] = viewMatrix[1];
    }

    /**
     * The first call needs a current GL context; the buffer is heap-backed, so array() returns the
     * generated name.
     */
    public int getFramebufferId() {
        if (framebufferIds == null) {
            framebufferIds = IntBuffer.allocate(1);
            framebufferIds.position(0);
            GLES20.glGenFramebuffers(1, framebufferIds);
        }
        return framebufferIds.array()[0];
    }

    public FloatBuffer getRectVertexBuffer(Rect invalidRect) {
        return fillRectVertices(invalidRect, 0);
    }

    public FloatBuffer getMirroredTexCoordBuffer() {
        return mirroredTexCoordBuffer;
    }

    public FloatBuffer getRotatedTexCoordBuffer() {
        return rotatedTexCoordBuffer;
    }

    /**
     * Inverting the scaled inverse again yields (view/content scale)⁻¹×fit×view, so the point goes
     * forward through view and fit and is then scaled by content/view. For example, with identity
     * fit and view, content 2000 and view 1000, x=100 becomes 200.
     */
    public float[] mapScreenPointAlt(float x, float y) {

        Matrix.multiplyMM(mvpMatrix, 0, fitMatrix, 0, viewMatrix, 0);
        Matrix.invertM(inverseMvpMatrix, 0, mvpMatrix, 0);
        android.opengl.Matrix.scaleM(inverseMvpMatrix, 0, (viewWidth / contentWidth), (viewHeight / contentHeight), 1.0f);
        inputPoint[0] = x;
        inputPoint[1] = y;
        inputPoint[2] = 0f;
        inputPoint[3] = 1f;
        Matrix.invertM(inverseMvpMatrix, 0, inverseMvpMatrix, 0);
        Matrix.multiplyMV(outputPoint, 0, inverseMvpMatrix, 0, inputPoint, 0);
        mappedPoint[0] = outputPoint[0];
        mappedPoint[1] = outputPoint[1];
        return mappedPoint;
    }

    /**
     * Corners (a,b),(c,d),(e,f),(g,h) become triangles 1-2-3 and 3-2-4, the same order as
     * fillRectVertices. Pass them as top-left, bottom-left, top-right, bottom-right to match the
     * rectangle texture coordinates. This overwrites rectVertexBuffer.
     */
    public FloatBuffer buildQuadVertices(float a, float b, float c, float d, float e, float f, float g, float h) {
        rectVertexBuffer.position(0);
        rectVertices[0] = a;
        rectVertices[1] = b;
        rectVertices[2] = 0.0f;
        rectVertices[3] = c;
        rectVertices[4] = d;
        rectVertices[5] = 0.0f;
        rectVertices[6] = e;
        rectVertices[7] = f;
        rectVertices[8] = 0.0f;
        rectVertices[9] = e;
        rectVertices[10] = f;
        rectVertices[11] = 0.0f;
        rectVertices[12] = c;
        rectVertices[13] = d;
        rectVertices[14] = 0.0f;
        rectVertices[15] = g;
        rectVertices[16] = h;
        rectVertices[17] = 0.0f;
        rectVertexBuffer.put(rectVertices);
        return rectVertexBuffer;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    /**
     * Index 0 or 1 selects a buffer and any other index returns null. Having two buffers lets two
     * rectangles be held at once.
     */
    public FloatBuffer fillRectVertices(Rect invalidRect, int i) {
        FloatBuffer floatBuffer = null;
        if (i == 0) {
            floatBuffer = rectVertexBuffer;
        } else if (i == 1) {
            floatBuffer = rectVertexBufferAlt;
        }
        if (floatBuffer == null)
            return null;
        floatBuffer.position(0);
        rectVertices[0] = invalidRect.left;
        rectVertices[1] = invalidRect.top;
        rectVertices[2] = 0.0f;
        rectVertices[3] = invalidRect.left;
        rectVertices[4] = invalidRect.bottom;
        rectVertices[5] = 0.0f;
        rectVertices[6] = invalidRect.right;
        rectVertices[7] = invalidRect.top;
        rectVertices[8] = 0.0f;
        rectVertices[9] = invalidRect.right;
        rectVertices[10] = invalidRect.top;
        rectVertices[11] = 0.0f;
        rectVertices[12] = invalidRect.left;
        rectVertices[13] = invalidRect.bottom;
        rectVertices[14] = 0.0f;
        rectVertices[15] = invalidRect.right;
        rectVertices[16] = invalidRect.bottom;
        rectVertices[17] = 0.0f;
        floatBuffer.put(rectVertices);
        return floatBuffer;
    }

    public float[] getScreenMatrix() {
        return screenMatrix;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    /**
     * True only when exactly one ratio is negative, a single-axis mirror; both negative or either
     * zero gives false.
     */
    public boolean isFlipped() {
        return (ratioX < 0f && ratioY > 0f) || (ratioY < 0f && ratioX > 0f);
    }

    /**
     * Rebuilds every view-sized buffer and the projection and ends with fitToView, so any earlier
     * gestures are discarded.
     */
    public void initSize(int viewWidth, int viewHeight, int contentWidth, int contentHeight, float translateX, float translateY) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;

        // Initialize vertex byte buffer for shape coordinates.

        frameVertexBuffer = ByteBuffer.allocateDirect(
                12 * 6)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        frameVertexBuffer.position(0);

        frameTexCoordBuffer = ByteBuffer.allocateDirect(
                12 * 6)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        frameTexCoordBuffer.position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(
                12 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.position(0);

        layerTexCoordBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        layerTexCoordBuffer.position(0);

        rotatedTexCoordBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rotatedTexCoordBuffer.position(0);

        mirroredTexCoordBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mirroredTexCoordBuffer.position(0);

        // Define vertices for the screen
        float glScreenCoords[] = {
                0.0f, 0.0f, 0.0f,       // 1st triangle
                0.0f, viewHeight, 0.0f,
                viewWidth, 0.0f, 0.0f,
                // 2nd triangle
                viewWidth, 0.0f, 0.0f,
                0.0f, viewHeight, 0.0f,
                viewWidth, viewHeight, 0.0f
        };

        frameVertexBuffer.position(0);
        frameVertexBuffer.put(glScreenCoords);

        // Texture coordinates

        texCoordBuffer.position(0);
        texCoordBuffer.put(defaultTexCoords);

        // Insets the texture coordinates by translateX/Y on each side in the default vertex order.
        // For example, translateX=0.1 gives u from 0.1 to 0.9.
        float[] tc = new float[12];

        tc[0] = translateX;
        tc[1] = 1f - translateY;
        tc[2] = translateX;
        tc[3] = translateY;
        tc[4] = 1f - translateX;
        tc[5] = 1f - translateY;
        tc[6] = 1f - translateX;
        tc[7] = 1f - translateY;
        tc[8] = translateX;
        tc[9] = translateY;
        tc[10] = 1f - translateX;
        tc[11] = translateY;
        layerTexCoordBuffer.put(tc);

        // Holds x,y,z positions, the same inset in view pixels. For example, translateX=0.1 and
        // viewWidth=1000 give x from 100 to 900.
        tc = new float[18];

        tc[0] = translateX * viewWidth;
        tc[1] = translateY * viewHeight;
        tc[2] = 0.0f;
        tc[3] = translateX * viewWidth;
        tc[4] = (1f - translateY) * viewHeight;
        tc[5] = 0.0f;
        tc[6] = (1f - translateX) * viewWidth;
        tc[7] = translateY * viewHeight;
        tc[8] = 0.0f;
        tc[9] = (1f - translateX) * viewWidth;
        tc[10] = translateY * viewHeight;
        tc[11] = 0.0f;
        tc[12] = translateX * viewWidth;
        tc[13] = (1f - translateY) * viewHeight;
        tc[14] = 0.0f;
        tc[15] = (1f - translateX) * viewWidth;
        tc[16] = (1f - translateY) * viewHeight;
        tc[17] = 0.0f;

        frameTexCoordBuffer.put(tc);
        rotatedTexCoordBuffer.position(0);
        rotatedTexCoordBuffer.put(rotatedTexCoords);
        mirroredTexCoordBuffer.position(0);
        mirroredTexCoordBuffer.put(mirroredTexCoords);

        // Same y-down orthographic projection as buildFlippedOrthoMatrix, for the view size.
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.orthoM(projectionMatrix, 0, 0, viewWidth, 0, viewHeight, -1.f, 1.f);
        Matrix.translateM(projectionMatrix, 0, 0, (float) viewHeight, 0);
        Matrix.scaleM(projectionMatrix, 0, 1f, -1f, 1f);

        fitToView();
    }

    /**
     * Matrix calls post-multiply, so translate(dx,dy)·rotate·scale·translate(-dx,-dy) rotates and
     * scales about (dx,dy). The focus is then used as a pan, as in panByScreen.
     */
    public void applyGesture(float dx, float dy, float ds, float focusx, float focusy, float drot) {

        // translate

        Matrix.translateM(viewMatrix, 0, dx, dy, 0.0f);

        // scale

        baseScaleX *= ds;
        // The base scales are updated before the final translate, so the pan is divided by the new
        // scale.
        baseScaleY *= ds;

        scaleX *= ds;
        zoomFactor *= ds;

        // rotate

        rotation += drot;

        Matrix.rotateM(viewMatrix, 0, drot, 0.0f, 0.0f, 1.0f);
        // transformMatrix gets the same rotation so the focus can be rotated back below.
        Matrix.rotateM(transformMatrix, 0, drot, 0.0f, 0.0f, 1.0f);

        // scale

        Matrix.scaleM(viewMatrix, 0, ds, ds, 1.0f);

        // translate

        Matrix.translateM(viewMatrix, 0, -dx, -dy, 0.0f);

        // remap

        inputPoint[0] = focusx;
        inputPoint[1] = focusy;
        inputPoint[2] = 0.0f;
        inputPoint[3] = 1.0f;

        android.opengl.Matrix.invertM(inverseMvpMatrix, 0, transformMatrix, 0);
        Matrix.multiplyMV(outputPoint, 0, inverseMvpMatrix, 0, inputPoint, 0);
        Matrix.translateM(viewMatrix, 0, outputPoint[0] / baseScaleX, outputPoint[1] / baseScaleY, 0.0f);
    }

    /**
     * Sets the view matrix (canvas to screen, column-major 4x4) with its zoom and rotation, as the
     * gestures of the canvas leave them.
     */
    public void setViewTransform(float[] matrix, float scale, float degrees) {
        System.arraycopy(matrix, 0, viewMatrix, 0, 16);
        // Rebuilds transformMatrix as a pure rotation so later pans use the new angle; baseScaleX
        // itself is left as is.
        Matrix.setRotateM(transformMatrix, 0, degrees, 0.0f, 0.0f, 1.0f);
        scaleX = baseScaleX * scale;
        zoomFactor = scale;
        rotation = degrees;
    }

    /**
     * Rotates about the origin of the current canvas space and keeps transformMatrix in step for
     * later pans.
     */
    public void rotateBy(float deg) {
        rotation += deg;
        Matrix.rotateM(viewMatrix, 0, deg, 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(transformMatrix, 0, deg, 0.0f, 0.0f, 1.0f);
    }

    public void setTargetSize(float imgWidth, float imgHeight, boolean fitInside) {
        targetWidth = imgWidth;
        targetHeight = imgHeight;
        this.fitInside = fitInside;
        fitTargetToView();
    }

    // create screen ortho matrix

    public void setScreenSize(int width, int height) {
        Matrix.setIdentityM(screenMatrix, 0);
        android.opengl.Matrix.orthoM(screenMatrix, 0, 0, (float) width, 0, (float) height, -1.f, 1.f);
        Matrix.translateM(screenMatrix, 0, 0, (float) height, 0);
        Matrix.scaleM(screenMatrix, 0, 1f, -1f, 1f);

        vertexBuffer = ByteBuffer.allocateDirect(
                        12 * 6)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.position(0);

        float[] vertices = new float[]{
                0.0f, 0.0f, 0.0f,
                0.0f, height, 0.0f,
                width, 0.0f, 0.0f,
                width, 0.0f, 0.0f,
                0.0f, height, 0.0f,
                width, height, 0.0f
        };

        vertexBuffer.put(vertices);
    }

    // transform list of points by applying the display matrix

    public void transformPoints(float[] p) {

        if (p == null || p.length % 2 != 0)
            return;

        // if only single point

        if (p.length == 2) {

            inputPoint[0] = p[0];
            inputPoint[1] = p[1];
            inputPoint[2] = 0f;
            inputPoint[3] = 1f;
            Matrix.multiplyMV(outputPoint, 0, displayMatrix, 0, inputPoint, 0);
            p[0] = outputPoint[0];
            p[1] = outputPoint[1];

        } else {

            for (int i = 0, l = p.length; i < l; i += 2) {

                inputPoint[0] = p[i];
                inputPoint[1] = p[i + 1];
                inputPoint[2] = 0f;
                inputPoint[3] = 1f;
                Matrix.multiplyMV(outputPoint, 0, displayMatrix, 0, inputPoint, 0);
                p[i] = outputPoint[0];
                p[i + 1] = outputPoint[1];

            }
        }
    }

    /**
     * Non-uniform scale about the canvas origin; scaleX follows only dsx, and zoomFactor is
     * unchanged.
     */
    public void scaleBy(float dsx, float dsy) {
        baseScaleX *= dsx;
        baseScaleY *= dsy;

        scaleX *= dsx;
        Matrix.scaleM(viewMatrix, 0, dsx, dsy, 1.0f);

    }

    /**
     * Rotates the delta back by the inverse of transformMatrix and divides by the base scale. For
     * example, at 90° with baseScale 2, a pan of (10,0) becomes translate (0,-5).
     */
    public void panByScreen(float dx, float dy) {
        inputPoint[0] = dx;
        inputPoint[1] = dy;
        inputPoint[2] = 0f;
        inputPoint[3] = 1f;

        android.opengl.Matrix.invertM(inverseMvpMatrix, 0, transformMatrix, 0);
        Matrix.multiplyMV(outputPoint, 0, inverseMvpMatrix, 0, inputPoint, 0);
        Matrix.translateM(viewMatrix, 0, outputPoint[0] / baseScaleX, outputPoint[1] / baseScaleY, 0.0f);

    }

    /**
     * Example: content 2000×1000 in a 1000×1000 view gives sy=1 and sx=0.5, with base scales 1 and
     * 1. dx=500, which scaleM halves, so x from 0 to 1000 maps to 250 to 750. A zero width or
     * height divides by zero.
     */
    public void fitToView() {
        baseScaleX = contentWidth / viewWidth;
        baseScaleY = contentHeight / viewHeight;

        float sx, sy;

        scaleX = baseScaleX;
        rotation = 0.0f;
        zoomFactor = 1.0f;

        Matrix.setIdentityM(fitMatrix, 0);


        // first scale contentSize to fit viewSize without deformation

        if (contentWidth / contentHeight > viewWidth / viewHeight) {
            sy = 1f;
            sx = (contentHeight / contentWidth) / (viewHeight / viewWidth);
        } else {
            sx = 1f;
            sy = (contentWidth / contentHeight) / (viewWidth / viewHeight);
        }

        baseScaleX *= sx;
        baseScaleY *= sy;

        Matrix.scaleM(fitMatrix, 0, sx, sy, 1.0f);

        // then center it within viewSize, we don't apply rotation or zoomFactor here

        float dx = (1f - sx) * viewWidth / 2f / sx;
        float dy = (1f - sy) * viewHeight / 2f / sy;

        Matrix.translateM(fitMatrix, 0, dx, dy, 0.0f);

        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(transformMatrix, 0);
        scaleX = baseScaleX;
        rotation = 0.0f;
    }

    /**
     * Uses the same letterbox factors as fitToView but leaves fitMatrix and viewMatrix alone.
     */
    public void fitTargetToView() {

        float sx, sy, dsx, dsy, dx, dy;

        // first scale contentSize to fit viewSize without deformation

        if (contentWidth / contentHeight > viewWidth / viewHeight) {
            sy = 1f;
            sx = (contentHeight / contentWidth) / (viewHeight / viewWidth);
        } else {
            sx = 1f;
            sy = (contentWidth / contentHeight) / (viewWidth / viewHeight);
        }

        ratioX = contentWidth / viewWidth * sx;
        ratioY = contentHeight / viewHeight * sy;

        Matrix.setIdentityM(displayMatrix, 0);

        // scale targetSize to fit inside the view when requested, then center it

        if (fitInside) {

            // Picks the uniform scale that fits the target. For example, view 1000×500 and target
            // 400×400 give 500/400=1.25, so the target becomes 500×500.
            if (viewWidth / viewHeight > targetWidth / targetHeight) {
                dsx = dsy = viewHeight / targetHeight;

            } else {
                dsx = viewWidth / targetWidth;
                dsy = dsx;
            }

        } else {
            dsx = dsy = 1f;
        }

        Matrix.scaleM(displayMatrix, 0, dsx, dsy, 1.0f);

        // Offsets are divided by the scale because translateM comes after scaleM. In that example
        // dx=200, which becomes 250 view pixels, and dy=0.
        dx = (viewWidth - targetWidth * dsx) / 2f / dsx;
        dy = (viewHeight - targetHeight * dsy) / 2f / dsy;
        Matrix.translateM(displayMatrix, 0, dx, dy, 0.0f);

        System.arraycopy(displayMatrix, 0, displayMatrixCopy, 0, displayMatrix.length);

        ratioX *= dsx;
        ratioY *= dsy;

        savedScaleX = baseScaleX;

        Matrix.setIdentityM(inverseDisplayMatrix, 0);
    }


}
