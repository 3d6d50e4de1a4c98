package com.lanrolix.mini.scroll.animation;

import com.lanrolix.opengl.entity.GLSceneController;

/**
 * The scale at which a square grid thumbnail of viewW x viewH (scene units) covers the screen in
 * its long direction: full height for a portrait picture, full width otherwise, the same on both
 * axes so the square stays square on screen.
 */
public final class ThumbScaleCalculator {

    private ThumbScaleCalculator() {
    }

    /** Returns {scaleX, scaleY}. */
    public static float[] computeScales(boolean portrait, float viewW, float viewH, GLSceneController engine) {
        float scale;
        if (viewW <= 0 || viewH <= 0) {
            scale = 1f;
        } else if (portrait) {
            scale = 2f / viewH;
        } else {
            scale = 2f / viewW;
        }
        return new float[]{scale, scale};
    }
}
