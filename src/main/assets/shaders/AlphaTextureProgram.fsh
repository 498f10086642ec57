// AlphaTextureProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture;
uniform float uAlpha;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uTexture, vTexCoord);
    color *= uAlpha;
    gl_FragColor = color;
}
