/*
 * Turns raw MotionEvents into clicks, long presses, single-axis scrolls and up or fling reports,
 * delivered to a GestureListener. onTouchEvent is the entry point. A down records the origin and
 * posts a tap timeout, which then posts a long press; moving far enough cancels both. Once
 * movement passes the touch slop, touchState locks to vertical or horizontal, and each later move
 * sends a scroll delta with the tracked velocity. Up or cancel ends the gesture in handleUp and
 * resets the state. An optional custom detector sees each event first and can consume pinch
 * events.
 */
package com.lanrolix.opengl.pool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.CustomTouchDetector;
import com.lanrolix.opengl.util.Logger;

public class TouchGestureDetector {

    public interface GestureListener {
        void onClick(float x, float y);

        /**
         * @param verticalMove 是否为垂直移动
         */
        void onScroll(boolean verticalMove, float deltaX, float deltaY, float velocityY, float velocityX);

        void onActionUp(boolean fling, boolean isVertical, float velocityX, float velocityY);

        void onDown();

        void onLongPressed();
    }

    /**
     * Runs one tap timeout after a down. It then posts the long press for the rest of the
     * long-press timeout, so the long press fires the full long-press timeout after the down.
     */
    private final class TapTimeoutTask implements Runnable {

        @Override
        public void run() {
            tapPending = true;
            postLongPress(ViewConfiguration.getTapTimeout());
        }

    }

    private final class LongPressTask implements Runnable {

        @Override
        public void run() {
            // onLongPress sets longPressFired before it notifies the listener, so the up that
            // follows gives no click.
            if (onLongPress()) {
            }
        }

        public void reset() {

        }
    }


    private GestureListener listener;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * The touch-down origin. Slop and threshold checks measure from it, and onClick reports it as
     * the click position.
     */
    private float downX;
    private float downY;
    /**
     * Only vertical scrolls increment this. It is reset in handleUp, but only when the gesture
     * ended as a scroll.
     */
    private long scrollCount;

    /**
     * Position at the previous scroll dispatch. Each scroll delta is measured from here, starting
     * at the down point.
     */
    private float scrollPrevX;
    private float scrollPrevY;

    /**
     * Set when the long-press callback runs and cleared on up or cancel. While it is set, a short
     * up is not treated as a click.
     */
    private boolean longPressFired;

    TouchGestureDetector.TapTimeoutTask tapTask;
    TouchGestureDetector.LongPressTask longPressTask;
    private boolean tapPending;

    // 0 无, 1 按下, 5 未确定方向, 2 竖直滑动, 3 水平滑动
    private int touchState = 0;


    // 最近一次手势方向: 0 无, 2 竖直, 3 水平
    private int lastGestureType;

    private Context context;
    private int touchSlop;
    /**
     * The pointer id taken at down, or -1 when there is none. Each event maps it to an index
     * again, because indices can change between events.
     */
    protected int activePointerId = -1;

    protected float accumX;
    protected float lastX;
    private float accumY;
    protected float lastY;
    private float touchSlopScale = 1;

    /**
     * Bound to the main looper, so the tap and long-press tasks run on the main thread.
     * cancelPending removes them through this same handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A move further than this from the down point, on either axis, cancels the pending tap and
     * long press, even before a direction is locked.
     */
    float moveThreshold = BitmapUtils.dpToPx(5.0);

    public TouchGestureDetector(Context context, GestureListener listener) {
        this.context = context;
        this.listener = listener;
        touchSlop = ViewConfiguration.getTouchSlop();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The scaled slop follows screen density. It is the distance a finger must travel before a
        // move counts as a scroll.
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Only removes the pending tap and long-press tasks. Touch state and the tracker stay as they
     * are.
     */
    public void cancel() {
        cancelPending();
    }

    /**
     * 自定义手势识别器
     */
    private CustomTouchDetector customDetector;

    private boolean useCustomDetector;

    /**
     * 此方法是用来设置自定义手势识别
     *
     */
    public void setCustomDetector(boolean useDetector, CustomTouchDetector.ScaleGestureListener listener) {
        // When useDetector is false, any earlier detector is kept but ignored, because
        // onTouchEvent checks useCustomDetector first.
        if (useDetector){
            customDetector = new CustomTouchDetector(context, listener, new Handler(Looper.getMainLooper()));
        }
        useCustomDetector = useDetector;
    }

    /**
     * The delay is the long-press timeout minus sinceTapTime. For example, tap 100 ms and long
     * press 400 ms give a 300 ms delay.
     */
    private void postLongPress(int sinceTapTime) {
        if (longPressTask == null) {
            longPressTask = new LongPressTask();
        }

        longPressTask.reset();

        handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout() - sinceTapTime);
    }

    /**
     * tapTask is nulled so the next down creates a new one. longPressTask is kept and reused.
     */
    private void cancelPending() {
        if (tapTask != null) {
            handler.removeCallbacks(tapTask);
            tapTask = null;
        }
        if (longPressTask != null) {
            handler.removeCallbacks(longPressTask);
        }
        tapPending = false;
    }

