/*
 * Drives a GL shader program fed with per-vertex 2-float positions and 3-float colors, plus
 * uniforms for a matrix, a texture on unit 0, alpha, a 2-float scale and a 2-float origin. The
 * locations cached in initLocations back every setter. Setters return this for chaining, and
 * release clears the attribute arrays and the unit 0 binding once drawing is done.
 */
package net.evretro.pandapaint.paint.gl.effects;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.shader.ShaderProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class OffsetProgram extends ShaderProgram {
	private final static String matrixUniformName = StringDecoder.decode("");
	private final static String colorAttribName = StringDecoder.decode("");
	private final static String positionAttribName = StringDecoder.decode("");
	private final static String textureUniformName = StringDecoder.decode("");
	private final static String alphaUniformName = StringDecoder.decode("");
	private final static String scaleUniformName = StringDecoder.decode("");
	private final static String originUniformName = StringDecoder.decode("");
	
	private int matrixHandle;
	private int colorHandle, positionHandle;
	/**
	 * All four stay 0 until initLocations fills them from the inherited program.
	 */
	private int textureHandle, alphaHandle, scaleHandle, originHandle;
	
	public OffsetProgram(Resources resources) {
		super(resources);		
	}
	
	/**
	 * Uploads x and y as one two-component uniform to the program in use; for example, (100f, 50f)
	 * arrives as (100.0, 50.0).
	 */
	public OffsetProgram setOrigin(float x, float y) {
		GLES20.glUniform2f(originHandle, x, y);
		return this;
	}

	@Override
	protected void initLocations() {
		colorHandle = GLES20.glGetAttribLocation(program, colorAttribName);
		positionHandle = GLES20.glGetAttribLocation(program, positionAttribName);
		
		matrixHandle = GLES20.glGetUniformLocation(program, matrixUniformName);
		textureHandle = GLES20.glGetUniformLocation(program, textureUniformName);
		alphaHandle = GLES20.glGetUniformLocation(program, alphaUniformName);
		scaleHandle = GLES20.glGetUniformLocation(program, scaleUniformName);
		originHandle = GLES20.glGetUniformLocation(program, originUniformName);
	}

	@Override
	protected void loadShaderNames() {
		vertexShaderPath = StringDecoder.decode("");
		fragmentShaderPath = StringDecoder.decode("");
	}

	/**
	 * Rewinds so GL starts at the first float regardless of earlier reads or writes. The cast
	 * targets Buffer's position method for binary compatibility across JDKs.
	 */
	public OffsetProgram setColor(FloatBuffer buffer) {
		((Buffer) buffer).position(0);
		GLES20.glVertexAttribPointer(colorHandle, 3, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(colorHandle);
		GlErrorChecker.checkGlError();
		
		return this;
	}
	
	public OffsetProgram setScale(float x, float y) {
		GLES20.glUniform2f(scaleHandle, x, y);
		return this;
	}

	public OffsetProgram setPosition(FloatBuffer buffer) {
		((Buffer) buffer).position(0);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		
		return this;
	}

	public OffsetProgram setMatrix(float[] matrix) {
		// A count of 1 and an offset of 0 mean the first 16 floats are used as one column-major
		// 4x4 matrix.
		GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
		
		GlErrorChecker.checkGlError();
		return this;
	}

	public OffsetProgram bindTexture(int texture) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		
		GLES20.glUniform1i(textureHandle, 0);
		
		GlErrorChecker.checkGlError();
		return this;
	}

	/**
	 * Sets a single float uniform, passing the value unchanged with no clamping.
	 */
	public OffsetProgram setAlpha(float alpha) {
		GLES20.glUniform1f(alphaHandle, alpha);
		return this;
	}

	public void release() {
		GLES20.glDisableVertexAttribArray(colorHandle);
		GLES20.glDisableVertexAttribArray(positionHandle);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

}
