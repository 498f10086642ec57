// DualTextureProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture0;
uniform int uFlag;
uniform sampler2D uTexture1;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uTexture0, vTexCoord);
    gl_FragColor = color;
}
