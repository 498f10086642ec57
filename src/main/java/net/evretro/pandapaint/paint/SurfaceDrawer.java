/*
 * Draws into one GPU render target, the TextureFrameBuffer in surface, through OpenGL ES 2.0:
 * brush dabs, filled polygons, outlines, copied textures, compositing passes, and pixel reads and
 * uploads. A typical method binds the surface's framebuffer, attaches a texture, checks
 * completeness, sets the viewport, runs a shader from settings, then detaches and rebinds
 * framebuffer 0; drawLayerQuad, drawShapeLayer, compositeStroke and compositeLayer instead draw
 * into whatever the caller has bound. buildStroke turns a path into dab quads in the shared
 * VertexBuffers for drawBrushDots and stores its progress in the HSJPath, so later calls continue
 * the spacing. buildStrokeLayer feeds drawStrokeSegment, which asks another drawer for the
 * outline.
 */
package net.evretro.pandapaint.paint;

import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.layer.LayerManager;
import net.evretro.pandapaint.paint.manager.BrushManager;
import net.evretro.pandapaint.paint.manager.PaintResourceManager;
import net.evretro.pandapaint.paint.manager.TextureManager;
import net.evretro.pandapaint.paint.manager.VertexBuffers;
import net.evretro.pandapaint.paint.model.BrushModel;
import net.evretro.pandapaint.paint.model.DrawModel;
import net.evretro.pandapaint.paint.shader.ColorProgram;
import net.evretro.pandapaint.paint.shader.DualTextureProgram;
import net.evretro.pandapaint.paint.shader.FilterProgram;
import net.evretro.pandapaint.paint.shader.MultiTextureProgram;
import net.evretro.pandapaint.paint.shader.MultiTextureShader;
import net.evretro.pandapaint.paint.shader.SingleTextureProgram;
import net.evretro.pandapaint.paint.shader.SolidColorProgram;
import net.evretro.pandapaint.paint.shader.TextureOverlayProgram;
import net.evretro.pandapaint.paint.shader.TexturedShader;
import net.evretro.pandapaint.paint.utils.CanvasRenderer;
import net.evretro.pandapaint.paint.utils.ColorUtils;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

/**
 * Each instance holds at most one TextureFrameBuffer, which may start as null and is then created
 * by resize. getSurfaceWidth, getSurfaceHeight, clipToRect, releaseSurface and resize test for a
 * null surface; the drawing and reading methods call it directly.
 */
public class SurfaceDrawer {
    /**
     * Blend mode that drawLayerQuad applies when its premultiplied flag is false and the render
     * type is BLEND or BLEND_ALPHA; changed through setBlendMode.
     */
    private DrawModel.LayerInfo.BlendMode blendMode = DrawModel.LayerInfo.BlendMode.NORMAL;
    /**
     * Scratch array aliased to vertexBuffers.tempIndices by the constructor; buildStroke writes
     * the six per-vertex alpha values of one dab here before copying them into
     * vertexBuffers.normals.
     */
    private float[] alphaArray;
    /**
     * Rebuilt by resize as a y-flipped orthographic projection for the current surface size.
     */
    private float[] mvpMatrix = new float[16];
    /**
     * Fixed at construction. When true the drawer uses PaintResourceManager.getSecondInstance(),
     * passes true as the cache flag to TextureManager.loadTexture, and drawBrushDots uses the
     * screen matrix instead of the projection matrix.
     */
    private boolean preferCache = false;
    /**
     * Supplies every shader program used here; the constructor picks the instance from
     * preferCache.
     */
    private PaintResourceManager settings;
    /**
     * Scratch array aliased to vertexBuffers.tempUvs; holds 12 floats per dab, a (u, v) pair for
     * each of six vertices.
     */
    private float[] texCoordArray;
    /**
     * Render target: a texture attached to a framebuffer, plus the renderbuffer captureRegionInts
     * uses. Null until resize runs when the constructor got null, and null again after
     * releaseSurface.
     */
    private TextureFrameBuffer surface;
    /**
     * Reused dirty rectangle. buildStroke and drawLineStroke reset it and return this same
     * instance, so a caller that keeps the result sees it change on the next stroke call.
     */
    private Rect bounds = new Rect();
    /**
     * Scratch array aliased to vertexBuffers.tempVertices; holds 18 floats per dab, (x, y, flow)
     * for six vertices.
     */
    private float[] vertexArray;
    /**
     * Client-side vertex buffers that the stroke builders fill and the draw helpers hand to
     * shaders; when shared with other drawers, the scratch arrays above are shared too.
     */
    private VertexBuffers vertexBuffers;

