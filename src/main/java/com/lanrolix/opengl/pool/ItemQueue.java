package com.lanrolix.opengl.pool;

/**
 *
 * Abstract the queue behind a nice interface
 *
 */
public interface ItemQueue<T>
{
    /**
     * @return next item in the queue and removes it in the same action
     */
    public T poll();

    /**
     * offers an item back to the queue
     */
    public void offer(T item);
}
