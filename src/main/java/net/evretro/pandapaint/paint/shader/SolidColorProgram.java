/*
 * Wraps a GLES 2.0 shader program that fills geometry with one four-component color, using only a
 * position attribute, a matrix uniform and a color uniform. initLocations stores the three
 * locations, and the chaining setters write through them while the program is in use.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;

import static android.opengl.GLES20.*;

public class SolidColorProgram extends ShaderProgram {

    private static final String mvpMatrixName = StringDecoder.decode("");
    private static final String positionName = StringDecoder.decode("");
    private static final String colorName = StringDecoder.decode("");

    /**
     * Package-private, so other classes in this package can read these locations directly.
     */
    int mvpMatrixLocation;
    int colorLocation;
    int positionLocation;

    public SolidColorProgram(Resources resources) {
        super(resources);
    }


    @Override
    protected void initLocations() {
        positionLocation = glGetAttribLocation(program, positionName);
        mvpMatrixLocation = glGetUniformLocation(program, mvpMatrixName);
        colorLocation = glGetUniformLocation(program, colorName);
    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath = StringDecoder.decode("");
        fragmentShaderPath = StringDecoder.decode("");
    }

    public SolidColorProgram setPositionBuffer(FloatBuffer positionBuffer) {
        // Pass in the position information
        positionBuffer.position(0);
        // Rewound above because reading starts at the current position; three floats per vertex,
        // tightly packed.
        glVertexAttribPointer(positionLocation, 3, GL_FLOAT, false, 0, positionBuffer);
        glEnableVertexAttribArray(positionLocation);

        return this;
    }

    public SolidColorProgram setMvpMatrix(float[] mvpMatrix) {
        glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        return this;
    }

    public SolidColorProgram setColor(float[] color) {
        glUniform4f(colorLocation, color[0], color[1], color[2], color[3]);
        return this;
    }

    public void disableAll() {
        // Only the position array is enabled by this class, so it is the only state reset here; no
        // texture units are touched.
        glDisableVertexAttribArray(positionLocation);
    }

}