    /**
     * Draws i dabs, that is i × 6 vertices as GL_TRIANGLES, from the geometry buildStroke just
     * appended to vertexBuffers, blending into the surface texture. str is a brush directory: when
     * null no texture is loaded and both ids are -1; otherwise a path starting with the
     * StringDecoder prefix loads from the selected brush package directory with the third
     * loadTexture flag true, and any other path loads from str with that flag false. z is
     * buildStroke's pixel-pen flag.
     */
    private void drawBrushDots(int i, BrushModel.Brush.Builder builder, HSJPath hSJPath, boolean z, String str) {
        // With no dabs it returns before loading textures or touching GL state.
        if (i <= 0) {
            return;
        }
        MultiTextureShader symmetryLoader = this.settings.getSymmetryLoader();
        float texScale = builder.getTexScale();
        float hardness = builder.getHardness();
        builder.getAlpha();
        float roundness = builder.getRoundness();
        builder.getBrushFlow();
        boolean useShape = builder.getUseShape();
        boolean useTex = builder.getUseTex();
        boolean reverseTex = builder.getReverseTex();
        boolean reverseShape = builder.getReverseShape();
        int color = builder.getColor();
        float distance = hSJPath.getSize();
        int contrast = builder.getContrast();
        int depth = builder.getDepth();
        int ver = builder.getVer();
        boolean shapeColor = builder.getShapeColor();
        boolean square = builder.getSquare();
        boolean value = builder.getRgbToAlpha().getValue();
        float hollowVal = builder.getHollowVal();
        // Looked up on every call from the package currently selected in AppState, not from the
        // brush itself.
        String packageDir = BrushManager.getInstance().getPackageDir(AppState.selectedBrushPackage);
        String texPath = builder.getTexPath();
        String maskTexPath = builder.getMaskTexPath();
        int maskTextureId;
        int textureId;
        if (str != null) {
            // The mask texture is loaded only when the brush uses a shape and names a mask path;
            // otherwise its id is -1.
            if (useShape && !TextUtils.isEmpty(maskTexPath)) {
                if (maskTexPath.startsWith(StringDecoder.decode(""))) {
                    maskTextureId = TextureManager.getInstance().loadTexture(packageDir + maskTexPath, false, true, this.preferCache);
                } else {
                    maskTextureId = TextureManager.getInstance().loadTexture(str + File.separator + maskTexPath, false, false, this.preferCache);
                }
            } else {
                maskTextureId = -1;
            }
            // Same rule for the grain texture: loaded only when useTex is set and a texture path
            // exists.
            textureId = useTex && !TextUtils.isEmpty(texPath)
                    ? texPath.startsWith(StringDecoder.decode(""))
                    ? TextureManager.getInstance().loadTexture(packageDir + texPath, false, true, this.preferCache)
                    : TextureManager.getInstance().loadTexture(str + File.separator + texPath, false, false, this.preferCache) : -1;
        } else {
            textureId = -1;
            maskTextureId = -1;
        }
        // Attach the surface's own texture as color attachment 0 of its framebuffer (36160 is
        // GL_FRAMEBUFFER, 36064 GL_COLOR_ATTACHMENT0, 3553 GL_TEXTURE_2D).
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        // Draw only when the framebuffer reports GL_FRAMEBUFFER_COMPLETE (36053); otherwise
        // nothing is drawn, but the attachment is still removed and framebuffer 0 rebound below.
        if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
            GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
            GLES20.glUseProgram(symmetryLoader.getProgram());
            // Blending (3042 is GL_BLEND) is on only for this draw and is disabled again inside
            // the same branch.
            GLES20.glEnable(3042);
            // Without hollowness dabs composite premultiplied-over (ONE, ONE_MINUS_SRC_ALPHA).
            // With hollowness the color channels add (ONE, ONE) while alpha still composites over,
            // so overlapping dabs add their color.
            if (hollowVal == 0.0f) {
                GLES20.glBlendFunc(1, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            } else {
                GLES20.glBlendFuncSeparate(1, 1, 1, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            }
            symmetryLoader.bindTexture(textureId);
            symmetryLoader.setPositionAttribute(this.vertexBuffers.positions);
            symmetryLoader.setTexCoordAttribute(this.vertexBuffers.texCoords);
            // preferCache drawers place dabs with the screen matrix; others use the projection
            // matrix.
            symmetryLoader.setMatrix(this.preferCache ? AppState.getToolManager().getScreenMatrix() : AppState.getToolManager().getProjectionMatrix());
            // The setters receive values whose names differ from the brush properties: roundness /
            // 2 goes to setWidth, hardness to setThreshold, texScale to setHeight, useShape to
            // setEraser, contrast to setOpacity and depth to setSoftness. This pairing is what the
            // shader receives, so keep each value on its setter when editing.
            symmetryLoader.setWidth(roundness / 2.0f);
            symmetryLoader.setAngle(512.0f);
            symmetryLoader.setThreshold(hardness);
            symmetryLoader.setHeight(texScale);
            symmetryLoader.setVisible(useTex);
            symmetryLoader.setSmooth(reverseTex);
            symmetryLoader.setSize(distance);
            symmetryLoader.setEraser(useShape);
            symmetryLoader.bindSecondTexture(maskTextureId);
            symmetryLoader.setHighlight(reverseShape);
            symmetryLoader.setOpacity(contrast);
            symmetryLoader.setSoftness(depth);
            // The alpha attribute is fed from vertexBuffers.indices, which buildStroke fills with
            // the dab half size for every vertex.
            symmetryLoader.setAlphaAttribute(this.vertexBuffers.indices);
            symmetryLoader.setMode(ver);
            symmetryLoader.setFlipped(z);
            symmetryLoader.setOutline(shapeColor);
            symmetryLoader.setInverted(square);
            symmetryLoader.setShadow(value);
            symmetryLoader.setColor(ColorUtils.toFloatArray(color));
            symmetryLoader.setRatio(hollowVal);
            // Two triangles per dab (4 is GL_TRIANGLES): 10 dabs draw 60 vertices.
            GLES20.glDrawArrays(4, 0, i * 6);
            GlErrorChecker.checkGlError();
            symmetryLoader.releaseAttributes();
            GLES20.glDisable(3042);
        }
        // Detach the texture and rebind framebuffer 0 on both paths, so later code starts from the
        // default framebuffer.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
    }

    /**
     * Draws the first i positions drawLineStroke wrote as one GL_LINE_LOOP (mode 2) with the paint
     * program and the projection matrix. The per-vertex scalar comes from vertexBuffers.colors,
     * which drawLineStroke fills with each point's path index; the two colors passed are
     * 0xFF000000 (-16777216) and 0xFFFFFFFF (-1), and the float uniform is 15.
     */
    private void drawLinePath(int i, DrawModel.DrawLine.LineType lineType) {
        ColorProgram paintLoader = this.settings.getPaintLoader();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(16384);
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
            GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
            GLES20.glUseProgram(paintLoader.getProgram());
            paintLoader.setMatrix(AppState.getToolManager().getProjectionMatrix());
            paintLoader.setPositionAttribute(this.vertexBuffers.positions);
            paintLoader.setScalarAttribute(this.vertexBuffers.colors);
            paintLoader.setColor(ColorUtils.toFloatArray(-16777216));
            paintLoader.setColor2(ColorUtils.toFloatArray(-1));
            paintLoader.setFloatUniform(15.0f);
            if (lineType == DrawModel.DrawLine.LineType.RECTANGLE || lineType == DrawModel.DrawLine.LineType.LINE) {
                GLES20.glDrawArrays(2, 0, i);
            } else {
                GLES20.glDrawArrays(2, 0, i);
            }
            paintLoader.disableAttributes();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
    }

    /**
     * Fills the polygon buildStrokeLayer just wrote as a GL_TRIANGLE_FAN (mode 6) anchored on the
     * stroke's first point, then strokes its outline. i = 5 fills into surfaceDrawer2's texture
     * and copies rect back into this surface; any other value fills this surface directly. The
     * outline is drawn by surfaceDrawer.buildBrushStroke with builder2 into surfaceDrawer's own
     * surface, and each dirty rectangle it returns is unioned into rect, which the caller returns.
     */
    private void drawStrokeSegment(int i, BrushModel.Brush.Builder builder, int i2, HSJPath hSJPath, BrushModel.Brush.Builder builder2, SurfaceDrawer surfaceDrawer, boolean z, Rect rect, SurfaceDrawer surfaceDrawer2) {
        int ver = builder.getVer();
        if (i == 5) {
            // The framebuffer is this surface's, but the color attachment is surfaceDrawer2's
            // texture, so the fan lands in that scratch texture and not in this surface.
            GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, surfaceDrawer2.getTextureId(), 0);
            if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
                GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
                GLES20.glEnable(3042);
                TextureOverlayProgram rulerLoader = this.settings.getRulerLoader();
                GLES20.glUseProgram(rulerLoader.getProgram());
                // Additive blending (ONE, ONE): fan triangles that overlap add into the scratch
                // texture instead of replacing each other. The same program draws twice, with
                // setIndex 1 for the fan and 2 for the copy.
                GLES20.glBlendFunc(1, 1);
                rulerLoader.setMatrix(AppState.getToolManager().getProjectionMatrix());
                rulerLoader.setPositions(this.vertexBuffers.positions);
                rulerLoader.setIndex(1);
                // ver ≤ 2 draws i2 fan vertices; later versions draw i2 + 1, which is every
                // position buildStrokeLayer wrote (the first point plus i2 more).
                if (ver <= 2) {
                    GLES20.glDrawArrays(6, 0, i2);
                } else {
                    GLES20.glDrawArrays(6, 0, i2 + 1);
                }
                // Second pass: reattach this surface's texture and replace its pixels (ONE, ZERO)
                // inside rect with the scratch texture, sampled with GL_NEAREST (9728) so texels
                // map one to one; texture coordinates are rect normalized by this surface's size.
                // GL_LINEAR (9729) is restored afterwards.
                GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
                GLES20.glBlendFunc(1, 0);
                CanvasRenderer.setTextureFilter(surfaceDrawer2.getTextureId(), 9728);
                FloatBuffer rectVertexBuffer = AppState.getToolManager().getRectVertexBuffer(rect);
                FloatBuffer normalizedRectTexCoords = AppState.getToolManager().getNormalizedRectTexCoords(rect, getSurfaceWidth(), getSurfaceHeight());
                rulerLoader.setMatrix(AppState.getToolManager().getProjectionMatrix());
                rulerLoader.setPositions(rectVertexBuffer);
                rulerLoader.setTexCoords(normalizedRectTexCoords);
                rulerLoader.setTexture0(surfaceDrawer2.getTextureId());
                rulerLoader.setIndex(2);
                GLES20.glDrawArrays(4, 0, 6);
                rulerLoader.release();
                CanvasRenderer.setTextureFilter(surfaceDrawer2.getTextureId(), 9729);
                GLES20.glDisable(3042);
            }
        } else {
            // Direct fill: the fan is drawn with a solid color into this surface.
            SolidColorProgram penLoader = this.settings.getPenLoader();
            GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
            if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
                GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
                GLES20.glEnable(3042);
                // Blend (ONE_MINUS_DST_ALPHA, ZERO) makes each fragment src × (1 − dstAlpha) and
                // drops the old value. If the color converts to alpha 1, a pixel covered once goes
                // from alpha 0 to 1 and a second covering triangle turns it back to 0, so fan
                // areas covered an odd number of times end opaque and even ones transparent,
                // filling a self-intersecting outline by the even-odd rule.
                GLES20.glBlendFunc(773, 0);
                GLES20.glUseProgram(penLoader.getProgram());
                penLoader.setMvpMatrix(AppState.getToolManager().getProjectionMatrix());
                penLoader.setPositionBuffer(this.vertexBuffers.positions);
                penLoader.setColor(ColorUtils.toFloatArray(-16777216));
                if (ver <= 2) {
                    GLES20.glDrawArrays(6, 0, i2);
                } else {
                    GLES20.glDrawArrays(6, 0, i2 + 1);
                }
                penLoader.disableAll();
                GLES20.glDisable(3042);
            }
        }
        // Unbind before building the outline; buildBrushStroke binds and unbinds the other
        // drawer's framebuffer itself.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        // Outline along the path with no texture directory (null), so brush textures are skipped,
        // at scale 1.
        rect.union(surfaceDrawer.buildBrushStroke(hSJPath, builder2, (String) null, 1.0f));
        // When z is set and the path has at least two points, a closing stroke joins its first and
        // last points, built in the tool manager's shared path object, which is reset first.
        if (z && hSJPath.getPointCount() >= 2) {
            HSJPath path = AppState.getToolManager().getPath();
            path.resetPath();
            HSJPath.PathPoint point = hSJPath.getPoint(0);
            HSJPath.PathPoint point2 = hSJPath.getPoint(hSJPath.getPointCount() - 1);
            path.setStartPoint(point.getX(), point.getY());
            path.setEndPoint(point2.getX(), point2.getY());
            // For ver ≤ 2 the closing stroke is 5 units wide: builder2's width and smallWidth are
            // overwritten and restored afterwards, so if buildBrushStroke throws, builder2 keeps
            // width 5.
            if (ver <= 2) {
                float width = builder2.getWidth();
                float smallWidth = builder2.getSmallWidth();
                builder2.setWidth(5.0f);
                builder2.setSmallWidth(5.0f);
                rect.union(surfaceDrawer.buildBrushStroke(path, builder2, (String) null, 1.0f));
                builder2.setWidth(width);
                builder2.setSmallWidth(smallWidth);
                return;
            }
            // Later versions draw the closing stroke at builder2's own widths.
            rect.union(surfaceDrawer.buildBrushStroke(path, builder2, (String) null, 1.0f));
        }
    }

    /**
     * Places dabs along hSJPath from its stored start index (or from 0 when z is true) to its end
     * index, builds a rotated quad per dab in vertexBuffers, draws them with one drawBrushDots
     * call and returns the union of their bounding boxes. A distance accumulator grows by the
     * path's step distance per index, and a dab is emitted whenever it reaches nextDistance. Start
     * index, distance, next distance and the first-included flag are written back after every dab,
     * so the next call continues the spacing. f scales every dab size.
     */
    private Rect buildStroke(HSJPath hSJPath, BrushModel.Brush.Builder builder, float f, String str, boolean z) {
        int ver = builder.getVer();
        float brushFlow = builder.getBrushFlow();
        float smallBrushFlow = builder.getSmallBrushFlow();
        float dynamicBrushFlow = builder.getDynamicBrushFlow();
        float width = builder.getWidth();
        float smallWidth = builder.getSmallWidth();
        float dynamicWidth = builder.getDynamicWidth();
        double rotation = (double) builder.getRotation();
        // Degrees to radians by π / 180: 90° becomes about 1.5708.
        float rotationRad = (float) (rotation * 0.017453292519943295d);
        double dynamicRot = (double) builder.getDynamicRot();
        float dynamicRotRad = (float) (dynamicRot * 0.017453292519943295d);
        float alpha = builder.getAlpha();
        float smallAlpha = builder.getSmallAlpha();
        float dynamicAlpha = builder.getDynamicAlpha();
        float roundness = builder.getRoundness();
        float spacing = builder.getSpacing();
        float dynamicSpa = builder.getDynamicSpa();
        double nextDistance = hSJPath.getNextDistance();
        // Pixel-pen mode is on when the brush says so or its id equals either of two ids produced
        // by StringDecoder; it snaps dabs to a grid and is passed on to drawBrushDots.
        boolean z2 = builder.getPixelPen() || StringDecoder.decode("").equals(builder.getId()) || StringDecoder.decode("").equals(builder.getId());
        this.bounds.setEmpty();
        double distance = hSJPath.getDistance();
        // z restarts from the first point of the path instead of the stored start index.
        int startIndex = z ? 0 : hSJPath.getStartIndex();
        int endIndex = hSJPath.getEndIndex();
        double indexSpan = (double) (endIndex - startIndex);
        double stepDistance = hSJPath.getStepDistance();
        // Capacity is sized for (span / step + 1) dabs of six vertices: a span of 20 with step 0.5
        // gives (int) 41 × 6 = 246 vertices, so 738 position floats (x, y, flow), 492 texture
        // floats, and 246 each for alpha and size.
        int vertexCount = (int) (indexSpan / stepDistance + 1.0d) * 6;
        this.vertexBuffers.ensurePositionCapacity(vertexCount * 3);
        this.vertexBuffers.ensureTexCoordCapacity(vertexCount * 2);
        this.vertexBuffers.ensureNormalCapacity(vertexCount * 1);
        this.vertexBuffers.ensureIndexCapacity(vertexCount);
        int i2 = 0;
        for (; startIndex < endIndex; startIndex++) {
            // Precedence is (startIndex == 0 && !firstIncluded) || distance ≥ nextDistance: the
            // first point of a path gets one dab before any distance has built up.
            if (startIndex == 0 && !hSJPath.firstIncluded || distance >= nextDistance) {
                HSJPath.PathPoint point = hSJPath.getPoint(startIndex);
                // From ver 3 on, widths in [2, 2.5) are raised to 2.5; the raised local value then
                // holds for the rest of this call.
                if (ver >= 3) {
                    if (smallWidth >= 2.0f && smallWidth < 2.5f) {
                        smallWidth = 2.5f;
                    }
                    if (width >= 2.0f && width < 2.5f) {
                        width = 2.5f;
                    }
                }
                // Width follows pressure between smallWidth and width, with pressure divided by
                // 100: smallWidth 4, width 20 and pressure 50 give 4 + 0.5 × 16 = 12.
                double d10 = (double) smallWidth + (double) point.getPressure() * 1.0d / 100.0d * (double) (width - smallWidth);
                // Jitter scales that width by (1 − dynamicWidth + 2 × jitter × dynamicWidth):
                // jitter 0.5 leaves it unchanged, and with dynamicWidth 0.25, jitter 0 gives 12 ×
                // 0.75 = 9.
                double d12 = d10 + ((double) (-dynamicWidth) + (double) hSJPath.getJitter() * 2.0d * (double) dynamicWidth) * d10;
                double clampedWidth;
                // Clamp to the brush's min and max width, then apply a floor of 2 regardless of
                // the minimum.
                if (d12 < builder.getMinWidth()) {
                    clampedWidth = builder.getMinWidth();
                } else if (!(d12 > builder.getMaxWidth())) {
                    clampedWidth = d12;
                } else {
                    clampedWidth = builder.getMaxWidth();
                }
                if (clampedWidth < 2.0d) {
                    clampedWidth = 2.0d;
                }
                // Final dab size in surface units; drawStrokeSegment and buildBrushStrokeDefault
                // pass f = 1.
                double d14 = clampedWidth * (double) f;
                // Flow interpolates from smallBrushFlow to brushFlow by pressure, shifts by jitter
                // within ±dynamicBrushFlow, and is clamped to [0, 1]: small 0.2, full 0.8,
                // pressure 50 and dynamic 0 give 0.5. It becomes the third component of every
                // vertex position.
                float flow = point.getPressure() / 100.0f * (brushFlow - smallBrushFlow) + smallBrushFlow - dynamicBrushFlow
                        + hSJPath.getJitter() * 2.0f * dynamicBrushFlow;
                if (flow > 1.0f) {
                    flow = 1.0f;
                } else if (flow < 0.0f) {
                    flow = 0.0f;
                }
                // Alpha follows the same pattern between smallAlpha and alpha with ±dynamicAlpha
                // jitter, clamped to [0, 1].
                float pointAlpha = smallAlpha + point.getPressure() / 100.0f * (alpha - smallAlpha) - dynamicAlpha
                        + hSJPath.getJitter() * 2.0f * dynamicAlpha;
                if (pointAlpha < 0.0f) {
                    pointAlpha = 0.0f;
                } else if (pointAlpha > 1.0f) {
                    pointAlpha = 1.0f;
                }
                // Very thin dabs are drawn fainter
                if (d12 < 1.0d) {
                    // The test uses d12 from before clamping, so a dab raised to size 2 still
                    // fades: d12 = 0.8 halves alpha and d12 = 1.5 keeps 75%.
                    pointAlpha = (float) ((double) pointAlpha * 0.5d);
                } else if (d12 < 2.0d) {
                    pointAlpha = (float) ((double) pointAlpha * 0.75d);
                }
                float x = point.getX();
                float y = point.getY();
                double direction;
                // With rotFlowFinger on and more than one point, the dab turns with the stroke:
                // the first point uses the direction to point 1, later points the direction from
                // the previous point. atan2 returns radians, so moving toward +x gives 0 and
                // toward +y gives π / 2.
                if (builder.getRotFlowFinger() && hSJPath.getPointCount() != 1) {
                    float dx;
                    float dy;
                    if (startIndex == 0) {
                        HSJPath.PathPoint next = hSJPath.getPoint(1);
                        dx = next.getX() - x;
                        dy = next.getY() - y;
                    } else {
                        HSJPath.PathPoint previous = hSJPath.getPoint(startIndex - 1);
                        dx = x - previous.getX();
                        dy = y - previous.getY();
                    }
                    direction = Math.atan2(dy, dx);
                } else {
                    direction = 0.0d;
                }
                // Fixed rotation plus jitter within ±dynamicRotRad; jitter 0.5 adds nothing.
                double jitterRotation = rotationRad + (-dynamicRotRad + dynamicRotRad * 2.0f * hSJPath.getJitter());
                double angle = direction + jitterRotation;
                double sin = Math.sin(angle);
                double cos = Math.cos(angle);
                // Half the dab size, used for the centered quad and stored per vertex for the
                // shader.
                double d18 = d14 / 2.0d;
                double left;
                double top;
                double right;
                double bottom;
                if (z2) {
                    // Pixel pens snap the dab to a grid of its own size
                    int column = (int) ((double) x / d14);
                    // (int) truncates toward zero: x = 13, y = 7 and size 5 give column 2, row 1
                    // and the cell [10, 15] × [5, 10], still rotated around the unsnapped (x, y).
                    // Coordinates in (−5, 0) also land in column or row 0.
                    int row = (int) ((double) y / d14);
                    bottom = (double) (row + 1) * d14;
                    top = (double) row * d14;
                    left = (double) column * d14;
                    right = (double) (column + 1) * d14;
                } else {
                    // Otherwise the quad is the dab size centered on the point.
                    top = (double) y - d18;
                    left = (double) x - d18;
                    right = (double) x + d18;
                    bottom = (double) y + d18;
                }
                // Quad corners rotated around the dab center
                double centerX = (double) x;
                double centerY = (double) y;
                // Offsets from the center, rotated with x' = dx·cos − dy·sin and y' = dx·sin +
                // dy·cos. Before rotation corner 0 is left-top, 1 left-bottom, 2 right-top and 3
                // right-bottom.
                double dxLeft = left - centerX;
                double dyTop = top - centerY;
                double dyBottom = bottom - centerY;
                double dxRight = right - centerX;
                double x0 = dxLeft * cos - dyTop * sin + centerX;
                double y0 = dyTop * cos + dxLeft * sin + centerY;
                double x1 = dxLeft * cos - dyBottom * sin + centerX;
                double y1 = dxLeft * sin + dyBottom * cos + centerY;
                double x2 = cos * dxRight - dyTop * sin + centerX;
                double y2 = dyTop * cos + dxRight * sin + centerY;
                double x3 = cos * dxRight - dyBottom * sin + centerX;
                double y3 = dyBottom * cos + dxRight * sin + centerY;
                // Integer bounds of the rotated quad: minimum truncated, maximum rounded up, then
                // merged into the shared bounds.
                int minX = (int) minOfDoubles(x0, x1, x2, x3);
                int maxX = (int) Math.ceil(maxOfDoubles(x0, x1, x2, x3));
                int minY = (int) minOfDoubles(y0, y1, y2, y3);
                int maxY = (int) Math.ceil(maxOfDoubles(y0, y1, y2, y3));
                this.bounds.union(minX, minY, maxX, maxY);
                // Two triangles per dab, corners (0, 1, 2) and (2, 1, 3), with texture coordinates
                // (0,0), (0,1), (1,0) and (1,0), (0,1), (1,1); every vertex carries the same flow,
                // alpha and half size.
                float halfSize = (float) d18;
                this.vertexArray[0] = (float) x0;
                this.vertexArray[1] = (float) y0;
                this.vertexArray[2] = flow;
                this.texCoordArray[0] = 0.0f;
                this.texCoordArray[1] = 0.0f;
                this.alphaArray[0] = pointAlpha;
                this.vertexBuffers.indices.put(halfSize);
                // Corner 1 and corner 2 coordinates are kept so vertices 3 and 4 can repeat them.
                float x1f = this.vertexArray[3] = (float) x1;
                float y1f = this.vertexArray[4] = (float) y1;
                this.vertexArray[5] = flow;
                this.texCoordArray[2] = 0.0f;
                this.texCoordArray[3] = 1.0f;
                this.alphaArray[1] = pointAlpha;
                this.vertexBuffers.indices.put(halfSize);
                float x2f = this.vertexArray[6] = (float) x2;
                float y2f = this.vertexArray[7] = (float) y2;
                this.vertexArray[8] = flow;
                this.texCoordArray[4] = 1.0f;
                this.texCoordArray[5] = 0.0f;
                this.alphaArray[2] = pointAlpha;
                this.vertexBuffers.indices.put(halfSize);
                this.vertexArray[9] = x2f;
                this.vertexArray[10] = y2f;
                this.vertexArray[11] = flow;
                this.texCoordArray[6] = 1.0f;
                this.texCoordArray[7] = 0.0f;
                this.alphaArray[3] = pointAlpha;
                this.vertexBuffers.indices.put(halfSize);
                this.vertexArray[12] = x1f;
                this.vertexArray[13] = y1f;
                this.vertexArray[14] = flow;
                this.texCoordArray[8] = 0.0f;
                this.texCoordArray[9] = 1.0f;
                this.alphaArray[4] = pointAlpha;
                this.vertexBuffers.indices.put(halfSize);
                this.vertexArray[15] = (float) x3;
                this.vertexArray[16] = (float) y3;
                this.vertexArray[17] = flow;
                this.texCoordArray[10] = 1.0f;
                this.texCoordArray[11] = 1.0f;
                this.alphaArray[5] = pointAlpha;
                this.vertexBuffers.indices.put(halfSize);
                // The filled scratch arrays are appended with one put per buffer, so successive
                // dabs follow each other in vertexBuffers.
                this.vertexBuffers.positions.put(this.vertexArray);
                this.vertexBuffers.texCoords.put(this.texCoordArray);
                this.vertexBuffers.normals.put(this.alphaArray);
                // The stored start index is this dab's own index, not the one after it.
                hSJPath.setStartIndex(startIndex);
                // Distance is reduced only when it triggered the dab; a first-point dab emitted
                // below nextDistance keeps the accumulated distance.
                if (distance >= nextDistance) {
                    distance -= nextDistance;
                }
                hSJPath.setDistance(distance);
                hSJPath.setFirstIncluded(true);
                // Spacing with jitter within ±dynamicSpa, floored at 0 and capped at 1 for ver ≤ 1
                // or at 2.5 otherwise.
                double d53 = spacing - dynamicSpa + hSJPath.getJitter() * 2.0f * dynamicSpa;
                if (d53 < 0.0d) {
                    d53 = 0.0d;
                } else if (builder.getVer() <= 1) {
                    if (d53 > 1.0d) {
                        d53 = 1.0d;
                    }
                } else if (d53 > 2.5d) {
                    d53 = 2.5d;
                }
                double d54 = (double) roundness;
                // The gap to the next dab is spacing × roundness × dab size, at least 1: spacing
                // 0.25, roundness 1 and size 12 give 3, and spacing 0 gives 1.
                nextDistance = Math.max(1.0d, d53 * d54 * d14);
                hSJPath.setNextDistance(nextDistance);
                i2++;
            }
            // Distance advances by one step per index whether or not a dab was placed.
            distance += hSJPath.getStepDistance();
        }
        // All dabs are drawn in one call; the returned rectangle is the shared bounds field.
        drawBrushDots(i2, builder, hSJPath, z2, str);
        return this.bounds;
    }

    /**
     * Renders this surface scaled to width i into renderbuffer storage on its own framebuffer,
     * then reads an i × i2 strip centered vertically. Scale is i / surface width and offsetY is
     * (scaled height − i2) / 2: a 1000 × 2000 surface with i 500 and i2 800 scales to 500 × 1000
     * and reads from y 100. i3 = 2 uses the screen matrix with the tool manager's vertex and
     * texture buffers; any other value uses the projection matrix with the frame and layer
     * buffers. Returns null when the framebuffer is incomplete.
     */
    private int[] captureRegionInts(int i, int i2, int i3) {
        float f = (float) i;
        float scale = 1.0f * f / (float) this.surface.getWidth();
        float offsetY = ((float) this.surface.getHeight() * scale - (float) i2) / 2.0f;
        float height2 = (float) this.surface.getHeight() * scale;
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glBindRenderbuffer(36161, this.surface.getRenderBufferId());
        int targetWidth = (int) f;
        int targetHeight = (int) height2;
        // Storage (32856 is GL_RGBA8_OES) is reallocated at the scaled size on every call, and the
        // renderbuffer becomes the color attachment, leaving the surface texture free to be
        // sampled as the source.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, 32856, targetWidth, targetHeight);
        GLES20.glFramebufferRenderbuffer(36160, 36064, 36161, this.surface.getRenderBufferId());
        int[] iArr = null;
        if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
            GLES20.glViewport(0, 0, targetWidth, targetHeight);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(16384);
            float[] projectionMatrix = i3 == 1 ? AppState.getToolManager().getProjectionMatrix() : i3 == 2 ? AppState.getToolManager().getScreenMatrix() : AppState.getToolManager().getProjectionMatrix();
            FloatBuffer frameTexCoordBuffer = i3 == 1 ? AppState.getToolManager().getFrameTexCoordBuffer() : i3 == 2 ? AppState.getToolManager().getVertexBuffer() : AppState.getToolManager().getFrameTexCoordBuffer();
            FloatBuffer layerTexCoordBuffer = i3 == 1 ? AppState.getToolManager().getLayerTexCoordBuffer() : i3 == 2 ? AppState.getToolManager().getTexCoordBuffer() : AppState.getToolManager().getLayerTexCoordBuffer();
            // Draws the surface texture with premultiplied-over blending and the MASK blit type
            // onto the transparent clear.
            drawLayerQuad(1.0f, true, PaintView.BlitType.MASK, projectionMatrix, frameTexCoordBuffer, false, layerTexCoordBuffer, LayerManager.RenderType.BLEND, 0, false, 0, 1.0f);
            // GL_RGBA unsigned bytes (6408, 5121) are packed four per int; readIntRegion reorders
            // them afterwards.
            IntBuffer allocate = IntBuffer.allocate(i * i2);
            GLES20.glReadPixels((int) 0.0f, (int) offsetY, i, i2, 6408, 5121, allocate);
            iArr = allocate.array();
            // The viewport is restored only when the capture ran.
            GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
        }
        GLES20.glFramebufferRenderbuffer(36160, 36064, 36161, 0);
        GLES20.glBindRenderbuffer(36161, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return iArr;
    }

    /**
     * Starts from the first element, so an empty call throws ArrayIndexOutOfBoundsException;
     * buildStroke passes the four rotated corners.
     */
    private double maxOfDoubles(double... dArr) {
        double d = dArr[0];
        for (double d2 : dArr) {
            if (d2 > d) {
                d = d2;
            }
        }
        return d;
    }

    /**
     * Same start rule as maxOfDoubles: an empty call throws.
     */
    private double minOfDoubles(double... dArr) {
        double d = dArr[0];
        for (double d2 : dArr) {
            if (d2 < d) {
                d = d2;
            }
        }
        return d;
    }

    /**
     * Starts from −Float.MAX_VALUE, so an empty call returns that value instead of throwing.
     */
    private float maxOfFloats(float... fArr) {
        float f = -Float.MAX_VALUE;
        for (float f2 : fArr) {
            if (f2 > f) {
                f = f2;
            }
        }
        return f;
    }

    /**
     * Starts from Float.MAX_VALUE, which an empty call returns.
     */
    private float minOfFloats(float... fArr) {
        float f = Float.MAX_VALUE;
        for (float f2 : fArr) {
            if (f2 < f) {
                f = f2;
            }
        }
        return f;
    }

    /**
     * fArr must hold 18 floats, six (x, y, z) positions; i = 0 picks the normal texture
     * coordinates and anything else the mirrored ones. The viewport is this surface's size.
     */
    public Rect drawTexture(TextureFrameBuffer textureFrameBuffer, float[] fArr, float f, boolean z, PaintView.BlitType blitType, int i) {
        return drawTextureMatrix(textureFrameBuffer, fArr, f, z, blitType, i, getSurfaceWidth(), getSurfaceHeight());
    }

    /**
     * Calls the surface's clearRegionWithBind with a null rectangle and true; with no surface it
     * does nothing.
     */
    public void resetClip() {
        resetClipRect((Rect) null);
    }

    public void resetClipRect(Rect rect) {
        clipToRect(rect, true);
    }

    public TextureFrameBuffer getSurface() {
        return this.surface;
    }

    /**
     * Draws this surface's texture as one six-vertex quad into whichever framebuffer and viewport
     * the caller has set; it binds neither. z forces premultiplied-over blending. Otherwise BLEND
     * uses blendMode, BLEND_ALPHA uses the alpha variant with flag i ≠ 0, and any other render
     * type turns blending off and forces opacity to 1. z2 samples with GL_NEAREST for this draw
     * only; z3 enables a tint with color i2.
     */
    public void drawLayerQuad(float f, boolean z, PaintView.BlitType blitType, float[] fArr, FloatBuffer floatBuffer, boolean z2, FloatBuffer floatBuffer2, LayerManager.RenderType renderType, int i, boolean z3, int i2, float f2) {
        TexturedShader textLoader = this.settings.getTextLoader();
        float f3 = f;
        GLES20.glUseProgram(textLoader.getProgram());
        GLES20.glEnable(3042);
        if (!z) {
            if (renderType == LayerManager.RenderType.BLEND) {
                CanvasRenderer.setBlendMode(this.blendMode);
            } else if (renderType == LayerManager.RenderType.BLEND_ALPHA) {
                CanvasRenderer.setBlendModeAlpha(this.blendMode, i != 0);
            } else {
                GLES20.glDisable(3042);
                f3 = 1.0f;
            }
        } else {
            GLES20.glBlendFunc(1, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        // Opacity sent to the shader: f 0.8 and f2 0.5 give 0.4, and a non-blending render type
        // gives 1 × f2.
        float f4 = f3 * f2;
        if (z2) {
            CanvasRenderer.setTextureFilter(this.surface.getTextureId(), 9728);
        }
        textLoader.setMatrix(fArr);
        textLoader.bindTexture(this.surface.getTextureId());
        textLoader.setThreshold(f4);
        textLoader.setSampler(blitType.ordinal());
        textLoader.setPositionAttribute(floatBuffer);
        textLoader.setTexCoordAttribute(floatBuffer2);
        textLoader.setEnabled(z3);
        if (z3) {
            textLoader.setColor(ColorUtils.toFloatArray(i2));
        }
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        textLoader.releaseAttributes();
        if (z2) {
            CanvasRenderer.setTextureFilter(this.surface.getTextureId(), 9729);
        }
        GLES20.glDisable(3042);
    }

    /**
     * Copies path points from the start index up to, not including, the end index into
     * vertexBuffers as (x, y, 0), records each point's index as its scalar attribute, draws them
     * with drawLinePath and returns the shared bounds grown by 1 on every side.
     */
    public Rect drawLineStroke(HSJPath hSJPath, DrawModel.DrawLine.LineType lineType) {
        boolean z;
        this.bounds.setEmpty();
        int i = 0;
        boolean z2 = true;
        int startIndex = hSJPath.getStartIndex();
        int endIndex = hSJPath.getEndIndex();
        this.vertexBuffers.ensurePositionCapacity((endIndex - startIndex) * 3);
        this.vertexBuffers.ensureColorCapacity(endIndex - startIndex);
        while (startIndex < endIndex) {
            HSJPath.PathPoint point = hSJPath.getPoint(startIndex);
            this.vertexBuffers.positions.put(point.getX());
            this.vertexBuffers.positions.put(point.getY());
            this.vertexBuffers.positions.put(0.0f);
            // z2 is true only for the first point, which sets the bounds outright: (10.4, 5.6)
            // gives left 10, top 5, right 11, bottom 6; later points only widen them.
            if (z2) {
                this.bounds.left = (int) point.getX();
                this.bounds.top = (int) point.getY();
                this.bounds.right = (int) Math.ceil(point.getX());
                this.bounds.bottom = (int) Math.ceil(point.getY());
                z = false;
            } else {
                this.bounds.left = (int) Math.min(point.getX(), this.bounds.left);
                this.bounds.top = (int) Math.min(point.getY(), this.bounds.top);
                this.bounds.right = (int) Math.ceil(Math.max(point.getX(), this.bounds.right));
                this.bounds.bottom = (int) Math.ceil(Math.max(point.getY(), this.bounds.bottom));
                z = z2;
            }
            this.vertexBuffers.colors.put(startIndex);
            i++;
            z2 = z;
            startIndex++;
        }
        drawLinePath(i, lineType);
        // Padding by 1 on each side; an empty range leaves bounds at 0 and returns (−1, −1, 1, 1).
        this.bounds.set(this.bounds.left - 1, this.bounds.top - 1, this.bounds.right + 1, this.bounds.bottom + 1);
        return this.bounds;
    }

    /**
     * Draws this surface's texture over the full view with the screen matrix and blending off,
     * into whatever framebuffer is bound. z false uses the eraser program with color i2, tint i
     * and flags z2, z3, z4 on the tone, sepia and reverse setters; z true uses the shape program
     * with tint i and inversion on. f is the alpha in both cases.
     */
    public void drawShapeLayer(int i, int i2, float f, boolean z, boolean z2, boolean z3, boolean z4) {
        if (!z) {
            MultiTextureProgram eraserLoader = this.settings.getEraserLoader();
            GLES20.glUseProgram(eraserLoader.getProgram());
            GLES20.glDisable(3042);
            eraserLoader.setMvpMatrix(AppState.getToolManager().getScreenMatrix());
            eraserLoader.bindTexture1(getTextureId());
            eraserLoader.setGrayscaleEnabled(false);
            eraserLoader.setStrength(1.0f);
            eraserLoader.setAlpha(f);
            eraserLoader.setColor(ColorUtils.toFloatArray(i2));
            eraserLoader.setPositionBuffer(AppState.getToolManager().getVertexBuffer());
            eraserLoader.setTexCoordBuffer(AppState.getToolManager().getTexCoordBuffer());
            eraserLoader.setMaskEnabled(true);
            eraserLoader.setTint(ColorUtils.toFloatArray(i));
            eraserLoader.setInvertEnabled(false);
            eraserLoader.setToneEnabled(z2);
            eraserLoader.setSepiaEnabled(z3);
            eraserLoader.setReverseEnabled(z4);
            GLES20.glDrawArrays(4, 0, 6);
            GlErrorChecker.checkGlError();
            eraserLoader.disableAll();
            GLES20.glDisable(3042);
            return;
        }
        SingleTextureProgram shapeLoader = this.settings.getShapeLoader();
        GLES20.glUseProgram(shapeLoader.getProgram());
        GLES20.glDisable(3042);
        shapeLoader.setMvpMatrix(AppState.getToolManager().getScreenMatrix());
        shapeLoader.bindTexture1(getTextureId());
        shapeLoader.setSmoothEnabled(false);
        shapeLoader.setStrength(1.0f);
        shapeLoader.setAlpha(f);
        shapeLoader.setPositionBuffer(AppState.getToolManager().getVertexBuffer());
        shapeLoader.setTexCoordBuffer(AppState.getToolManager().getTexCoordBuffer());
        shapeLoader.setInvertEnabled(true);
        shapeLoader.setTint(ColorUtils.toFloatArray(i));
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        shapeLoader.disableAll();
        GLES20.glDisable(3042);
    }

    /**
     * Transforms this surface's contents through a texture-coordinate buffer by bouncing them
     * through surfaceDrawer. Pass one draws this surface into surfaceDrawer's texture with replace
     * blending and rotated (i = 0) or mirrored coordinates; pass two draws surfaceDrawer back into
     * this surface with plain coordinates. surfaceDrawer is then reset with resetClip, serving
     * only as scratch. Both passes use this surface's size as the viewport.
     */
    public void blendLayer(float f, SurfaceDrawer surfaceDrawer, int i) {
        GLES20.glViewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, surfaceDrawer.getSurface().getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, surfaceDrawer.getSurface().getTextureId(), 0);
        TexturedShader textLoader = this.settings.getTextLoader();
        GLES20.glUseProgram(textLoader.getProgram());
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(1, 0);
        FloatBuffer rotatedTexCoordBuffer = i == 0 ? AppState.getToolManager().getRotatedTexCoordBuffer() : AppState.getToolManager().getMirroredTexCoordBuffer();
        // GL_NEAREST during each copy keeps pixels unfiltered; GL_LINEAR is restored after each
        // pass.
        CanvasRenderer.setTextureFilter(this.surface.getTextureId(), 9728);
        CanvasRenderer toolManager = AppState.getToolManager();
        float[] fArr;
        // The projection matrix is reused when this surface matches the view size; otherwise a
        // flipped orthographic matrix is built for the surface size.
        if (getSurfaceWidth() == toolManager.getViewWidth() && getSurfaceHeight() == toolManager.getViewHeight()) {
            fArr = toolManager.getProjectionMatrix();
        } else {
            fArr = toolManager.buildFlippedOrthoMatrix(getSurfaceWidth(), getSurfaceHeight());
        }
        textLoader.setMatrix(fArr);
        textLoader.bindTexture(this.surface.getTextureId());
        textLoader.setThreshold(1.0f);
        textLoader.setSampler(PaintView.BlitType.NORMAL.ordinal());
        textLoader.setPositionAttribute(this.surface.getPositionBuffer());
        textLoader.setTexCoordAttribute(rotatedTexCoordBuffer);
        textLoader.setEnabled(false);
        GLES20.glDrawArrays(4, 0, 6);
        // Detach surfaceDrawer's texture before switching to this surface's framebuffer for the
        // return copy.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        CanvasRenderer.setTextureFilter(this.surface.getTextureId(), 9729);
        FloatBuffer texCoordBuffer = AppState.getToolManager().getTexCoordBuffer();
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        CanvasRenderer.setTextureFilter(surfaceDrawer.getSurface().getTextureId(), 9728);
        textLoader.setMatrix(fArr);
        textLoader.bindTexture(surfaceDrawer.getSurface().getTextureId());
        textLoader.setSampler(PaintView.BlitType.NORMAL.ordinal());
        textLoader.setThreshold(1.0f);
        textLoader.setPositionAttribute(surfaceDrawer.getSurface().getPositionBuffer());
        textLoader.setTexCoordAttribute(texCoordBuffer);
        textLoader.setEnabled(false);
        GLES20.glDrawArrays(4, 0, 6);
        textLoader.releaseAttributes();
        CanvasRenderer.setTextureFilter(surfaceDrawer.getSurface().getTextureId(), 9729);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        GLES20.glDisable(3042);
        surfaceDrawer.resetClip();
        GlErrorChecker.checkGlError();
    }

    /**
     * Reads i3 × i4 GL_RGBA bytes packed into ints from (i, i2) in GL coordinates, where y counts
     * from the bottom. Unlike readIntBuffer it does not check framebuffer completeness.
     */
    public IntBuffer readIntPixels(int i, int i2, int i3, int i4) {
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        IntBuffer allocate = IntBuffer.allocate(i3 * i4);
        GLES20.glReadPixels(i, i2, i3, i4, 6408, 5121, allocate);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return allocate;
    }

    public DrawModel.LayerInfo.BlendMode getBlendMode() {
        return this.blendMode;
    }

    /**
     * Zero when no surface exists, like getSurfaceWidth.
     */
    public int getSurfaceHeight() {
        TextureFrameBuffer textureFrameBuffer = this.surface;
        if (textureFrameBuffer != null) {
            return textureFrameBuffer.getHeight();
        }
        return 0;
    }

    /**
     * captureRegionInts returns null when its framebuffer is incomplete, and that null is passed
     * to flipAndSwapPixels as is.
     */
    public int[] readIntRegion(int i, int i2, int i3) {
        return CanvasRenderer.flipAndSwapPixels(captureRegionInts(i, i2, i3), i, i2, true);
    }

    /**
     * Runs the fill program's SIMPLE merge of surfaceDrawer's texture and this texture into
     * surfaceDrawer2's texture, attached to this surface's framebuffer, with blending off. It then
     * sets the tool manager's target size to surfaceDrawer2's size, not restored here, and copies
     * surfaceDrawer2 back into this surface with drawTextureWithType, which runs resetClip and
     * replaces pixels. Afterwards this surface holds the merge result; the remaining arguments go
     * straight to shader uniforms.
     */
    public void mergeLayers(SurfaceDrawer surfaceDrawer, SurfaceDrawer surfaceDrawer2, float f, float f2, boolean z, int i, int i2, boolean z2) {
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, surfaceDrawer2.getTextureId(), 0);
        FilterProgram fillLoader = this.settings.getFillLoader();
        GLES20.glUseProgram(fillLoader.getProgram());
        GLES20.glDisable(3042);
        GLES20.glViewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
        // Both sources use GL_NEAREST during the merge and get GL_LINEAR back after it.
        CanvasRenderer.setTextureFilter(this.surface.getTextureId(), 9728);
        CanvasRenderer.setTextureFilter(surfaceDrawer.getSurface().getTextureId(), 9728);
        FloatBuffer texCoordBuffer = AppState.getToolManager().getTexCoordBuffer();
        fillLoader.setMatrix(AppState.getToolManager().getProjectionMatrix());
        fillLoader.setSampler2(surfaceDrawer.getTextureId());
        fillLoader.setSampler3(getTextureId());
        fillLoader.setBoolUniform0(false);
        fillLoader.setFloatUniform2(f);
        fillLoader.setFloatUniform3(f2);
        fillLoader.setIntUniform1(i);
        fillLoader.setIntUniform2(LayerManager.MergeType.SIMPLE.ordinal());
        fillLoader.setPositionAttribute(AppState.getToolManager().getFrameVertexBuffer());
        fillLoader.setTexCoordAttribute(texCoordBuffer);
        fillLoader.setBoolUniform3(z);
        fillLoader.setIntUniform3(i2);
        fillLoader.setBoolUniform4(z2);
        fillLoader.setBoolUniform7(false);
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        fillLoader.unbind();
        CanvasRenderer.setTextureFilter(this.surface.getTextureId(), 9729);
        CanvasRenderer.setTextureFilter(surfaceDrawer.getSurface().getTextureId(), 9729);
        GLES20.glDisable(3042);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        // surfaceDrawer2 is sampled with GL_NEAREST only for the copy back.
        CanvasRenderer.setTextureFilter(surfaceDrawer2.getTextureId(), 9728);
        AppState.getToolManager().setTargetSize(surfaceDrawer2.getSurfaceWidth(), surfaceDrawer2.getSurfaceHeight(), true);
        drawTextureWithType(surfaceDrawer2.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
        CanvasRenderer.setTextureFilter(surfaceDrawer2.getTextureId(), 9729);
    }

    /**
     * rect uses top-down y while GL reads bottom-up: on a 1000-high surface, top 100 and bottom
     * 300 read from y 700 with height 200. Null reads the whole surface.
     */
    public byte[] readRegionBytes(Rect rect) {
        if (rect != null) {
            return readBytes(rect.left, this.surface.getHeight() - rect.bottom, rect.width(), rect.height());
        }
        return readAllBytes();
    }

    /**
     * Draws layer and layer2 through the grid program into this surface at its size, replacing its
     * pixels (ONE, ZERO); z goes to the program's flag. Both layer textures use GL_NEAREST only
     * for this draw.
     */
    public void combineLayers(Layer layer, Layer layer2, boolean z) {
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        DualTextureProgram dualLoader = this.settings.getGridLoader();
        GLES20.glUseProgram(dualLoader.getProgram());
        GLES20.glViewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(1, 0);
        CanvasRenderer.setTextureFilter(layer.getTextureId(), 9728);
        CanvasRenderer.setTextureFilter(layer2.getTextureId(), 9728);
        dualLoader.setFlag(z);
        dualLoader.setMatrix(AppState.getToolManager().getProjectionMatrix());
        dualLoader.setTexture0(layer.getTextureId());
        dualLoader.setTexture1(layer2.getTextureId());
        dualLoader.setPositions(AppState.getToolManager().getFrameVertexBuffer());
        dualLoader.setTexCoords(AppState.getToolManager().getTexCoordBuffer());
        GLES20.glDrawArrays(4, 0, 6);
        dualLoader.release();
        CanvasRenderer.setTextureFilter(layer.getTextureId(), 9729);
        CanvasRenderer.setTextureFilter(layer2.getTextureId(), 9729);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        GLES20.glDisable(3042);
    }

    /**
     * glClear ignores the viewport, so the whole attached texture takes color i unless a scissor
     * test is active.
     */
    public void clearSurface(int i) {
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        float[] floatArray = ColorUtils.toFloatArray(i);
        GLES20.glClearColor(floatArray[0], floatArray[1], floatArray[2], floatArray[3]);
        GLES20.glClear(16384);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
    }

    /**
     * z false: continues from the path's stored start index.
     */
    public Rect buildBrushStroke(HSJPath hSJPath, BrushModel.Brush.Builder builder, String str, float f) {
        return buildStroke(hSJPath, builder, f, str, false);
    }

    public Rect buildBrushStrokeDefault(HSJPath hSJPath, BrushModel.Brush.Builder builder, String str) {
        return buildBrushStroke(hSJPath, builder, str, 1.0f);
    }

    /**
     * Collects the polygon for drawStrokeSegment: path point 0 first, as the fan's anchor, then
     * points from the start index to endIndex − 1, skipping index 0 since it is already written.
     * For ver ≤ 2 the range starts one point earlier, clamped at 0. Example: ver 2, start 5, end 9
     * writes point 0 and points 4 to 8, so i4 = 5 and six positions; drawStrokeSegment draws 5 of
     * them for ver ≤ 2 or all 6 later. rect covers every written point.
     */
    public Rect buildStrokeLayer(int i, BrushModel.Brush.Builder builder, HSJPath hSJPath, BrushModel.Brush.Builder builder2, SurfaceDrawer surfaceDrawer, boolean z, SurfaceDrawer surfaceDrawer2) {
        Rect rect = new Rect();
        int startIndex = hSJPath.getStartIndex();
        int i2;
        if (builder.getVer() <= 2) {
            startIndex--;
            i2 = Math.max(startIndex, 0);
        } else {
            i2 = Math.max(startIndex, 0);
        }
        int endIndex = hSJPath.getEndIndex();
        this.vertexBuffers.ensurePositionCapacity((endIndex - i2 + 1) * 3);
        // An empty path writes no anchor and leaves rect at 0 until drawStrokeSegment unions the
        // outline into it.
        if (hSJPath.getPointCount() > 0) {
            HSJPath.PathPoint point = hSJPath.getPoint(0);
            this.vertexBuffers.positions.put(point.getX());
            this.vertexBuffers.positions.put(point.getY());
            this.vertexBuffers.positions.put(0.0f);
            rect.left = (int) point.getX();
            rect.top = (int) point.getY();
            rect.right = (int) Math.ceil(point.getX());
            rect.bottom = (int) Math.ceil(point.getY());
        }
        int i4 = 0;
        for (; i2 < endIndex; i2++) {
            if (i2 != 0) {
                HSJPath.PathPoint point2 = hSJPath.getPoint(i2);
                this.vertexBuffers.positions.put(point2.getX());
                this.vertexBuffers.positions.put(point2.getY());
                this.vertexBuffers.positions.put(0.0f);
                rect.left = (int) Math.min(point2.getX(), rect.left);
                rect.top = (int) Math.min(point2.getY(), rect.top);
                rect.right = (int) Math.ceil(Math.max(point2.getX(), rect.right));
                rect.bottom = (int) Math.ceil(Math.max(point2.getY(), rect.bottom));
                i4++;
            }
        }
        drawStrokeSegment(i, builder, i4, hSJPath, builder2, surfaceDrawer, z, rect, surfaceDrawer2);
        return rect;
    }

    public void noop(int i, int i2, int i3, int i4) {
    }

    /**
     * Dereferences surface without a check, unlike getSurfaceWidth.
     */
    public int getTextureId() {
        return this.surface.getTextureId();
    }

    public int getSurfaceWidth() {
        TextureFrameBuffer textureFrameBuffer = this.surface;
        if (textureFrameBuffer != null) {
            return textureFrameBuffer.getWidth();
        }
        return 0;
    }

    /**
     * Does nothing when there is no surface.
     */
    public void clipToRect(Rect rect, boolean z) {
        TextureFrameBuffer textureFrameBuffer = this.surface;
        if (textureFrameBuffer != null) {
            textureFrameBuffer.clearRegionWithBind(rect, z);
        }
    }

    /**
     * Null when the framebuffer was incomplete; otherwise the backing array of a heap buffer of
     * width × height × 4 bytes.
     */
    public byte[] readBytes(int i, int i2, int i3, int i4) {
        ByteBuffer readByteBuffer = readByteBuffer(i, i2, i3, i4);
        if (readByteBuffer != null) {
            return readByteBuffer.array();
        }
        return null;
    }

    /**
     * Takes effect on later drawLayerQuad calls that don't force premultiplied-over.
     */
    public void setBlendMode(DrawModel.LayerInfo.BlendMode blendMode2) {
        this.blendMode = blendMode2;
    }

    /**
     * Two passes with blending off on whatever framebuffer the caller has bound; it attaches
     * textures but binds no framebuffer. Pass one runs the fill program's STROKE merge of
     * surfaceDrawer, surfaceDrawer2, surfaceDrawer3 and this texture into surfaceDrawer4 at layer
     * size with the layer matrix and vertices. Pass two attaches this texture and copies
     * surfaceDrawer4 into it at view size with the view matrix. This texture stays attached on
     * return.
     */
    public void compositeStroke(DrawModel.DrawLine.LineType lineType, SurfaceDrawer surfaceDrawer, SurfaceDrawer surfaceDrawer2, SurfaceDrawer surfaceDrawer3, SurfaceDrawer surfaceDrawer4, BrushModel.Brush.Builder builder, LayerManager.RenderParams renderParams, FloatBuffer floatBuffer, float f, float f2, float f3, boolean z, boolean z2, int i, int i2, boolean z3, int i3) {
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, surfaceDrawer4.getTextureId(), 0);
        FilterProgram fillLoader = this.settings.getFillLoader();
        GLES20.glUseProgram(fillLoader.getProgram());
        GLES20.glDisable(3042);
        GLES20.glViewport(0, 0, renderParams.layerWidth, renderParams.layerHeight);
        CanvasRenderer.setTextureFilter(surfaceDrawer.getTextureId(), 9728);
        CanvasRenderer.setTextureFilter(surfaceDrawer2.getTextureId(), 9728);
        CanvasRenderer.setTextureFilter(surfaceDrawer3.getTextureId(), 9728);
        // When surfaceDrawer4 and this surface share a size, each is sampled with GL_NEAREST in
        // the pass that reads it, so the copy stays texel-exact; otherwise their filters are left
        // as they are.
        boolean sameSize = surfaceDrawer4.getSurfaceWidth() == getSurfaceWidth() && surfaceDrawer4.getSurfaceHeight() == getSurfaceHeight();
        if (sameSize) {
            CanvasRenderer.setTextureFilter(getTextureId(), 9728);
        }
        // Shape color reaches the shader only when the brush has it and the line type is neither
        // SALIXLEAF nor SALIXLEAF_SOLID.
        boolean shapeColor = builder.getShapeColor() && lineType != DrawModel.DrawLine.LineType.SALIXLEAF
                && lineType != DrawModel.DrawLine.LineType.SALIXLEAF_SOLID;
        fillLoader.setMatrix(renderParams.layerMatrix);
        fillLoader.setSampler0(surfaceDrawer.getTextureId());
        fillLoader.setSampler1(surfaceDrawer2.getTextureId());
        fillLoader.setSampler2(surfaceDrawer3.getTextureId());
        fillLoader.setSampler3(getTextureId());
        fillLoader.setBoolUniform0(true);
        fillLoader.setFloatUniform(f);
        fillLoader.setFloatUniform2(f2);
        fillLoader.setFloatUniform3(f3);
        fillLoader.setIntUniform1(i);
        fillLoader.setIntUniform2(LayerManager.MergeType.STROKE.ordinal());
        fillLoader.setPositionAttribute(renderParams.layerVertices);
        fillLoader.setTexCoordAttribute(floatBuffer);
        fillLoader.setBoolUniform1(z);
        fillLoader.setBoolUniform3(z2);
        fillLoader.setIntUniform3(i2);
        fillLoader.setBoolUniform4(z3);
        fillLoader.setColor(ColorUtils.toFloatArray(i3));
        fillLoader.setBoolUniform2(shapeColor);
        fillLoader.setBoolUniform5(builder.getUseShape());
        fillLoader.setBoolUniform6(builder.getHollowVal() > 0.0f);
        fillLoader.setBoolUniform7(builder.getEraser());
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        fillLoader.unbind();
        CanvasRenderer.setTextureFilter(surfaceDrawer.getTextureId(), 9729);
        CanvasRenderer.setTextureFilter(surfaceDrawer2.getTextureId(), 9729);
        CanvasRenderer.setTextureFilter(surfaceDrawer3.getTextureId(), 9729);
        if (sameSize) {
            CanvasRenderer.setTextureFilter(getTextureId(), 9729);
            CanvasRenderer.setTextureFilter(surfaceDrawer4.getTextureId(), 9728);
        }
        // Pass two: this texture becomes the attachment and the viewport switches to view size.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, getTextureId(), 0);
        GLES20.glViewport(0, 0, renderParams.viewWidth, renderParams.viewHeight);
        TexturedShader textLoader = this.settings.getTextLoader();
        GLES20.glUseProgram(textLoader.getProgram());
        textLoader.setMatrix(renderParams.viewMatrix);
        textLoader.bindTexture(surfaceDrawer4.getTextureId());
        textLoader.setThreshold(1.0f);
        textLoader.setSampler(PaintView.BlitType.NORMAL.ordinal());
        textLoader.setPositionAttribute(renderParams.viewVertices);
        textLoader.setTexCoordAttribute(floatBuffer);
        textLoader.setEnabled(false);
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        textLoader.releaseAttributes();
        if (sameSize) {
            CanvasRenderer.setTextureFilter(surfaceDrawer4.getTextureId(), 9729);
        }
    }

    /**
     * Like compositeStroke, on the caller's bound framebuffer with blending off: a SIMPLE fill
     * merge of surfaceDrawer and this texture into surfaceDrawer2, then a copy of surfaceDrawer2
     * back into this texture. Each pass uses the layer viewport, matrix and vertices when its
     * target has renderParams' layer size and the view ones otherwise.
     */
    public void compositeLayer(SurfaceDrawer surfaceDrawer, SurfaceDrawer surfaceDrawer2, float f, LayerManager.RenderParams renderParams, FloatBuffer floatBuffer, float f2, boolean z, int i, int i2, boolean z2) {
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, surfaceDrawer2.getTextureId(), 0);
        FilterProgram fillLoader = this.settings.getFillLoader();
        GLES20.glUseProgram(fillLoader.getProgram());
        GLES20.glDisable(3042);
        boolean targetIsLayerSize = surfaceDrawer2.getSurfaceWidth() == renderParams.layerWidth && surfaceDrawer2.getSurfaceHeight() == renderParams.layerHeight;
        boolean selfIsLayerSize = getSurfaceWidth() == renderParams.layerWidth && getSurfaceHeight() == renderParams.layerHeight;
        if (targetIsLayerSize) {
            GLES20.glViewport(0, 0, renderParams.layerWidth, renderParams.layerHeight);
        } else {
            GLES20.glViewport(0, 0, renderParams.viewWidth, renderParams.viewHeight);
        }
        CanvasRenderer.setTextureFilter(surfaceDrawer.getTextureId(), 9728);
        // GL_NEAREST for this surface and surfaceDrawer2 only when they share a size, so the
        // same-size copy back is texel-exact.
        boolean sameSize = surfaceDrawer2.getSurfaceWidth() == getSurfaceWidth() && surfaceDrawer2.getSurfaceHeight() == getSurfaceHeight();
        if (sameSize) {
            CanvasRenderer.setTextureFilter(getTextureId(), 9728);
        }
        fillLoader.setMatrix(targetIsLayerSize ? renderParams.layerMatrix : renderParams.viewMatrix);
        fillLoader.setSampler2(surfaceDrawer.getTextureId());
        fillLoader.setSampler3(getTextureId());
        fillLoader.setBoolUniform0(false);
        fillLoader.setFloatUniform2(f);
        fillLoader.setFloatUniform3(f2);
        fillLoader.setIntUniform1(i);
        fillLoader.setIntUniform2(LayerManager.MergeType.SIMPLE.ordinal());
        fillLoader.setPositionAttribute(targetIsLayerSize ? renderParams.layerVertices : renderParams.viewVertices);
        fillLoader.setTexCoordAttribute(floatBuffer);
        fillLoader.setBoolUniform3(z);
        fillLoader.setIntUniform3(i2);
        fillLoader.setBoolUniform4(z2);
        fillLoader.setBoolUniform7(false);
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        fillLoader.unbind();
        CanvasRenderer.setTextureFilter(surfaceDrawer.getTextureId(), 9729);
        if (sameSize) {
            CanvasRenderer.setTextureFilter(getTextureId(), 9729);
            CanvasRenderer.setTextureFilter(surfaceDrawer2.getTextureId(), 9728);
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, getTextureId(), 0);
        // The return pass chooses layer or view geometry from this surface's own size.
        if (selfIsLayerSize) {
            GLES20.glViewport(0, 0, renderParams.layerWidth, renderParams.layerHeight);
        } else {
            GLES20.glViewport(0, 0, renderParams.viewWidth, renderParams.viewHeight);
        }
        TexturedShader textLoader = this.settings.getTextLoader();
        GLES20.glUseProgram(textLoader.getProgram());
        textLoader.setMatrix(selfIsLayerSize ? renderParams.layerMatrix : renderParams.viewMatrix);
        textLoader.bindTexture(surfaceDrawer2.getTextureId());
        textLoader.setThreshold(1.0f);
        textLoader.setSampler(PaintView.BlitType.NORMAL.ordinal());
        textLoader.setPositionAttribute(selfIsLayerSize ? renderParams.layerVertices : renderParams.viewVertices);
        textLoader.setTexCoordAttribute(floatBuffer);
        textLoader.setEnabled(false);
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        textLoader.releaseAttributes();
        if (sameSize) {
            CanvasRenderer.setTextureFilter(surfaceDrawer2.getTextureId(), 9729);
        }
    }

    /**
     * Releases the GL objects and drops the reference; resize creates a new surface, and until
     * then methods that use surface directly throw NullPointerException.
     */
    public void releaseSurface() {
        TextureFrameBuffer textureFrameBuffer = this.surface;
        if (textureFrameBuffer != null) {
            textureFrameBuffer.release();
            this.surface = null;
        }
    }

    /**
     * The viewport is this surface's size.
     */
    public Rect drawTextureWithType(TextureFrameBuffer textureFrameBuffer, float f, boolean z, PaintView.BlitType blitType, int i) {
        return drawTextureRegion(textureFrameBuffer, f, z, blitType, i, getSurfaceWidth(), getSurfaceHeight());
    }

    /**
     * Passes i = 1, so the mirrored texture coordinates are used.
     */
    public Rect drawTextureAlpha(TextureFrameBuffer textureFrameBuffer, float f, boolean z, PaintView.BlitType blitType) {
        return drawTextureWithType(textureFrameBuffer, f, z, blitType, 1);
    }

    /**
     * Draws the whole source texture into this surface as two triangles covering (0, 0) to (width,
     * height), mapped through the tool manager's transformPoints, and returns the transformed
     * bounding box padded by 1. z true composites premultiplied-over; z false first runs resetClip
     * and then replaces pixels (ONE, ZERO). i = 0 uses normal texture coordinates, otherwise
     * mirrored; i2 × i3 is the viewport.
     */
    public Rect drawTextureRegion(TextureFrameBuffer textureFrameBuffer, float f, boolean z, PaintView.BlitType blitType, int i, int i2, int i3) {
        if (!z) {
            resetClip();
        }
        float width = (float) textureFrameBuffer.getWidth();
        float height = (float) textureFrameBuffer.getHeight();
        // Six (x, y) vertices (0,0), (0,h), (w,0), (w,0), (0,h), (w,h); transformPoints rewrites
        // them in place.
        float[] fArr2 = {0.0f, 0.0f, 0.0f, height, width, 0.0f, width, 0.0f, 0.0f, height, width, height};
        AppState.getToolManager().transformPoints(fArr2);
        float[] fArr4 = {fArr2[0], fArr2[1], 0.0f, fArr2[2], fArr2[3], 0.0f, fArr2[4], fArr2[5], 0.0f, fArr2[6], fArr2[7], 0.0f, fArr2[8], fArr2[9], 0.0f, fArr2[10], fArr2[11], 0.0f};
        // 72 bytes hold 18 floats, six (x, y, z) positions, in a direct native-order buffer, the
        // form GLES20 vertex pointers need on Android.
        FloatBuffer asFloatBuffer = ByteBuffer.allocateDirect(72).order(ByteOrder.nativeOrder()).asFloatBuffer();
        asFloatBuffer.position(0);
        asFloatBuffer.put(fArr4);
        FloatBuffer floatBuffer = i == 0 ? AppState.getToolManager().getTexCoordBuffer() : AppState.getToolManager().getMirroredTexCoordBuffer();
        GLES20.glViewport(0, 0, i2, i3);
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        TexturedShader textLoader = this.settings.getTextLoader();
        GLES20.glUseProgram(textLoader.getProgram());
        GLES20.glEnable(3042);
        if (z) {
            GLES20.glBlendFunc(1, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glBlendFunc(1, 0);
        }
        textLoader.setMatrix(AppState.getToolManager().getProjectionMatrix());
        textLoader.bindTexture(textureFrameBuffer.getTextureId());
        textLoader.setThreshold(f);
        textLoader.setSampler(blitType.ordinal());
        textLoader.setPositionAttribute(asFloatBuffer);
        textLoader.setTexCoordAttribute(floatBuffer);
        textLoader.setEnabled(false);
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        textLoader.releaseAttributes();
        GLES20.glDisable(3042);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        // Indices 0, 2, 4 and 10 are the x of the four distinct corners (vertices 0, 1, 2 and 5),
        // and the index after each is its y.
        return new Rect(((int) minOfFloats(fArr2[0], fArr2[2], fArr2[4], fArr2[10])) - 1, ((int) minOfFloats(fArr2[1], fArr2[3], fArr2[5], fArr2[11])) - 1, ((int) maxOfFloats(fArr2[0], fArr2[2], fArr2[4], fArr2[10])) + 1, ((int) maxOfFloats(fArr2[1], fArr2[3], fArr2[5], fArr2[11])) + 1);
    }

    public Rect drawTextureBlend(TextureFrameBuffer textureFrameBuffer, float[] fArr, float f, boolean z, PaintView.BlitType blitType) {
        return drawTexture(textureFrameBuffer, fArr, f, z, blitType, 0);
    }

    /**
     * Same as drawTextureRegion, but the caller supplies the 18 position floats already in surface
     * space; more than 18 overflow the 72-byte buffer. The returned rectangle runs from vertex 0
     * to vertex 5 plus 1, so it matches the quad when vertex 0 is top-left and vertex 5
     * bottom-right, as in drawTextureRegion's layout: an unmoved w × h quad gives (0, 0, w + 1, h
     * + 1).
     */
    public Rect drawTextureMatrix(TextureFrameBuffer textureFrameBuffer, float[] fArr, float f, boolean z, PaintView.BlitType blitType, int i, int i2, int i3) {
        float[] fArr2 = fArr;
        if (!z) {
            resetClip();
        }
        FloatBuffer asFloatBuffer = ByteBuffer.allocateDirect(72).order(ByteOrder.nativeOrder()).asFloatBuffer();
        asFloatBuffer.position(0);
        asFloatBuffer.put(fArr2);
        GLES20.glViewport(0, 0, i2, i3);
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        TexturedShader textLoader = this.settings.getTextLoader();
        GLES20.glUseProgram(textLoader.getProgram());
        GLES20.glEnable(3042);
        if (z) {
            GLES20.glBlendFunc(1, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glBlendFunc(1, 0);
        }
        FloatBuffer texCoordBuffer = i == 0 ? AppState.getToolManager().getTexCoordBuffer() : AppState.getToolManager().getMirroredTexCoordBuffer();
        textLoader.setMatrix(AppState.getToolManager().getProjectionMatrix());
        textLoader.bindTexture(textureFrameBuffer.getTextureId());
        textLoader.setThreshold(f);
        textLoader.setSampler(blitType.ordinal());
        textLoader.setPositionAttribute(asFloatBuffer);
        textLoader.setTexCoordAttribute(texCoordBuffer);
        textLoader.setEnabled(false);
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        textLoader.releaseAttributes();
        GLES20.glDisable(3042);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return new Rect((int) fArr2[0], (int) fArr2[1], (int) (fArr2[15] + 1.0f), (int) (fArr2[16] + 1.0f));
    }

    /**
     * Like drawTextureMatrix with caller-supplied position and texture-coordinate buffers and this
     * surface's size as viewport, but without resetClip; it returns null, so callers get no dirty
     * rectangle.
     */
    public RectF drawQuadBuffers(TextureFrameBuffer textureFrameBuffer, float f, boolean z, PaintView.BlitType blitType, int i, FloatBuffer floatBuffer, FloatBuffer floatBuffer2) {
        GLES20.glViewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        TexturedShader textLoader = this.settings.getTextLoader();
        GLES20.glUseProgram(textLoader.getProgram());
        GLES20.glEnable(3042);
        if (z) {
            GLES20.glBlendFunc(1, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glBlendFunc(1, 0);
        }
        textLoader.setMatrix(AppState.getToolManager().getProjectionMatrix());
        textLoader.bindTexture(textureFrameBuffer.getTextureId());
        textLoader.setThreshold(f);
        textLoader.setSampler(blitType.ordinal());
        textLoader.setPositionAttribute(floatBuffer);
        textLoader.setTexCoordAttribute(floatBuffer2);
        textLoader.setEnabled(false);
        GLES20.glDrawArrays(4, 0, 6);
        GlErrorChecker.checkGlError();
        textLoader.releaseAttributes();
        GLES20.glDisable(3042);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return null;
    }

    /**
     * Reads i3 × i4 pixels into intBuffer after rewinding it to 0, allocating one when null; a
     * supplied buffer needs at least i3 × i4 ints. When the framebuffer is incomplete it returns
     * the argument untouched, which is null if none was given.
     */
    public IntBuffer readIntBuffer(int i, int i2, int i3, int i4, IntBuffer intBuffer) {
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
            GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
            if (intBuffer == null) {
                intBuffer = IntBuffer.allocate(i3 * i4);
            }
            intBuffer.position(0);
            GLES20.glReadPixels(i, i2, i3, i4, 6408, 5121, intBuffer);
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return intBuffer;
    }

    public ByteBuffer readByteBuffer(int i, int i2, int i3, int i4) {
        ByteBuffer byteBuffer;
        GLES20.glBindFramebuffer(36160, this.surface.getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.surface.getTextureId(), 0);
        if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
            GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
            // (i3 × i4) << 2 bytes, four per RGBA pixel: 100 × 50 pixels need 20000.
            ByteBuffer allocate = ByteBuffer.allocate((i3 * i4) << 2);
            GLES20.glReadPixels(i, i2, i3, i4, 6408, 5121, allocate);
            byteBuffer = allocate;
        } else {
            byteBuffer = null;
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return byteBuffer;
    }

    public byte[] readAllBytes() {
        // Whole surface, bottom row first as glReadPixels returns it.
        return readBytes(0, 0, this.surface.getWidth(), this.surface.getHeight());
    }

    /**
     * Renders this surface into surfaceDrawer's texture, cleared to transparent first, with
     * premultiplied-over blending and the MASK blit type, then reads rect from that target into
     * byteBuffer and returns its backing array. rect is used as GL coordinates without the y flip
     * readRegionBytes applies. byteBuffer needs width × height × 4 bytes. Null when the target
     * framebuffer is incomplete.
     */
    public byte[] readRectBytes(Rect rect, ByteBuffer byteBuffer, SurfaceDrawer surfaceDrawer) {
        byte[] bArr;
        int width = rect.width();
        int height = rect.height();
        GLES20.glBindFramebuffer(36160, surfaceDrawer.getSurface().getFrameBufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, surfaceDrawer.getTextureId(), 0);
        if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
            GLES20.glViewport(0, 0, surfaceDrawer.getSurfaceWidth(), surfaceDrawer.getSurfaceHeight());
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(16384);
            drawLayerQuad(1.0f, true, PaintView.BlitType.MASK, AppState.getToolManager().getProjectionMatrix(), AppState.getToolManager().getFrameTexCoordBuffer(), false, AppState.getToolManager().getLayerTexCoordBuffer(), LayerManager.RenderType.BLEND, 0, false, 0, 1.0f);
            byteBuffer.position(0);
            GLES20.glReadPixels(rect.left, rect.top, width, height, 6408, 5121, byteBuffer);
            bArr = byteBuffer.array();
        } else {
            bArr = null;
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        return bArr;
    }

    /**
     * Creates the surface on first use or resizes the existing one, then rebuilds mvpMatrix.
     */
    public void resize(int i, int i2) {
        TextureFrameBuffer textureFrameBuffer = this.surface;
        if (textureFrameBuffer == null) {
            this.surface = new TextureFrameBuffer(i, i2);
        } else {
            textureFrameBuffer.resize(i, i2);
        }
        Matrix.setIdentityM(this.mvpMatrix, 0);
        // orthoM × translate(0, h) × scale(1, −1) maps a point (x, y) to ortho(x, h − y), so y = 0
        // reaches the top edge: with h 1000, y 0 becomes 1000 and y 1000 becomes 0.
        Matrix.orthoM(this.mvpMatrix, 0, 0.0f, (float) i, 0.0f, (float) i2, -1.0f, 1.0f);
        Matrix.translateM(this.mvpMatrix, 0, 0.0f, (float) i2, 0.0f);
        Matrix.scaleM(this.mvpMatrix, 0, 1.0f, -1.0f, 1.0f);
    }

    public void uploadAll(ByteBuffer byteBuffer) {
        uploadRegion(byteBuffer, 0, 0, this.surface.getWidth(), this.surface.getHeight());
    }

    /**
     * Same y flip as readRegionBytes: the rect's bottom becomes the GL row offset height − bottom.
     */
    public void uploadRect(ByteBuffer byteBuffer, Rect rect) {
        if (rect != null) {
            uploadRegion(byteBuffer, rect.left, this.surface.getHeight() - rect.bottom, rect.width(), rect.height());
        } else {
            uploadAll(byteBuffer);
        }
    }

    /**
     * Writes i3 × i4 RGBA pixels straight into the surface texture at (i, i2), with no framebuffer
     * involved, and leaves texture 0 bound. A null buffer does nothing.
     */
    public void uploadIntRegion(IntBuffer intBuffer, int i, int i2, int i3, int i4) {
        if (intBuffer != null) {
            GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
            GLES20.glBindTexture(3553, this.surface.getTextureId());
            intBuffer.position(0);
            GLES20.glTexSubImage2D(3553, 0, i, i2, i3, i4, 6408, 5121, intBuffer);
            GLES20.glBindTexture(3553, 0);
            GlErrorChecker.checkGlError();
        }
    }

    /**
     * No surface until resize is called.
     */
    public SurfaceDrawer(VertexBuffers vertexBuffers2) {
        this((TextureFrameBuffer) null, vertexBuffers2);
    }

    public SurfaceDrawer(TextureFrameBuffer textureFrameBuffer, VertexBuffers vertexBuffers2) {
        this(textureFrameBuffer, vertexBuffers2, false);
    }

    /**
     * z picks the second PaintResourceManager instance and sets preferCache. A null vertexBuffers
     * gets a private one; the scratch arrays come from whichever is used, so drawers sharing one
     * VertexBuffers also share scratch arrays and must not build strokes at the same time.
     */
    public SurfaceDrawer(TextureFrameBuffer textureFrameBuffer, VertexBuffers vertexBuffers2, boolean z) {
        this.surface = textureFrameBuffer;
        if (vertexBuffers2 != null) {
            this.vertexBuffers = vertexBuffers2;
        } else {
            this.vertexBuffers = new VertexBuffers();
        }
        VertexBuffers vertexBuffers3 = this.vertexBuffers;
        this.vertexArray = vertexBuffers3.tempVertices;
        this.texCoordArray = vertexBuffers3.tempUvs;
        this.alphaArray = vertexBuffers3.tempIndices;
        this.preferCache = z;
        if (z) {
            this.settings = PaintResourceManager.getSecondInstance();
        } else {
            this.settings = PaintResourceManager.getInstance();
        }
    }

    /**
     * byteBuffer is rewound to 0 and must hold i3 × i4 × 4 RGBA bytes, written at offset (i, i2)
     * with y counted from the bottom.
     */
    public void uploadRegion(ByteBuffer byteBuffer, int i, int i2, int i3, int i4) {
        if (byteBuffer != null) {
            GLES20.glViewport(0, 0, this.surface.getWidth(), this.surface.getHeight());
            GLES20.glBindTexture(3553, this.surface.getTextureId());
            byteBuffer.position(0);
            GLES20.glTexSubImage2D(3553, 0, i, i2, i3, i4, 6408, 5121, byteBuffer);
            GLES20.glBindTexture(3553, 0);
            GlErrorChecker.checkGlError();
        }
    }
}
