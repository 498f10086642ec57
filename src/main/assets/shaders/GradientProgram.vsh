// GradientProgram: draws its primitives with the matrix, handing texture coordinates and colour on.
precision mediump float;
attribute vec3 aColor;
attribute vec2 aPosition;
uniform mat4 uMatrix;
varying vec4 vColor;
void main() {
    gl_Position = uMatrix * vec4(aPosition, 0.0, 1.0);
    vColor = vec4(aColor, 1.0);
}
