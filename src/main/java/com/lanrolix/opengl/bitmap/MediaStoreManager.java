package com.lanrolix.opengl.bitmap;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's images and videos from the media store, grouped by folder (bucket) into
 * MediaSets. mediaSets caches the albums until someone sets it to null.
 */
public class MediaStoreManager {
    public static List<MediaSet> mediaSets;

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String BUCKET_SELECTION = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
    private static final String NEWEST_FIRST = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC";

    private static MediaStoreManager instance;
    private final Context context;

    private MediaStoreManager(Context context) {
        this.context = context;
    }

    public static synchronized MediaStoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaStoreManager(context.getApplicationContext());
        }
        return instance;
    }

    /** A new list holding the cached albums, or null when none are cached. */
    public static ArrayList<MediaSet> copyMediaSets() {
        List<MediaSet> sets = mediaSets;
        return sets == null ? null : new ArrayList<MediaSet>(sets);
    }

    /** The file path (DATA column) of a media URI, or null if unknown. */
    public static String getPathFromUri(Uri uri) {
        Context ctx = instance != null ? instance.context : BitmapUtils.getContext();
        if (ctx == null || uri == null) {
            return null;
        }
        try (Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.logError("cannot resolve " + uri + ": " + e);
        }
        return null;
    }

    /** Opens the item in another app (the video player for videos). */
    public static void viewItem(Context context, MediaItem item) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(item.mContentUri), item.mMimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A thumbnail of at least w x h px, turned by the rotation; decoded from the item's file.
     */
    public static Bitmap getThumbnail(Context context, long id, boolean isVideo, int w, int h, float rotation) {
        Uri uri = ContentUris.withAppendedId(isVideo ? VIDEOS : IMAGES, id);
        getInstance(context);
        String path = getPathFromUri(uri);
        if (path == null) {
            return null;
        }
        Bitmap bitmap;
        if (isVideo) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= w
                    && options.outHeight / (options.inSampleSize * 2) >= h) {
                options.inSampleSize *= 2;
            }
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return BitmapUtils.rotateBitmap(bitmap, (int) rotation);
    }

    /**
     * One MediaSet per folder holding images or videos (mId = bucket id, mName = folder name, item
     * count set), in the order of each folder's newest item.
     */
    public List<MediaSet> loadMediaSets(Context context) {
        Map<Long, MediaSet> sets = new LinkedHashMap<Long, MediaSet>();
        for (MediaItemRow row : query(context, null, null)) {
            MediaSet set = sets.get(row.bucketId);
            if (set == null) {
                set = new MediaSet();
                set.mId = row.bucketId;
                set.mName = row.bucketName;
                sets.put(row.bucketId, set);
            }
            set.setItemCount(set.getItemCount() + 1);
        }
        return new ArrayList<MediaSet>(sets.values());
    }

    public void countItems(Context context, MediaSet set) {
        set.setItemCount(query(context, BUCKET_SELECTION, new String[]{String.valueOf(set.mId)}).size());
    }

    /** Adds the newest n items of the album (n = 1 gives its cover). */
    public void loadItemsLimited(MediaSet set, Context context, int n) {
        List<MediaItemRow> rows = query(context, BUCKET_SELECTION, new String[]{String.valueOf(set.mId)});
        for (int i = 0; i < rows.size() && i < n; i++) {
            set.addItem(rows.get(i).item);
        }
    }

    /** Adds every item of the album, newest first. */
    public void loadMediaSet(Context context, MediaSet set) {
        for (MediaItemRow row : query(context, BUCKET_SELECTION, new String[]{String.valueOf(set.mId)})) {
            set.addItem(row.item);
        }
    }

    /** One square-cropped texture per item of the album. */
    public List<MediaTexture> getTextures(MediaSet set) {
        List<MediaTexture> textures = new ArrayList<MediaTexture>();
        for (MediaItem item : set.getItems()) {
            textures.add(new MediaTexture(item, true));
        }
        return textures;
    }

    /** Deletes the item's row; the media store deletes its file with it. */
    public void deleteItem(MediaItem item, Context context) {
        if (item.mContentUri != null && item.mContentUri.startsWith(ContentResolver.SCHEME_CONTENT)) {
            context.getContentResolver().delete(Uri.parse(item.mContentUri), null, null);
        }
    }

    private static final class MediaItemRow {
        final MediaItem item;
        final long bucketId;
        final String bucketName;
        final long modified;

        MediaItemRow(MediaItem item, long bucketId, String bucketName, long modified) {
            this.item = item;
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.modified = modified;
        }
    }

    /** Images and videos matching the selection, newest first. */
    private List<MediaItemRow> query(Context context, String selection, String[] args) {
        List<MediaItemRow> rows = new ArrayList<MediaItemRow>();
        queryTable(context, IMAGES, selection, args, rows);
        queryTable(context, VIDEOS, selection, args, rows);
        Collections.sort(rows, new Comparator<MediaItemRow>() {
            @Override
            public int compare(MediaItemRow a, MediaItemRow b) {
                return Long.compare(b.modified, a.modified);
            }
        });
        return rows;
    }

    private void queryTable(Context context, Uri table, String selection, String[] args, List<MediaItemRow> rows) {
        // Only images carry an orientation on every Android version; videos are not turned.
        boolean images = table == IMAGES;
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_MODIFIED,
                images ? MediaStore.Images.ImageColumns.ORIENTATION : MediaStore.MediaColumns.SIZE
        };
        try (Cursor cursor = context.getContentResolver().query(table, projection, selection, args, NEWEST_FIRST)) {
            while (cursor != null && cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.mId = cursor.getLong(0);
                item.mFilePath = cursor.getString(1);
                item.mContentUri = ContentUris.withAppendedId(table, item.mId).toString();
                item.mMimeType = cursor.getString(4);
                item.mRotation = images && !cursor.isNull(6) ? cursor.getInt(6) : 0;
                rows.add(new MediaItemRow(item, cursor.getLong(2), cursor.getString(3), cursor.getLong(5)));
            }
        } catch (RuntimeException e) {
            Logger.logError("media query failed on " + table + ": " + e);
        }
    }
}
