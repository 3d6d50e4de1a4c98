package com.lanrolix.opengl.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files by path (the private copies of secret items).
 */
public class BitmapCache {

    /** Returns null for a null path or a file that does not decode. */
    public static Bitmap loadBitmap(String path) {
        return loadBitmapWithOptions(path, null);
    }

    public static Bitmap loadBitmapWithOptions(String path, BitmapFactory.Options options) {
        return path == null ? null : BitmapFactory.decodeFile(path, options);
    }
}
