/*
 * Feeds a GLES 2.0 shader program with two per-vertex float streams (xyz position and one scalar)
 * and four uniforms: a 4x4 matrix, two RGBA colors and one float. initLocations looks up every
 * attribute and uniform handle once from the inherited program field, and the chained setters then
 * write through those handles before a draw. glUniform calls act on whichever program is current,
 * so this program must be in use when the uniform setters run. After drawing, disableAttributes
 * switches both vertex arrays off again.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

import static android.opengl.GLES20.*;

public class ColorProgram extends ShaderProgram {
    public static final String POSITION_ATTRIBUTE = StringDecoder.decode("");
    public static final String SCALAR_ATTRIBUTE = StringDecoder.decode("");

    public static final String COLOR_UNIFORM = StringDecoder.decode("");
    public static final String COLOR2_UNIFORM = StringDecoder.decode("");
    public static final String FLOAT_UNIFORM = StringDecoder.decode("");

    public static final String MATRIX_UNIFORM = StringDecoder.decode("");

    /**
     * Filled by initLocations; GL returns -1 for a name that is not active in the linked program,
     * and glUniform calls given -1 are silently ignored.
     */
    int positionHandle;
    int scalarHandle;
    int matrixHandle;
    int colorHandle;
    int color2Handle;
    int floatUniformHandle;

    @Override
    protected void initLocations() {
        positionHandle = glGetAttribLocation(program, POSITION_ATTRIBUTE);
        scalarHandle = glGetAttribLocation(program, SCALAR_ATTRIBUTE);
        matrixHandle = glGetUniformLocation(program, MATRIX_UNIFORM);
        colorHandle = glGetUniformLocation(program, COLOR_UNIFORM);
        color2Handle = glGetUniformLocation(program, COLOR2_UNIFORM);
        floatUniformHandle = glGetUniformLocation(program, FLOAT_UNIFORM);

        // A single check covers all six lookups above.
        GlErrorChecker.checkGlError();
    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");
    }

    public ColorProgram(Resources context) {
        super(context);
    }


    /**
     * Reads 16 floats from index 0 of matrix as one 4x4 matrix; GLES 2.0 requires transpose false,
     * so the array must already be in column-major order.
     */
    public ColorProgram setMatrix(float[] matrix) {
        glUniformMatrix4fv(matrixHandle , 1, false , matrix , 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * GL reads this client-side buffer at draw time, not here, so its contents must stay unchanged
     * until the draw call.
     */
    public ColorProgram setPositionAttribute(FloatBuffer buffer) {
        // Android's glVertexAttribPointer starts at the buffer's current position, so rewinding
        // makes the stream begin at its first float; size 3 with stride 0 means packed xyz
        // triples, e.g. 12 floats for 4 vertices.
        buffer.position(0);
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 0, buffer);
        glEnableVertexAttribArray(positionHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public ColorProgram setScalarAttribute(FloatBuffer buffer) {
        // One float per vertex with no gaps, so the buffer needs as many floats as the position
        // stream has vertices.
        buffer.position(0);
        glVertexAttribPointer(scalarHandle, 1, GL_FLOAT, false, 0, buffer);
        glEnableVertexAttribArray(scalarHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Call after drawing so later draws do not keep reading these client arrays through
     * still-enabled attribute slots.
     */
    public void disableAttributes() {
        glDisableVertexAttribArray(positionHandle);
        glDisableVertexAttribArray(scalarHandle);
        GlErrorChecker.checkGlError();
    }

    /**
     * Reads color[0] to color[3] as RGBA; an array shorter than four throws
     * ArrayIndexOutOfBoundsException.
     */
    public ColorProgram setColor(float[] color) {
        glUniform4f(colorHandle, color[0], color[1], color[2], color[3]);
        GlErrorChecker.checkGlError();
        return this;
    }

    public ColorProgram setColor2(float[] color) {
        glUniform4f(color2Handle, color[0], color[1], color[2], color[3]);
        GlErrorChecker.checkGlError();
        return this;
    }

    public ColorProgram setFloatUniform(float uniform) {

        glUniform1f(floatUniformHandle, uniform);
        GlErrorChecker.checkGlError();

        return this;
    }
}
