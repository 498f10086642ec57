// OffsetProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture;
uniform float uAlpha;
uniform vec2 uScale;
uniform vec2 uOrigin;
varying vec4 vColor;
void main() {
    vec4 color = vec4(1.0);
    color *= vColor;
    color *= uAlpha;
    gl_FragColor = color;
}
