/*
 * Draws geometry in one uniform color: a GL program with a matrix uniform, a vec4 color uniform,
 * an integer flag uniform and one three-float position attribute. loadShaderNames supplies the
 * shader source paths. initLocations caches the locations from the linked program. The chainable
 * setters then write to those locations, so this program must be the one in use when they run.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

/**
 * Shader program for drawing in a single uniform color
 */
public class ColorShader extends ShaderProgram{
    public ColorShader(Resources resources) {
        super(resources);
    }

    /**
     * Variable names that initLocations resolves against the linked program. A name that is not
     * active there yields location -1, and GL ignores uniform writes to -1.
     */
    static final String matrixUniformName= StringDecoder.decode("");
    static final String positionAttribName= StringDecoder.decode("");
    static final String colorUniformName= StringDecoder.decode("");
    static final String enabledUniformName= StringDecoder.decode("");


    // Locations
    int matrixLocation;
    int positionLocation;
    int colorLocation;
    int enabledLocation;


    /**
     * Turns off the array that setPositionAttribute enabled. Enabled arrays are global GL state,
     * not tied to this program.
     */
    public void disablePositionAttribute() {
        GLES20.glDisableVertexAttribArray(this.positionLocation);
    }

    @Override
    protected void initLocations() {
        this.positionLocation = GLES20.glGetAttribLocation(this.program, ColorShader.positionAttribName);
        this.matrixLocation = GLES20.glGetUniformLocation(this.program,ColorShader.matrixUniformName);
        this.colorLocation = GLES20.glGetUniformLocation(this.program,ColorShader.colorUniformName);
        this.enabledLocation = GLES20.glGetUniformLocation(this.program,ColorShader.enabledUniformName);
    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath=StringDecoder.decode("");
        fragmentShaderPath=StringDecoder.decode("");

    }

    public ColorShader setPositionAttribute(FloatBuffer buffer) {
        buffer.position(0);
        // The buffer was rewound first so GL reads from its first float. Stride 0 means tightly
        // packed triples, so four vertices take 12 floats.
        GLES20.glVertexAttribPointer(this.positionLocation,3,GLES20.GL_FLOAT,false,0,buffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GlErrorChecker.checkGlError();
        return this;
    }

    public ColorShader setColor(float[] color){
        // Needs at least four floats, which fill the vec4 in index order; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        GLES20.glUniform4f(this.colorLocation,color[0],color[1],color[2],color[3]);
        return this;
    }

    public ColorShader setEnabled(boolean enabled) {
        // GLSL ES bool uniforms are set through glUniform1i as 1 or 0.
        GLES20.glUniform1i(this.enabledLocation,enabled?1:0);
        return this;
    }

    public ColorShader setMatrix(float[] mvpMatrix) {
        GLES20.glUniformMatrix4fv(this.matrixLocation,1,false,mvpMatrix,0);
        GlErrorChecker.checkGlError();
        return this;
    }
}
