/*
 * Turns touch moves and releases into movement for a PagerView, branching on the host's status.
 * onActionMove scrolls the host. In the large-scale move mode it measures how far a drag pushed
 * from a page edge and, past dragThreshold, saveState records the position, page and scroller and
 * switches to the normal-scale move mode. While in that mode, dragging back to the edge makes
 * restoreState put those values back. onActionUp picks a release target and duration and starts
 * the scroller, treating speeds under 1388 as a drag and higher ones as a fling. dragDistance,
 * draggingForward, lastLargeImgVector and strategy carry state between these calls.
 */
package com.lanrolix.mini.gesture;

import android.util.Log;

import com.lanrolix.mini.gallery.EdgeBounceScroller;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.util.Logger;

public class DragController {
    private PagerView host;
    /**
     * Accumulated horizontal drag, in scene units, that must be passed at an edge before saveState
     * runs.
     */
    private float dragThreshold = 0.3f;
    private EdgeBounceScroller strategy;

    private float dragDistance;
    private boolean draggingForward;
    /**
     * Position saved by saveState and restored by restoreState; null until saveState has run.
     */
    private Vector3f lastLargeImgVector;
    /**
     * Current page captured at the last saveState.
     */
    private int lastPageIndex;

    public DragController(PagerView host) {
        this.host = host;
    }

    public int getLastPageIndex() {
        return lastPageIndex;
    }

