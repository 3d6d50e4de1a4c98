package com.lanrolix.opengl.bean;

/**
 * One image or video row of the media store, or one private ("secret") file. The mime type tells
 * videos and GIFs apart.
 */
public class MediaItem {
    public static final int MEDIA_TYPE_IMAGE = 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    public long mId;
    /** content:// URI; for secret items the stored file name. */
    public String mContentUri;
    public String mThumbnailUri;
    public String mScreennailUri;
    public String mFilePath;
    public String mMimeType;
    /** Original extension of a secret item. */
    public String mSourceBack;
    public boolean isSecret;
    public float mRotation;
    public Long mDBID;

    public boolean isVideo() {
        return mMimeType != null && mMimeType.startsWith("video/");
    }

    public boolean isGif() {
        return "image/gif".equalsIgnoreCase(mMimeType);
    }

    public int getMediaType() {
        return isVideo() ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    public float getRotation() {
        return mRotation;
    }

    /**
     * Preference key under which the wobble area chosen for this item is saved; null when the item
     * has neither a URI nor a path.
     */
    public String generateFileSaveNameForWabble() {
        String source = mContentUri != null ? mContentUri : mFilePath;
        return source == null ? null : "wabble_" + source;
    }
}
