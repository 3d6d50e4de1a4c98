package com.lanrolix.opengl.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.util.BitmapUtils;

import java.io.File;

/**
 * The app's folders: rootDir under the app's storage, secretDir for the private copies, and
 * cache folders under rootDir. The per-item bitmap cache (thumbnail and screen size, keyed by the
 * item's URI) lives in the BITMAP_FOLDER cache.
 */
public class CacheDirectories {
    /** The folder of the per-item bitmap cache (the one the settings screen clears). */
    public static final String BITMAP_FOLDER = "awPic";

    public static String rootDir = appStorage().getAbsolutePath();
    public static String secretDir = rootDir + File.separator + "secret";

    private final File folder;

    private CacheDirectories(File folder) {
        this.folder = folder;
    }

    /** The cache folder of that name under rootDir. */
    public static CacheDirectories getInstance(String folderName) {
        return new CacheDirectories(new File(rootDir, folderName));
    }

    /** Deletes every file in the folder. */
    public void clearCache() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static Bitmap getCachedBitmap(MediaItem item, boolean thumb) {
        File file = getInstance(BITMAP_FOLDER).fileFor(item, thumb);
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** Caches the bitmap for the item; a null bitmap is not saved. */
    public static void saveBitmap(Bitmap bitmap, MediaItem item, boolean thumb) {
        File file = getInstance(BITMAP_FOLDER).fileFor(item, thumb);
        if (bitmap != null && file != null) {
            BitmapUtil.saveBitmapToFile(file.getAbsolutePath(), bitmap);
        }
    }

    private File fileFor(MediaItem item, boolean thumb) {
        if (item == null || item.mContentUri == null) {
            return null;
        }
        return new File(folder, item.mContentUri.replaceAll("[^A-Za-z0-9]", "_") + (thumb ? "_thumb" : "_screen"));
    }

    /**
     * The app's external files folder, else its internal one; before the app context is set, the
     * temporary folder (the app's cache folder on a device).
     */
    private static File appStorage() {
        Context context = BitmapUtils.getContext();
        if (context == null) {
            return new File(System.getProperty("java.io.tmpdir"));
        }
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
