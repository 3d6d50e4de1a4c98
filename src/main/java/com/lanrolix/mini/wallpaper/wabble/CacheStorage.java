/*
 * Holds the cache directory and temp file built from CacheDirectories.rootDir, creates them when
 * the directory is missing, and rotates bitmaps. The File objects are built once when the class
 * loads, so they use the rootDir value of that moment.
 */
package com.lanrolix.mini.wallpaper.wabble;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.lanrolix.opengl.bitmap.CacheDirectories;

import java.io.File;
import java.io.IOException;

public class CacheStorage {
	// Cache files
    public static final String CONTENT_URI_TEMP_PATH = CacheDirectories.rootDir + File.separator + "contentUri1.temp";

    // Cache file objects;
    public static final File CACHE_DIR = new  File(CacheDirectories.rootDir);
    public static final File TEMP_FILE = new  File(CONTENT_URI_TEMP_PATH);
    //确保缓存目录存在
	public static void ensureCacheFiles() {
		// The temp file is created only together with a missing directory; if the directory
		// already exists, a deleted temp file is not recreated.
		if(!CACHE_DIR.exists())
		{
			CACHE_DIR.mkdirs();
            try {
                TEMP_FILE.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("","ApkFile.getAbsoluteFile()"+TEMP_FILE.getAbsoluteFile());
		}

		if (CONTENT_URI_TEMP_PATH != null && CONTENT_URI_TEMP_PATH.contains("data/data")) {
		}
	}
	
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegrees) {
			Matrix m = new Matrix();
			// The bitmap rotates about its centre, so a 100x60 bitmap turns around (50, 30).
			m.setRotate(rotateDegrees, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
			Bitmap rotated = null;
			try {
				rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			} catch (OutOfMemoryError e) {
				// Running out of memory gives null instead of an error, so callers must check the
				// result.
				rotated = null;
			}
			return rotated;
	}
	
	
}
