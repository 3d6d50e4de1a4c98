/*
 * Loads the bitmap for one media item and records its size and orientation for texture mapping.
 * loadBitmapFromMedia picks a path by cropToSquare: loadCroppedBitmap fetches a thumbnail sized to
 * a target and may center-crop it, while loadBitmap decodes the whole item through
 * decodeBitmapFromUri. Both look in CacheDirectories first and save what they had to load.
 * loadCroppedBitmap stores the bitmap size both here and in the load state that the render
 * context's texture manager keeps under textureKey, so renderContext and textureKey must be set
 * before it runs. computeTextureCoords then turns that stored size into texture offsets.
 */
package com.lanrolix.opengl.glTexture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bitmap.BitmapCache;
import com.lanrolix.opengl.bitmap.CacheDirectories;
import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.bitmap.SampleSizeUtil;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.util.BitmapUtil;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.BufferUtil;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.util.UnitConverter;

import java.io.BufferedInputStream;
import java.io.IOException;

public class MediaTexture {
    private MediaItem mediaItem;
    /**
     * Key of this texture's shared load state; loadCroppedBitmap writes the bitmap width, height
     * and orientation into that state.
     */
    private String textureKey;
    /**
     * Size of the last bitmap from loadCroppedBitmap, or whatever the setters stored;
     * getTextureOffset and computeTextureCoords read it.
     */
    private float bitmapWidth;
    private float bitmapHeight;
    /**
     * True when the bitmap is taller than wide; it starts true and loadCroppedBitmap recomputes
     * it.
     */
    private boolean portrait = true;
    private int rotation;
    /**
     * Fixed at construction; selects the thumbnail path in loadBitmapFromMedia.
     */
    private boolean cropToSquare;
    /**
     * Size of the bitmap that loadBitmap returns from its cache or decode.
     */
    private int decodedWidth;
    private int decodedHeight;
    /**
     * When set, loadCroppedBitmap center-crops the thumbnail to the target size, and only for
     * items that are not secret.
     */
    private boolean applyCrop;
    private SceneNode renderContext;
    private static final String TAG = MediaTexture.class.getCanonicalName();

    public MediaTexture(MediaItem item, boolean cropToSquare) {
        this.mediaItem = item;
        this.cropToSquare = cropToSquare;
    }

    public void setApplyCrop(boolean applyCrop) {
        this.applyCrop = applyCrop;
    }

    public boolean isApplyCrop() {
        return this.applyCrop;
    }

    public void setRenderContext(SceneNode renderContext) {
        this.renderContext = renderContext;
    }

    public SceneNode getRenderContext() {
        return this.renderContext;
    }


    public void setDecodedWidth(int width) {
        this.decodedWidth = width;
    }

    public void setDecodedHeight(int height) {
        this.decodedHeight = height;
    }

    public int getDecodedWidth() {
        return this.decodedWidth;
    }

    public int getDecodedHeight() {
        return this.decodedHeight;
    }

    public void setTextureKey(String textureKey) {
        this.textureKey = textureKey;
    }

