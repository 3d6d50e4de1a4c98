package com.lanrolix.mini.util;

import android.graphics.drawable.GradientDrawable;

public class GradientDrawableUtil {

    /**
     * Corner radius and stroke width are given in dp and converted to pixels here.
     */
    public static GradientDrawable createStrokedRect(int fillColor, int borderColor, int corner, float stroke) {
        GradientDrawable gb = new GradientDrawable();
        gb.setColor(fillColor);
        gb.setCornerRadius(AppUtils.dpToPx(corner));
        gb.setStroke(AppUtils.dpToPx(stroke), borderColor);
        return gb;
    }
}
