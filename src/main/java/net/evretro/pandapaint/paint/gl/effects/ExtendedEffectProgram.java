/*
 * Wraps a shader program that draws a textured mesh and feeds it an offset vec2, two boolean flags
 * and two floats through uniforms. loadShaderNames gives the shader paths. initLocations looks up
 * nine locations on the linked program: two attributes and seven uniforms. Each setter writes one
 * value and returns this for chaining. The uniform writes apply to the current GL program, so this
 * program must be in use when they are called. disableArrays turns off both vertex arrays and
 * unbinds the texture from unit 0 once drawing is done.
 */
package net.evretro.pandapaint.paint.gl.effects;

import android.content.res.Resources;
import android.opengl.GLES20;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.shader.ShaderProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

import java.nio.FloatBuffer;

public class ExtendedEffectProgram extends ShaderProgram {
  private static final String positionAttrName = StringDecoder.decode("");
  private static final String texCoordAttrName = StringDecoder.decode("");
  private static final String matrixUniformName = StringDecoder.decode("");
  private static final String textureUniformName = StringDecoder.decode("");

  private int positionLocation;
  private int texCoordLocation;
  private int matrixLocation;
  private int textureLocation;
  /**
   * Resolved in initLocations along with the flag and float locations below. Until then each holds
   * 0.
   */
  private int offsetLocation;

  private static final String offsetUniformName = StringDecoder.decode("");
  private static final String flagAUniformName = StringDecoder.decode("");
  private static final String floatAUniformName = StringDecoder.decode("");
  private static final String floatBUniformName = StringDecoder.decode("");
  private static final String flagBUniformName = StringDecoder.decode("");
  private int flagALocation;
  private int floatALocation;
  private int floatBLocation;
  private int flagBLocation;


  public ExtendedEffectProgram(Resources resources) {
    super(resources);
  }

  public ExtendedEffectProgram bindTexture(int texIndex) {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texIndex);
    // The sampler gets 0 because the texture was just bound to unit 0, not because the texture
    // name is 0.
    GLES20.glUniform1i(textureLocation, 0);
    GlErrorChecker.checkGlError();
    return this;
  }

  public ExtendedEffectProgram setMatrix(float[] matrix) {
    // GL reads 16 floats from index 0 as one column-major 4x4 matrix, because transpose must be
    // false in GLES 2.0.
    GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
    GlErrorChecker.checkGlError();
    return this;
  }

  public ExtendedEffectProgram setOffset(float x, float y) {
    // Both values go into one vec2 uniform, x then y. For example, setOffset(0.5f, 0f) sets the
    // first component only.
    GLES20.glUniform2f(offsetLocation, x, y);
    return this;
  }

  public ExtendedEffectProgram setTexCoords(FloatBuffer texCoords) {
    texCoords.position(0);
    // Rewinding matters because GL reads from the buffer's current position. Two floats per vertex
    // with stride 0 means a quad needs 8 floats.
    GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
    GLES20.glEnableVertexAttribArray(texCoordLocation);
    return this;
  }

  public ExtendedEffectProgram setPositions(FloatBuffer vertices) {
    vertices.position(0);
    GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
    GLES20.glEnableVertexAttribArray(positionLocation);
    GlErrorChecker.checkGlError();
    return this;
  }

  public void disableArrays() {
    // Leaving these arrays enabled could make a later draw read client pointers that belong to
    // this program's buffers.
    GLES20.glDisableVertexAttribArray(positionLocation);
    GLES20.glDisableVertexAttribArray(texCoordLocation);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }

  public ExtendedEffectProgram setFlagA(boolean flag) {
    // GLSL bool uniforms are set through glUniform1i, so true becomes 1 and false becomes 0.
    GLES20.glUniform1i(flagALocation, flag ? 1 : 0);
    return this;
  }

  public ExtendedEffectProgram setFloatA(float floatA) {
    // No GL error check follows the float and flag writes, unlike bindTexture and setMatrix.
    GLES20.glUniform1f(floatALocation, floatA);
    return this;
  }

  public ExtendedEffectProgram setFloatB(float floatB) {
    GLES20.glUniform1f(floatBLocation, floatB);
    return this;
  }

  public ExtendedEffectProgram setFlagB(boolean flag) {
    GLES20.glUniform1i(flagBLocation, flag ? 1 : 0);
    return this;
  }

  @Override
  protected void loadShaderNames() {
    vertexShaderPath = StringDecoder.decode("");
    fragmentShaderPath = StringDecoder.decode("");
  }

  @Override
  protected void initLocations() {
    // The inherited program handle must be linked before this runs. Any name the shaders do not
    // declare gives -1, and later uniform writes to -1 are ignored.
    positionLocation = GLES20.glGetAttribLocation(program, positionAttrName);
    texCoordLocation = GLES20.glGetAttribLocation(program, texCoordAttrName);
    matrixLocation = GLES20.glGetUniformLocation(program, matrixUniformName);
    textureLocation = GLES20.glGetUniformLocation(program, textureUniformName);
    offsetLocation = GLES20.glGetUniformLocation(program, offsetUniformName);
    flagALocation = GLES20.glGetUniformLocation(program, flagAUniformName);
    floatALocation = GLES20.glGetUniformLocation(program, floatAUniformName);
    floatBLocation = GLES20.glGetUniformLocation(program, floatBUniformName);
    flagBLocation = GLES20.glGetUniformLocation(program, flagBUniformName);
  }

}
