/*
 * Wraps a GLES 2.0 shader program that draws geometry sampling up to three 2D textures, with int
 * flags and float, vec4 and matrix uniforms that the shader reads. initLocations resolves every
 * attribute and uniform location once into the fields, and all setters then write through those
 * stored locations. A draw needs the program in use, then the matrix, both vertex buffers, the
 * bound textures and the effect uniforms, then the draw call, then disableAll to disable both
 * attribute arrays and unbind texture units 0 to 3. Each setter returns this, so calls chain, e.g.
 * setMvpMatrix(m).setPositionBuffer(p).bindTexture0(t).
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

import static android.opengl.GLES20.*;

public class MultiTextureProgram extends ShaderProgram {

    /**
     * These hold 0 until initLocations runs, and GL treats 0 as a real location; after it runs, a
     * name the linked shader does not actively use yields -1, and GL ES silently ignores uniform
     * writes to -1.
     */
    private int mvpMatrixLocation;
    private int texture0Location;
    private int texture2Location;
    private int texCoordLocation;
    private int positionLocation;
    private int texture1Location;
    private int strengthLocation;

    private int invertLocation;
    private int alphaLocation;
    private int colorLocation;
    private int tintLocation;
    private int toneLocation;
    private int smoothLocation;
    private int grayscaleLocation;
    private int sepiaLocation;
    private int reverseLocation;
    private int maskLocation;

    public MultiTextureProgram(Resources resources) {
        super(resources);
    }

    @Override
    protected void initLocations() {
        // The lookups query the inherited program handle, so it must already be linked; the single
        // checkGlError at the end covers every lookup above it.
        positionLocation = glGetAttribLocation(program, positionName);
        texCoordLocation = glGetAttribLocation(program, texCoordName);
        mvpMatrixLocation = glGetUniformLocation(program, mvpMatrixName);
        texture0Location = glGetUniformLocation(program, texture0Name);
        texture1Location = glGetUniformLocation(program, texture1Name);
        grayscaleLocation = glGetUniformLocation(program, grayscaleName);
        texture2Location = glGetUniformLocation(program, texture2Name);

        strengthLocation = glGetUniformLocation(program, strengthName);
        alphaLocation = glGetUniformLocation(program, alphaName);
        colorLocation = glGetUniformLocation(program, colorName);
        maskLocation = glGetUniformLocation(program, maskName);

        tintLocation = glGetUniformLocation(program, tintName);
        invertLocation = glGetUniformLocation(program, invertName);
        // looked up, but the location is not kept
        glGetUniformLocation(program, extraName);
        smoothLocation = glGetUniformLocation(program, smoothName);
        toneLocation = glGetUniformLocation(program, toneName);
        sepiaLocation = glGetUniformLocation(program, sepiaName);
        reverseLocation = glGetUniformLocation(program, reverseName);
        GlErrorChecker.checkGlError();

    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");
    }

    /**
     * Decoded once at class initialization, which runs before any constructor, so initLocations
     * sees these set even though they are declared below it.
     */
    private static final String positionName = StringDecoder.decode("");

    private static final String texCoordName = StringDecoder.decode("");
    private static final String mvpMatrixName = StringDecoder.decode("");
    private static final String texture0Name = StringDecoder.decode("");
    private static final String texture1Name = StringDecoder.decode("");
    private static final String texture2Name = StringDecoder.decode("");
    private static final String grayscaleName = StringDecoder.decode("");

    private static final String strengthName = StringDecoder.decode("");
    private static final String alphaName = StringDecoder.decode("");
    private static final String colorName = StringDecoder.decode("");
    private static final String maskName = StringDecoder.decode("");

    private static final String tintName = StringDecoder.decode("");
    private static final String invertName = StringDecoder.decode("");
    private static final String extraName = StringDecoder.decode("");
    private static final String smoothName = StringDecoder.decode("");
    private static final String toneName = StringDecoder.decode("");
    private static final String sepiaName = StringDecoder.decode("");
    private static final String reverseName = StringDecoder.decode("");

    public MultiTextureProgram setMvpMatrix(float[] mvpMatrix) {
        // Uploads 16 floats starting at index 0 without transposing, so the array must be
        // column-major, as android.opengl.Matrix builds it; like every uniform call here, it
        // writes to whichever program is currently in use.
        glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram setPositionBuffer(FloatBuffer positionBuffer) {
        // Rewinds first because the Buffer overload starts reading at the buffer's current
        // position. GL reads the data again at draw time, so the buffer must stay unchanged until
        // the draw. Each vertex is three tightly packed floats (stride 0), so a four-vertex quad
        // needs 12 floats.
        positionBuffer.position(0);
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 0, positionBuffer);
        glEnableVertexAttribArray(positionLocation);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram setTexCoordBuffer(FloatBuffer texCoordBuffer) {
        texCoordBuffer.position(0);
        // Each vertex takes two floats here, so the same quad needs 8 floats, listed in the same
        // vertex order as the positions.
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0, texCoordBuffer);
        glEnableVertexAttribArray(texCoordLocation);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram bindTexture0(int texture0) {
        // The sampler uniform must hold the unit index, not the texture id, so unit 0 is both
        // activated and written; bindTexture1 and bindTexture2 do the same for units 1 and 2.
        glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_2D, texture0);
        glUniform1i(texture0Location, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram bindTexture1(int texture1) {
        glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GL_TEXTURE_2D, texture1);
        glUniform1i(texture1Location, 1);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram bindTexture2(int texture2) {
        glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GL_TEXTURE_2D, texture2);
        glUniform1i(texture2Location, 2);
        GlErrorChecker.checkGlError();
        return this;
    }

    public void disableAll() {
        // Reverses the enables made by setPositionBuffer and setTexCoordBuffer.
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);

        glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);

        glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);

        // Unit 3 is also cleared, and because it is activated last, GL_TEXTURE3 remains the active
        // unit, so a later glBindTexture with no glActiveTexture first binds to unit 3.
        glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);

    }


    public MultiTextureProgram setColor(float[] color) {
        // Reads exactly indices 0 to 3: a shorter array throws ArrayIndexOutOfBoundsException
        // before any GL call, and any extra elements are ignored.
        glUniform4f(colorLocation, color[0], color[1], color[2], color[3]);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram setAlpha(float alpha) {
        // The value goes to the shader as is; nothing here clamps it.
        glUniform1f(alphaLocation, alpha);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram setStrength(float strength) {
        glUniform1f(strengthLocation, strength);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram setTint(float[] tint) {
        glUniform4f(tintLocation, tint[0], tint[1], tint[2], tint[3]);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram setMaskEnabled(boolean maskEnabled) {
        // Boolean flags are sent as int uniforms, 1 for true and 0 for false; every flag setter
        // below uses the same encoding.
        GLES20.glUniform1i(maskLocation, maskEnabled ? 1 : 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram setGrayscaleEnabled(boolean grayscaleEnabled) {
        GLES20.glUniform1i(grayscaleLocation, grayscaleEnabled ? 1 : 0);
        return this;
    }

    public MultiTextureProgram setSepiaEnabled(boolean sepiaEnabled) {
        GLES20.glUniform1i(sepiaLocation, sepiaEnabled ? 1 : 0);
        return this;
    }

    public MultiTextureProgram setSmoothEnabled(boolean smoothEnabled) {
        glUniform1i(smoothLocation, smoothEnabled ? 1 : 0);
        return this;
    }

    public MultiTextureProgram setToneEnabled(boolean toneEnabled) {
        glUniform1i(toneLocation, toneEnabled ? 1 : 0);
        return this;
    }

    public MultiTextureProgram setReverseEnabled(boolean reverseEnabled) {
        GLES20.glUniform1i(reverseLocation, reverseEnabled ? 1 : 0);
        return this;
    }

    public MultiTextureProgram setInvertEnabled(boolean invert) {
        GLES20.glUniform1i(invertLocation, invert ? 1 : 0);
        GlErrorChecker.checkGlError();
        return this;
    }

}
