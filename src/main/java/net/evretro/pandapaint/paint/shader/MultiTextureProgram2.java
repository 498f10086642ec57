/*
 * Wraps a GL program that samples three 2D textures, on units 0, 1 and 2, and also takes a matrix,
 * an integer flag and a float level. The ShaderProgram constructor loads the paths, links the
 * program and calls initLocations, which fills the location fields. Setters write current GL state
 * and return this for chaining. Uniform setters only affect the program currently bound with
 * glUseProgram(getProgram()), so binding must come first. release undoes the vertex arrays and
 * texture bindings but leaves the program bound.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class MultiTextureProgram2 extends ShaderProgram {

    /**
     * These names are public and decoded at class initialization, so they are ready before the
     * superclass constructor calls initLocations.
     */
    public static final String matrixUniform = StringDecoder.decode("");
    public static final String positionAttr = StringDecoder.decode("");

    public static final String texCoordAttr = StringDecoder.decode("");

    public static final String flagUniform = StringDecoder.decode("");
    public static final String texture2Uniform = StringDecoder.decode("");
    public static final String texture0Uniform = StringDecoder.decode("");
    public static final String texture1Uniform = StringDecoder.decode("");
    private static final String levelUniform = StringDecoder.decode("");
    /**
     * These package-private locations are filled during super(); giving them initializers would
     * overwrite the looked-up values once super() returns.
     */
    int positionLoc;
    int texCoordLoc;
    int matrixLoc;
    int texture0Loc;
    int texture1Loc;
    int flagLoc;
    int texture2Loc;

    public MultiTextureProgram2(Resources resources) {
        super(resources);
    }

    public MultiTextureProgram2 setTexCoords(FloatBuffer floatBuffer) {

        ((Buffer) floatBuffer).position(0);

        // Rewound to 0 above because GL reads the client-side buffer from its position: two floats
        // per vertex, tightly packed.
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT,false,0,floatBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        GlErrorChecker.checkGlError();
        return this;
    }

    @Override
    protected void initLocations() {
        this.positionLoc = GLES20.glGetAttribLocation(program, positionAttr);
        this.texCoordLoc = GLES20.glGetAttribLocation(program, texCoordAttr);
        this.matrixLoc = GLES20.glGetUniformLocation(program, matrixUniform);
        this.texture0Loc = GLES20.glGetUniformLocation(program, texture0Uniform);
        this.texture1Loc = GLES20.glGetUniformLocation(program, texture1Uniform);
        this.flagLoc = GLES20.glGetUniformLocation(program, flagUniform);
        this.texture2Loc = GLES20.glGetUniformLocation(program, texture2Uniform);
        // levelLoc is declared further down, but field order does not matter for this assignment.
        this.levelLoc = GLES20.glGetUniformLocation(program, levelUniform);



        // Runs once after all eight lookups. A name not found in the linked program yields
        // location -1, which raises no GL error, and later glUniform calls at -1 are silently
        // ignored.
        GlErrorChecker.checkGlError();
    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");
    }

    public MultiTextureProgram2 setTexture0(int i) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);
        GLES20.glUniform1i(this.texture0Loc, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram2 setTexture2(int i) {
        // Uses unit 2, so the sampler uniform is set to 2; the uniform holds the unit index, not
        // the texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);
        GLES20.glUniform1i(this.texture2Loc, 2);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Location of the float level uniform, filled in initLocations like the other fields.
     */
    int levelLoc;
    public MultiTextureProgram2 setLevel(float level){
        // The level is passed on unchanged; no range is enforced here.
        GLES20.glUniform1f(levelLoc,level);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram2 setPositions(FloatBuffer floatBuffer) {
        ((Buffer) floatBuffer).position(0);
        GLES20.glVertexAttribPointer(this.positionLoc, 3, GLES20.GL_FLOAT, false, 0, floatBuffer);
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        GlErrorChecker.checkGlError();

        return this;
    }

    public MultiTextureProgram2 setTexture1(int i) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i);
        GLES20.glUniform1i(this.texture1Loc, 1);

        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureProgram2 setMatrix(float[] floatArray) {
        // Reads floatArray[0..15] as one column-major 4x4 matrix, since transpose is false.
        GLES20.glUniformMatrix4fv(this.matrixLoc, 1, false, floatArray, 0);

        GlErrorChecker.checkGlError();
        return this;

    }

    public MultiTextureProgram2 setFlag(boolean z) {

        // The boolean reaches the shader as 1 or 0.
        GLES20.glUniform1i(this.flagLoc, z?1:0);
        return this;
    }

    public void release() {

        GLES20.glDisableVertexAttribArray(this.positionLoc);

        GLES20.glDisableVertexAttribArray(this.texCoordLoc);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Unit 2 is touched last, so GL_TEXTURE2 stays the active unit after release.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
    }
}
