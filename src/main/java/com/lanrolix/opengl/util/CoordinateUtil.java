/*
 * Converts between screen pixels (y down) and normalized GL units (y up) with plain linear
 * formulas, and un-projects a screen point onto a world plane through GLU. The pixel-to-GL methods
 * take the screen size as an argument, while the GL-to-pixel ones read it from the scene
 * controller. The other methods forward to one of these four.
 */
package com.lanrolix.opengl.util;

import android.opengl.GLU;

import com.lanrolix.opengl.entity.GLSceneController;

/**
 * Screen pixels (y down) to normalized GL units (-1..1, y up) and back; the two directions are
 * exact inverses.
 */
public class CoordinateUtil {

    /**
     * With width 480, px 120 gives 120 / 480 * 2 - 1 = -0.5. A zero width gives Infinity or NaN,
     * not an exception.
     */
    public static float toGLX(float px, float width) {
        return px / width * 2f - 1f;
    }

    public static float toGLY(float py, float height) {
        // The subtraction from 1 flips the axis: with height 800, py 200 gives 1 - 0.5 = 0.5.
        return 1f - py / height * 2f;
    }

    public static float screenToGlX(float px, float width) {
        return toGLX(px, width);
    }

    public static float screenToGlY(float py, float height) {
        return toGLY(py, height);
    }

    public static float convertX(float px, float width) {
        return toGLX(px, width);
    }

    public static float convertY(float py, float height) {
        return toGLY(py, height);
    }

    /**
     * The overload that takes a controller goes the other way, so the second argument's type picks
     * the direction.
     */
    public static float toSceneX(float px, float width) {
        return toGLX(px, width);
    }

    public static float toSceneY(float py, float height) {
        return toGLY(py, height);
    }

    public static float glToScreenX(float glX, GLSceneController engine) {
        return (glX + 1f) / 2f * engine.getWidth();
    }

    public static float glToScreenY(float glY, GLSceneController engine) {
        return (1f - glY) / 2f * engine.getHeight();
    }

    public static float toSceneX(float glX, GLSceneController engine) {
        return glToScreenX(glX, engine);
    }

    public static float toSceneY(float glY, GLSceneController engine) {
        return glToScreenY(glY, engine);
    }

    /**
     * Un-projects the screen point {x, y} (px, y down) onto the world plane z = xyz[2] and returns
     * that world point.
     */
    public static float[] screenToWorld(float[] xyz, float[] modelView, float[] projection, int[] viewport) {
        float winX = xyz[0];
        // GL window y counts up from the viewport's bottom edge, so the pixel y is flipped against
        // the viewport's y plus its height.
        float winY = viewport[1] + viewport[3] - xyz[1];
        float[] near = new float[4];
        float[] far = new float[4];
        GLU.gluUnProject(winX, winY, 0f, modelView, 0, projection, 0, viewport, 0, near, 0);
        GLU.gluUnProject(winX, winY, 1f, modelView, 0, projection, 0, viewport, 0, far, 0);
        // Divides by w to leave homogeneous coordinates.
        for (int i = 0; i < 3; i++) {
            near[i] /= near[3];
            far[i] /= far[3];
        }
        float dz = far[2] - near[2];
        // t places the wanted z along the near-to-far ray. A ray with no depth change falls back
        // to the near point.
        float t = dz == 0 ? 0 : (xyz[2] - near[2]) / dz;
        return new float[]{near[0] + (far[0] - near[0]) * t, near[1] + (far[1] - near[1]) * t, xyz[2]};
    }
}
