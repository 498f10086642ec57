/*
 * Wraps a GL shader program that draws a texture through a transform matrix with an alpha value.
 * initLocations caches attribute and uniform handles from the linked program, and the chained
 * setters feed positions, texture coordinates, matrix, alpha and texture into those handles before
 * a draw. disableArrays undoes the attribute arrays and texture binding the setters enabled.
 */
package net.evretro.pandapaint.paint.gl.effects;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.shader.ShaderProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class AlphaTextureShader extends ShaderProgram {

    private static final String MATRIX_UNIFORM = StringDecoder.decode("");

    private static final String POSITION_ATTRIBUTE = StringDecoder.decode("");

    private static final String TEX_COORD_ATTRIBUTE = StringDecoder.decode("");

    private static final String TEXTURE_UNIFORM = StringDecoder.decode("");

    private static final String ALPHA_UNIFORM = StringDecoder.decode("");

    /**
     * Uniform and attribute handles filled by initLocations; GL reports -1 for a name that is not
     * active in the program.
     */
    private int textureHandle;

    private int matrixHandle;

    private int positionHandle;

    private int texCoordHandle;

    private int alphaHandle;

    public AlphaTextureShader(Resources resources) {
        super(resources);
    }

    /**
     * Binds the texture to unit 0 and points the sampler uniform at unit 0, so both must agree for
     * the right texture to be sampled.
     */
    public AlphaTextureShader bindTexture(int i) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);
        GLES20.glUniform1i(this.textureHandle, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    @Override
    protected void initLocations() {
        this.positionHandle = GLES20.glGetAttribLocation(program, POSITION_ATTRIBUTE);
        this.texCoordHandle = GLES20.glGetAttribLocation(program, TEX_COORD_ATTRIBUTE);
        this.matrixHandle = GLES20.glGetUniformLocation(program, MATRIX_UNIFORM);
        this.textureHandle = GLES20.glGetUniformLocation(program, TEXTURE_UNIFORM);
        this.alphaHandle = GLES20.glGetUniformLocation(program, ALPHA_UNIFORM);
    }

    @Override
    protected void loadShaderNames() {
        this.vertexShaderPath = StringDecoder.decode("");
        this.fragmentShaderPath = StringDecoder.decode("");
    }

    public AlphaTextureShader setTexCoords(FloatBuffer floatBuffer) {
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound to make
        // the data start at its first float.
        floatBuffer.position(0);
        // Two floats per vertex, tightly packed since the stride is 0.
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public AlphaTextureShader setPositions(FloatBuffer floatBuffer) {
        floatBuffer.position(0);
        // Three floats per vertex here, unlike the two used for texture coordinates.
        GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public AlphaTextureShader setMatrix(float[] fArr) {
        // One column-major 4x4 matrix read from the array starting at index 0.
        GLES20.glUniformMatrix4fv(this.matrixHandle, 1, false, fArr, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public AlphaTextureShader setAlpha(float f) {
        // Applies to the program in use, so the program must be active when this is called.
        GLES20.glUniform1f(this.alphaHandle, f);
        return this;
    }

    /**
     * Must follow the setters that enabled the arrays; leaving them enabled would carry their
     * state into later draws with other programs.
     */
    public void disableArrays() {
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
