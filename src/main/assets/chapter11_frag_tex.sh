// The water ripple over a picture: the vertex shader moves each texture coordinate by the bend of
// the water surface under the live drops (vTextureMoveDelta); this samples the picture there.
precision mediump float;
uniform sampler2D sTexture;
varying vec2 vTextureCoord;
varying vec2 vTextureMoveDelta;

void main() {
    gl_FragColor = texture2D(sTexture, vTextureCoord + vTextureMoveDelta);
}
