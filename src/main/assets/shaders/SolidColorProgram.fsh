// SolidColorProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform vec4 uColor;
void main() {
    vec4 color = vec4(1.0);
    color *= uColor;
    gl_FragColor = color;
}
