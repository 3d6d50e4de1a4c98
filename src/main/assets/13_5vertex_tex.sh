// Wobble ellipse (TuoyuanTextureRect), drawn as a fan: the centre vertex has z 0 and the rim z 1.
// tuoyuanRela is the ellipse (centre x, centre y, half width, half height). The centre moves to
// (uNewCenterX, uNewCenterY) and the rim stays, so the picture inside stretches after it; the
// texture coordinates stay, and every vertex is drawn on the z = 0 plane.
uniform mat4 uMVPMatrix;
uniform float uNewCenterX;
uniform float uNewCenterY;
uniform vec4 tuoyuanRela;
attribute vec3 aPosition;
attribute vec2 aTexCoor;
varying vec2 vTextureCoord;

void main() {
    float weight = 1.0 - clamp(aPosition.z, 0.0, 1.0);
    vec2 shift = (vec2(uNewCenterX, uNewCenterY) - tuoyuanRela.xy) * weight;
    gl_Position = uMVPMatrix * vec4(aPosition.xy + shift, 0.0, 1.0);
    vTextureCoord = aTexCoor;
}
