/*
 * Applies image filters to a drawing surface on the GPU through OpenGL ES 2.0, so every call needs
 * a current GL context. Most methods follow one path. They bind the tool manager's shared
 * framebuffer and attach the temp surface's texture. They then draw a full-frame quad through a
 * filter program that samples the surface's texture, detach and unbind. Last, they reset the
 * target size and draw temp back onto the surface. applyBlur instead renders surface into temp and
 * then temp back into surface within one framebuffer binding, with no copy step. applyBloom chains
 * a brightening pass, repeated applyBlur calls and an additive blend.
 */
package net.evretro.pandapaint.paint.utils;

import android.opengl.GLES20;

import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.paint.PaintView;
import net.evretro.pandapaint.paint.SurfaceDrawer;
import net.evretro.pandapaint.paint.shader.TexturedShader;
import net.evretro.pandapaint.paint.layer.Layer;
import net.evretro.pandapaint.paint.manager.ManagerRegistry;
import net.evretro.pandapaint.paint.manager.PaintResourceManager;
import net.evretro.pandapaint.paint.model.LayerAction;
import net.evretro.pandapaint.paint.gl.effects.TextureFloatProgram;
import net.evretro.pandapaint.paint.gl.effects.BasicTextureProgram;
import net.evretro.pandapaint.paint.gl.effects.TextureShader;
import net.evretro.pandapaint.paint.gl.effects.AlphaTextureShader;
import net.evretro.pandapaint.paint.gl.effects.BrushProgram;
import net.evretro.pandapaint.paint.gl.effects.TextureProgram;
import net.evretro.pandapaint.paint.gl.effects.ShapeProgram;
import net.evretro.pandapaint.paint.gl.effects.GradientProgram;
import net.evretro.pandapaint.paint.gl.effects.OffsetProgram;
import net.evretro.pandapaint.paint.gl.effects.AlphaTextureProgram;
import net.evretro.pandapaint.paint.gl.effects.ExtendedEffectProgram;
import net.evretro.pandapaint.paint.gl.effects.OffsetTextureProgram;

/**
 * Shader filter passes: each renders the surface through a program into the temporary
 * texture and then copies the result back onto the surface.
 */
public class FilterPasses {
    /**
     * Renders surface into temp through the layer-resources program, then copies temp back. The
     * three floats are value and the surface's pixel width and height. In these calls 36160,
     * 36064, 3553 and 36053 are GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D and
     * GL_FRAMEBUFFER_COMPLETE, and 3042 is GL_BLEND.
     */
    public static void applyFade(SurfaceDrawer surface, SurfaceDrawer temp, float value) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        // Only the attachment changes between passes on the shared framebuffer object. Temp's
        // texture becomes the render target while surface's texture is sampled, so surface and
        // temp must hold different textures.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        // When the attachment is incomplete the draw is skipped, but detaching, unbinding and the
        // copy back still run, so surface then receives whatever temp already held.
        if (glCheckFramebufferStatus == 36053) {
            // Blending is off so the filtered pixels replace temp's old contents instead of mixing
            // with them.
            GLES20.glDisable(3042);
            TextureFloatProgram program = ManagerRegistry.getInstance().getLayerResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setPositions(AppState.getToolManager().getFrameVertexBuffer());
            program.setTexCoords(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setFloatA(value);
            program.setFloatB(surface.getSurfaceWidth());
            program.setFloatC(surface.getSurfaceHeight());

            // Six vertices are the two triangles of the full-frame quad taken from the frame
            // vertex buffer.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.disableArrays();
        }
        // Detaching before unbinding leaves the shared framebuffer with no color attachment for
        // the next pass that binds it.
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        // The viewport was set by hand for the off-screen pass. setTargetSize resets it before the
        // copy back.
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        // Draws temp's surface over this surface at opacity 1.0 with the NORMAL blit type; every
        // copy back in this class uses these same arguments.
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }

