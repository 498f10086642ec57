/*
 * Draws geometry with two sampled textures, using a GL program fed by three attributes: a
 * position, a texture coordinate and one float per vertex. It also takes many float, integer and
 * boolean-as-integer uniforms. loadShaderNames supplies the shader source paths, and initLocations
 * caches every attribute and uniform location from the linked program. Each chainable setter
 * writes one value to a cached location, so the program must be current while they run.
 * bindTexture and bindSecondTexture attach textures to units 0 and 1, and releaseAttributes clears
 * the arrays and both units after drawing.
 */
package net.evretro.pandapaint.paint.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

/**
 * Shader program for drawing quads with two textures and a per-vertex alpha
 */
public class MultiTextureShader extends ShaderProgram{

    /**
     * Names resolved by initLocations. Any name the linked program does not keep active resolves
     * to -1, and GL ignores uniform writes to -1.
     */
    private static final String matrixUniformName = StringDecoder.decode("");
    private static final String positionAttribName = StringDecoder.decode("");
    private static final String texCoordAttribName = StringDecoder.decode("");
    private static final String alphaAttribName = StringDecoder.decode("");
    private static final String samplerUniformName = StringDecoder.decode("");

    private static final String widthUniformName=StringDecoder.decode("");
    private static final String angleUniformName=StringDecoder.decode("");
    private static final String thresholdUniformName=StringDecoder.decode("");
    private static final String heightUniformName=StringDecoder.decode("");
    private static final String visibleUniformName=StringDecoder.decode("");
    private static final String smoothUniformName=StringDecoder.decode("");
    private static final String sizeUniformName=StringDecoder.decode("");
    private static final String eraserUniformName=StringDecoder.decode("");
    private static final String secondSamplerUniformName=StringDecoder.decode("");
    private static final String highlightUniformName = StringDecoder.decode("");
    private static final String opacityUniformName=StringDecoder.decode("");
    private static final String softnessUniformName=StringDecoder.decode("");
    private static final String modeUniformName=StringDecoder.decode("");


    private static final String flippedUniformName=StringDecoder.decode("");
    private static final String outlineUniformName=StringDecoder.decode("");
    private static final String invertedUniformName=StringDecoder.decode("");
    private static final String shadowUniformName=StringDecoder.decode("");
    private static final String colorUniformName=StringDecoder.decode("");
    private static final String ratioUniformName=StringDecoder.decode("");




    public MultiTextureShader(Resources resources) {
        super(resources);
    }


    // Locations
    private int matrixLocation;
    private int positionLocation;
    private int texCoordLocation;
    private int alphaLocation;

    private int widthLocation;
    private int heightLocation;

    private int sizeLocation;
    private int ratioLocation;
    private int angleLocation;
    private int thresholdLocation;

    private int opacityLocation;
    private int softnessLocation;
    private int colorLocation;
    private int highlightLocation;

    private int modeLocation;
    private int visibleLocation;
    private int eraserLocation;
    private int flippedLocation;
    private int invertedLocation;
    private int smoothLocation;
    private int shadowLocation;
    private int outlineLocation;

    /**
     * These receive a texture unit index, not a texture id: bindTexture writes 0 and
     * bindSecondTexture writes 1.
     */
    private int samplerLocation;
    private int secondSamplerLocation;



    /**
     * GL resolves locations only for a linked program, so this.program must hold one. Locations
     * can change on relinking, so they must be read again after any relink.
     */
    @Override
    public void initLocations() {
        positionLocation = GLES20.glGetAttribLocation(program, positionAttribName);
        texCoordLocation = GLES20.glGetAttribLocation(program, texCoordAttribName);
        alphaLocation = GLES20.glGetAttribLocation(program, alphaAttribName);
        matrixLocation = GLES20.glGetUniformLocation(program, matrixUniformName);
        samplerLocation = GLES20.glGetUniformLocation(program, samplerUniformName);

        widthLocation = GLES20.glGetUniformLocation(program, widthUniformName);
        angleLocation = GLES20.glGetUniformLocation(program, angleUniformName);
        thresholdLocation = GLES20.glGetUniformLocation(program, thresholdUniformName);
        heightLocation = GLES20.glGetUniformLocation(program, heightUniformName);
        visibleLocation = GLES20.glGetUniformLocation(program, visibleUniformName);
        smoothLocation = GLES20.glGetUniformLocation(program, smoothUniformName);
        sizeLocation = GLES20.glGetUniformLocation(program, sizeUniformName);
        eraserLocation = GLES20.glGetUniformLocation(program, eraserUniformName);
        secondSamplerLocation = GLES20.glGetUniformLocation(program, secondSamplerUniformName);
        highlightLocation = GLES20.glGetUniformLocation(program, highlightUniformName);
        opacityLocation = GLES20.glGetUniformLocation(program, opacityUniformName);
        softnessLocation = GLES20.glGetUniformLocation(program, softnessUniformName);


        modeLocation = GLES20.glGetUniformLocation(program, modeUniformName);
        flippedLocation = GLES20.glGetUniformLocation(program, flippedUniformName);
        outlineLocation = GLES20.glGetUniformLocation(program, outlineUniformName);
        invertedLocation = GLES20.glGetUniformLocation(program, invertedUniformName);
        shadowLocation = GLES20.glGetUniformLocation(program, shadowUniformName);
        colorLocation = GLES20.glGetUniformLocation(program, colorUniformName);
        ratioLocation = GLES20.glGetUniformLocation(program, ratioUniformName);


    }

    @Override
    protected void loadShaderNames() {
        vertexShaderPath=StringDecoder.decode("");
        fragmentShaderPath=StringDecoder.decode("");

    }

