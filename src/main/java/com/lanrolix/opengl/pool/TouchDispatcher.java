/*
 * Turns Android touch events into pooled tasks. onTouchEvent sorts each event by action, and
 * enqueueEvent wraps a copy of the MotionEvent with the pointer's coordinates and id in a
 * PooledMotionEvent, then queues it through taskPool.recycle. The listener receives nothing until
 * update runs the pool's onTick. That method polls every queued task, runs it to call the
 * listener, and then releases it to the recycler. Because the queue is synchronized, events can be
 * enqueued on one thread and dispatched on another.
 */
package com.lanrolix.opengl.pool;

import android.view.MotionEvent;

/**
 *
 * Dispatcher of touch events - caches them in object pools and dispatches
 * them when the pool is updated
 *
 */
public class TouchDispatcher
{
    private TouchListener listener;

    /**
     * The recycler's create leads here, and both create and createTask build a new TouchTask.
     */
    private final TaskPool<TouchTask> taskPool = new TaskPool<TouchTask>()
    {
        @Override
        protected TouchTask createTask()
        {
            return newTask();
        }

        @Override
        protected TouchTask create()
        {
            return newTask();
        }

        protected TouchTask newTask()
        {
            return new TouchTask();
        }
    };

    public void setListener(TouchListener listener)
    {
        this.listener = listener;
    }

    public void update(float timeStep)
    {
        taskPool.onTick(timeStep);
    }

    protected void enqueueEvent(float x, float y, int action, int pointerId, MotionEvent event)
    {
        // send a copy of the MotionEvent, the copy is recycled together with the task
        final PooledMotionEvent e = PooledMotionEvent.obtain(x, y, action, pointerId,
                MotionEvent.obtain(event));

        // get a pooled task and enqueue it for execution
        final TouchTask task = taskPool.obtain();
        task.setEvent(e);
        // Here recycle enqueues the task; it runs and is released on the next update, not at once.
        taskPool.recycle(task);
    }

    public void onTouchEvent(MotionEvent event)
    {
        // action without the pointer index
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Pointer-up and pointer-down reach the listener as plain UP and DOWN for the pointer at
        // the action index; any other action, such as hover or scroll, throws.
        switch (action)
        {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                enqueuePointerAction(MotionEvent.ACTION_UP, event);
                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                enqueuePointerAction(MotionEvent.ACTION_DOWN, event);
                break;

            case MotionEvent.ACTION_MOVE:
                enqueueMove(event);
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                enqueuePointerAction(action, event);
                break;

            default:
                throw new IllegalArgumentException("Invalid Action detected: " + action);
        }
    }

    private void enqueueMove(MotionEvent event)
    {
        // Each pointer gets its own task and its own MotionEvent copy, from the last index down to
        // 0, so two pointers give two tasks.
        for (int i = event.getPointerCount() - 1; i >= 0; i--)
        {
            final int pointerId = event.getPointerId(i);
            enqueueEvent(event.getX(i), event.getY(i), MotionEvent.ACTION_MOVE, pointerId, event);
        }
    }

    private void enqueuePointerAction(int action, MotionEvent event)
    {
        final int actionIndex = getActionPointerIndex(event);
        final int pointerId = event.getPointerId(actionIndex);
        enqueueEvent(event.getX(actionIndex), event.getY(actionIndex), action, pointerId, event);
    }

    private static int getActionPointerIndex(MotionEvent event)
    {
        int action = event.getAction();
        // Example: a second finger going down has action 0x0105, and masking with 0xff00 then
        // shifting by 8 gives index 1.
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    class TouchTask extends PooledTask
    {
        private PooledMotionEvent event;

        public void setEvent(PooledMotionEvent event)
        {
            this.event = event;
        }

        /**
         * run reads listener, so setListener must be called before update dispatches the task; the
         * result of handleEvent is not used.
         */
        @Override
        public void run()
        {
            // dispatch event
            listener.handleEvent(event);
        }

        /**
         * Once this runs, the listener must no longer hold the event, since both it and its
         * MotionEvent copy go back to their pools.
         */
        @Override
        protected void onRecycle()
        {
            super.onRecycle();

            // recycle the event too
            // Recycles the copied MotionEvent first, then the pooled wrapper.
            event.getEvent().recycle();
            event.recycle();
        }
    }
}
