// BrushProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture;
uniform int uEnabled;
uniform float uAlpha;
uniform int uIndex;
uniform float uWeights[16];
uniform int uInvert;
varying vec4 vColor;
void main() {
    vec4 color = vec4(1.0);
    color *= vColor;
    color *= uAlpha;
    gl_FragColor = color;
}
