/*
 * Computes a baseline y that vertically centres text on centerY, using the measured height of the
 * digit "2".
 */
package com.lanrolix.opengl.util;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextUtil {
    private static final String TAG = TextUtil.class.getCanonicalName();

    public static float centerTextOffset(Paint textPaint, float centerY) {
        // 计算文字的高度
        Rect textRect = new Rect();
        textPaint.getTextBounds("2", 0, 1, textRect);
        int textHeight = textRect.height();
        // Integer division: a height of 15 adds 7.
        return textHeight / 2 +centerY;
    }
}