    // Two-pass Gaussian blur (sigma 2): surface -> temp, then temp -> surface
    public static void applyBlur(SurfaceDrawer surface, SurfaceDrawer temp, int blurRadius, int delta, boolean checkError) {
        // blurRadius goes to the program's alpha uniform, and delta is the number of taps on each
        // side of the center, so each pass weighs 2*delta+1 samples. The result stays in surface
        // after the second draw with no copy back. Neither setTargetSize nor a blend change
        // happens here, so the caller's viewport afterwards is the surface size.
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            // weights[0] is the center tap and weights[i] the tap i steps away on either side; a
            // delta below -1 throws NegativeArraySizeException.
            float[] weights = new float[delta + 1];
            float sum = 0;
            for (int i = 0; i <= delta; i++) {
                // Normal density with sigma 2: 1/(2*sqrt(2*PI)) * e^(-i*i/8), about 0.19947 for i
                // = 0 and 0.17603 for i = 1.
                float weight = (float) ((1 / (2 * Math.sqrt(2 * Math.PI))) * Math.pow(Math.E, -(Math.pow(i, 2) / (2 * Math.pow(2, 2)))));
                weights[i] = weight;
                // Side taps count twice in the sum because each weight is used on both sides of
                // the center.
                if (i == 0) {
                    sum = sum + weight;
                } else {
                    sum = sum + weight * 2;
                }
            }

            // 归一化权重
            if (sum < 1) {
                // A truncated kernel sums below 1, which would darken the image, so the shortfall
                // is spread evenly over all 2*delta+1 taps. For delta 1, the sum is 0.19947 +
                // 2*0.17603 = 0.55153. Then remaining = 0.44847 / 3 = 0.14949, giving weights
                // 0.34896 and 0.32552, which total 1 over three taps. A sum of 1 or more leaves
                // the weights as computed.
                float remaining = (1 - sum) / (2 * (delta) + 1);

                for (int i = 0; i <= delta; i++) {
                    weights[i] += remaining;
                }
            }
            GLES20.glDisable(3042);
            BrushProgram program = ManagerRegistry.getInstance().getPaperResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setColor(AppState.getToolManager().getFrameVertexBuffer());
            program.setPosition(AppState.getToolManager().getTexCoordBuffer());
            // The first pass sets the enabled flag and the second clears it. Apart from the source
            // texture and the invert flag, it is the only setting that differs between the passes.
            program.setEnabled(true);
            float radius = blurRadius;
            program.setAlpha(radius);
            program.bindTexture(surface.getTextureId());
            program.setIndex(delta);
            program.setWeights(weights);
            program.setInvert(false);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            // Reattaching surface's texture to the same bound framebuffer makes it the target of
            // the second pass, which reads temp. Because blending is still off, surface's old
            // pixels are overwritten.
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, surface.getTextureId(), 0);
            if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
                // The program is still in use, but attributes and uniforms are set again before
                // the second draw.
                program.setMatrix(AppState.getToolManager().getProjectionMatrix());
                program.setColor(AppState.getToolManager().getFrameVertexBuffer());
                program.setPosition(AppState.getToolManager().getTexCoordBuffer());
                program.setEnabled(false);
                program.setAlpha(radius);
                program.bindTexture(temp.getTextureId());
                program.setIndex(delta);
                program.setWeights(weights);
                // checkError reaches only the second pass, as its invert flag; applyBloom sets it
                // only on its last blur.
                program.setInvert(checkError);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            }
            // release runs whenever the first attachment was complete, even if the second check
            // failed and nothing was drawn.
            program.release();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
    }

    /**
     * Builds a glow from surface and adds it to either the active layer's texture or surface. The
     * first pass renders surface into temp with builder.getLighten() as the program's alpha. The
     * blur loop then treats temp as the image and surface as scratch, so surface's pixels are
     * overwritten. Finally temp is drawn over the target with GL_ONE, GL_ONE blending, which adds
     * the glow to the existing colors.
     */
    public static void applyBloom(Layer active, SurfaceDrawer surface, SurfaceDrawer temp, LayerAction.FilterAction.BloomParams.Builder builder, boolean toLayer) {
        // This viewport and the final one use the layer's size, so surface and temp are expected
        // to match the active layer's dimensions.
        GLES20.glViewport(0, 0, active.getWidth(), active.getHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            BasicTextureProgram program = ManagerRegistry.getInstance().getColorResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setPositions(AppState.getToolManager().getFrameVertexBuffer());
            program.setTexCoords(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setAlpha(builder.getLighten());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.disableArrays();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        // temp is passed as applyBlur's image and surface as its scratch, so the glow builds up in
        // temp. Each iteration uses one side tap and a radius equal to i. With getSpreadten() 2
        // there are three blurs, with radius 0, 1 and 2, and only the last gets the invert flag. A
        // negative count runs none.
        for (int i = 0; i <= builder.getSpreadten(); i++) {
            applyBlur(temp, surface, i, 1, i == builder.getSpreadten());
        }

        // The blur overwrote surface, so it is refilled from the active layer's bitmap before the
        // glow is added to it. With toLayer the glow goes to the layer texture and surface keeps
        // the scratch content.
        if (!toLayer) {
            AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
            surface.drawTextureWithType(active.getLayerBitmap().getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
        }
        // The framebuffer is rebound here because applyBlur left it unbound.
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        // The target is the texture id returned by active.getTextureId() when toLayer is set,
        // otherwise surface's texture.
        GLES20.glFramebufferTexture2D(36160, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, toLayer ? active.getTextureId() : surface.getTextureId(), 0);

        // Additively blend the blurred glow over the target
        TexturedShader bloomProgram = PaintResourceManager.getInstance().getTextLoader();
        GLES20.glUseProgram(bloomProgram.getProgram());
        GLES20.glEnable(GLES20.GL_BLEND);
        // GL_ONE for both factors sums glow and target per channel, so black glow pixels leave the
        // target unchanged.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        // The blur passes and setTargetSize changed the viewport, so it is reset to the layer size
        // for the final draw.
        GLES20.glViewport(0, 0, active.getWidth(), active.getHeight());
        bloomProgram.setMatrix(AppState.getToolManager().getProjectionMatrix());
        bloomProgram.bindTexture(temp.getTextureId());
        bloomProgram.setThreshold(1.0f);
        // The NORMAL blit type's ordinal is passed as the sampler value, matching the NORMAL blit
        // used by the copy backs.
        bloomProgram.setSampler(PaintView.BlitType.NORMAL.ordinal());
        bloomProgram.setPositionAttribute(AppState.getToolManager().getFrameVertexBuffer());
        bloomProgram.setTexCoordAttribute(AppState.getToolManager().getTexCoordBuffer());
        bloomProgram.setEnabled(false);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        bloomProgram.releaseAttributes();
        GLES20.glFramebufferTexture2D(36160, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        // Blending is switched off again so the additive mode does not carry into later drawing.
        GLES20.glDisable(GLES20.GL_BLEND);
        GlErrorChecker.checkGlError();
    }

    /**
     * Runs surface through the filter-resources program with no parameters of its own and copies
     * the result back. setColor receives the frame vertex buffer and setPosition the texture
     * coordinate buffer, the same pairing used by the blur, color, emboss and offset programs.
     */
    public static void applyBasicFilter(SurfaceDrawer surface, SurfaceDrawer temp) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            TextureProgram program = ManagerRegistry.getInstance().getFilterResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setColor(AppState.getToolManager().getFrameVertexBuffer());
            program.setPosition(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.release();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }

    /**
     * The four adjustments go through setters whose names differ from the values: brightness to
     * setSize, saturation to setOpacity, hue to setWidth and contrast to setAlpha. Changing one
     * adjustment means changing its pairing here.
     */
    public static void applyColorElements(SurfaceDrawer surface, SurfaceDrawer temp, LayerAction.FilterAction.ColorElementsParams.Builder builder) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            ShapeProgram program = ManagerRegistry.getInstance().getGradientResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setColor(AppState.getToolManager().getFrameVertexBuffer());
            program.setPosition(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setSize(builder.getBrightness());
            program.setOpacity(builder.getSaturation());
            program.setWidth(builder.getHue());
            program.setAlpha(builder.getContrast());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.release();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }

    /**
     * width and height come from the caller, not from surface, and set the sampling step to one
     * texel. With width 1024 the horizontal step is 1/1024 = 0.0009765625. A width or height of 0
     * gives an infinite step.
     */
    public static void applyEmboss(SurfaceDrawer surface, SurfaceDrawer temp, LayerAction.FilterAction.SimpleParams.Builder builder, float width, float height) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        float value = builder.getStrength();
        //左向偏移值变为负值，再加上中心值1，可得到边缘凹凸化的卷积核
        float[] kernel = {(-2) * value, -value, 0.0f, -value, 1.0f, value, 0.0f, value, 2 * value};
        // The kernel is built before the completeness check but is used only when the check
        // passes.
        if (GLES20.glCheckFramebufferStatus(36160) == 36053) {
            GLES20.glDisable(3042);
            GradientProgram program = ManagerRegistry.getInstance().getBrushResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setColor(AppState.getToolManager().getFrameVertexBuffer());
            program.setPosition(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setWeights(kernel);
            program.setOffset(1.0f / width, 1.0f / height);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.release();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }

    /**
     * strength goes to the alpha uniform, the densities to the scale and the offsets to the
     * origin. None is range-checked here, so the shader sees them as given.
     */
    public static void applyOffsetFilter(SurfaceDrawer surface, SurfaceDrawer temp, float strength, float densityX, float densityY, float offsetX, float offsetY) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            OffsetProgram program = ManagerRegistry.getInstance().getStampResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setColor(AppState.getToolManager().getFrameVertexBuffer());
            program.setPosition(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setAlpha(strength);
            program.setScale(densityX, densityY);
            program.setOrigin(offsetX, offsetY);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.release();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }

    /**
     * Grain strength is the only parameter, passed as the program's alpha.
     */
    public static void applyGrain(SurfaceDrawer surface, SurfaceDrawer temp, LayerAction.FilterAction.GrainParams.Builder grainParams) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            AlphaTextureProgram program = ManagerRegistry.getInstance().getEffectResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setPositions(AppState.getToolManager().getFrameVertexBuffer());
            program.setTexCoords(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setAlpha(grainParams.getStrength());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.disableArrays();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }

    /**
     * Unlike emboss and the strength filter, the offset here is the surface size in pixels, not
     * its reciprocal. getGetLine and getColorGrid feed the two flags, and the edge width and grid
     * distance feed the two floats.
     */
    public static void applyGrid(SurfaceDrawer surface, SurfaceDrawer temp, LayerAction.FilterAction.GridParams.Builder gridParams) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            ExtendedEffectProgram program = ManagerRegistry.getInstance().getToolResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setPositions(AppState.getToolManager().getFrameVertexBuffer());
            program.setTexCoords(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setOffset(surface.getSurfaceWidth(), surface.getSurfaceHeight());
            program.setFlagA(gridParams.getGetLine());
            program.setFloatA(gridParams.getEdgeW());
            program.setFloatB(gridParams.getGridDist());
            program.setFlagB(gridParams.getColorGrid());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.disableArrays();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        // checkGlError runs both after the off-screen pass and after the copy back, keeping the
        // two steps apart.
        GlErrorChecker.checkGlError();
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
        GlErrorChecker.checkGlError();
    }

    /**
     * Uses the same texel step as applyEmboss: 1/width and 1/height, from the caller's size, are
     * the distance to a neighbouring texel. Strength is the alpha uniform.
     */
    public static void applyStrengthFilter(SurfaceDrawer surface, SurfaceDrawer temp, LayerAction.FilterAction.SimpleParams.Builder builder, float width, float height) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            OffsetTextureProgram program = ManagerRegistry.getInstance().getSymbolResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setPositions(AppState.getToolManager().getFrameVertexBuffer());
            program.setTexCoords(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setAlpha(builder.getStrength());
            program.setOffset(1.0f / width, 1.0f / height);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.disableArrays();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }

    /**
     * Parameterless pass through the texture-resources program. It finishes with unbind, where
     * most other passes call disableArrays or release.
     */
    public static void applyTextureFilter(SurfaceDrawer surface, SurfaceDrawer temp) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            TextureShader program = ManagerRegistry.getInstance().getTextureResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setPositions(AppState.getToolManager().getFrameVertexBuffer());
            program.setTexCoords(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.unbind();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }

    /**
     * alpha is the only value handed to the pattern-resources program. The copy back always uses
     * opacity 1.0, so any transparency comes from the shader pass.
     */
    public static void applyAlphaFilter(SurfaceDrawer surface, SurfaceDrawer temp, float alpha) {
        GLES20.glViewport(0, 0, surface.getSurfaceWidth(), surface.getSurfaceHeight());
        GLES20.glBindFramebuffer(36160, AppState.getToolManager().getFramebufferId());
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, temp.getTextureId(), 0);
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus == 36053) {
            GLES20.glDisable(3042);
            AlphaTextureShader program = ManagerRegistry.getInstance().getPatternResources();
            GLES20.glUseProgram(program.getProgram());
            program.setMatrix(AppState.getToolManager().getProjectionMatrix());
            program.setPositions(AppState.getToolManager().getFrameVertexBuffer());
            program.setTexCoords(AppState.getToolManager().getTexCoordBuffer());
            program.bindTexture(surface.getTextureId());
            program.setAlpha(alpha);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
            program.disableArrays();
        }
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, 0, 0);
        GLES20.glBindFramebuffer(36160, 0);
        AppState.getToolManager().setTargetSize(surface.getSurfaceWidth(), surface.getSurfaceHeight(), true);
        surface.drawTextureWithType(temp.getSurface(), 1.0f, false, PaintView.BlitType.NORMAL, 0);
    }
}
