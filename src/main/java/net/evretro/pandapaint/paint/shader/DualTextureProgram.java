/*
 * Wraps a GL program that samples two 2D textures and also takes a matrix and an integer flag. The
 * ShaderProgram constructor sets it up: it fills in the shader paths, links the program, then
 * looks up attribute and uniform locations into the fields below. Each setter changes current GL
 * state and returns this, so calls can be chained. Uniform setters only reach the program in use,
 * so the caller must bind getProgram() with glUseProgram first. release disables both vertex
 * arrays and unbinds texture units 0 and 1.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class DualTextureProgram extends ShaderProgram {

    /**
     * Static names are decoded when the class is initialized, before any constructor runs, so
     * initLocations can read them while the superclass constructor is still running.
     */
    private static final String matrixUniformName = StringDecoder.decode("");
    private static final String positionAttrName = StringDecoder.decode("");

    private static final String texCoordAttrName = StringDecoder.decode("");
    private static final String texture0UniformName = StringDecoder.decode("");

    private static final String flagUniformName = StringDecoder.decode("");
    private static final String texture1UniformName = StringDecoder.decode("");

    /**
     * Location fields are assigned by initLocations during super(); an initializer here would run
     * after super() returns and overwrite the looked-up value.
     */
    private int texCoordLoc;
    private int positionLoc;

    private int texture0Loc;
    private int texture1Loc;
    private int matrixLoc;
    private int flagLoc;

    public DualTextureProgram setMatrix(float[] matrix) {
        // Reads 16 floats from matrix[0] onward as one column-major 4x4 matrix, since transpose is
        // false; a shorter array cannot be used.
        GLES20.glUniformMatrix4fv(matrixLoc, 1, false, matrix, 0);

        GlErrorChecker.checkGlError();
        return this;
    }

    @Override
    protected void initLocations() {

        positionLoc = GLES20.glGetAttribLocation(program, positionAttrName);
        texCoordLoc = GLES20.glGetAttribLocation(program, texCoordAttrName);

        matrixLoc = GLES20.glGetUniformLocation(program, matrixUniformName);

        texture0Loc = GLES20.glGetUniformLocation(program, texture0UniformName);
        flagLoc = GLES20.glGetUniformLocation(program,flagUniformName);
        texture1Loc = GLES20.glGetUniformLocation(program,texture1UniformName);

    }

    @Override
    protected void loadShaderNames() {

        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");

    }

    public DualTextureProgram(Resources resources) {
        super(resources);
    }

    public DualTextureProgram setTexCoords(FloatBuffer floatBuffer) {

        ((Buffer) floatBuffer).position(0);

        // The pointer is client-side and GL reads from the buffer's current position, hence the
        // rewind to 0 above. With two floats per vertex and stride 0, a four-vertex quad needs 8
        // floats.
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        GlErrorChecker.checkGlError();
        return this;
    }

    public DualTextureProgram setPositions(FloatBuffer floatBuffer) {

        ((Buffer) floatBuffer).position(0);

        // Three floats per vertex, tightly packed, so a four-vertex quad takes 12 floats.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);

        GlErrorChecker.checkGlError();
        return this;
    }

    public DualTextureProgram setFlag(boolean z){

        // The flag reaches the shader as the int 1 or 0.
        GLES20.glUniform1i(flagLoc,z?1:0);
        return this;
    }

    public DualTextureProgram setTexture1(int i){
        // The sampler uniform holds the unit index 1, not the texture id; the texture itself is
        // reached through the binding on that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);
        GLES20.glUniform1i(texture1Loc, 1);

        GlErrorChecker.checkGlError();

        return this;
    }

    public DualTextureProgram setTexture0(int i) {

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);

        GLES20.glUniform1i(texture0Loc, 0);
        GlErrorChecker.checkGlError();

        return this;
    }

    public void release() {

        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);

        // After release the active unit stays GL_TEXTURE1, so a later glBindTexture with no
        // glActiveTexture call of its own lands on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);



    }
}