    private boolean onLongPress() {
        if (listener != null) {
            longPressFired = true;
            listener.onLongPressed();
            Logger.logDebug("mCustomGestureListener" + listener);
        }
        return false;
    }

    /**
     * The mask drops the pointer-index bits, so only UP and CANCEL of any pointer count.
     */
    private boolean isUpAction(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
    }

    private boolean gestureHandled;

    /**
     * isInProgress is read before the event is passed in, so a scale that ends on this event is
     * still seen. After that, gestureHandled swallows events until up or cancel, so the finger
     * left after a pinch makes no scroll or click. A pinch that ends on the up or cancel itself
     * leaves nothing to swallow.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The custom detector is consulted only when it is enabled and was actually created.
        if (useCustomDetector && customDetector != null) {
            boolean wasScaling = customDetector.isInProgress();
            customDetector.onTouchEvent(event);
            if (customDetector.isInProgress()) {
                // A pinch is no tap or long press.
                cancelPending();
                return true;
            }

            // The scale ended on this very event. If the event is an up or cancel, nothing is left
            // to swallow; otherwise the rest of the gesture is swallowed.
            if (wasScaling) {
                gestureHandled = !isUpAction(event);
                return true;
            }

            if(gestureHandled) {
                if(isUpAction(event)) {
                    gestureHandled = false;
                }
                return true;
            }
        }
        // The tracker is obtained lazily. handleUp recycles it only after a scroll.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        // True only for a dispatched vertical scroll move. Custom-detector branches return true on
        // their own.
        boolean handle = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Sets the origin, the last position and the scroll base to the down point, resets
            // accumulators, enters state 1 and starts the tap timeout.
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                downX = lastX;
                scrollPrevX = lastX;
                accumX = 0;

                lastY = event.getY();
                downY = lastY;
                scrollPrevY = lastY;
                accumY = 0;

                touchState = 1;

                if (tapTask == null) {
                    tapTask = new TouchGestureDetector.TapTimeoutTask();
                }
                handler.postDelayed(tapTask, ViewConfiguration.getTapTimeout());

                dispatchDown(event);

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Pending tasks are cancelled first, so a long press cannot fire after the finger
                // lifts. handleUp must run before touchState is reset below, because it reads that
                // state.
                cancelPending();
                handleUp(event);
                if (touchState != 2) {
                    float x = event.getX();
                    float y = event.getY();
                    int slop = Math.round(touchSlop * 3);
                    if (Math.abs(x - downX) < slop && Math.abs(y - downY) < slop) {
                    }
                }
                touchState = 0;
                lastGestureType = 0;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                longPressFired = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Uses the raw first-pointer coordinates and the fixed 5 dp threshold, not the
                // scaled slop.
                if (Math.abs(downX - event.getX()) > moveThreshold || Math.abs(downY - event.getY()) > moveThreshold) {
                    cancelPending();
                }

                // Only a vertical scroll sets handle. A horizontal scroll is dispatched but the
                // method still returns false.
                if (touchState == 2) {
                    dispatchVerticalScroll(event);
                    handle = true;
                } else if (touchState == 1) {
                    // true means the finger is still inside the slop, so the state moves to 5
                    // (direction undetermined). false means checkMoveDirection already set state 2
                    // or 3. The move that locks the direction is not itself dispatched as a
                    // scroll.
                    if (checkMoveDirection(event)){
                        touchState = 5;
                    }
                } else if (touchState == 5) {
                    // In state 5 each move checks again. Once the slop is passed,
                    // checkMoveDirection sets 2 or 3 by itself.
                    if (checkMoveDirection(event)){

                    }
                } else if (touchState == 3) {
                    dispatchHorizontalScroll(event);
                }
                break;
            }
            default:
                break;
        }
        return handle;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    //手指仍在触摸阈值内时返回true，否则确定滑动方向
    private boolean checkMoveDirection(MotionEvent event) {
        // A missing active pointer returns true and changes nothing. For example, with slop 16:
        // offsets x 20, y 30 lock vertical; x 20, y 10 lock horizontal; equal offsets past the
        // slop lock horizontal.
        boolean ret = true;
        int pointerIndex = event.findPointerIndex(activePointerId);
        if (pointerIndex != -1) {
            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);
            // Truncation to int means an offset of 16.9 becomes 16, which is not greater than a
            // slop of 16.
            int offsetX = (int) Math.abs(x - downX);
            int offsetY = (int) Math.abs(y - downY);
            int slop = Math.round(touchSlop * touchSlopScale);
            boolean xMoved = offsetX > slop;
            boolean yMoved = offsetY > slop;
            if (yMoved && xMoved) {
                ret = false;
                if (offsetX >= offsetY) {
                    touchState = 3;
                    lastGestureType = 3;
                } else {
                    touchState = 2;
                    lastGestureType = 2;
                }
            } else if (xMoved) {
                ret = false;
                touchState = 3;
                lastGestureType = 3;
            } else if (yMoved) {
                ret = false;
                touchState = 2;
                lastGestureType = 2;
            } else {
                ret = true;
            }
            lastX = x;
            accumX = 0;
        }
        return ret;
    }

    /**
     * Reflects the live state, which is 0 again once an up or cancel has been handled.
     */
    public boolean isHorizontalScroll() {
        return touchState == 3;
    }

