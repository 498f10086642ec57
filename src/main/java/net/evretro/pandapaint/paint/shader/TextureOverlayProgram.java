/*
 * Wraps a GL program that draws one 2D texture on unit 0 and also takes a matrix and an integer
 * index. The ShaderProgram constructor first sets the shader paths, then links the program, then
 * calls initLocations to cache the attribute and uniform locations. Setters change current GL
 * state and return this for chaining. Since uniform setters apply only to the program in use,
 * glUseProgram(getProgram()) must come before them. release disables the two vertex arrays and
 * unbinds unit 0.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class TextureOverlayProgram extends ShaderProgram {

    /**
     * Decoded at class initialization, so the names exist before initLocations runs inside
     * super().
     */
    private static final String matrixUniformName = StringDecoder.decode("");
    private static final String positionAttrName = StringDecoder.decode("");

    private static final String texCoordAttrName = StringDecoder.decode("");
    private static final String texture0UniformName = StringDecoder.decode("");
    private static final String indexUniformName = StringDecoder.decode("");

    /**
     * Filled during super() by initLocations; field initializers here would run afterwards and
     * overwrite these values.
     */
    private int texCoordLoc;
    private int positionLoc;

    private int texture0Loc;
    private int indexLoc;

    private int matrixLoc;

    public TextureOverlayProgram setIndex(int i) {

        // The index is uploaded as given, with no range check. A location of -1 makes the call a
        // no-op.
        GLES20.glUniform1i(this.indexLoc, i);
        GlErrorChecker.checkGlError();
        return this;

    }

    @Override
    protected void initLocations() {

        this.positionLoc = GLES20.glGetAttribLocation(this.program, positionAttrName);
        this.texCoordLoc = GLES20.glGetAttribLocation(this.program, texCoordAttrName);

        this.matrixLoc = GLES20.glGetUniformLocation(this.program, matrixUniformName);
        this.texture0Loc = GLES20.glGetUniformLocation(this.program, texture0UniformName);

        // A name not found in the linked program gives -1, which is not reported as a GL error.
        this.indexLoc = GLES20.glGetUniformLocation(this.program, indexUniformName);



    }

    @Override
    protected void loadShaderNames() {

        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");

    }

    public TextureOverlayProgram(Resources resources) {
        super(resources);
    }

    public TextureOverlayProgram setTexCoords(FloatBuffer floatBuffer) {

        ((Buffer) floatBuffer).position(0);

        // Rewound to 0 above because the client-side pointer is read from the buffer's position:
        // two floats per vertex, stride 0.
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);

        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureOverlayProgram setPositions(FloatBuffer floatBuffer) {

        ((Buffer) floatBuffer).position(0);

        // Three floats per vertex, so a four-vertex quad needs 12 floats.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);

        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureOverlayProgram setMatrix(float[] matrix) {
        // Reads matrix[0..15] as one column-major 4x4 matrix.
        GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, matrix, 0);

        GlErrorChecker.checkGlError();
        return this;

    }

    public TextureOverlayProgram setTexture0(int i) {

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);

        // The sampler uniform holds unit index 0; the texture id goes through the binding on that
        // unit.
        GLES20.glUniform1i(this.texture0Loc, 0);
        GlErrorChecker.checkGlError();

        return this;
    }

    public void release() {
        GLES20.glDisableVertexAttribArray(this.positionLoc);
        GLES20.glDisableVertexAttribArray(this.texCoordLoc);

        // Only unit 0 is unbound, and GL_TEXTURE0 stays the active unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
