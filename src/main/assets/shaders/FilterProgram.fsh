// FilterProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uSampler1;
uniform sampler2D uSampler2;
uniform sampler2D uSampler3;
uniform int uBoolUniform0;
uniform sampler2D uSampler0;
uniform vec4 uColor;
uniform float uFloat;
uniform float uFloatUniform2;
uniform float uFloatUniform3;
uniform int uIntUniform1;
uniform int uIntUniform2;
uniform int uBoolUniform1;
uniform int uBoolUniform2;
uniform int uBoolUniform3;
uniform int uIntUniform3;
uniform int uBoolUniform4;
uniform int uBoolUniform5;
uniform int uBoolUniform6;
uniform int uBoolUniform7;
varying vec2 vTexCoord;
void main() {
    vec4 color = vec4(1.0);
    color = texture2D(uSampler1, vTexCoord);
    color *= uColor;
    gl_FragColor = color;
}
