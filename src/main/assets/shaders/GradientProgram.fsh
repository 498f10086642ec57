// GradientProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture;
uniform float uWeights[16];
uniform vec2 uOffset;
varying vec4 vColor;
void main() {
    vec4 color = vec4(1.0);
    color *= vColor;
    gl_FragColor = color;
}
