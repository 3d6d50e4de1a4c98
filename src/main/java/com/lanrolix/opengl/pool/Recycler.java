package com.lanrolix.opengl.pool;

import java.util.ArrayList;

/**
 * Hands out pooled items and takes them back; items it creates are owned by it.
 */
public abstract class Recycler<T extends PoolItem> {
    private final ArrayList<T> free = new ArrayList<T>();

    protected abstract T create();

    public synchronized T obtain() {
        T item;
        if (free.isEmpty()) {
            item = create();
            item.owner = this;
        } else {
            item = free.remove(free.size() - 1);
        }
        item.active = true;
        return item;
    }

    /**
     * Runs the item's onRecycle and onRelease callbacks and keeps it for the next obtain.
     */
    public synchronized void release(T item) {
        item.onRecycle();
        item.onRelease();
        item.active = false;
        free.add(item);
    }

    public boolean owns(T item) {
        return item.isOwnedBy(this);
    }
}
