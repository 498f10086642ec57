/*
 * Draws geometry with one sampled texture, using a GL program fed by a three-float position and a
 * two-float texture coordinate attribute. It also takes matrix, color, flag, threshold and integer
 * unit uniforms. loadShaderNames provides the shader source paths, and initLocations caches
 * locations from the linked program. The chainable setters write to those locations while the
 * program is in use, and releaseAttributes undoes the attribute and texture bindings after
 * drawing.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

/**
 * Shader for drawing with a single texture
 */
public class TexturedShader extends ShaderProgram{
    public TexturedShader(Resources resources) {
        super(resources);
    }



    /**
     * Names resolved by initLocations. textureUniformName feeds textureUnitLocation, which
     * setSampler writes, while samplerUniformName feeds samplerLocation, which bindTexture writes.
     */
    private static final String matrixUniformName = StringDecoder.decode("");
    private static final String positionAttribName = StringDecoder.decode("");
    private static final String texCoordAttribName = StringDecoder.decode("");
    private static final String samplerUniformName = StringDecoder.decode("");
    private static final String thresholdUniformName=StringDecoder.decode("");
    private static final String textureUniformName=StringDecoder.decode("");
    private static final String colorUniformName = StringDecoder.decode("");
    private static final String enabledUniformName = StringDecoder.decode("");

    private int matrixLocation;
    private int positionLocation;
    private int texCoordLocation;
    private int samplerLocation;
    private int colorLocation;
    private int enabledLocation;
    private int textureUnitLocation;
    private int thresholdLocation;

    @Override
    public void initLocations() {
        this.positionLocation = GLES20.glGetAttribLocation(this.program,positionAttribName);
        this.texCoordLocation = GLES20.glGetAttribLocation(this.program,texCoordAttribName);
        this.matrixLocation = GLES20.glGetUniformLocation(this.program,matrixUniformName);
        this.samplerLocation = GLES20.glGetUniformLocation(this.program,samplerUniformName);
        this.colorLocation = GLES20.glGetUniformLocation(this.program,colorUniformName);
        this.enabledLocation = GLES20.glGetUniformLocation(this.program,enabledUniformName);
        this.thresholdLocation=GLES20.glGetUniformLocation(this.program,thresholdUniformName);
        this.textureUnitLocation=GLES20.glGetUniformLocation(this.program,textureUniformName);
    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath=StringDecoder.decode("");
        fragmentShaderPath=StringDecoder.decode("");

    }

    /**
     * Reads mvpMatrix[0] to [15] as one column-major matrix. Transpose must be false in OpenGL ES
     * 2.0.
     */
    public TexturedShader setMatrix(float[] mvpMatrix) {
        GLES20.glUniformMatrix4fv(this.matrixLocation,1, false, mvpMatrix, 0);
        GlErrorChecker.checkGlError();
        return this;
    }


    /**
     * Needs at least four floats, which fill the vec4 uniform in index order.
     */
    public TexturedShader setColor(float[] color) {

        GLES20.glUniform4f(this.colorLocation, color[0], color[1], color[2], color[3]);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Writes i as given to the uniform found under textureUniformName, which is separate from the
     * sampler uniform that bindTexture sets to 0.
     */
    public TexturedShader setSampler(int i) {
        GLES20.glUniform1i(this.textureUnitLocation,i);
        return this;
    }

    public TexturedShader setPositionAttribute(FloatBuffer buffer) {
        buffer.position(0);
        // 函数的功能是给VertexShader中的某个变量（attribute类型的变量）一个值，该属性由location指定
        GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, 0, buffer);
        // 启用一个指向由location参数指定的、通用顶点属性数组的指针数据
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GlErrorChecker.checkGlError();
        return this;
    }


    /**
     * Rewinds before handing the buffer to GL. With two floats per vertex and stride 0, four
     * vertices take 8 floats.
     */
    public TexturedShader setTexCoordAttribute(FloatBuffer buffer) {




        buffer.position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Passes the float unchanged, with no range check.
     */
    public TexturedShader setThreshold(float i){

        GLES20.glUniform1f(this.thresholdLocation,i);
        GlErrorChecker.checkGlError();
        return this;
    }

    public TexturedShader bindTexture(int id) {
        //激活纹理单元0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        //绑定纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        //采样器使用纹理单元0
        GLES20.glUniform1i(this.samplerLocation, 0);

        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Sent as 1 or 0 through glUniform1i, as GLSL ES bool uniforms require.
     */
    public TexturedShader setEnabled(boolean enabled) {
        GLES20.glUniform1i(this.enabledLocation, enabled ? 1 : 0);
        return this;
    }

    /**
     * Disables both attribute arrays, then unbinds the textures on units 0 and 1, leaving unit 1
     * active. A later bindTexture selects unit 0 again before binding.
     */
    public void releaseAttributes() {
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
