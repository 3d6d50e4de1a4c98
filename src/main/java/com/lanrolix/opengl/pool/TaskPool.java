/*
 * Object pool whose items are runnable tasks: create hands off to createTask, and processing a
 * queued task calls its run method.
 */
package com.lanrolix.opengl.pool;

/**
 *
 * Helper for PooledTask
 *
 */
public abstract class TaskPool<T extends PooledTask> extends ObjectPool<T>
{
    @Override
    protected T create()
    {
        return createTask();
    }

    @Override
    protected void process(T task)
    {
        task.run();
    }

    protected abstract T createTask();
}
