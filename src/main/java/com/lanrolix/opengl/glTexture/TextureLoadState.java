package com.lanrolix.opengl.glTexture;

import java.util.concurrent.Future;

public class TextureLoadState {
    public int index;
    // Written by the worker threads and read by the render thread.
    public volatile int mode = 0;
    private float bitmapWidth;
    private float bitmapHeight;
    private boolean portrait = true;
    private Future loadTask; // 任务句柄
    private int retryCount; // 重试计数器

    public boolean isPortrait() {
        return portrait;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public float getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(float bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }

    public float getBitmapHeight() {
        return bitmapHeight;
    }

    public void setBitmapHeight(float bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only index, mode and the retry count are cleared; the bitmap size, the portrait flag and the
     * bound task keep their values.
     */
    public void reset() {
        this.setIndex(0);
        this.mode = 0;
        this.retryCount = 0;
    }

    // 绑定任务句柄
    public void setLoadTask(Future task) {
        this.loadTask = task;
    }

    // 增加重试计数
    public void incrementRetryCount() {
        this.retryCount++;
    }

    // 检查是否超过重试次数
    public boolean isRetryExceeded() {
        // Reports true only after the sixth increment, so five retries are still allowed.
        return retryCount > 5;
    }
}
