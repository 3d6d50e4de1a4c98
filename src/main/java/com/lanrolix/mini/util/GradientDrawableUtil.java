/*
 * Builds a GradientDrawable with a solid fill, rounded corners and a border, converting the corner
 * radius and stroke width from dp to pixels through AppUtils.dpToPx.
 */
package com.lanrolix.mini.util;

import android.graphics.drawable.GradientDrawable;

public class GradientDrawableUtil {

    public static GradientDrawable createStrokedRect(int fillColor, int borderColor, int corner, float stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(AppUtils.dpToPx(corner));
        drawable.setStroke(AppUtils.dpToPx(stroke), borderColor);
        return drawable;
    }
}
