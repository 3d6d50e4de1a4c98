/*
 * Wraps another ItemQueue so that poll and offer lock on this wrapper. One thread can then offer
 * items while another polls them, provided nothing uses the wrapped queue directly.
 */
package com.lanrolix.opengl.pool;

/**
 * Synchronizes itemQueue access
 *
 */
public class SynchronizedItemQueue<T> implements ItemQueue<T>
{
    private final ItemQueue<T> delegate;

    public SynchronizedItemQueue(ItemQueue<T> delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public synchronized T poll()
    {
        return delegate.poll();
    }

    @Override
    public synchronized void offer(T item)
    {
        delegate.offer(item);
    }
}
