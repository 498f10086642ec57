/*
 * Feeds a GLES 2.0 shader program that reads four per-vertex streams and up to five textures on
 * units 0 to 4. The streams are xyz position, uv coordinate and two single-float streams. It also
 * sets a 4x4 matrix and an integer selector uniform. initLocations queries all handles once from
 * the inherited program, the chained setters fill them before a draw, and unbind disables the four
 * arrays and unbinds the textures on all five units. Uniform setters act on the current program,
 * so this program must be in use when they are called.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

import static android.opengl.GLES20.*;

public class TextureBlendProgram extends ShaderProgram {
    /**
     * Each name must match an active variable in the linked shaders, otherwise its handle is -1.
     */
    private static final String MATRIX_UNIFORM = StringDecoder.decode("");
    private static final String POSITION_ATTRIBUTE = StringDecoder.decode("");
    private static final String TEX_COORD_ATTRIBUTE = StringDecoder.decode("");
    private static final String SCALAR_ATTRIBUTE = StringDecoder.decode("");
    private static final String ALPHA_ATTRIBUTE = StringDecoder.decode("");
    private static final String SAMPLER_SELECT_UNIFORM = StringDecoder.decode("");
    private static final String TEXTURE0_UNIFORM = StringDecoder.decode("");
    private static final String TEXTURE1_UNIFORM = StringDecoder.decode("");
    private static final String TEXTURE2_UNIFORM = StringDecoder.decode("");
    private static final String TEXTURE3_UNIFORM = StringDecoder.decode("");
    private static final String TEXTURE4_UNIFORM = StringDecoder.decode("");
    /**
     * Written by initLocations and read by the setters; a -1 uniform handle makes the matching
     * setter have no effect.
     */
    private int samplerSelectHandle;
    private int matrixHandle;
    private int positionHandle;
    private int texCoordHandle;
    private int scalarHandle;
    private int alphaHandle;
    private int texture0Handle;
    private int texture1Handle;
    private int texture2Handle;
    private int texture3Handle;
    private int texture4Handle;


    @Override
    protected void initLocations() {
        // Requires program to hold a linked program, since locations exist only after linking.
        positionHandle = glGetAttribLocation(program, POSITION_ATTRIBUTE);
        texCoordHandle = glGetAttribLocation(program, TEX_COORD_ATTRIBUTE);
        scalarHandle = glGetAttribLocation(program, SCALAR_ATTRIBUTE);
        alphaHandle = glGetAttribLocation(program, ALPHA_ATTRIBUTE);

        matrixHandle = glGetUniformLocation(program, MATRIX_UNIFORM);
        texture0Handle = glGetUniformLocation(program, TEXTURE0_UNIFORM);
        texture1Handle = glGetUniformLocation(program, TEXTURE1_UNIFORM);
        texture2Handle = glGetUniformLocation(program, TEXTURE2_UNIFORM);
        texture3Handle = glGetUniformLocation(program, TEXTURE3_UNIFORM);
        texture4Handle = glGetUniformLocation(program, TEXTURE4_UNIFORM);
        samplerSelectHandle = glGetUniformLocation(program, SAMPLER_SELECT_UNIFORM);
    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");
    }

    public TextureBlendProgram(Resources context) {
        super(context);
    }

    public TextureBlendProgram setScalarAttribute(FloatBuffer buffer) {
        // Rewinds because Android starts at the buffer position; one float per vertex, so the
        // buffer holds one value for each vertex of the position stream.
        buffer.position(0);
        glVertexAttribPointer(scalarHandle, 1, GL_FLOAT, false, 0, buffer);
        glEnableVertexAttribArray(scalarHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setPositionAttribute(FloatBuffer buffer) {
        // Size 3 and stride 0 read packed xyz floats, e.g. 12 floats for 4 vertices; GL reads the
        // buffer at draw time, so it must stay unchanged until then.
        buffer.position(0);
        glVertexAttribPointer(positionHandle, 3, GL_FLOAT, false, 0, buffer);
        glEnableVertexAttribArray(positionHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setAlphaAttribute(FloatBuffer buffer) {
        // A second single-float stream, packed like the scalar one with one value per vertex.
        buffer.position(0);
        glVertexAttribPointer(alphaHandle, 1, GL_FLOAT, false, 0, buffer);
        glEnableVertexAttribArray(alphaHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setMatrix(float[] matrix) {
        // Reads 16 column-major floats from index 0, since GLES 2.0 allows only transpose false.
        glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setTexCoordAttribute(FloatBuffer buffer) {
        // Two floats per vertex, e.g. 8 floats for 4 vertices.
        buffer.position(0);
        glVertexAttribPointer(texCoordHandle, 2, GL_FLOAT, false,
                0, buffer);
        glEnableVertexAttribArray(texCoordHandle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setSamplerSelect(int id) {
        // Passes id through unchanged as an int uniform; the shaders decide how it is used.
        glUniform1i(samplerSelectHandle, id);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setTexture0(int texture) {
        // Selects the unit before binding because glBindTexture attaches to the active unit, then
        // points the sampler uniform at unit 0.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(texture0Handle, 0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setTexture1(int texture) {
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(texture1Handle, 1);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setTexture2(int texture) {
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(texture2Handle, 2);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setTexture3(int texture) {
        glActiveTexture(GL_TEXTURE3);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(texture3Handle, 3);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TextureBlendProgram setTexture4(int texture) {
        // GLES 2.0 guarantees at least eight fragment texture units, so units 0 to 4 always fit;
        // unit 4 stays active after return.
        glActiveTexture(GL_TEXTURE4);
        glBindTexture(GL_TEXTURE_2D, texture);
        glUniform1i(texture4Handle, 4);
        GlErrorChecker.checkGlError();
        return this;
    }

    public void unbind() {
        // Disables all four vertex arrays, then binds texture 0 on units 0 to 4 in order, leaving
        // unit 4 active; the current program is left as it is.
        glDisableVertexAttribArray(positionHandle);
        glDisableVertexAttribArray(texCoordHandle);
        glDisableVertexAttribArray(scalarHandle);
        glDisableVertexAttribArray(alphaHandle);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, 0);
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, 0);
        glActiveTexture(GL_TEXTURE2);
        glBindTexture(GL_TEXTURE_2D, 0);
        glActiveTexture(GL_TEXTURE3);
        glBindTexture(GL_TEXTURE_2D, 0);
        glActiveTexture(GL_TEXTURE4);
        glBindTexture(GL_TEXTURE_2D, 0);
    }
}
