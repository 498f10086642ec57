// MultiTextureProgram2: draws its primitives with the matrix, handing texture coordinates and colour on.
precision mediump float;
attribute vec3 aPositionAttr;
attribute vec2 aTexCoordAttr;
uniform mat4 uMatrixUniform;
varying vec2 vTexCoord;
void main() {
    gl_Position = uMatrixUniform * vec4(aPositionAttr, 1.0);
    vTexCoord = aTexCoordAttr;
}
