// MultiTextureProgram2: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture0Uniform;
uniform sampler2D uTexture1Uniform;
uniform int uFlagUniform;
uniform sampler2D uTexture2Uniform;
uniform float uLevelUniform;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uTexture0Uniform, vTexCoord);
    gl_FragColor = color;
}