    public boolean isVerticalScroll() {
        return touchState == 2;
    }


    /**
     * For a locked direction it computes velocity and reports a fling if the speed along the
     * locked axis exceeds the minimum. Otherwise it reports a click when the finger is within 10
     * dp of the down point on both axes and no long press fired, or else an up without fling.
     */
    private void handleUp(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(activePointerId);
        boolean fling = false;

        float xVel = 0;
        float yVel = 0;
        if (touchState == 3) {
            if (pointerIndex != MotionEvent.INVALID_POINTER_ID) {
                if (velocityTracker != null) {
                    // 1000 gives pixels per second. Values are capped at the maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    xVel = velocityTracker.getXVelocity(pointerIndex);
                    yVel = velocityTracker.getYVelocity(pointerIndex);

                    final float absXVel = Math.abs(xVel);
                    if (absXVel > minFlingVelocity)
                        fling = true;
                }
            }
        } else if (touchState == 2) {
            if (pointerIndex != MotionEvent.INVALID_POINTER_ID) {
                if (velocityTracker != null) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    xVel = velocityTracker.getXVelocity(pointerIndex);
                    yVel = velocityTracker.getYVelocity(pointerIndex);

                    final float absYVel = Math.abs(yVel);
                    if (absYVel > minFlingVelocity) {
                        fling = true;
                    }
                }
            }
        } else {
            if (listener != null) {
                // With no active pointer it returns with neither onClick nor onActionUp.
                if (pointerIndex == MotionEvent.INVALID_POINTER_ID) {
                    Logger.logDebug("click miss for pointerIndex");
                    return;
                }
                float x = event.getX(pointerIndex);
                float y = event.getY(pointerIndex);
                boolean click = false;
                if (Math.abs(x - downX) < BitmapUtils.dpToPx(10.0) && (Math.abs(y - downY)) < BitmapUtils.dpToPx(10.0)) {
                    if (!longPressFired) {
                        click = true;
                    }
                }
                else {
                    Logger.logDebug("click miss for x" + (Math.abs(x - downX) < BitmapUtils.dpToPx(10.0)) + " y = " + (Math.abs(y - downY) < BitmapUtils.dpToPx(10.0)));
                }
                if (click) {
                    listener.onClick(downX, downY);
                } else {
                    // This branch runs only in states 0, 1 or 5, so isVerticalScroll passes false
                    // here.
                    listener.onActionUp(false,isVerticalScroll(), 0, 0);
                }
            }
            return;
        }
        if (listener != null) {
            // isVerticalScroll still shows the locked direction, because touchState is reset only
            // after handleUp returns.
            listener.onActionUp(fling,isVerticalScroll(), xVel, yVel);
        }

        // Reached only on the scroll path; the click path returned earlier.
        recycleTracker();
        scrollCount = 0;
    }

    private void dispatchHorizontalScroll(MotionEvent event) {
        float curx = event.getX();
        float cury = event.getY();
        // A stored previous x of exactly 0 counts as no previous point, so that move sends nothing
        // and only stores the position.
        if (scrollPrevX != 0) {
            float velocityX = 0;
            float velocityY = 0;
            if (scrollCount > 8) {
            }
            if (listener != null) {
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (velocityTracker != null && pointerIndex != MotionEvent.INVALID_POINTER_ID) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    velocityX = velocityTracker.getXVelocity(pointerIndex);
                    velocityY = velocityTracker.getYVelocity(pointerIndex);
                }
                // Velocities are passed Y first, then X, matching the parameter order of onScroll.
                listener.onScroll(false, curx - scrollPrevX, cury - scrollPrevY, velocityY, velocityX);
            }
        }
        scrollPrevX = curx;
        scrollPrevY = cury;
    }

    private void dispatchVerticalScroll(MotionEvent event) {
        scrollCount++;
        float curx = event.getX();
        float cury = event.getY();
        // Same as the horizontal case, but it tests the previous y and also counts scrollCount.
        if (scrollPrevY != 0) {
            float velocityX = 0;
            float velocityY = 0;
            if (scrollCount > 8) {
            }
            if (listener != null) {
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (velocityTracker != null && pointerIndex != MotionEvent.INVALID_POINTER_ID) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    velocityX = velocityTracker.getXVelocity(pointerIndex);
                    velocityY = velocityTracker.getYVelocity(pointerIndex);
                }
                listener.onScroll(true, curx - scrollPrevX, cury - scrollPrevY, velocityY, velocityX);
            }
        }
        scrollPrevX = curx;
        scrollPrevY = cury;
    }

    private void dispatchDown(MotionEvent event) {
        if (listener != null) {
            listener.onDown();
        }
    }
}
