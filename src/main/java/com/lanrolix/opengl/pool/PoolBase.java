package com.lanrolix.opengl.pool;

import java.util.ArrayList;

/**
 * Plain object pool. acquire runs on the UI thread (touch) and release on the GL thread, so both
 * are synchronized.
 */
public abstract class PoolBase {
    private final ArrayList<Object> free = new ArrayList<Object>();

    protected abstract Object createEvent();

    public synchronized Object acquire() {
        return free.isEmpty() ? createEvent() : free.remove(free.size() - 1);
    }

    public synchronized void release(Object item) {
        if (item != null && !free.contains(item)) {
            free.add(item);
        }
    }
}
