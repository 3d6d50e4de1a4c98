package com.lanrolix.opengl.pool;

import java.util.Arrays;

/**
 *
 * Not Thread Safe!
 *
 */
public class ArrayItemQueue<T> implements ItemQueue<T>
{
    // start offset - inclusive
    protected int head;

    // end offset - exclusive
    protected int tail;

    /**
     * Live items occupy [head, tail); every other slot is null.
     */
    protected Object[] items;

    public ArrayItemQueue()
    {
        // The default capacity is 1; ensureCapacity grows it as needed.
        this(1);
    }

    public ArrayItemQueue(int initialCapacity)
    {
        items = new Object[initialCapacity];
    }

    @Override
    public T poll()
    {
        if (head == tail)
            return null;

        // get and clear reference to allow gc
        final T n = (T) items[head];
        items[head] = null;
        head++;
        // Once empty, both offsets reset so the array fills again from index 0.
        if (head == tail)
        {
            head = 0;
            tail = 0;
        }
        return n;
    }

    @Override
    public void offer(T item)
    {
        ensureCapacity();
        items[tail] = item;
        tail++;
    }

    public void compact()
    {
        final int size = tail - head;

        if (size == 0)
        {
            head = 0;
            tail = 0;
        }
        else
        {
            System.arraycopy(items, head, items, 0, size);
            // Clears the slots the copy left behind. With head 3 and tail 5 (size 2): copy to
            // 0..1, firstNull 3, clearSize 5, clear 3..4. Slot 2 was already null below head.
            final int firstNull = Math.max(size, head);
            final int clearSize = Math.max(firstNull, tail);
            if (firstNull < clearSize)
                Arrays.fill(items, firstNull, clearSize, null);
            head = 0;
            tail = size;
        }
    }

    /**
     * Ensures that there is a free slot at the end of the queue
     */
    private void ensureCapacity()
    {
        final int capacity = items.length;
        // Acts only when tail reaches the array end; compacting is used if slots before head are
        // free.
        if (tail == capacity)
        {
            // If there are free slots at the beginning of the queue, just compact the queue,
            // otherwise increase the capacity.
            if (tail - head != capacity)
                compact();
            else
            {
                // Growth is about 1.5× plus 1: 4 becomes 7, and 1 becomes 2, so even capacity 1
                // grows.
                final int newSize = 1 + (capacity * 3 >> 1);
                Object[] newItems = new Object[newSize];
                System.arraycopy(items, 0, newItems, 0, capacity);
                items = newItems;
            }
        }
    }
}
