// Ripple picture (MultiTriangleRect): samples unit 0 where the vertex shader's refraction shift
// vTextureMoveDelta points.
precision mediump float;
uniform sampler2D sTexture;
varying vec2 vTextureCoord;
varying vec2 vTextureMoveDelta;

void main() {
    gl_FragColor = texture2D(sTexture, vTextureCoord + vTextureMoveDelta);
}
