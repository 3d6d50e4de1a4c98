package com.lanrolix.opengl.pool;

/**
 *
 * A task that can be placed in a pool
 *
 */
public abstract class PooledTask extends PoolItem implements Runnable
{
}
