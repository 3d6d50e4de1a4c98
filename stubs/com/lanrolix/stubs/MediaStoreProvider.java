/*
 * Rows here are not kept in a database, as the real provider keeps them: each call lists the image
 * and video files of the folders given to addFolder, and numbers each path once in listing order.
 * Query, delete, openFile and getType all go through that one listing.
 */
package com.lanrolix.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for Android's MediaStore content provider (authority "media") where none runs, as under
 * Robolectric. It holds no rows of its own: each query lists the image and video files found in the
 * folders given to addFolder, as rows of content://media/external/images/media and
 * content://media/external/video/media (one row per file, addressable as .../media/ID). Columns:
 * _id, _data, _display_name, _size, bucket_id, bucket_display_name, mime_type, orientation (images,
 * from EXIF), date_modified (s) and datetaken (ms). Selections of the form "col = ?" joined by AND
 * and sort orders of "col [ASC|DESC]" terms are answered; delete removes the rows' files; the
 * files can be opened for reading.
 */
public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("webm", "video/webm");
        MIME_TYPES.put("mkv", "video/x-matroska");
    }

    private final List<File> folders = new ArrayList<File>();
    /** Ids stay with their file for the provider's life. */
    private final Map<String, Long> ids = new HashMap<String, Long>();
    private long nextId = 1;

    /** Lists the media files of this folder from now on. */
    public synchronized void addFolder(File folder) {
        folders.add(folder);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<Map<String, Object>> rows = rows(uri, selection, selectionArgs);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            sort(rows, sortOrder);
        }
        String[] columns = projection != null ? projection : rows.isEmpty()
                ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Deletes the matching rows together with their files. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Map<String, Object> row : rows(uri, selection, selectionArgs)) {
            String path = (String) row.get("_data");
            if (new File(path).delete()) {
                ids.remove(path);
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Map<String, Object>> rows = rows(uri, null, null);
        if (rows.size() != 1) {
            throw new FileNotFoundException(uri.toString());
        }
        // The file opens read-only whatever mode is asked, unlike the real provider, which also
        // honours write modes such as "w".
        return ParcelFileDescriptor.open(new File((String) rows.get(0).get("_data")),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        List<Map<String, Object>> rows = rows(uri, null, null);
        // A collection URI gives null here, where the real provider gives a directory type such as
        // vnd.android.cursor.dir/image.
        return rows.size() == 1 ? (String) rows.get(0).get("mime_type") : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert and update throw in this stub, whereas the real provider adds or changes rows.
        throw new UnsupportedOperationException("rows come from the folders' files");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("rows come from the folders' files");
    }

    /** Rows of the table (images or video) in the URI, of its one item if it ends in an id. */
    private List<Map<String, Object>> rows(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "";
        Long wantedId = segments.size() > 3 ? Long.valueOf(segments.get(3)) : null;
        String wantedType = "video".equals(table) ? "video/" : "images".equals(table) ? "image/" : null;
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (wantedType == null) {
            return rows;
        }
        for (File folder : folders) {
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                String mime = mimeType(file);
                if (mime == null || !mime.startsWith(wantedType)) {
                    continue;
                }
                long id = idOf(file.getAbsolutePath());
                if (wantedId != null && wantedId != id) {
                    continue;
                }
                Map<String, Object> row = row(file, mime, id);
                if (matches(row, selection, selectionArgs)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
        }
        return id;
    }

    private Map<String, Object> row(File file, String mime, long id) {
        File folder = file.getParentFile();
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("_id", id);
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("_size", file.length());
        row.put("bucket_id", (long) folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", folder.getName());
        row.put("mime_type", mime);
        if (mime.startsWith("image/")) {
            row.put("orientation", orientation(file));
        }
        row.put("date_modified", file.lastModified() / 1000);
        // The file's modification time is used for datetaken, which the real provider takes from
        // the image's EXIF date when it has one.
        row.put("datetaken", file.lastModified());
        return row;
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    private static int orientation(File file) {
        int tag;
        try {
            tag = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return 0;
        }
        switch (tag) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** "col = ?" terms joined by AND, compared as text. */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        // Only "col = ?" terms joined by AND are understood, and anything else throws, while the
        // real provider takes any SQL WHERE clause.
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        for (int i = 0; i < terms.length; i++) {
            String[] parts = terms[i].split("=");
            if (parts.length != 2 || !parts[1].trim().equals("?")) {
                throw new IllegalArgumentException("unsupported selection: " + selection);
            }
            Object value = row.get(parts[0].trim());
            if (value == null || args == null || i >= args.length || !String.valueOf(value).equals(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static void sort(List<Map<String, Object>> rows, String sortOrder) {
        final String[] terms = sortOrder.trim().split("\\s*,\\s*");
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                for (String term : terms) {
                    String[] parts = term.split("\\s+");
                    Comparable<Object> x = (Comparable<Object>) a.get(parts[0]);
                    Object y = b.get(parts[0]);
                    int c = x == null || y == null ? 0 : x.compareTo(y);
                    if (parts.length > 1 && parts[1].equalsIgnoreCase("DESC")) {
                        c = -c;
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
    }
}
