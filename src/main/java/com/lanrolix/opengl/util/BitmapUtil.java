package com.lanrolix.opengl.util;

import android.graphics.Bitmap;

public class BitmapUtil {
    /** Centre crop: the middle of the bitmap at the target aspect, scaled to w x h. */
    public static final int CROP_CENTER = 2;

    /**
     * Crops the bitmap to w x h. Mode CROP_CENTER keeps the centre at the target aspect; any other
     * mode keeps the top-left corner. Null or an empty target returns the bitmap unchanged.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int w, int h, int mode) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return bitmap;
        }
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        float scale = Math.max(w / (float) srcW, h / (float) srcH);
        int cropW = Math.min(srcW, Math.round(w / scale));
        int cropH = Math.min(srcH, Math.round(h / scale));
        int x = mode == CROP_CENTER ? (srcW - cropW) / 2 : 0;
        int y = mode == CROP_CENTER ? (srcH - cropH) / 2 : 0;
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, w, h, true);
    }
}
