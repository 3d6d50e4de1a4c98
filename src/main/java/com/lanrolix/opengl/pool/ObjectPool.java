package com.lanrolix.opengl.pool;

import com.lanrolix.opengl.callback.FrameListener;

/**
 *
 * Class that use a recycler to pool objects, which are processed by a specific queue
 *
 */
public abstract class ObjectPool<T extends PoolItem> implements FrameListener
{
    // the processing queue
    private final ItemQueue<T> queue = new SynchronizedItemQueue<T>(new ArrayItemQueue<T>());

    // recycler to create objects
    private final Recycler<T> recycler = new Recycler<T>()
    {
        @Override
        protected T create()
        {
            return newItem();
        }

        protected T newItem()
        {
            // Qualified call to the pool's factory; an unqualified create() here would resolve to
            // this recycler's own method and recurse.
            return ObjectPool.this.create();
        }
    };

    @Override
    public void onTick(float timeStep)
    {
        // local refs for faster loop
        final ItemQueue<T> queue = this.queue;
        final Recycler<T> recycler = this.recycler;

        // process all items
        T item;
        // Drains until empty, so items offered during processing on this thread also run in this
        // tick. Each item is released back to the recycler after it is processed.
        while ((item = queue.poll()) != null)
        {
            process(item);
            recycler.release(item);
        }
    }

    public T obtain()
    {
        return recycler.obtain();
    }

    /**
     * This does not free the item; it queues it to be processed on the next onTick, then released.
     */
    public void recycle(T item)
    {
        if (item == null)
            throw new IllegalArgumentException("PoolItem already recycled!");

        // Only items created by this pool's recycler are accepted.
        if (!recycler.owns(item))
            throw new IllegalArgumentException("PoolItem from another pool!");

        // defer recycling to the queue
        queue.offer(item);
    }

    protected abstract void process(T item);

    protected abstract T create();
}
