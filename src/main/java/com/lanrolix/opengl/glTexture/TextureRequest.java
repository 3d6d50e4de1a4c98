/*
 * Describes one texture source for a SceneNode and resolves it to a GL texture id through the
 * node's TextureManager. Each source setter (resource id, plain key, color, URI, media sprite)
 * derives a cache key and records a source type, and createColorBitmap, loadUriBitmap and
 * getSpriteBitmap produce the bitmap for the color, URI and sprite cases. resolveTextureId first
 * asks the manager for a cached texture, passing this request as the load callback. It falls back
 * to uploading this request itself, or to the index kept in the manager's load state for the key.
 * When a load ends, onResult passes the outcome to the registered listeners and asks the scene for
 * a redraw on success.
 */
package com.lanrolix.opengl.glTexture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.util.BitmapUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TextureRequest implements TextureManager.LoadCallback {

    private String key;//唯一key
    private int textureId;//res id
    private int color;
    private int index;//图片索引
    private Uri uri;//uri
    private int sampleSize;
    private int rotation;
    private SceneNode node;//渲染场景
    private MediaTexture sprite;//精灵源
    /**
     * Each source setter overwrites this, so the last setter called decides how the request is
     * loaded; it stays -1 until one runs.
     */
    private int sourceType = -1;// 0=id | 1=String | 2=COLOR | 3=SPRITE | 4=URI
    private boolean recyclable;//是否回收
    /**
     * Notified in registration order by onResult; the add/remove aliases below all edit this one
     * list.
     */
    List<TextureManager.LoadCallback> listeners = new ArrayList<>();

    private TextureManager.TextureListener callback;

    public TextureRequest(SceneNode node) {
        this.node = node;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int id) {
        textureId = id;
        // The key is the id in decimal, so id 2131 gives key "2131".
        setKey(textureId + "");
        // setKey has just set the type to 1 (string), so the id type must be assigned after it.
        sourceType = 0;
    }

    public void setResource(int id) {
        setTextureId(id);
    }

    public void setImageResource(int id) {
        setTextureId(id);
    }

    public void setTexture(int id) {
        setTextureId(id);
    }

    public void setTexture(MediaTexture sprite) {
        setSprite(sprite);
    }

    public void setUri(Uri uri, int sampleSize) {
        this.uri = uri;
        this.sampleSize = sampleSize;
        // Only the URI goes into the key, so two requests for the same URI with different
        // sampleSize or rotation share one cache entry.
        setKey(uri + "");
        sourceType = 4;
    }

    /** The picture at uri, turned clockwise by rotation degrees when it is loaded. */
    public void setUri(Uri uri, int sampleSize, int rotation) {
        setUri(uri, sampleSize);
        this.rotation = rotation;
    }

    public MediaTexture getSprite() {
        return sprite;
    }

    public void setNode(SceneNode node) {
        this.node = node;
    }

    public void setSprite(MediaTexture sprite) {
        this.sprite = sprite;
        // Requires a non-null sprite; when it has no media item, the key and source type keep
        // their previous values.
        if (this.sprite.getMediaItem() != null) {
            // The key is the content URI followed by "thumbtrue" or "thumbfalse" for
            // square-cropped sprites, or "screen" otherwise.
            setKey(this.sprite.getMediaItem().mContentUri + "" + (this.sprite.isCropToSquare() ? ("thumb" + sprite.isApplyCrop()) : "screen"));
            sourceType = 3;
            this.sprite.setTextureKey(key);
            // Uses node, so the node must be set before a sprite is given.
            this.sprite.setRenderContext(node);
            // Copies the orientation and size already recorded in the manager's load state for
            // this key, if there is one.
            TextureLoadState info = node.getTextureManager().getTextureInfo(key);
            if (info != null) {
                this.sprite.setPortrait(info.isPortrait());
                this.sprite.setBitmapWidth(info.getBitmapWidth());
                this.sprite.setBitmapHeight(info.getBitmapHeight());
            }
        }
    }

    public SceneNode getNode() {
        return node;
    }

    public String getKey() {
        return key;
    }

    public int resolveTextureId(Context ct) {
        int id = 0;
        // Without a key, 0 is returned and the manager is not asked.
        if (null == key) return id;
        //同步检查资源是否已经加载的了
        id = node.getTextureManager().getOrLoadTexture(key, this);
        //如果没有存在则加载并回调
        if (id == 0) {
            // When the manager returns 0, a node that loads its own textures uploads this request
            // directly; any other node gets the index stored in the load state, 0 if none.
            if (node != null && node.isLoadTextureBySelf()) {
                id = node.getTextureManager().uploadTexture(this);
            }else {
                id = getLoadedTextureId();
            }
        }
        return id;
    }

    /**
     * 判断资源是否已经存在
     */
    public boolean isTextureCached(Context ct) {
        return node.getTextureManager().hasTexture(key);
    }

    public TextureLoadState getTextureInfo() {
        return node.getTextureManager().getTextureInfo(key);
    }

    public TextureLoadState getLoadState() {
        return getTextureInfo();
    }

    /**
     * 通知所有监听者
     */
    @Override
    public void onResult(boolean success) {
        // An index loop rather than an iterator, so listeners removed during the callbacks do not
        // raise a ConcurrentModificationException.
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.size() > i) {
                    TextureManager.LoadCallback callback = listeners.get(i);
                    if (callback != null)
                        callback.onResult(success);
                }
            }
        }
        //请求渲染
        if (success) {
            // A failed load only reaches the listeners; no redraw is requested.
            node.getSceneManager().requestRender();
        }
    }

    public boolean isSpriteLoading() {
        // True only for sprites that are not cropped to square, which are the ones keyed with
        // "screen".
        return sprite != null && !sprite.isCropToSquare();
    }

    public void setKey(String key) {
        this.key = key;
        // Any caller that needs another type must set sourceType after calling this.
        sourceType = 1;
    }

    public void setColor(int color) {
        this.color = color;
        // Written directly instead of through setKey so the type stays 2; the int is signed, so
        // 0xFF000000 gives "COLOR-16777216".
        key = "COLOR" + this.color;
        sourceType = 2;
    }

    public boolean isStringKey() {
        return sourceType == 1;
    }

    public boolean isColorKey() {
        return sourceType == 2;
    }

    public boolean isIdKey() {
        return sourceType == 0;
    }

    public boolean isSpriteKey() {
        return sourceType == 3;
    }

    public boolean isUriKey() {
        return sourceType == 4;
    }

    public Bitmap createColorBitmap() {
        // ARGB_4444 keeps 4 bits per channel, so the fill color is stored at reduced precision.
        Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(color);
        return bm;
    }

    public Bitmap getSpriteBitmap() {
        return sprite != null ? sprite.loadBitmapFromMedia() : null;
    }


    /**
     * Returns null when uri is null or the stream cannot be opened. The stream is always closed,
     * and a sampleSize of 0 means no resampling. The bitmap is then turned by the rotation given
     * to setUri.
     */
    public Bitmap loadUriBitmap() {
        Bitmap bmp = null;
        if (uri != null) {
            InputStream is = null;
            try {
                is = getNode().getEngine().getContext().getContentResolver()
                        .openInputStream(uri);
                bmp = BitmapFactory.decodeStream(is);

                if (sampleSize != 0) {
                    bmp = BitmapUtils.applySampleSize(bmp, sampleSize);
                }
                bmp = BitmapUtils.rotateBitmap(bmp, rotation);

            } catch (FileNotFoundException e) {
                // openInputStream fails before decoding, so bmp is still null when this is
                // reached.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return bmp;
    }

    public void addListener(TextureManager.LoadCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(TextureManager.LoadCallback callback) {
        listeners.remove(callback);
    }

    public void addLoadCallback(TextureManager.LoadCallback callback) {
        addListener(callback);
    }

    public void removeLoadCallback(TextureManager.LoadCallback callback) {
        removeListener(callback);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void setCallback(TextureManager.TextureListener callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        // Null until one of the source setters has run.
        return key;
    }

    public void invokeCallback() {
        if (callback != null) {
            // Separate from the listener list: fires the single TextureListener once per call, if
            // one is set.
            callback.onReady();
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLoadedTextureId() {
        TextureLoadState loadInfo = node.getTextureManager().getTextureInfo(key);
        // The load state's index is used as the texture id; 0 when the manager has no state for
        // the key.
        return loadInfo != null ? loadInfo.getIndex() : 0;
    }

    public void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }

    public boolean isRecyclable() {
        return recyclable;
    }

    /**
     * With true, the decoded bitmap is uploaded on the GL thread as soon as it is ready, which then
     * tells the listeners.
     */
    public void setNotifyOnLoad(boolean notify) {
        // The same flag that isRecyclable reports.
        setRecyclable(notify);
    }

}
