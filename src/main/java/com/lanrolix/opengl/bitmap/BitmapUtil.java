/*
 * Helpers that delete, JPEG-encode and copy picture files by path; the two writing methods first
 * create any missing parent folders, so a caller can aim at a fresh cache path directly.
 */
package com.lanrolix.opengl.bitmap;

import android.graphics.Bitmap;

import com.lanrolix.opengl.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on pictures. Failures are logged; nothing throws.
 */
public class BitmapUtil {

    public static void deleteFile(String path) {
        // A null path is ignored, and the result of delete is dropped, so deleting a missing file
        // passes without a log.
        if (path != null) {
            new File(path).delete();
        }
    }

    /** Writes the bitmap as JPEG, creating the folder; a null bitmap writes nothing. */
    public static void saveBitmapToFile(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return;
        }
        File file = new File(path);
        // The result of mkdirs is not checked; a folder that could not be made surfaces as the
        // IOException of the stream below.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100; the try-with-resources closes the stream whether compress
            // succeeds or throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.logError("cannot save bitmap to " + path + ": " + e);
        }
    }

    public static void copyFile(String src, String dst) {
        File target = new File(dst);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            // Copies 8 KiB at a time until read returns -1 at end of stream; the try closes both
            // streams on every path.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.logError("cannot copy " + src + " to " + dst + ": " + e);
        }
    }
}
