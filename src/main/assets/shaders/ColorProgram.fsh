// ColorProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform vec4 uColor;
uniform vec4 uColor2;
uniform float uFloat;
void main() {
    vec4 color = vec4(1.0);
    color *= uColor;
    color *= uColor2;
    gl_FragColor = color;
}
