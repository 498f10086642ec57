// SolidColorProgram: draws its primitives with the matrix, handing texture coordinates and colour on.
precision mediump float;
attribute vec3 aPosition;
uniform mat4 uMvpMatrix;
void main() {
    gl_Position = uMvpMatrix * vec4(aPosition, 1.0);
}