    public boolean isPortrait() {
        return this.portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isCropToSquare() {
        return this.cropToSquare;
    }


    public MediaItem getMediaItem() {
        return this.mediaItem;
    }

    public long getMediaId() {
        return this.mediaItem.mId;
    }

    /**
     * Both paths use the context held by BitmapUtils rather than one passed in. The thumbnail
     * target is a 100 dp square converted to pixels. Either path returns null when the item has no
     * content URI.
     */
    public Bitmap loadBitmapFromMedia() {
        Bitmap bitmap;
        if(this.cropToSquare) {
            MediaTexture.TargetSize size = new MediaTexture.TargetSize();
            size.width = BitmapUtils.dipToPx(100.0);
            size.height = BitmapUtils.dipToPx(100.0);
            bitmap = this.loadCroppedBitmap(BitmapUtils.getContext(), this.mediaItem, size);
        } else {
            bitmap = this.loadBitmap(BitmapUtils.getContext(), this.mediaItem);
        }

        return bitmap;
    }

    public float getBitmapWidth() {
        return this.bitmapWidth;
    }

    public void setBitmapWidth(float width) {
        this.bitmapWidth = width;
    }

    public float getBitmapHeight() {
        return this.bitmapHeight;
    }

    public void setBitmapHeight(float height) {
        this.bitmapHeight = height;
    }

    /**
     * Fraction of the longer side that lies outside the centered square, at each end. A 600×800
     * portrait gives (800−600)/2/800 = 0.125, and an 800×600 landscape gives the same along the
     * width. With no size set, both sides are 0 and the result is NaN.
     */
    public float getTextureOffset() {
        return this.portrait?(this.bitmapHeight - this.bitmapWidth) / 2.0F / this.bitmapHeight:(this.bitmapWidth - this.bitmapHeight) / 2.0F / this.bitmapWidth;
    }

    /**
     * The result is {delta, normalizedDelta, offsetX, offsetY}. Portrait keeps delta, converts it
     * with the bitmap's width/height ratio and leaves the offset on the y axis. Landscape converts
     * delta with ratio 1, converts that back with the bitmap ratio and moves the offset to x.
     * renderContext must be set, since its engine feeds every conversion.
     */
    public float[] computeTextureCoords(float delta) {
        float offset = this.getTextureOffset();
        float offsetX = 0.0F;
        float fromRate;
        float normalizedDelta;
        if(this.portrait) {
            fromRate = this.bitmapWidth / this.bitmapHeight;
            normalizedDelta = UnitConverter.normalizedWidthToHeight(delta, fromRate, this.renderContext.getEngine());
        } else {
            fromRate = this.bitmapWidth / this.bitmapHeight;
            normalizedDelta = UnitConverter.normalizedWidthToHeight(delta, 1.0F, this.renderContext.getEngine());
            delta = UnitConverter.normalizedHeightToWidth(normalizedDelta, fromRate, this.renderContext.getEngine());
            offsetX = offset;
            offset = 0.0F;
        }

        return new float[]{delta, normalizedDelta, offsetX, offset};
    }

    /**
     * Sources are tried in order: the square-variant cache entry, the item's thumbnail URI for
     * secret items, then a MediaStore thumbnail at the target size and item rotation.
     */
    public Bitmap loadCroppedBitmap(Context context, MediaItem item, MediaTexture.TargetSize targetSize) {
        String uri = item.mContentUri;
        Bitmap bitmap = null;
        boolean isCached = false;
        if(uri != null) {
            bitmap = CacheDirectories.getCachedBitmap(item, true);
            if(bitmap != null) {
                isCached = true;
            } else if(item.isSecret) {
                bitmap = BitmapCache.loadBitmap(item.mThumbnailUri);
            } else {
                bitmap = MediaStoreManager.getThumbnail(context, item.mId, item.isVideo(), targetSize.width, targetSize.height, item.getRotation());
            }

            if(bitmap != null) {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                this.bitmapWidth = width;
                this.bitmapHeight = height;
                // The size recorded here is that of the uncropped bitmap, so offsets describe the
                // full thumbnail.
                this.portrait = height > width;
                TextureLoadState textureLoadState = this.renderContext.getTextureManager().getTextureInfo(this.textureKey);
                textureLoadState.setBitmapWidth(width);
                textureLoadState.setBitmapHeight(height);
                textureLoadState.setPortrait(height > width);
            }

            // Saving happens before the optional crop, so the cache keeps the uncropped thumbnail
            // and a later cache hit is cropped again.
            if(!isCached) {
                CacheDirectories.saveBitmap(bitmap, this.mediaItem, true);
            }

            if(!item.isSecret) {
                if(this.applyCrop) {
                    bitmap = BitmapUtil.cropBitmap(bitmap, targetSize.width, targetSize.height, BitmapUtil.CROP_CENTER);
                }
            }
        }

        return bitmap;
    }

    /**
     * Looks in the full-size cache, decodes on a miss, records the size and saves new results. Any
     * exception is logged and the bitmap obtained so far is returned, which may be null.
     */
    public Bitmap loadBitmap(Context context, MediaItem item) {
        Bitmap bitmap = null;
        String uri = item.mContentUri;
        if(uri != null)
            try {
                // String.hashCode widened to long and passed to the decoder.
                long uriHash = uri.hashCode();
                boolean isCached = false;
                bitmap = CacheDirectories.getCachedBitmap(item, false);
                if(bitmap != null) {
                    isCached = true;
                }

                if(!isCached) {
                    bitmap = this.decodeBitmapFromUri(context, uri, 1024, 1024, uriHash, item);
                }

                if(bitmap != null) {
                    this.decodedWidth = bitmap.getWidth();
                    this.decodedHeight = bitmap.getHeight();
                }

                if(!isCached) {
                    // For videos the saved copy is read back, so the caller gets the cached bitmap
                    // instead of the raw frame.
                    if(item.isVideo()) {
                        CacheDirectories.saveBitmap(bitmap, this.mediaItem, false);
                        bitmap = CacheDirectories.getCachedBitmap(item, false);
                    } else {
                        CacheDirectories.saveBitmap(bitmap, this.mediaItem, false);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Unable to load image from URI " + uri);
                e.printStackTrace();
            }

        return bitmap;
    }

    /**
     * Dispatches on media type: videos take one frame from MediaMetadataRetriever, GIFs reuse
     * loadCroppedBitmap, and other images decode a stream. Secret items read mScreennailUri
     * instead of the content URI. Only the image branch applies the item rotation.
     */
    public final Bitmap decodeBitmapFromUri(Context context, String uri, int width, int height, long uriHash, MediaItem item) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        Bitmap bitmap = null;
        if(!uri.startsWith("content") && uri.startsWith("file://")) {
        }

        Logger.logDebug("begin");
        long beginTime = System.currentTimeMillis();
        // Videos yield a single frame chosen by the retriever. The retriever is released right
        // after, also when reading the frame throws.
        if(item.isVideo()) {
            if(item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO) {
                Log.e(TAG, "LOAD video" + item.mContentUri + item.mFilePath + " item.mId" + item.mId);
            }

            MediaMetadataRetriever retriever;
            if(item.isSecret) {
                retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(item.mScreennailUri);
                    bitmap = retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }
                Logger.logDebug("LOAD video bitmap" + bitmap);
            } else {
                retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, Uri.parse(item.mContentUri));
                    bitmap = retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }
                Logger.logDebug("LOAD video bitmap" + bitmap);
            }
        } else if(item.isGif()) {
            if(item.isSecret) {
                bitmap = BitmapCache.loadBitmap(item.mScreennailUri);
            } else {
                // The GIF goes through loadCroppedBitmap with getMaxTextureSize as both target
                // sides. It therefore also records the bitmap size and uses the square-variant
                // cache.
                MediaTexture.TargetSize size = new MediaTexture.TargetSize();
                size.width = BufferUtil.getMaxTextureSize();
                size.height = BufferUtil.getMaxTextureSize();
                bitmap = this.loadCroppedBitmap(BitmapUtils.getContext(), this.mediaItem, size);
            }
        } else {
            if(item.isSecret) {
                // The sample size comes from the file path, so a large secret image is decoded
                // scaled down by that factor.
                options.inSampleSize = SampleSizeUtil.getSampleSizeFromPath(item.mScreennailUri, context);
                bitmap = BitmapCache.loadBitmapWithOptions(item.mScreennailUri, options);
            } else {
                BufferedInputStream stream = null;
                // Only content and file URIs are opened; any other scheme leaves bitmap null.
                if(uri.startsWith("content") || uri.startsWith("file")) {
                    options.inSampleSize = SampleSizeUtil.getSampleSize(Uri.parse(uri), context);
                    // A 16 KB buffer wraps the resolver's stream.
                    stream = new BufferedInputStream(context.getContentResolver().openInputStream(Uri.parse(uri)), 16384);
                }

                if(stream != null) {
                    options.inDither = false;
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    // Cancels the decode if it is still running after six seconds.
                    (new Thread("BitmapTimeoutThread") {
                        @Override
                        public void run() {
                            try {
                                sleep(6000L);
                                options.requestCancelDecode();
                            } catch (InterruptedException e) {
                            }

                        }
                    }).start();
                    try {
                        // The stream is closed in finally even when decoding throws. A decode
                        // cancelled through requestCancelDecode returns null.
                        bitmap = BitmapFactory.decodeStream(stream, null, options);
                    } finally {
                        stream.close();
                    }
                }
            }

            if(bitmap != null) {
                Log.e("jdoe", "after computeBestSampleSize width = " + bitmap.getWidth() + " height =" + bitmap.getHeight());
            }

            Logger.logDebug("beginrotate" + item.getRotation());
            // The rotation is truncated to int, so 90.0 rotates by 90 degrees.
            if(item.getRotation() != 0.0F) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, (int)item.getRotation());
            }
            Logger.logDebug("end");
        }

        Logger.logDebug("end22 total cost" + (System.currentTimeMillis() - beginTime));
        return bitmap;
    }

    /**
     * Mutable pair of target pixel sizes, passed to the thumbnail loader and the crop.
     */
    public static final class TargetSize {
        public int width;
        public int height;
    }
}
