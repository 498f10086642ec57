// MultiTextureProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform int uGrayscale;
uniform sampler2D uTexture2;
uniform float uStrength;
uniform float uAlpha;
uniform vec4 uColor;
uniform sampler2D uMask;
uniform vec4 uTint;
uniform int uInvert;
uniform int uSmooth;
uniform int uTone;
uniform int uSepia;
uniform int uReverse;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uTexture0, vTexCoord);
    color *= uAlpha;
    color *= uColor;
    color *= uTint;
    gl_FragColor = color;
}
