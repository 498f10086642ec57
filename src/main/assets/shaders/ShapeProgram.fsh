// ShapeProgram: the sampled texture (or the colour) scaled by the alpha and colour uniforms.
precision mediump float;
uniform sampler2D uTexture;
uniform float uSize;
uniform float uAlpha;
uniform float uOpacity;
uniform float uWidth;
varying vec4 vColor;
void main() {
    vec4 color = vec4(1.0);
    color *= vColor;
    color *= uAlpha;
    color *= uOpacity;
    gl_FragColor = color;
}
