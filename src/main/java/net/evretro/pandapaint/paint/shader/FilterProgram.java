/*
 * Feeds a GLES 2.0 shader program that samples up to four textures on units 0 to 3, reading xyz
 * positions and uv coordinates per vertex. It also sets uniforms: a 4x4 matrix, an RGBA color,
 * three floats, three ints and eight booleans. initLocations queries every handle once from the
 * inherited program; the chained setters then write through those handles, and unbind disables
 * both vertex arrays and unbinds the textures on all four units after the draw. Uniform setters
 * act on the current program, so this program must be in use before they are called.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

import static android.opengl.GLES20.*;

public class FilterProgram extends ShaderProgram {
    /**
     * Names of shader variables looked up in initLocations; each must match an active attribute or
     * uniform in the linked shaders, otherwise its handle comes back as -1.
     */
    private static final String MATRIX_UNIFORM = StringDecoder.decode("");
    private static final String POSITION_ATTRIBUTE = StringDecoder.decode("");
    private static final String TEX_COORD_ATTRIBUTE = StringDecoder.decode("");
    private static final String BOOL_UNIFORM0 = StringDecoder.decode("");
    private static final String SAMPLER0_UNIFORM = StringDecoder.decode("");
    private static final String SAMPLER1_UNIFORM = StringDecoder.decode("");
    private static final String SAMPLER2_UNIFORM = StringDecoder.decode("");
    private static final String SAMPLER3_UNIFORM = StringDecoder.decode("");
    private static final String COLOR_UNIFORM = StringDecoder.decode("");
    private static final String FLOAT_UNIFORM = StringDecoder.decode("");
    private static final String FLOAT_UNIFORM2 = StringDecoder.decode("");
    private static final String FLOAT_UNIFORM3 = StringDecoder.decode("");
    private static final String INT_UNIFORM1 = StringDecoder.decode("");
    private static final String INT_UNIFORM2 = StringDecoder.decode("");
    private static final String BOOL_UNIFORM1 = StringDecoder.decode("");
    private static final String BOOL_UNIFORM2 = StringDecoder.decode("");
    private static final String BOOL_UNIFORM3 = StringDecoder.decode("");
    private static final String INT_UNIFORM3 = StringDecoder.decode("");
    private static final String BOOL_UNIFORM4 = StringDecoder.decode("");
    private static final String BOOL_UNIFORM5 = StringDecoder.decode("");
    private static final String BOOL_UNIFORM6 = StringDecoder.decode("");
    private static final String BOOL_UNIFORM7 = StringDecoder.decode("");
    /**
     * Handles written once by initLocations and read by the setters; a -1 uniform handle turns the
     * matching setter into a no-op on the GL side.
     */
    private int floatUniformHandle;
    private int matrixHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int sampler1Handle;
    private int colorHandle;
    private int sampler2Handle;
    private int sampler3Handle;
    private int intUniform2Handle;
    private int boolUniform1Handle;
    private int boolUniform2Handle;
    private int boolUniform3Handle;
    private int floatUniform2Handle;
    private int floatUniform3Handle;
    private int intUniform1Handle;
    private int sampler0Handle;
    private int boolUniform6Handle;
    private int intUniform3Handle;
    private int boolUniform0Handle;
    private int boolUniform4Handle;
    private int boolUniform5Handle;
    private int boolUniform7Handle;

    public FilterProgram(Resources context) {
        super(context);
    }

    @Override
    protected void initLocations() {
        // Locations exist only for a successfully linked program, so program must already hold a
        // linked program when this runs.
        positionHandle = glGetAttribLocation(program, POSITION_ATTRIBUTE);
        texCoordHandle = glGetAttribLocation(program, TEX_COORD_ATTRIBUTE);
        matrixHandle = glGetUniformLocation(program, MATRIX_UNIFORM);
        sampler1Handle = glGetUniformLocation(program, SAMPLER1_UNIFORM);
        sampler2Handle = glGetUniformLocation(program, SAMPLER2_UNIFORM);
        sampler3Handle = glGetUniformLocation(program, SAMPLER3_UNIFORM);
        boolUniform0Handle = glGetUniformLocation(program, BOOL_UNIFORM0);
        sampler0Handle = glGetUniformLocation(program, SAMPLER0_UNIFORM);
        colorHandle = glGetUniformLocation(program, COLOR_UNIFORM);
        floatUniformHandle = glGetUniformLocation(program, FLOAT_UNIFORM);
        floatUniform2Handle = glGetUniformLocation(program, FLOAT_UNIFORM2);

        floatUniform3Handle = glGetUniformLocation(program, FLOAT_UNIFORM3);
        intUniform1Handle = glGetUniformLocation(program, INT_UNIFORM1);
        intUniform2Handle = glGetUniformLocation(program, INT_UNIFORM2);
        boolUniform1Handle = glGetUniformLocation(program, BOOL_UNIFORM1);
        boolUniform2Handle = glGetUniformLocation(program, BOOL_UNIFORM2);
        boolUniform3Handle = glGetUniformLocation(program, BOOL_UNIFORM3);
        intUniform3Handle = glGetUniformLocation(program, INT_UNIFORM3);
        boolUniform4Handle = glGetUniformLocation(program, BOOL_UNIFORM4);
        boolUniform5Handle = glGetUniformLocation(program, BOOL_UNIFORM5);
        boolUniform6Handle = glGetUniformLocation(program, BOOL_UNIFORM6);

        boolUniform7Handle = glGetUniformLocation(program, BOOL_UNIFORM7);


        GlErrorChecker.checkGlError();
    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");
    }

    public FilterProgram setPositionAttribute(FloatBuffer buffer) {
        // Rewinds because Android's glVertexAttribPointer begins at the buffer position; size 3
        // and stride 0 read packed xyz floats, so n vertices need 3n floats, e.g. 12 for 4
        // vertices.
        buffer.position(0);
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 0, buffer);
        glEnableVertexAttribArray(positionHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * The buffer is read at draw time, so it must keep its contents until the draw call.
     */
    public FilterProgram setTexCoordAttribute(FloatBuffer buffer) {
        // Two floats per vertex, matching the vertex count of the position stream, e.g. 8 floats
        // for 4 vertices.
        buffer.position(0);
        glVertexAttribPointer(texCoordHandle, 2, GL_FLOAT, false,
                0, buffer);
        glEnableVertexAttribArray(texCoordHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setMatrix(float[] matrix) {
        // Reads 16 floats from index 0; transpose must be false in GLES 2.0, so the array has to
        // be column-major.
        glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setSampler0(int texture) {
        // The unit is selected first because glBindTexture attaches to whichever unit is active;
        // the sampler uniform then receives the unit number 0, not the texture name.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(sampler0Handle, 0);
        GlErrorChecker.checkGlError();
        return this;

    }

    public FilterProgram setSampler1(int texture) {
        // Same unit-then-bind order on unit 1; unit 1 remains active after return, so any later
        // bare glBindTexture affects unit 1 until another unit is selected.
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(sampler1Handle, 1);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setSampler3(int texture) {
        // Unit 3, and the sampler uniform gets 3 to match.
        glActiveTexture(GL_TEXTURE3);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(sampler3Handle, 3);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setFloatUniform(float value) {
        // Applies to the program in use and keeps its value until set again or the program is
        // relinked.
        glUniform1f(floatUniformHandle, value);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setColor(float[] color) {
        // Reads color[0] to color[3] as RGBA; fewer than four elements throws
        // ArrayIndexOutOfBoundsException.
        glUniform4f(colorHandle, color[0], color[1], color[2], color[3]);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setBoolUniform0(boolean value) {
        // GLSL bool uniforms are loaded through glUniform1i, so true is sent as 1 and false as 0.
        glUniform1i(boolUniform0Handle, value ? 1 : 0);
        return this;
    }

    public FilterProgram setFloatUniform2(float value) {
        glUniform1f(floatUniform2Handle, value);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setSampler2(int texture) {
        // Unit 2, with the sampler uniform set to 2.
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(sampler2Handle, 2);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setBoolUniform1(boolean value) {
        glUniform1i(boolUniform1Handle, value ? 1 : 0);
        return this;
    }

    public FilterProgram setIntUniform1(int value) {
        // The value goes to the shader unchanged as a 32-bit int.
        glUniform1i(intUniform1Handle, value);
        return this;
    }

    public FilterProgram setFloatUniform3(float value) {
        glUniform1f(floatUniform3Handle, value);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setBoolUniform2(boolean value) {
        // Same 1/0 mapping as the other boolean setters.
        glUniform1i(boolUniform2Handle, value ? 1 : 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setIntUniform2(int value) {
        glUniform1i(intUniform2Handle, value);
        return this;
    }


    public FilterProgram setBoolUniform3(boolean value) {
        glUniform1i(boolUniform3Handle, value ? 1 : 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setIntUniform3(int value) {
        glUniform1i(intUniform3Handle, value);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setBoolUniform4(boolean value) {
        glUniform1i(boolUniform4Handle, value ? 1 : 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public FilterProgram setBoolUniform5(boolean value) {
        glUniform1i(boolUniform5Handle, value ? 1 : 0);
        return this;
    }

    public FilterProgram setBoolUniform6(boolean value) {
        glUniform1i(boolUniform6Handle, value ? 1 : 0);
        return this;
    }

    public FilterProgram setBoolUniform7(boolean value) {
        glUniform1i(boolUniform7Handle, value ? 1 : 0);
        return this;
    }

    public void unbind() {
        // Disables both vertex arrays, then binds texture 0 on units 0 to 3 in order, which leaves
        // unit 3 active; the current program is not changed.
        glDisableVertexAttribArray(positionHandle);
        glDisableVertexAttribArray(texCoordHandle);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, 0);
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, 0);
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, 0);
        glActiveTexture(GL_TEXTURE3);
        glBindTexture(GL_TEXTURE_2D, 0);
    }
}
