// SingleTextureProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform int uSmooth;
uniform sampler2D uTexture2;
uniform float uStrength;
uniform float uAlpha;
uniform int uInvert;
uniform vec4 uTint;
uniform int uSepia;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uTexture0, vTexCoord);
    color *= uAlpha;
    color *= uTint;
    gl_FragColor = color;
}
