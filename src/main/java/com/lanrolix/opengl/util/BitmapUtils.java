package com.lanrolix.opengl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * The application context (set when the app or the wallpaper starts) and the dp and bitmap helpers.
 */
public class BitmapUtils {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return getContext();
    }

    /**
     * dp to whole pixels, rounded as density * dp + 0.5.
     */
    public static int dpToPx(double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    public static int dipToPx(double dp) {
        return dpToPx(dp);
    }

    public static int dpToPixels(float dp) {
        return dpToPx(dp);
    }

    /** Text size in px for a size given in dp. */
    public static int getTextSize(float dp) {
        return dpToPx(dp);
    }

    public static int toTextSize(float dp) {
        return dpToPx(dp);
    }

    /**
     * Returns the bitmap turned clockwise by the given degrees, or the same bitmap for null or 0.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the bitmap down by the sample size (2 halves each side), as BitmapFactory's
     * inSampleSize would; sizes of 1 or less, and null, return it unchanged.
     */
    public static Bitmap applySampleSize(Bitmap bitmap, int sampleSize) {
        if (bitmap == null || sampleSize <= 1) {
            return bitmap;
        }
        int w = Math.max(1, bitmap.getWidth() / sampleSize);
        int h = Math.max(1, bitmap.getHeight() / sampleSize);
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
