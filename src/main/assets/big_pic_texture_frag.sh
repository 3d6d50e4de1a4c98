// Samples unit 0 and fades by alphaRate. uT and splitFromLeftToRight set the page split while
// paging; uT 4.0 (the default) means no split, which is how this plain form draws every page.
precision mediump float;
uniform sampler2D sTexture1;
uniform float alphaRate;
uniform float uT;
uniform float splitFromLeftToRight;
varying vec2 vTextureCoord;

void main() {
    vec4 color = texture2D(sTexture1, vTextureCoord);
    gl_FragColor = vec4(color.rgb, color.a * alphaRate);
}
