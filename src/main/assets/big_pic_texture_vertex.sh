// Textured quad of BigPictureDrawer. showRateX/showRateY are the half-extents (in the quad's own
// units) of the part of the texture to show, so a centred crop is sampled; half the quad size
// shows the whole texture.
uniform mat4 uMVPMatrix;
uniform float showRateX;
uniform float showRateY;
attribute vec3 aPosition;
attribute vec2 aTexCoor;
varying vec2 vTextureCoord;

void main() {
    gl_Position = uMVPMatrix * vec4(aPosition, 1.0);
    vec2 scale = vec2(1.0, 1.0);
    if (abs(aPosition.x) > 0.0) {
        scale.x = showRateX / abs(aPosition.x);
    }
    if (abs(aPosition.y) > 0.0) {
        scale.y = showRateY / abs(aPosition.y);
    }
    vTextureCoord = vec2(0.5, 0.5) + (aTexCoor - vec2(0.5, 0.5)) * scale;
}
