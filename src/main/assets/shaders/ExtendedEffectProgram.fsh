// ExtendedEffectProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture;
uniform vec2 uOffset;
uniform int uFlagA;
uniform float uFloatA;
uniform float uFloatB;
uniform int uFlagB;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uTexture, vTexCoord);
    gl_FragColor = color;
}
