/*
 * Holds a GL shader program whose inputs are 2-float positions, 3-float colors, a 4x4 matrix, one
 * texture on unit 0, a float array and a 2-float offset. Once the inherited program is linked,
 * initLocations caches its locations and the fluent setters feed it. release then disables the two
 * attribute arrays and unbinds the texture.
 */
package net.evretro.pandapaint.paint.gl.effects;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.shader.ShaderProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class GradientProgram extends ShaderProgram {
	private final static String matrixUniformName = StringDecoder.decode("");
	private final static String colorAttribName = StringDecoder.decode("");
	private final static String positionAttribName = StringDecoder.decode("");
	private final static String textureUniformName = StringDecoder.decode("");
	private final static String weightsUniformName = StringDecoder.decode("");
	private final static String offsetUniformName = StringDecoder.decode("");
	
	private int matrixHandle;
	private int colorHandle, positionHandle;
	/**
	 * These come from initLocations. Before it runs every field is 0, so setters would target
	 * location 0.
	 */
	private int textureHandle, weightsHandle;
	private int offsetHandle;
	
	public GradientProgram(Resources resources) {
		super(resources);		
	}
	
	/**
	 * Sets a two-component uniform in the program currently in use; for example, setOffset(0.5f,
	 * 0f) uploads (0.5, 0.0).
	 */
	public GradientProgram setOffset(float x, float y) {
		GLES20.glUniform2f(offsetHandle, x, y);
		return this;
	}

	@Override
	protected void initLocations() {
		colorHandle = GLES20.glGetAttribLocation(program, colorAttribName);
		positionHandle = GLES20.glGetAttribLocation(program, positionAttribName);
		
		matrixHandle = GLES20.glGetUniformLocation(program, matrixUniformName);
		textureHandle = GLES20.glGetUniformLocation(program, textureUniformName);
		
		weightsHandle = GLES20.glGetUniformLocation(program, weightsUniformName);
		offsetHandle = GLES20.glGetUniformLocation(program, offsetUniformName);
	}

	@Override
	protected void loadShaderNames() {
		vertexShaderPath = StringDecoder.decode("");
		fragmentShaderPath = StringDecoder.decode("");
	}

	public GradientProgram setPosition(FloatBuffer buffer) {
		((Buffer) buffer).position(0);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(positionHandle);		
		
		return this;
	}
	
	public GradientProgram setColor(FloatBuffer buffer) {
		((Buffer) buffer).position(0);
		// Each vertex reads 3 consecutive floats with stride 0, so for 4 positions (8 floats) the
		// color buffer needs 12.
		GLES20.glVertexAttribPointer(colorHandle, 3, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(colorHandle);
		GlErrorChecker.checkGlError();
		
		return this;
	}

	public GradientProgram setMatrix(float[] matrix) {
		GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
		
		GlErrorChecker.checkGlError();
		return this;
	}

	public GradientProgram bindTexture(int texture) {
		// Activating unit 0 first makes the bind land there, matching the sampler value 0 set
		// below. Passing 0 as texture unbinds.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		
		GLES20.glUniform1i(textureHandle, 0);
		
		GlErrorChecker.checkGlError();
		return this;
	}

	public GradientProgram setWeights(float[] weights) {
		// The count equals the array length, so 5 weights fill elements 0 to 4 of the shader's
		// float array.
		GLES20.glUniform1fv(weightsHandle, weights.length, weights, 0);
		return this;
	}

	public void release() {
		GLES20.glDisableVertexAttribArray(colorHandle);
		GLES20.glDisableVertexAttribArray(positionHandle);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

}
