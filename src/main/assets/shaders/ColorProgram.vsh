// ColorProgram: draws its primitives with the matrix, handing texture coordinates and colour on.
precision mediump float;
attribute vec3 aPosition;
attribute float aScalar;
uniform mat4 uMatrix;
void main() {
    gl_Position = uMatrix * vec4(aPosition, 1.0);
}
