/*
 * Turns texture requests into GL texture ids in two phases. getOrLoadTexture submits a
 * TextureLoadTask to a two-thread pool only when the key's state is at mode 0. The task's
 * loadTexture builds a bitmap by key kind, keeps it in a byte-sized LruCache and sets mode 5.
 * uploadTexture, queued on the render thread for recyclable requests, turns the cached bitmap into
 * a GL texture, recycles the bitmap, stores the id and sets mode 3, or else counts a retry. States
 * live per key in a synchronized map that both sides read, and uploaded sprite requests enter
 * TextureQueue, which frees the oldest once too many are queued.
 */
package com.lanrolix.opengl.glTexture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.LruCache;

import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.RenderHandler;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.util.BufferUtil;
import com.lanrolix.opengl.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TextureManager {
    /**
     * Resources from which bitmaps for id keys are decoded.
     */
    private Resources resources;
    /**
     * Holds bitmaps waiting for upload; uploadTexture removes and recycles each one it turns into
     * a texture.
     */
    private LruCache<String, Bitmap> textureCache;
    /**
     * Uploaded sprite requests that are still loading, oldest first.
     */
    private TextureQueue textureQueue = new TextureQueue();
    private ExecutorService executor;
    private RenderHandler renderHandler;
    private GLSceneController renderContext;
    /**
     * Per-key load state: mode, texture id and retry count.
     */
    private Map<String, TextureLoadState> textureInfos;
    private HashMap<String, WeakReference<Bitmap>> weakBitmaps;

    public TextureManager(Context context, RenderHandler renderHandler, GLSceneController renderContext) {
        // Two worker threads, so at most two bitmaps are built at the same time.
        this.executor = Executors.newFixedThreadPool(2);
        // The worker threads and the render thread both add load states, so the map is
        // synchronized.
        this.textureInfos = Collections.synchronizedMap(new HashMap<String, TextureLoadState>());
        this.weakBitmaps = new HashMap<>();
        this.resources = context.getResources();
        this.renderHandler = renderHandler;
        this.renderContext = renderContext;
        this.initCache();
    }

    private void releaseQueued() {
        this.textureQueue.releaseTextures();
    }

    public TextureLoadState getTextureInfo(String key) {
        return this.textureInfos.get(key);
    }

    private void initCache() {
        // A quarter of the heap limit, computed from the limit truncated to int.
        int cacheSize = (int)((int)Runtime.getRuntime().maxMemory() * 1.0F / 4.0F);
        // Sizes are counted in bytes (row bytes × height). A 256 MiB heap limit gives a 64 MiB
        // cache, in which a 1024×1024 ARGB_8888 bitmap counts as 4 MiB.
        this.textureCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                onEntryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

            // Eviction only drops the entry; the bitmap is not recycled here, unlike in
            // removeCachedBitmap.
            protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    private Bitmap loadBitmap(Resources resources, int resId) {
        return decodeResourceSafe(resources, resId);
    }

    /**
     * The first bitmap stored under a key stays, and a later one for the same key is not cached.
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        if (this.getCachedBitmap(key) == null && bitmap != null) {
            this.textureCache.put(key, bitmap);
        }

    }

    /**
     * Rebuilds the cache lazily if it is missing.
     */
    private Bitmap getCachedBitmap(String key) {
        if (this.textureCache == null) {
            this.initCache();
        }

        return this.textureCache.get(key);
    }

    /**
     * Recycles the removed bitmap, so nothing may draw it afterwards.
     */
    private void removeCachedBitmap(String key) {
        Bitmap bitmap;
        if (this.textureCache != null) {
            bitmap = this.textureCache.remove(key);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

    }

    /**
     * Deletes the GL texture and forgets the state, so the next getOrLoadTexture for the key
     * starts again at mode 0. Like every GLES20 call, it needs the render thread's current
     * context.
     */
    public void deleteTexture(TextureRequest request) {
        int index;
        if (request != null) {
            index = request.getLoadedTextureId();
            GLES20.glDeleteTextures(1, new int[]{index}, 0);
            this.textureInfos.remove(request.getKey());
        }

    }

    /**
     * True only once an upload has stored a non-zero texture id for the key.
     */
    public boolean hasTexture(String key) {
        boolean result = false;
        if (key != null) {
            this.getCachedBitmap(key);
            TextureLoadState info = this.getTextureInfo(key);
            if (info != null && info.getIndex() != 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns the texture id, or 0 while nothing is uploaded. Only mode 0 submits a load and
     * switches to 2. While a load is in flight (modes 2, 5 or 6) or has given up (mode 4), calls
     * just return 0 and no second task starts. Once an id exists, each call returns it and calls
     * onResult(false).
     */
    public int getOrLoadTexture(String key, TextureRequest request) {
        int result = 0;
        if (key != null && request != null) {
            TextureLoadState info = this.getTextureInfo(key);
            if (info == null) {
                info = new TextureLoadState();
                this.textureInfos.put(request.getKey(), info);
            }

            if (info != null) {
                if (info.index == 0) {
                    if (Logger.traceEnabled) {
                        Logger.logDebug("getOrLoadTextureByType" + key + "ResTextureBO State" + info.mode);
                    }

                    switch(info.mode) {
                        case 0:
                            info.setMode(2);
                            TextureManager.TextureLoadTask task = new TextureManager.TextureLoadTask(request);
                            info.setLoadTask(this.executor.submit(task));
                            break;
                        default:
                            break;
                    }
                } else if (info.index != 0) {
                    result = info.index;
                    request.onResult(false);
                }
            }
        }

        return result;
    }

    /**
     * For a sprite request that is still loading and already queued, moves it to the tail so the
     * next release frees it last.
     */
    public void queueForRelease(TextureRequest request) {
        if (request != null) {
            if (request.isSpriteKey() && request.isSpriteLoading()) {
                this.textureQueue.remove(request);
            }

        }
    }

    /**
     * Runs on a worker thread. Unless the cache already holds a bitmap, the first matching key
     * kind supplies one. A string key requires the request's node to be a TextTexture.
     */
    public void loadTexture(TextureRequest request) {
        if (request != null) {
            SceneNode renderContext = request.getNode();
            String textureKey = request.getKey();
            if (textureKey != null && !textureKey.equals("")) {
                TextureLoadState info = this.getTextureInfo(textureKey);
                if (info == null) {
                    info = new TextureLoadState();
                    this.textureInfos.put(request.getKey(), info);
                }

                Bitmap bitmap = this.getCachedBitmap(textureKey);
                int index;
                if (bitmap == null) {
                    if (request.isStringKey()) {
                        bitmap = ((TextTexture)renderContext).renderBitmap();
                    } else if (request.isColorKey()) {
                        bitmap = request.createColorBitmap();
                    } else if (request.isIdKey()) {
                        index = request.getTextureId();
                        bitmap = this.loadBitmap(this.resources, index);
                    } else if (request.isSpriteKey()) {
                        bitmap = request.getSpriteBitmap();
                    } else if (request.isUriKey()) {
                        bitmap = request.loadUriBitmap();
                    }

                    if (bitmap != null) {
                        this.cacheBitmap(textureKey, bitmap);
                    }
                }

                if (bitmap != null) {
                    if (Logger.traceEnabled) {
                        Logger.logError("loadSuccess bitmap" + textureKey);
                    }

                    // Mode 5 marks the bitmap as ready for upload.
                    info.mode = 5;
                    // Recyclable requests get their upload queued on the render thread. Other
                    // requests only ask for a frame and stay at mode 5 until uploadTexture is
                    // called for them.
                    if (request.isRecyclable()) {
                        this.renderHandler.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                TextureManager.this.uploadTexture(request);
                            }
                        });
                    } else if (this.renderHandler != null) {
                        this.renderHandler.requestRender();
                    }
                } else {
                    Logger.logError("loadFail bitmap" + textureKey);
                    this.onLoadFailed(info);
                }

            } else {
                // An empty or null key is only logged; no load state is changed.
                Logger.logDebug("textureKey NULL" + request);
            }
        }
    }

    /**
     * As for a failed upload: below the retry limit the mode goes back to 0, so the next
     * getOrLoadTexture submits another load; past it the key stays at mode 4.
     */
    private void onLoadFailed(TextureLoadState info) {
        info.incrementRetryCount();
        info.mode = info.isRetryExceeded() ? 4 : 0;
    }

    /**
     * Must run on the render thread. It acts only at mode 5 and switches to 6 before working, so a
     * second queued upload for the same key does nothing. Returns the new id, or 0.
     */
    public int uploadTexture(TextureRequest request) {
        int index = 0;
        boolean result = false;
        String textureKey = request.getKey();
        if (textureKey != null) {
            TextureLoadState info = this.getTextureInfo(textureKey);
            if (info == null) {
                info = new TextureLoadState();
                this.textureInfos.put(textureKey, info);
            }

            if (info != null) {
                if (info.getMode() == 5) {
                    info.setMode(6);
                    Bitmap bitmap = this.getCachedBitmap(textureKey);
                    if (bitmap != null) {
                        // Older sprite textures are freed before a new one is created.
                        this.releaseQueued();
                        if (!bitmap.isRecycled()) {
                            index = createTexture(bitmap);
                            // After upload the bitmap is no longer needed, so it is removed from
                            // the cache and recycled.
                            this.removeCachedBitmap(textureKey);
                        }

                        if (index != 0) {
                            result = true;
                            info.setIndex(index);
                            // Only sprites that are still loading are tracked for later release.
                            if (request.isSpriteKey()) {
                                if (request.isSpriteLoading()) {
                                    this.textureQueue.enqueue(request);
                                }
                            }
                        }
                    }

                    if (result) {
                        info.setMode(3);
                        request.onResult(true);
                        if (Logger.traceEnabled) {
                            Logger.logDebug("loadSuccess" + textureKey + "textureId" + index);
                        }

                        if (this.renderHandler != null) {
                            this.renderHandler.requestRender();
                        }
                    } else {
                        // Reached when the bitmap is missing or recycled, for example evicted from
                        // the cache since loading, or when no id was created. Below the retry
                        // limit the mode goes back to 0 for another load. Past it the request
                        // receives onResult(false) and the key stays at mode 4.
                        Logger.logError("loadFail" + textureKey + "Bitmap" + bitmap);
                        info.incrementRetryCount();
                        if (info.isRetryExceeded()) {
                            request.onResult(false);
                            info.mode = 4;
                        } else {
                            info.mode = 0;
                        }
                    }
                }
            }
        }

        return index;
    }

    private static Bitmap decodeResourceSafe(Resources resources, int resID) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(resources, resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the id from glGenTextures, or 0 for a null bitmap. The minifying filter uses
     * mipmaps, which is why glGenerateMipmap follows the upload.
     */
    public static int createTexture(Bitmap bitmap) {
        int index = 0;
        if (bitmap != null) {
            int[] textureIndex = new int[1];
            GLES20.glGenTextures(1, textureIndex, 0);
            index = textureIndex[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, index);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

            try {
                if (Logger.traceEnabled && GLES20.glGetError() != GLES20.GL_NO_ERROR) {
                    Logger.logDebug("GLES20.glGetError()" + GLES20.glGetError());
                }
                // Type -1 lets GLUtils take the pixel type from the bitmap's config.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, -1, 0);
                if (Logger.traceEnabled && GLES20.glGetError() != GLES20.GL_NO_ERROR) {
                    Logger.logDebug("GLES20.glGetError()" + GLES20.glGetError());
                }
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

                if(Logger.traceEnabled) {
                    Logger.logDebug("initTexture CALLED TIME" + index + "bitmapTmp" + bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return index;
    }

    /**
     * Uploads the bytes as a 200/4 × 160/4 (50 × 40) single-channel GL_ALPHA texture and returns
     * its id. The nearest-neighbour minifying filter needs no mipmaps.
     */
    public static int generateTextureIDDataFromJNI(byte[] imageData) {
        int[] textureIndex = new int[1];
        GLES20.glGenTextures(1, textureIndex, 0);
        int index = textureIndex[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, index);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        try {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, 200 / 4, 160 / 4, 0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, BufferUtil.toByteBuffer(imageData));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return index;
    }

    /**
     * Copies size, orientation, rotation and decoded size. On the copy, textureKey, renderContext
     * and applyCrop keep their defaults (null, null, false).
     */
    public static MediaTexture copyTexture(MediaTexture srcResTexture, boolean cropToSquare) {
        MediaTexture resTexture = new MediaTexture(srcResTexture.getMediaItem(), cropToSquare);
        resTexture.setPortrait(srcResTexture.isPortrait());
        resTexture.setBitmapWidth(srcResTexture.getBitmapWidth());
        resTexture.setBitmapHeight(srcResTexture.getBitmapHeight());
        resTexture.setRotation(srcResTexture.getRotation());
        resTexture.setDecodedWidth(srcResTexture.getDecodedWidth());
        resTexture.setDecodedHeight(srcResTexture.getDecodedHeight());
        return resTexture;
    }

    /**
     * Forgets every state, so all keys load again. Cached bitmaps are evicted without being
     * recycled, and GL textures are not deleted here.
     */
    public void clear() {
        if (this.textureInfos != null) {
            this.textureInfos.clear();
        }

        if (this.textureCache != null) {
            this.textureCache.evictAll();
        }

    }

    /**
     * Stops the loader threads and forgets every state and cached bitmap.
     */
    public void release() {
        executor.shutdownNow();
        clear();
    }

    /**
     * Any exception from loadTexture is printed and counted as a failed load.
     */
    class TextureLoadTask implements Callable {
        TextureRequest item;

        public TextureLoadTask(TextureRequest item) {
            this.item = item;
        }

        @Override
        public Object call() {
            try {
                if (Logger.traceEnabled) {
                    Logger.logDebug("textureKey" + this.item);
                }

                TextureManager.this.loadTexture(this.item);
            } catch (Exception e) {
                e.printStackTrace();
                TextureLoadState info = TextureManager.this.getTextureInfo(this.item.getKey());
                if (info != null) {
                    TextureManager.this.onLoadFailed(info);
                }
            }

            return null;
        }
    }

    /**
     * uploadTexture passes true when it creates a texture. false comes when the retry limit is
     * passed, or from getOrLoadTexture when an already loaded key is requested again.
     */
    public interface LoadCallback {
        void onResult(boolean success);
    }

    /**
     * Told through onReady when its sprite texture is released, and through onResult like a
     * LoadCallback when it is registered as one.
     */
    public interface TextureListener extends LoadCallback {
        default void onReady() {
        }
    }

    public class TextureQueue {
        /**
         * A lock-free queue, so adds and polls from different threads need no extra locking.
         */
        private Queue<TextureRequest> items;

        public TextureQueue() {
            this.items = new ConcurrentLinkedQueue<>();
        }

        public void enqueue(TextureRequest request) {
            if (this.items != null) {
                this.items.add(request);
            }

        }

        public TextureRequest dequeue() {
            return this.items.poll();
        }

        public int size() {
            return this.items == null ? 0 : this.items.size();
        }

        // Frees the seven oldest queued textures once more than 15 are queued.
        public void releaseTextures() {
            // With 16 queued, seven are freed and nine remain. reset() and the callback run at
            // once for each freed request, while the GL deletion is queued to the render thread.
            if (this.size() > 15) {
                final ArrayList<Integer> textureIds = new ArrayList<>();

                for(int i = 0; i < 7; ++i) {
                    TextureRequest item = this.dequeue();
                    if (item != null) {
                        String key = item.getKey();
                        TextureLoadState info = TextureManager.this.getTextureInfo(key);
                        if (info != null) {
                            textureIds.add(info.getIndex());
                            info.reset();
                            item.invokeCallback();
                        }
                    }
                }

                TextureManager.this.renderHandler.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (textureIds != null) {
                            int size = textureIds.size();
                            int[] textureIndexes = new int[size];

                            for(int i = 0; i < size; ++i) {
                                textureIndexes[i] = textureIds.get(i);
                            }

                            // All collected ids are deleted in one call, on the render thread
                            // where the GL context is current.
                            GLES20.glDeleteTextures(size, textureIndexes, 0);
                            if (Logger.traceEnabled) {
                                Logger.logDebug("glDeleteTextures screen" + Arrays.toString(textureIndexes));
                            }
                        }

                    }
                });
            }
        }

        // Moves an already queued request to the end of the queue.
        public void remove(TextureRequest item) {
            // ConcurrentLinkedQueue.remove drops the first equal element, and enqueue adds it back
            // at the tail.
            if (this.items != null && this.items.contains(item)) {
                this.items.remove(item);
                this.enqueue(item);
            }

        }
    }
}
