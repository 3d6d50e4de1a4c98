package com.lanrolix.opengl.pool;

/**
 *
 * Receives the touch events dispatched by a TouchDispatcher
 *
 */
public interface TouchListener
{
    /**
     * @return TRUE if this event was processed, FALSE otherwise
     */
    public boolean handleEvent(PooledMotionEvent event);
}
