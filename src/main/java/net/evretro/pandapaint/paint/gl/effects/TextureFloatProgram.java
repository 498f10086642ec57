/*
 * Wraps a shader program that draws a textured mesh with three float uniforms alongside the matrix
 * and sampler. loadShaderNames provides the shader paths, and initLocations resolves two attribute
 * and five uniform locations on the linked program. The setters write those locations on the
 * current GL program and return this so calls chain. Vertex data is passed as client-side float
 * buffers, which GL reads at draw time. disableArrays switches those arrays off and unbinds unit 0
 * so that following draws start clean.
 */
package net.evretro.pandapaint.paint.gl.effects;

import android.content.res.Resources;
import android.opengl.GLES20;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.paint.shader.ShaderProgram;
import net.evretro.pandapaint.paint.utils.GlErrorChecker;

import java.nio.FloatBuffer;

public class TextureFloatProgram extends ShaderProgram {

  private static final String positionAttrName = StringDecoder.decode("");
  private static final String texCoordAttrName = StringDecoder.decode("");
  private static final String matrixUniformName = StringDecoder.decode("");
  private static final String textureUniformName = StringDecoder.decode("");

  /**
   * Each of these location fields is 0 until initLocations assigns it. A value of -1 after
   * initLocations means the linked program lacks that name.
   */
  private int positionLocation;
  private int texCoordLocation;
  private int matrixLocation;
  private int textureLocation;

  private static final String floatAUniformName = StringDecoder.decode("");
  private static final String floatBUniformName = StringDecoder.decode("");
  private static final String floatCUniformName = StringDecoder.decode("");
  private int floatALocation;
  private int floatBLocation;
  private int floatCLocation;

  public TextureFloatProgram(Resources resources) {
    super(resources);
  }

  @Override
  protected void loadShaderNames() {
    vertexShaderPath = StringDecoder.decode("");
    fragmentShaderPath = StringDecoder.decode("");
  }

  @Override
  protected void initLocations() {
    // This needs the inherited program handle to be linked already, or every lookup fails.
    positionLocation = GLES20.glGetAttribLocation(program, positionAttrName);
    texCoordLocation = GLES20.glGetAttribLocation(program, texCoordAttrName);
    matrixLocation = GLES20.glGetUniformLocation(program, matrixUniformName);
    textureLocation = GLES20.glGetUniformLocation(program, textureUniformName);
    floatALocation = GLES20.glGetUniformLocation(program, floatAUniformName);
    floatBLocation = GLES20.glGetUniformLocation(program, floatBUniformName);
    floatCLocation = GLES20.glGetUniformLocation(program, floatCUniformName);
  }

  public TextureFloatProgram bindTexture(int texIndex) {
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    // The texture goes on unit 0 and the sampler is pointed at unit 0. A sampler takes a unit
    // index, not the texture name.
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texIndex);
    GLES20.glUniform1i(textureLocation, 0);
    GlErrorChecker.checkGlError();
    return this;
  }

  public TextureFloatProgram setMatrix(float[] matrix) {
    // The array needs at least 16 floats from index 0, read as one column-major matrix. Transpose
    // is false because GLES 2.0 does not accept true.
    GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
    GlErrorChecker.checkGlError();
    return this;
  }

  public TextureFloatProgram setPositions(FloatBuffer vertices) {
    // GL reads from the buffer's current position, so rewinding starts at vertex 0. Three floats
    // per vertex means a quad uses 12 floats.
    vertices.position(0);
    GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices);
    GLES20.glEnableVertexAttribArray(positionLocation);
    GlErrorChecker.checkGlError();
    return this;
  }

  public TextureFloatProgram setTexCoords(FloatBuffer texCoords) {
    // Two floats per vertex, tightly packed, so the texcoord buffer for a quad holds 8 floats. It
    // must match the vertex count of the position buffer.
    texCoords.position(0);
    GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoords);
    GLES20.glEnableVertexAttribArray(texCoordLocation);
    GlErrorChecker.checkGlError();
    return this;
  }

  public TextureFloatProgram setFloatA(float floatA) {
    // A uniform value is per program and persists. A float left unset keeps its last value, or 0
    // if this program never wrote it.
    GLES20.glUniform1f(floatALocation, floatA);
    return this;
  }

  public TextureFloatProgram setFloatB(float floatB) {
    GLES20.glUniform1f(floatBLocation, floatB);
    return this;
  }

  public TextureFloatProgram setFloatC(float floatC) {
    GLES20.glUniform1f(floatCLocation, floatC);
    return this;
  }

  public void disableArrays() {
    // Only vertex arrays and the unit-0 texture binding are reset. The three float uniforms keep
    // their values for the next draw with this program.
    GLES20.glDisableVertexAttribArray(positionLocation);
    GLES20.glDisableVertexAttribArray(texCoordLocation);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }
}
