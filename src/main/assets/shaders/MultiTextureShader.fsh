// MultiTextureShader: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uSampler;
uniform float uWidth;
uniform float uAngle;
uniform float uThreshold;
uniform float uHeight;
uniform int uVisible;
uniform int uSmooth;
uniform float uSize;
uniform int uEraser;
uniform sampler2D uSecondSampler;
uniform int uHighlight;
uniform float uOpacity;
uniform float uSoftness;
uniform int uMode;
uniform int uFlipped;
uniform int uOutline;
uniform int uInverted;
uniform int uShadow;
uniform vec4 uColor;
uniform float uRatio;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uSampler, vTexCoord);
    color *= uOpacity;
    color *= uColor;
    gl_FragColor = color;
}
