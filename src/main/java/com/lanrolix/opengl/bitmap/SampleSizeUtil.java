/*
 * Both entry points read only the image header through inJustDecodeBounds and pass its size to
 * computeSampleSize, which doubles the sample size until the longer side fits the bound.
 */
package com.lanrolix.opengl.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lanrolix.opengl.util.BufferUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a power-of-two inSampleSize from the image bounds so the decoded sides fit 1024 px (and the
 * GL maximum texture size).
 */
public class SampleSizeUtil {
    private static final int MAX_SIDE = 1024;

    public static int getSampleSize(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            // A URI that cannot be opened or read falls back to 1, which decodes at full size.
            return 1;
        }
        return computeSampleSize(options.outWidth, options.outHeight);
    }

    public static int getSampleSizeFromPath(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return computeSampleSize(options.outWidth, options.outHeight);
    }

    static int computeSampleSize(int width, int height) {
        // The bound is the smaller of 1024 and the GL limit. With a limit of 4096, a 3000 x 2000
        // image gives 3000 > 1024, then 1500 > 1024, then 750, so 4. Bounds of zero or less, as
        // after a failed decode, give 1.
        int bound = Math.min(MAX_SIDE, BufferUtil.getMaxTextureSize());
        int sampleSize = 1;
        while (Math.max(width, height) / sampleSize > bound) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
