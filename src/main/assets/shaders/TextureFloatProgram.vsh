// TextureFloatProgram: draws its primitives with the matrix, handing texture coordinates and colour on.
precision mediump float;
attribute vec3 aPosition;
attribute vec2 aTexCoord;
uniform mat4 uMatrix;
varying vec2 vTexCoord;
void main() {
    gl_Position = uMatrix * vec4(aPosition, 1.0);
    vTexCoord = aTexCoord;
}
