package com.lanrolix.opengl.pool;

/**
 *
 * An Item that can be pooled in a Recycler
 *
 */
public abstract class PoolItem
{
    /**
     * Set to true when the item is created.
     */
    boolean active = true;

    Recycler<? extends PoolItem> owner;

    public boolean isActive()
    {
        return active;
    }

    /**
     *
     * @return TRUE if this item belongs to this pool
     */
    public boolean isOwnedBy(Recycler<? extends PoolItem> pool)
    {
        // Compares identity with the recycler that created this item.
        return pool == owner;
    }

    /**
     * Callback to clean this item's resources when it is recycled
     */
    protected void onRecycle()
    {
    }

    /**
     * Callback invoked when this item is released
     */
    protected void onRelease()
    {
    }
}
