// TexturedShader: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uSampler;
uniform vec4 uColor;
uniform int uEnabled;
uniform float uThreshold;
uniform sampler2D uTexture;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uSampler, vTexCoord);
    color *= uColor;
    gl_FragColor = color;
}
