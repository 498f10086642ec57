/*
 * Wraps a GL shader program with per-vertex 2-float positions and 3-float colors, a 4x4 matrix and
 * one texture on unit 0, each reached through a location cached by initLocations. Setters return
 * this so a draw can be set up in one chain, and release then turns the arrays off and unbinds the
 * texture.
 */
package net.evretro.pandapaint.paint.gl.effects;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.shader.ShaderProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

public class TextureProgram extends ShaderProgram {
	private final static String matrixUniformName = StringDecoder.decode("");
	private final static String colorAttribName = StringDecoder.decode("");
	private final static String positionAttribName = StringDecoder.decode("");
	private final static String textureUniformName = StringDecoder.decode("");
	
	private int matrixHandle;
	private int colorHandle, positionHandle;
	private int textureHandle;
	
	public TextureProgram(Resources resources) {
		super(resources);
	}
	
	/**
	 * Disables the arrays that setPosition and setColor enabled and binds texture 0 on unit 0,
	 * undoing what the setters turned on.
	 */
	public void release() {
		GLES20.glDisableVertexAttribArray(colorHandle);
		GLES20.glDisableVertexAttribArray(positionHandle);
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
	

	@Override
	protected void initLocations() {
		// Attribute and uniform locations are looked up separately, and both return -1 for a name
		// the linked program lacks.
		colorHandle = GLES20.glGetAttribLocation(program, colorAttribName);
		positionHandle = GLES20.glGetAttribLocation(program, positionAttribName);
		
		matrixHandle = GLES20.glGetUniformLocation(program, matrixUniformName);
		textureHandle = GLES20.glGetUniformLocation(program, textureUniformName);
		
	}

	@Override
	protected void loadShaderNames() {
		vertexShaderPath = StringDecoder.decode("");
		fragmentShaderPath = StringDecoder.decode(""); 
	}

	public TextureProgram setPosition(FloatBuffer buffer) {
		((Buffer) buffer).position(0);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(positionHandle);		
		GlErrorChecker.checkGlError();
		
		return this;
	}
	
	public TextureProgram setColor(FloatBuffer buffer) {
		((Buffer) buffer).position(0);
		// For a quad of 4 vertices the color buffer needs 12 floats, 3 per vertex with no gap.
		GLES20.glVertexAttribPointer(colorHandle, 3, GLES20.GL_FLOAT, false, 0, buffer);
		GLES20.glEnableVertexAttribArray(colorHandle);
		GlErrorChecker.checkGlError();
		
		return this;
	}

	public TextureProgram setMatrix(float[] matrix) {
		GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);
		
		GlErrorChecker.checkGlError();
		return this;
	}

	public TextureProgram bindTexture(int texture) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		
		GLES20.glUniform1i(textureHandle, 0);
		
		GlErrorChecker.checkGlError();
		return this;
	}

}
