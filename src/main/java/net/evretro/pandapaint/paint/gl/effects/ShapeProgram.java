/*
 * Configures a GL shader program that draws from packed 2-float positions and 3-float colors, with
 * a 4x4 matrix, a texture on unit 0 and four float uniforms for size, alpha, opacity and width.
 * Setters chain by returning this and write straight into GL state, so this program must be
 * current when they run. release disables both attribute arrays and unbinds the texture.
 */
package net.evretro.pandapaint.paint.gl.effects;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.shader.ShaderProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class ShapeProgram extends ShaderProgram {
	private final static String matrixUniformName = StringDecoder.decode("");
	private final static String colorAttribName = StringDecoder.decode("");
	private final static String positionAttribName = StringDecoder.decode("");
	private final static String textureUniformName = StringDecoder.decode("");
	private final static String sizeUniformName = StringDecoder.decode("");
	private final static String alphaUniformName = StringDecoder.decode("");
	private final static String opacityUniformName = StringDecoder.decode("");
	private final static String widthUniformName = StringDecoder.decode("");
	
	private int matrixHandle;
	private int colorHandle, positionHandle;
	/**
	 * These are filled by initLocations. A -1 here means the linked shaders lack that uniform, and
	 * setting it does nothing.
	 */
	private int textureHandle, sizeHandle, alphaHandle, opacityHandle, widthHandle;
	
	public ShapeProgram(Resources resources) {
		super(resources);
	}
	
	/**
	 * A stride of 0 means the data is tightly packed, so vertex n's x and y sit at floats 2n and
	 * 2n+1; for example, vertex 3 uses floats 6 and 7.
	 */
	public ShapeProgram setPosition(FloatBuffer buffer) {
		((Buffer) buffer).position(0);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(positionHandle);		
		GlErrorChecker.checkGlError();
		
		return this;
	}

	@Override
	protected void initLocations() {
		colorHandle = GLES20.glGetAttribLocation(program, colorAttribName);
		positionHandle = GLES20.glGetAttribLocation(program, positionAttribName);
		
		matrixHandle = GLES20.glGetUniformLocation(program, matrixUniformName);
		textureHandle = GLES20.glGetUniformLocation(program, textureUniformName);
		
		sizeHandle = GLES20.glGetUniformLocation(program, sizeUniformName);
		alphaHandle = GLES20.glGetUniformLocation(program, alphaUniformName);
		opacityHandle = GLES20.glGetUniformLocation(program, opacityUniformName);
		widthHandle = GLES20.glGetUniformLocation(program, widthUniformName);
	}

	@Override
	protected void loadShaderNames() {
		vertexShaderPath = StringDecoder.decode("");
		fragmentShaderPath = StringDecoder.decode("");
	}

	public ShapeProgram setAlpha(float alpha) {
		GLES20.glUniform1f(alphaHandle, alpha);
		return this;
	}
	
	/**
	 * size, alpha, opacity and width are independent float uniforms, each passed through unchanged
	 * with no range check.
	 */
	public ShapeProgram setSize(float size) {
		GLES20.glUniform1f(sizeHandle, size);
		return this;
	}
	
	public ShapeProgram setWidth(float width) {
		GLES20.glUniform1f(widthHandle, width);
		return this;
	}
	
	public ShapeProgram setColor(FloatBuffer buffer) {
		((Buffer) buffer).position(0);
		GLES20.glVertexAttribPointer(colorHandle, 3, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(colorHandle);
		GlErrorChecker.checkGlError();
		
		return this;
	}

	public ShapeProgram setMatrix(float[] matrix) {
		GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
		
		GlErrorChecker.checkGlError();
		return this;
	}
	
	public ShapeProgram setOpacity(float opacity) {
		GLES20.glUniform1f(opacityHandle, opacity);
		return this;
	}

	/**
	 * The sampler uniform holds a unit index, not a texture name, which is why it gets 0 rather
	 * than texture.
	 */
	public ShapeProgram bindTexture(int texture) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		
		GLES20.glUniform1i(textureHandle, 0);
		
		GlErrorChecker.checkGlError();
		return this;
	}

	/**
	 * Only the vertex array enables and the unit 0 binding are reset; the program and its uniform
	 * values are left alone.
	 */
	public void release() {
		GLES20.glDisableVertexAttribArray(colorHandle);
		GLES20.glDisableVertexAttribArray(positionHandle);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

}
