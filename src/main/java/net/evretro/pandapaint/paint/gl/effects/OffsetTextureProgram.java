/*
 * Controls a shader program that samples a texture over a mesh, using an alpha uniform and a vec2
 * offset uniform. loadShaderNames sets the shader paths, and initLocations maps the decoded names
 * to locations in the linked program. Callers make the program current, then chain setAlpha,
 * setOffset, bindTexture, setMatrix and the two buffer setters before drawing. They finish with
 * disableArrays.
 */
package net.evretro.pandapaint.paint.gl.effects;

import android.content.res.Resources;
import android.opengl.GLES20;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.shader.ShaderProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

import java.nio.FloatBuffer;

public class OffsetTextureProgram extends ShaderProgram {
  private static final String positionAttrName = StringDecoder.decode("");
  private static final String texCoordAttrName = StringDecoder.decode("");
  private static final String matrixUniformName = StringDecoder.decode("");
  private static final String textureUniformName = StringDecoder.decode("");

  private int positionLocation;
  private int texCoordLocation;
  private int matrixLocation;
  private int textureLocation;
  /**
   * offsetLocation is filled in initLocations, as are the four locations above and alphaLocation.
   */
  private int offsetLocation;

  public OffsetTextureProgram(Resources resources) {
    super(resources);
  }

  @Override
  protected void loadShaderNames() {
    vertexShaderPath = StringDecoder.decode("");
    fragmentShaderPath = StringDecoder.decode("");
  }

  private static final String alphaUniformName = StringDecoder.decode("");
  private static final String offsetUniformName = StringDecoder.decode("");

  private int alphaLocation;

  @Override
  protected void initLocations() {
    // Attribute lookups use glGetAttribLocation and uniform lookups use glGetUniformLocation. A
    // lookup for a name the program lacks returns -1.
    positionLocation = GLES20.glGetAttribLocation(program, positionAttrName);
    texCoordLocation = GLES20.glGetAttribLocation(program, texCoordAttrName);
    matrixLocation = GLES20.glGetUniformLocation(program, matrixUniformName);
    textureLocation = GLES20.glGetUniformLocation(program, textureUniformName);
    alphaLocation = GLES20.glGetUniformLocation(program, alphaUniformName);
    offsetLocation = GLES20.glGetUniformLocation(program, offsetUniformName);
  }

  public OffsetTextureProgram setAlpha(float alpha) {
    // GL clamps nothing here, so the shader receives whatever float is passed.
    GLES20.glUniform1f(alphaLocation, alpha);
    return this;
  }

  public OffsetTextureProgram bindTexture(int texIndex) {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texIndex);
    // A sampler uniform holds a texture unit index, so 0 pairs with the GL_TEXTURE0 binding made
    // just above.
    GLES20.glUniform1i(textureLocation, 0);
    GlErrorChecker.checkGlError();
    return this;
  }

  public OffsetTextureProgram setMatrix(float[] matrix) {
    GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
    GlErrorChecker.checkGlError();
    return this;
  }

  public OffsetTextureProgram setOffset(float x, float y) {
    // Fills one vec2 uniform, with x as the first component and y as the second.
    GLES20.glUniform2f(offsetLocation, x, y);
    return this;
  }

  public OffsetTextureProgram setTexCoords(FloatBuffer texCoords) {
    texCoords.position(0);
    // The position is rewound because GL starts reading at the buffer's current position. Stride 0
    // means packed (s, t) pairs, so four vertices take 8 floats.
    GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
    GLES20.glEnableVertexAttribArray(texCoordLocation);
    return this;
  }

  public OffsetTextureProgram setPositions(FloatBuffer vertices) {
    vertices.position(0);
    // Three floats per vertex, so a quad needs 12 floats. The data stays in client memory and is
    // read at draw time.
    GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
    GLES20.glEnableVertexAttribArray(positionLocation);
    GlErrorChecker.checkGlError();
    return this;
  }

  public void disableArrays() {
    // Uniform values, including alpha and offset, stay set on the program after this.
    GLES20.glDisableVertexAttribArray(positionLocation);
    GLES20.glDisableVertexAttribArray(texCoordLocation);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }

}
