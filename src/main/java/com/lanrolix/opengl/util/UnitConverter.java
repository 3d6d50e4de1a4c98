package com.lanrolix.opengl.util;

import com.lanrolix.opengl.entity.GLSceneController;

public class UnitConverter {
    /**
     * Scales by the width to height ratio and divides by aspect, and normalizedHeightToWidth undoes
     * this. The ratio uses whatever types getWidth and getHeight return.
     */
    public static float normalizedWidthToHeight(float width, float aspect, GLSceneController controller) {
        return controller.getWidth() / controller.getHeight() * width / aspect;
    }

    public static float normalizedHeightToWidth(float height, float aspect, GLSceneController controller) {
        return height * aspect / (controller.getWidth() / controller.getHeight());
    }

    /**
     * Converts dp to px, then to a share of the 2 unit normalized span. For example, 54 px on a
     * 1080 px width gives 0.1.
     */
    public static float pixelsToNormalizedWidth(float pixel, GLSceneController controller) {
        return BitmapUtils.dpToPx(pixel) * 2.f / controller.getWidth();
    }

    public static float pixelsToNormalizedHeight(float pixel, GLSceneController controller) {
        return BitmapUtils.dpToPx(pixel) * 2.f / controller.getHeight();
    }
}
