precision mediump float;
uniform sampler2D sTexture1;
uniform float alphaRate;
varying vec2 vTextureCoord;

void main() {
    vec4 color = texture2D(sTexture1, vTextureCoord);
    gl_FragColor = vec4(color.rgb, color.a * alphaRate);
}