    /**
     * color[0] to color[3] go to the vec4 in order, e.g. {1f, 0.5f, 0f, 1f} sets its four
     * components to those values. A shorter array throws ArrayIndexOutOfBoundsException before any
     * GL call.
     */
    public MultiTextureShader setColor(float[] color) {
        GLES20.glUniform4f(this.colorLocation,color[0],color[1],color[2],color[3]);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Unit 0 is made active first because glBindTexture binds to whichever unit is active. The
     * sampler then gets the unit index 0.
     */
    public MultiTextureShader bindTexture(int id) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,id);
        GLES20.glUniform1i(this.samplerLocation,0);
        GlErrorChecker.checkGlError();
        return this;
    }
    /**
     * The float goes to the shader unchanged, with no clamping; setSoftness, setThreshold and
     * setRatio work the same way.
     */
    public MultiTextureShader setOpacity(float a){
        GLES20.glUniform1f(this.opacityLocation ,a);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureShader setSoftness(float a){
        GLES20.glUniform1f(this.softnessLocation ,a);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureShader setThreshold(float a){
        GLES20.glUniform1f(this.thresholdLocation ,a);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureShader setRatio(float a){
        GLES20.glUniform1f(this.ratioLocation ,a);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Rewinds so GL starts at the first float. With stride 0 the data is read as packed triples,
     * so a quad of four vertices takes 12 floats.
     */
    public MultiTextureShader setPositionAttribute(FloatBuffer buffer) {
        buffer.position(0);
        GLES20.glVertexAttribPointer(this.positionLocation,3,GLES20.GL_FLOAT,false,0,buffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Booleans go through glUniform1i as 1 or 0, the form GLSL ES uses for bool uniforms. Every
     * boolean setter here does the same.
     */
    public MultiTextureShader setInverted(boolean a){
        GLES20.glUniform1i(this.invertedLocation ,a?1:0);
        return this;
    }

    /**
     * Two floats per vertex, tightly packed: four vertices take 8 floats.
     */
    public MultiTextureShader setTexCoordAttribute(FloatBuffer buffer) {
        buffer.position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation,2,GLES20.GL_FLOAT,false,0,buffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * One float per vertex, so four vertices take 4 floats. It rewinds the buffer for the same
     * reason as setPositionAttribute.
     */
    public MultiTextureShader setAlphaAttribute(FloatBuffer buffer) {
        buffer.position(0);
        GLES20.glVertexAttribPointer(this.alphaLocation,1,GLES20.GL_FLOAT,false,0,buffer);
        GLES20.glEnableVertexAttribArray(this.alphaLocation);
        GlErrorChecker.checkGlError();
        return this;
    }


    /**
     * Reads 16 floats from index 0 as one column-major 4x4 matrix. Transpose stays false because
     * OpenGL ES 2.0 accepts no other value.
     */
    public MultiTextureShader setMatrix(float[] mvpMatrix) {

        GLES20.glUniformMatrix4fv(this.matrixLocation,1,false,mvpMatrix,0);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * A uniform keeps its value in the program until written again. Callers must reset flags like
     * this one between draws that need a different state.
     */
    public MultiTextureShader setFlipped(boolean isFlipped) {
        GLES20.glUniform1i(this.flippedLocation,isFlipped?1:0);
        return this;
    }

    public MultiTextureShader setSmooth(boolean smooth) {
        GLES20.glUniform1i(this.smoothLocation,smooth?1:0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureShader setHighlight(boolean highlight) {
        GLES20.glUniform1i(this.highlightLocation ,highlight?1:0);
        GlErrorChecker.checkGlError();
        return this;
    }


    public MultiTextureShader setShadow(boolean shadow) {
        GLES20.glUniform1i(this.shadowLocation,shadow?1:0);
        return this;
    }


    public MultiTextureShader setHeight(float height) {
        GLES20.glUniform1f(this.heightLocation,height);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureShader setOutline(boolean outline) {
        GLES20.glUniform1i(this.outlineLocation,outline?1:0);
        return this;
    }

    public MultiTextureShader setWidth(float a) {
        GLES20.glUniform1f(this.widthLocation,a);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Same steps as bindTexture, but on unit 1. It leaves unit 1 active, which is why bindTexture
     * reactivates unit 0 itself rather than trusting the current unit.
     */
    public MultiTextureShader bindSecondTexture(int id) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,id);
        GLES20.glUniform1i(this.secondSamplerLocation,1);
        GlErrorChecker.checkGlError();
        return this;
    }


    public MultiTextureShader setSize(float size){
        GLES20.glUniform1f(this.sizeLocation,size);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureShader setEraser(boolean eraser){
        GLES20.glUniform1i(this.eraserLocation,eraser?1:0);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureShader setAngle(float angle){
        GLES20.glUniform1f(this.angleLocation,angle);
        GlErrorChecker.checkGlError();
        return this;
    }

    public MultiTextureShader setVisible(boolean visibility){
        GLES20.glUniform1i(this.visibleLocation,visibility?1:0);
        GlErrorChecker.checkGlError();
        return this;
    }

    /**
     * Disables all three attribute arrays, which are global state shared with other programs, then
     * unbinds the textures on units 0 and 1. Unit 1 is left active on return.
     */
    public void releaseAttributes() {
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
        GLES20.glDisableVertexAttribArray(this.alphaLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,0);
    }

    /**
     * The integer is passed as given, with no range check.
     */
    public MultiTextureShader setMode(int mode) {
        GLES20.glUniform1i(this.modeLocation, mode);
        return this;
    }
}