    public void onActionUp(final float touchX, final float touchY, float velocityX, float velocityY, EdgeBounceScroller pageGestureStrategy) {
        float x = touchX;
        float y = touchY;
        boolean needSlowAnimation = false;
        // Each release resets the edge-drag accumulation, so it starts fresh with the next
        // gesture.
        dragDistance = 0;

        int status = host.getStatus();
        boolean isFingerDragRight = pageGestureStrategy.isFingerDragRight(velocityX, 0);
        Logger.logDebug("isFingerDragDRight" + isFingerDragRight + "velocityX" + velocityX + "currX" + touchX);
        // below this velocity the release is handled as a plain drag, above it as a fling
        if (Math.abs(velocityX) < 1388.0f) {
            switch (status) {
                case PagerView.VIEWPAGER_STATUS_NORMAL:
                    x = host.getTargetX(touchX, touchY);
                    break;
                case PagerView.VIEWPAGER_STATUS_SCALING:
                    x = touchX;
                    y = touchY;
                    break;
                case PagerView.VIEWPAGER_STATUS_INSCALELARGERMOVEMODE: {
                    Vector3f vector3f = pageGestureStrategy.getFlingTarget((int) velocityX, (int) velocityY);
                    x = vector3f.getX();
                    y = vector3f.getY();
                    needSlowAnimation = true;
                    break;
                }
                case PagerView.VIEWPAGER_STATUS_INSCALENORMALMOVEMODE:
                    x = host.getTargetX(touchX, touchY);
                    break;
                default:
                    break;
            }
        } else {
            switch (status) {
                case PagerView.VIEWPAGER_STATUS_NORMAL: {
                    x = host.getTargetXForDirection(isFingerDragRight);
                    // Element 1 of the edge shift decides the override below: a leftward fling
                    // with a negative value, or a rightward one with a positive value, resets the
                    // target x to 0.
                    float leftShow = host.computeEdgeShift(touchX)[1];
                    Logger.logDebug("isFingerDragDRight" + isFingerDragRight + "leftShow" + leftShow);
                    if (leftShow < 0) {
                        if (!isFingerDragRight) {
                            x = 0;
                        }
                    } else if (leftShow > 0 && isFingerDragRight) {
                        x = 0;
                    }
                    break;
                }
                case PagerView.VIEWPAGER_STATUS_SCALING:
                    x = touchX;
                    y = touchY;
                    break;
                case PagerView.VIEWPAGER_STATUS_INSCALELARGERMOVEMODE: {
                    Vector3f vector3f = pageGestureStrategy.getFlingTarget((int) velocityX, (int) velocityY);
                    x = vector3f.getX();
                    y = vector3f.getY();
                    needSlowAnimation = true;
                    break;
                }
                case PagerView.VIEWPAGER_STATUS_INSCALENORMALMOVEMODE: {
                    x = host.getTargetXForDirection(isFingerDragRight);
                    float leftShow = host.computeEdgeShift(touchX)[1];
                    if (leftShow < 0) {
                        if (!isFingerDragRight) {
                            x = 0;
                        }
                    } else if (leftShow > 0 && isFingerDragRight) {
                        x = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // The cast to int drops the fraction of the engine's maximum bounce distance.
        float maxBounceDistance = (int) host.getEngine().getMaxBounceDistance();
        // distance to travel, scaled from scene units into bounce units
        float bounceDistance = Math.abs(touchX - x) * maxBounceDistance / Math.abs(host.getRightEdgeX() - host.getCenterX());
        int duration;
        if (Math.abs(velocityX) < 1388.0f) {
            duration = 400;
        } else {
            // Only a fling uses bounceDistance. The computed time is raised to at least 140 and
            // then 250 is added, so a result of 100 becomes 390.
            duration = pageGestureStrategy.computeDuration(Math.abs(bounceDistance), maxBounceDistance, (int) Math.abs(velocityX));
            if (duration < 140) {
                duration = 140;
            }
            duration = duration + 250;
        }
        // Overrides both branches, so the large-scale move mode always animates over 350.
        if (needSlowAnimation) {
            duration = 350;
        }
        if (Logger.warnEnabled) {
            Log.d("jmarlow", "actionUp targetX" + x + "targetY" + y + " mStatus" + status);
            Log.d("jmarlow", "actionUp currX" + touchX + "currY" + touchY + " duration" + duration);
        }
        pageGestureStrategy.startScroll(x, y, duration);
    }

    public void onActionMove(float currX, float distanceX, float velocityX, float touchDownX, EdgeBounceScroller pageGestureStrategy, float x, float y, float z) {
        boolean reachedEdge = false;
        switch (host.getStatus()) {
            case PagerView.VIEWPAGER_STATUS_NORMAL: {
                host.scrollTo(x, y, z);
                int supposedPageIndex = host.getPageIndexForX(x);
                // Snaps to the page under the new x whenever the drag has crossed into a different
                // page.
                if (host.getCurrentPage() != supposedPageIndex) {
                    host.snapToPage(x);
                    Logger.logDebug("trigger page supposedPageIndex" + supposedPageIndex);
                }
                break;
            }
            case PagerView.VIEWPAGER_STATUS_SCALING:
                host.scrollTo(x, y, z);
                break;
            case PagerView.VIEWPAGER_STATUS_INSCALELARGERMOVEMODE:
                host.scrollTo(x, y, z);
                // Distance accumulates only while touchDownX lies within 0.01 of an edge. Away
                // from both edges dragDistance is neither added to nor reset.
                if (Math.abs(pageGestureStrategy.getRightEdgeX() - touchDownX) < 0.01f) {
                    dragDistance += distanceX;
                    draggingForward = true;
                    Logger.logDebug("mDragDistance begin" + dragDistance);
                    // For example, moves of 0.1, 0.15 and 0.1 from the right edge reach 0.35,
                    // which passes 0.3 and triggers saveState.
                    if (dragDistance >= dragThreshold) {
                        saveState(pageGestureStrategy);
                    }
                } else if (Math.abs(pageGestureStrategy.getLeftEdgeX() - touchDownX) < 0.01f) {
                    dragDistance += distanceX;
                    draggingForward = false;
                    Logger.logDebug("mDragDistance" + dragDistance);
                    // From the left edge the drag runs negative, so the sign is flipped before
                    // comparing with the threshold.
                    if (-dragDistance >= dragThreshold) {
                        saveState(pageGestureStrategy);
                    }
                }
                break;
            case PagerView.VIEWPAGER_STATUS_INSCALENORMALMOVEMODE: {
                // The accumulation is reset so that a later return to the large-scale mode starts
                // counting from zero.
                dragDistance = 0;
                float leftShow = host.computeEdgeShift(x)[1];
                // dragging back past the edge it was pulled from restores the saved state
                if (draggingForward) {
                    // A forward drag counts as back at the edge when the shift is zero or
                    // positive; a backward drag, when it is zero or negative.
                    if (leftShow == 0) {
                        reachedEdge = true;
                    } else if (leftShow > 0) {
                        reachedEdge = true;
                    }
                } else {
                    if (leftShow < 0) {
                        reachedEdge = true;
                    } else if (leftShow == 0) {
                        reachedEdge = true;
                    }
                }
                if (reachedEdge) {
                    restoreState();
                } else {
                    host.scrollTo(x, y, z);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Relies on saveState having stored strategy and lastLargeImgVector. The host's position and
     * status are set back to what they were before the edge drag.
     */
    public void restoreState() {
        host.resetPositionAnimated();
        host.setAnimationHandler(strategy);
        host.setBasicScrollUsageStrategy(strategy);
        Logger.logDebug("restore mLastLargeImgVector3f" + lastLargeImgVector);
        host.setTouchPosition(lastLargeImgVector.getX(), lastLargeImgVector.getY(), lastLargeImgVector.getZ());
        host.setStatus(PagerView.VIEWPAGER_STATUS_INSCALELARGERMOVEMODE);
        host.updateVisibleItems();
    }

    private void saveState(EdgeBounceScroller pageGestureStrategy) {
        // Does nothing when the host has exactly one child, so a single page never leaves the
        // large-scale mode this way.
        if (host.getChildren().size() != 1) {
            switch (host.getStatus()) {
                case PagerView.VIEWPAGER_STATUS_INSCALELARGERMOVEMODE:
                    strategy = pageGestureStrategy;
                    strategy.resetState();

                    // The position and page are recorded before layoutEdges and the status change,
                    // so restoreState can return to them.
                    lastLargeImgVector = new Vector3f(host.getPosition());
                    lastPageIndex = host.getCurrentPage();
                    Logger.logDebug("save mLastLargeImgVector3f" + lastLargeImgVector);
                    host.layoutEdges();
                    host.setStatus(PagerView.VIEWPAGER_STATUS_INSCALENORMALMOVEMODE);
                    host.updateVisibleItems();
                    break;
                default:
                    break;
            }
        }
    }
}
