/*
 * Wraps a touch position, action type, pointer id and the source MotionEvent in objects reused
 * through one static pool shared by every instance. obtain takes an object from the pool and fills
 * it, and recycle hands it back for the next obtain.
 */
package com.lanrolix.opengl.pool;

import android.view.MotionEvent;

public class PooledMotionEvent {
    private static final EventPool POOL = new EventPool();

    protected float x, y;
    protected int pointerId;
    protected MotionEvent event;
    protected int type;

    public static PooledMotionEvent obtain(float x, float y, int type, int pointerId, MotionEvent event) {
        // The cast holds because EventPool builds only PooledMotionEvent objects and recycle only
        // releases this type.
        PooledMotionEvent data = (PooledMotionEvent) POOL.acquire();
        data.init(x, y, type, pointerId, event);
        return data;
    }

    private void init(float x, float y, int type, int pointerId, MotionEvent event) {
        this.x = x;
        this.y = y;
        this.type = type;
        this.pointerId = pointerId;
        this.event = event;
    }

    /**
     * After this call a later obtain may hand out this same object with new values, so the caller
     * must stop using it.
     */
    public void recycle() {
        POOL.release(this);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getPointerId() {
        return pointerId;
    }

    public int getType() {
        return type;
    }

    public boolean isDown() {
        return type == MotionEvent.ACTION_DOWN;
    }

    public boolean isMove() {
        return type == MotionEvent.ACTION_MOVE;
    }

    public MotionEvent getEvent() {
        return event;
    }

    private static final class EventPool extends PoolBase {
        @Override
        protected Object createEvent() {
            return newEvent();
        }

        protected PooledMotionEvent newEvent() {
            return new PooledMotionEvent();
        }

    }
}
