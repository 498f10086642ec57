/*
 * Wraps a GLES 2.0 shader program for textured drawing, in the same pattern as MultiTextureProgram
 * but with fewer uniforms: alpha, strength, tint and the invert, smooth and sepia flags.
 * initLocations stores every location once, the setters write through those fields into whichever
 * program is in use, and each setter returns this for chaining. After drawing, disableAll turns
 * off both vertex attribute arrays and unbinds texture units 0 to 3.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

import static android.opengl.GLES20.*;

public class SingleTextureProgram extends ShaderProgram {

    /**
     * Until initLocations runs these hold 0, which is a valid GL location; a name the linked
     * shader does not actively use comes back as -1, and uniform writes to -1 are ignored.
     */
    private int mvpMatrixLocation;
    private int positionLocation;
    private int texCoordLocation;
    private int texture0Location;
    private int texture1Location;
    private int texture2Location;
    private int strengthLocation;

    private int alphaLocation;
    private int tintLocation;
    private int invertLocation;
    private int smoothLocation;
    private int sepiaLocation;

    public SingleTextureProgram(Resources resources) {
        super(resources);
    }

    @Override
    protected void initLocations() {

        // Needs the inherited program handle to be linked already; one error check after all the
        // lookups covers them together.
        positionLocation = glGetAttribLocation(program, positionName);
        texCoordLocation = glGetAttribLocation(program, texCoordName);
        mvpMatrixLocation = glGetUniformLocation(program, mvpMatrixName);
        texture0Location = glGetUniformLocation(program, texture0Name);
        texture1Location = glGetUniformLocation(program, texture1Name);

        smoothLocation = glGetUniformLocation(program, smoothName);
        texture2Location = glGetUniformLocation(program, texture2Name);
        strengthLocation = glGetUniformLocation(program, strengthName);
        alphaLocation = glGetUniformLocation(program, alphaName);
        invertLocation = GLES20.glGetUniformLocation(program, invertName);

        tintLocation = glGetUniformLocation(program, tintName);
        // looked up, but the location is not kept
        glGetUniformLocation(program, extraName);
        sepiaLocation = GLES20.glGetUniformLocation(program, sepiaName);

        GlErrorChecker.checkGlError();
    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");
    }


    /**
     * Static, so they are decoded once when the class initializes, which happens before
     * initLocations can run on any instance.
     */
    private static final String positionName = StringDecoder.decode("");

    private static final String texCoordName = StringDecoder.decode("");
    private static final String mvpMatrixName = StringDecoder.decode("");
    private static final String texture0Name = StringDecoder.decode("");
    private static final String texture1Name = StringDecoder.decode("");
    private static final String texture2Name = StringDecoder.decode("");

    private static final String strengthName = StringDecoder.decode("");
    private static final String alphaName = StringDecoder.decode("");

    private static final String tintName = StringDecoder.decode("");
    private static final String invertName = StringDecoder.decode("");
    private static final String extraName = StringDecoder.decode("");
    private static final String smoothName = StringDecoder.decode("");
    private static final String sepiaName = StringDecoder.decode("");

    public SingleTextureProgram setMvpMatrix(float[] mvpMatrix) {
        // Expects at least 16 floats from index 0, in column-major order since transpose is false.
        glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public SingleTextureProgram setPositionBuffer(FloatBuffer positionBuffer) {
        // The Buffer overload reads from the current position, hence the rewind; the buffer is
        // read again at draw time, so it must stay unchanged until then. With three floats per
        // vertex and stride 0, a two-triangle quad of 6 vertices needs 18 floats.
        positionBuffer.position(0);
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 0, positionBuffer);
        glEnableVertexAttribArray(positionLocation);
        GlErrorChecker.checkGlError();
        return this;
    }

    public SingleTextureProgram setTexCoordBuffer(FloatBuffer texCoordBuffer) {
        texCoordBuffer.position(0);
        // Two floats per vertex, matched to the positions by vertex index.
        glVertexAttribPointer(texCoordLocation, 2, GL_FLOAT, false, 0, texCoordBuffer);
        glEnableVertexAttribArray(texCoordLocation);
        GlErrorChecker.checkGlError();
        return this;
    }

    public SingleTextureProgram bindTexture0(int texture0) {
        // The sampler gets unit index 0, matching the unit activated just above; the texture id
        // itself never goes into the uniform.
        glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_2D, texture0);
        glUniform1i(texture0Location, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public SingleTextureProgram bindTexture1(int texture1) {
        glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GL_TEXTURE_2D, texture1);
        glUniform1i(texture1Location, 1);
        GlErrorChecker.checkGlError();
        return this;
    }

    public SingleTextureProgram bindTexture2(int texture2) {
        glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GL_TEXTURE_2D, texture2);
        glUniform1i(texture2Location, 2);
        GlErrorChecker.checkGlError();
        return this;
    }

    public void disableAll() {
        // Reverses the enables made by the two buffer setters.
        glDisableVertexAttribArray(positionLocation);
        glDisableVertexAttribArray(texCoordLocation);

        glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);

        glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);

        glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);

        // Clearing unit 3 last leaves GL_TEXTURE3 as the active unit for whatever GL code runs
        // next.
        glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GL_TEXTURE_2D, 0);
    }


    public SingleTextureProgram setAlpha(float alpha) {
        glUniform1f(alphaLocation, alpha);
        GlErrorChecker.checkGlError();
        return this;
    }

    public SingleTextureProgram setStrength(float strength) {
        glUniform1f(strengthLocation, strength);
        GlErrorChecker.checkGlError();
        return this;
    }

    public SingleTextureProgram setTint(float[] tint) {
        // Reads only indices 0 to 3; an array shorter than four throws
        // ArrayIndexOutOfBoundsException before the uniform is written.
        glUniform4f(tintLocation, tint[0], tint[1], tint[2], tint[3]);
        GlErrorChecker.checkGlError();
        return this;
    }


    public SingleTextureProgram setSepiaEnabled(boolean sepiaEnabled) {
        // The flag is sent as int 1 or 0, and the smooth and invert setters use the same encoding.
        GLES20.glUniform1i(sepiaLocation, sepiaEnabled ? 1 : 0);
        return this;
    }

    public SingleTextureProgram setSmoothEnabled(boolean smoothEnabled) {
        glUniform1i(smoothLocation, smoothEnabled ? 1 : 0);
        return this;
    }


    public SingleTextureProgram setInvertEnabled(boolean invert) {
        GLES20.glUniform1i(invertLocation, invert ? 1 : 0);
        GlErrorChecker.checkGlError();
        return this;
    }

}
