/*
 * Handles dragging, flinging and edge rebound for a scrolled entity on two axes, using two nested
 * pairs of limits per axis set by setEdges: outer bounds that clamp positions and inner edges that
 * decide rebound. Finger input arrives through onFingerMove, which records the touch-down position
 * on the down event and then clamps each moved target, handing it to PagerView or scrolling
 * directly. On release, onActionUp either animates back to the inner edge that was crossed, hands
 * the release to PagerView, or starts a fling toward calculateFlingTarget. calculateFlingTarget
 * sets the overScrollingX/Y flags that adjustOverScroll reads to mirror positions past the edges,
 * and every drag move clears them.
 */
package com.lanrolix.mini.gallery;

import android.util.Log;

import com.lanrolix.mini.gesture.PagerView;
import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.scroll2.AbstractScrollStrategy;
import com.lanrolix.opengl.util.CoordinateUtil;
import com.lanrolix.opengl.util.Logger;

/**
 * 边缘回弹滚动
 *
 * 继承 AbstractScrollStrategy，在基础滚动逻辑之上添加边缘回弹效果。
 *
 * 1. 边界：
 *    - 内层边界（topEdgeY/bottomEdgeY、rightEdgeX/leftEdgeX）：超出后抬手会回弹
 *    - 外层边界（minBoundY/maxBoundY、minBoundX/maxBoundX）：位置被限制在其中
 *
 * 2. 手指移动：
 *    onFingerMove -> 按手指位移计算目标位置并限制在外层边界内
 *
 * 3. 抬手：
 *    onActionUp -> 检查当前是否在内层边界外
 *    如果在边界外 -> animateTo 回弹
 *    否则交给 PagerView 处理，或按速度惯性滚动
 */
public class EdgeBounceScroller extends AbstractScrollStrategy {

    /**
     * Outer and inner limits per axis, filled by setEdges from the four points; Y takes them in
     * the order minBoundY, topEdgeY, bottomEdgeY, maxBoundY, while X takes them in the reverse
     * naming order, maxBoundX first and minBoundX last.
     */
    protected float maxBoundX;
    protected float rightEdgeX;
    protected float leftEdgeX;
    protected float minBoundX;
    protected float minBoundY;
    protected float topEdgeY;
    protected float bottomEdgeY;
    protected float maxBoundY;
    /**
     * Set by calculateFlingTarget when its target reaches past an inner edge, cleared on every
     * drag move, and read by adjustOverScroll to decide whether to fold positions back.
     */
    private boolean overScrollingY;
    private boolean overScrollingX;

    public float getRightEdgeX() {
        return rightEdgeX;
    }

    public float getLeftEdgeX() {
        return leftEdgeX;
    }

    /**
     * 是否启用边界处理
     * 当为 true 时，位置被限制在外层边界内，并由 PagerView 处理边界
     */
    private boolean boundsEnabled = true;

    /**
     * Must run before scrolling, because every clamp, rebound and fling test reads the limits
     * stored here; it also stores the four points in the base-class fields and sets the scroller
     * friction to 0.015.
     */
    @Override
    public void setEdges(Vector3f startPointV, Vector3f topLeftV, Vector3f bottomRightV, Vector3f endPointV) {
        scroller.setFriction(0.015f);
        this.originPoint = startPointV;
        this.minPoint = topLeftV;
        this.maxPoint = bottomRightV;
        this.endPoint = endPointV;

        minBoundY = startPointV.getY();
        topEdgeY = topLeftV.getY();
        bottomEdgeY = bottomRightV.getY();
        maxBoundY = endPointV.getY();

        maxBoundX = startPointV.getX();
        rightEdgeX = topLeftV.getX();
        leftEdgeX = bottomRightV.getX();
        minBoundX = endPointV.getX();
    }

    /**
     * 正弦插值函数
     * @param delta 输入值
     * @return sin((delta - 0.5) * 0.15π)
     */

    float sineInterpolate(float delta) {
        // For delta in [0, 1] the result runs from about -0.233 to 0.233 and is 0 at 0.5; larger
        // inputs, such as the raw velocities passed by calculateFlingTarget, wrap around the sine
        // period, so the output stays within [-1, 1].
        return (float) Math.sin((float) ((delta - 0.5f) * (Math.PI * 0.15f)));
    }

    /**
     * Scroll position recorded on finger down (onFingerMove with moving false);
     * getFingerMoveDistance measures later moves from it.
     */
    private float touchDownX = 0f;
    private float touchDownY = 0f;


    /**
     * 手指抬起时的处理
     * 检查是否超过边界，超过则触发回弹动画
     * 未超过则交给 PagerView，或在 fling 为 true 时启动惯性滚动
     */

    @Override
    public void onActionUp(boolean fling, boolean dragged, float velocityX, float velocityY) {
        // stopOnFinish is false after release and true during a drag, where onFingerMove sets it.
        this.stopOnFinish = false;

        // Removing the modifier tagged MODIFIER_DOWN_CHECK here, as onFingerMove also does once
        // the finger has moved, keeps it from running past the release.
        this.entity.unregisterEntityModifierByTag("MODIFIER_DOWN_CHECK");
        boolean rebound = false;
        float duration = 0;
        float targetX = 0;
        float targetY = 0;

        float[] scrollPosition = getScrollPosition();
        float scrollX = 0;
        float scrollY = 0;
        if (scrollPosition != null) {
            scrollX = scrollPosition[0];
            scrollY = scrollPosition[1];
        }
        //回弹动画的时长
        duration = 500;
        duration = Math.max(500, duration);

        int status = ((PagerView) callback).getStatus();

        boolean turnoff = false;
        switch (status) {
            case PagerView.VIEWPAGER_STATUS_INSCALENORMALMOVEMODE:
                //状态为 4 时不做纵向回弹
                turnoff = true;
                break;
        }

        //检查回退动画1
        if (scrollY < topEdgeY) {
            // While turnoff is set, the Y tests still log but leave rebound and targetY untouched,
            // so a vertical overrun alone does not start a rebound.
            if (!turnoff) {
                rebound = true;
                targetY = topEdgeY;
            }
            if (Logger.warnEnabled) {
                Log.d("anwenhao", "top edgeUp" + topEdgeY + "position" + scrollY);
            }
        }
        //检查回退动画2
        if (scrollY > bottomEdgeY) {
            if (!turnoff) {
                rebound = true;
                targetY = bottomEdgeY;
            }
            if (Logger.warnEnabled) {
                Log.d("anwenhao", "BOTTOM edgeUp" + status);
            }
        }
        //检查回退动画3
        if (Logger.warnEnabled) {

        }
        // The X tests ignore turnoff; an overrun past either X edge always requests a rebound to
        // that edge.
        if (scrollX > rightEdgeX) {
            rebound = true;
            targetX = rightEdgeX;
            if (Logger.warnEnabled) {
                Log.d("anwenhao", "right edgeUp" + rightEdgeX + "position" + scrollX);
            }
        }
        //检查回退动画4
        if (scrollX < leftEdgeX) {
            rebound = true;
            targetX = leftEdgeX;
            if (Logger.warnEnabled) {
                Log.d("anwenhao", "left edgeUp" + scrollX);
            }
        }
        //如果需要回退到边界
        if (rebound) {
            // The axis that is inside its edges keeps its current position.
            if (targetX == 0 && scrollX <= rightEdgeX && scrollX >= leftEdgeX) {
                targetX = scrollX;
            }
            if (targetY == 0 && scrollY >= topEdgeY && scrollY <= bottomEdgeY) {
                targetY = scrollY;
            }
            // Example: with leftEdgeX -1, rightEdgeX 1, topEdgeY -1, bottomEdgeY 1 and position
            // (1.4, 0.3), only the right test fires, targetX becomes 1 and targetY keeps 0.3, so
            // the entity animates to (1, 0.3) over 500 ms; the return skips the drag-release and
            // fling paths.
            this.animateTo(targetX, targetY, (int) duration);
            return;
        } else {
            // With bounds on, the release and its velocities go to PagerView.onDragRelease
            // together with this scroller; the fling branch below runs only when bounds are off.
            if (boundsEnabled) {
                if (callback instanceof PagerView) {
                    ((PagerView) callback).onDragRelease(scrollX, scrollY, velocityX, velocityY, this);
                    return;
                }
            } else {
                if (fling) {
                    //无边界的情况下，按手指速度启动惯性滚动动画
                    Vector3f targetByVelocity = calculateFlingTarget((int) velocityX, (int) velocityY);
                    // The duration comes from the base class and uses only the velocity along the
                    // axis chosen by vertical.
                    duration = (int) getDurationByVelocity((int) (vertical ? velocityY : velocityX));
                    if (Logger.warnEnabled) {
                        Log.d("anwenhao", "onActionUp" + targetByVelocity + "isFingerDragDownOrDragRight" + "duration" + (int) duration);
                    }
                    this.animateTo(targetByVelocity.getX(), targetByVelocity.getY(), (int) duration);
                }
            }
        }
    }

    /**
     * 根据手指速度计算惯性滚动的目标位置
     * @param velocityX 水平速度
     * @param velocityY 垂直速度
     * @return 目标位置
     * 处理逻辑：
     * 1. 使用正弦插值计算速度对应的位移
     * 2. 叠加当前位置得到目标位置
     * 3. 检查是否超过边界，超过则叠加额外位移
     * 4. 设置 overScrollingX/Y 标志供 adjustOverScroll 使用
     */

    @Override
    public Vector3f calculateFlingTarget(int velocityX, int velocityY) {
        float[] scrollPosition = getScrollPosition();
        float scrollX = 0;
        float scrollY = 0;
        if (scrollPosition != null) {
            scrollX = scrollPosition[0];
            scrollY = scrollPosition[1];
        }

        float flingYH = 1.3f;
        float flingXH = 1.3f;

        // Worked number: velocityY 1 gives about 0.233 * 1.3 * 2 = 0.607 before the division by
        // getHeight(). The X shift is scaled by -2 later instead.
        float flingY = sineInterpolate(velocityY) * flingYH * 2;
        float flingX = sineInterpolate(velocityX) * flingXH;

        flingY = flingY / entity.getEngine().getHeight();
        float yBy = flingY;
        float xBy = flingX;


        // The X shift is scaled by the engine width and negated, so velocityX 1 (sine about 0.233,
        // times 1.3 gives 0.303) on a width of 1000 yields a shift of about -0.000607.
        xBy = -2 * xBy / entity.getEngine().getWidth();
        Logger.logDebug("getTargetByVelocity deltaX" + xBy + "deltaY" + yBy + "currX" + scrollX + "currY" + scrollY);

        float targetPositionx = scrollX + xBy;
        float targetPositiony = scrollY + yBy;

        // The base-class isMovingForward test on each velocity picks which inner edge is checked
        // for overrun below: top or bottom for Y, right or left for X.
        boolean isFingerDragDown = isMovingForward(velocityY, 0);
        boolean isFingerDragRight = isMovingForward(velocityX, 0);

        // Clamping to the outer bounds happens before the overrun extension below, so the
        // extension can still push the returned target past an outer bound.
        if (boundsEnabled) {
            if (targetPositiony < minBoundY) {
                targetPositiony = minBoundY;
            }

            if (targetPositiony > maxBoundY) {
                targetPositiony = maxBoundY;
            }

            if (targetPositionx > maxBoundX) {
                targetPositionx = maxBoundX;
            }
            if (targetPositionx < minBoundX) {
                targetPositionx = minBoundX;
            }
        }

        if (isFingerDragDown) {
            if (targetPositiony < topEdgeY) {
                float differenceToTopViewport = Math.abs(targetPositiony - topEdgeY);
                if (differenceToTopViewport > Math.abs(minBoundY - topEdgeY)) {
                    differenceToTopViewport = Math.abs(minBoundY - topEdgeY);
                    targetPositiony = minBoundY + differenceToTopViewport * Math.signum(targetPositiony);
                }
                // Example: topEdgeY -1, minBoundY -1.5 and target -1.2 give a gap of 0.2, under
                // the cap of 0.5, so the target moves a further 0.2 in the direction of its own
                // sign to -1.4 and overScrollingY is set.
                targetPositiony += differenceToTopViewport * Math.signum(targetPositiony);
                overScrollingY = true;
            } else {
                overScrollingY = false;
            }
        } else {
            if (targetPositiony > this.bottomEdgeY) {
                float differenceToBottomOverViewport = Math.abs(targetPositiony - bottomEdgeY);
                if (differenceToBottomOverViewport > Math.abs(maxBoundY - bottomEdgeY)) {
                    differenceToBottomOverViewport = Math.abs(maxBoundY - bottomEdgeY);
                    targetPositiony = bottomEdgeY + differenceToBottomOverViewport * Math.signum(targetPositiony);
                }
                targetPositiony += differenceToBottomOverViewport * Math.signum(targetPositiony);

                overScrollingY = true;
            } else {
                overScrollingY = false;
            }
        }
        if (isFingerDragRight) {
            if (targetPositionx > this.rightEdgeX) {
                float differenceToRightViewport = Math.abs(targetPositionx - rightEdgeX);
                if (differenceToRightViewport > Math.abs(maxBoundX - rightEdgeX)) {
                    differenceToRightViewport = Math.abs(maxBoundX - rightEdgeX);
                    targetPositionx = maxBoundX + differenceToRightViewport * Math.signum(targetPositionx);
                }
                targetPositionx += differenceToRightViewport * Math.signum(targetPositionx);
                overScrollingX = true;
            } else {
                overScrollingX = false;
            }
        } else {
            // The left side follows the right side's pattern: the overrun past leftEdgeX is capped
            // at the gap to minBoundX and then added again with the target's sign.
            if (targetPositionx < this.leftEdgeX) {
                float differenceToLeftOverViewport = Math.abs(targetPositionx - leftEdgeX);
                if (differenceToLeftOverViewport > Math.abs(minBoundX - leftEdgeX)) {
                    differenceToLeftOverViewport = Math.abs(minBoundX - leftEdgeX);
                    targetPositionx = leftEdgeX + differenceToLeftOverViewport * Math.signum(targetPositionx);
                }
                targetPositionx += differenceToLeftOverViewport * Math.signum(targetPositionx);

                overScrollingX = true;
            } else {
                overScrollingX = false;
            }
        }
        if (Logger.warnEnabled) {
            Log.d("anwenhao", "getTargetByVelocity" + targetPositionx + "targetY" + targetPositiony + "isFingerDragDRight" + isFingerDragRight);

        }
        // Z is taken from the callback's current position, so the fling target changes only X and
        // Y.
        Vector3f result = callback.getPosition();
        return new Vector3f(targetPositionx, targetPositiony, result.getZ());
    }

    /**
     * Folds a position back when it runs past a limit set halfway between an edge and the
     * scroller's final position. With beginEdge -1 and final -2, the limit is -1.5 and -1.7
     * becomes -1.3. The end side works the same way, using endEdge plus half its gap to the final
     * position. The begin check runs first, so a value folded there is then tested against the end
     * limit.
     */
    private float dealOverScrolling(float currPosition, float scrollerFinalPosition, float beginEdge, float endEdge) {

        float extra = Math.abs(scrollerFinalPosition - beginEdge) / 2;
        Logger.logDebug("dealOverScrolling: currPosition" + currPosition + " scrollerFinalPosition" + scrollerFinalPosition);
        float limit = beginEdge - extra;
        if (currPosition < limit) {
            currPosition = limit - (currPosition - limit);
            Log.d("anwenhao", "  mReBouncing " + "上部的额外的边界" + currPosition);
        }


        extra = Math.abs(scrollerFinalPosition - endEdge) / 2;
        limit = endEdge + extra;

        Logger.logDebug("dealOverScrolling: flingEnd" + limit + " scrollerFinalPosition" + scrollerFinalPosition);

        if (currPosition > limit) {
            currPosition = limit - (currPosition - limit);
            Log.d("anwenhao", "dealOverScrolling:  mReBouncing " + "下部的额外的边界" + currPosition + "currGLY");
        }

        Logger.logDebug("dealOverScrolling:" + currPosition);
        return currPosition;
    }

    @Override
    public float[] adjustOverScroll(float currGLX, float currGLY) {
        float[] position = new float[2];
        // An overscroll on either axis turns the mirroring on for both.
        if (overScrollingY || overScrollingX) {
            // The scroller's final positions are converted with the engine width and height into
            // the coordinates used by the edges before they are compared.
            float scrollerFinalPositionGLX = CoordinateUtil.convertX(scroller.getFinalX(), entity.getEngine().getWidth());
            float scrollerFinalPositionGLY = CoordinateUtil.convertY(scroller.getFinalY(), entity.getEngine().getHeight());
            // leftEdgeX is the lower edge, so it is the begin edge.
            currGLX = dealOverScrolling(currGLX, scrollerFinalPositionGLX, leftEdgeX, rightEdgeX);
            currGLY = dealOverScrolling(currGLY, scrollerFinalPositionGLY, topEdgeY, bottomEdgeY);
        }
        position[0] = currGLX;
        position[1] = currGLY;
        return position;
    }

    /**
     * Straight-line distance between the current scroll position and the touch-down position; a
     * move of 0.03 by 0.04 gives 0.05, which onFingerMove does not yet count as a move.
     */
    private float getFingerMoveDistance() {
        float[] scrollPosition = getScrollPosition();
        float currGLX = 0;
        float currGLY = 0;
        if (scrollPosition != null) {
            currGLX = scrollPosition[0];
            currGLY = scrollPosition[1];
        }

        float dX = currGLX - touchDownX;
        float squareX = (currGLX - touchDownX) * dX;

        float dY = currGLY - touchDownY;
        float squareY = (currGLY - touchDownY) * dY;
        float distance = (float) Math.sqrt(squareX + squareY);
        return distance;
    }


    /**
     * 手指按下或移动时的处理
     * 按下时记录当前位置；移动时将手指移动量转换为图片位移，并限制在外层边界内
     */
    @Override
    public void onFingerMove(boolean moving, boolean turnoff, float currGLX, float currGLY, float velocityX, float velocityY) {
        // Without a callback there is no position to read or move, so the event is ignored.
        if (callback == null) {
            return;
        }
        // stopOnFinish stays true through the drag until onActionUp clears it.
        this.stopOnFinish = true;
        float[] scrollPosition = getScrollPosition();
        float scrollX = 0;
        float scrollY = 0;
        if (scrollPosition != null) {
            scrollX = scrollPosition[0];
            scrollY = scrollPosition[1];
        }

        if (moving) {
            // 判断是否有移动，有移动表示不是点击
            float distance = getFingerMoveDistance();
            if (distance > 0.05f) {
                this.entity.unregisterEntityModifierByTag("MODIFIER_DOWN_CHECK");
            }

            boolean isFingerDragDown = isMovingForward(0, currGLY);
            boolean isFingerDragRight = isMovingForward(0, currGLX);
            // Clearing both flags and finishing the scroller stops any running fling and keeps
            // adjustOverScroll from folding positions while the finger drives the movement.
            this.overScrollingX = false;
            this.overScrollingY = false;
            scroller.forceFinished(true);

            Vector3f result = callback.getPosition();
            // In the moving case, currGLX and currGLY are offsets added to the current position
            // rather than absolute coordinates; the sum is clamped to the outer bounds whether or
            // not bounds handling is on.
            float targetPositionx = scrollX + currGLX;
            float targetPositiony = scrollY + currGLY;

            if (targetPositiony < minBoundY) {
                targetPositiony = minBoundY;
            }

            if (targetPositiony > maxBoundY) {
                targetPositiony = maxBoundY;
            }

            if (targetPositionx > maxBoundX) {
                targetPositionx = maxBoundX;
            }
            if (targetPositionx < minBoundX) {

                targetPositionx = minBoundX;
            }

            if (Logger.warnEnabled) {
                Log.d("anwenhao", "onInterruptByMoveOrDown isFingerDragDown" + isFingerDragDown + "targetY" + targetPositiony + "mBeginExtraY" + minBoundY + "mEndExtraY" + maxBoundY);
            }

            // With bounds on, PagerView.onDragMove receives the clamped target; without them the
            // entity moves along one axis only, chosen by vertical, and the other coordinate keeps
            // its current value.
            if (boundsEnabled) {
                if (callback instanceof PagerView) {
                    ((PagerView) callback).onDragMove(scrollX, currGLX, velocityX, touchDownX, this, targetPositionx, targetPositiony, result.getZ());
                }
            } else {
                //在没有边界处理的情况下
                if (vertical) {
                    callback.scrollTo(result.getX(), targetPositiony, result.getZ());
                } else {
                    callback.scrollTo(targetPositionx, result.getY(), result.getZ());
                }
            }
        } else {
            // A down event only records the touch-down position and stops the scroller;
            // getFingerMoveDistance measures later moves from here.
            touchDownX = scrollX;
            touchDownY = scrollY;
            scroller.forceFinished(true);
        }
    }

    /**
     * Stops any fling without moving the entity; the overscroll flags keep their values.
     */
    public void resetState() {
        scroller.forceFinished(true);
    }

    /**
     * Turns a distance and a velocity into an animation time in ms. The velocity magnitude is
     * raised to at least 2388, the distance is eased by sineInterpolate on the fraction of a width
     * covered, and the result is capped at 800. Example: dx 0, width 1000 and velocity 0 give
     * velocity 2388, d 0, sine about -0.233, distance about 383.3, and 4 * round(160.5) = 644 ms;
     * dx 500 gives distance 500 and 4 * 209 = 836, which is capped to 800.
     */
    public int computeDuration(float dx, float entityWidth, int velocity) {
        if (velocity < 0) {
            if (velocity > -2388) {
                velocity = -2388;
            }
        } else {
            if (velocity < 2388) {
                velocity = 2388;
            }
        }
        if (Logger.warnEnabled) {
            Log.d("anwenhao", "calcDurationForHorizontalStyle before dx" + dx + "width" + entityWidth);
        }
        float entityHorizontalPadding = entityWidth / 2;
        float d = Math.min(1.0f, Math.abs(dx) / entityWidth);
        float abs = entityHorizontalPadding + entityHorizontalPadding * sineInterpolate(d);
        int absVelocity = Math.abs(velocity);
        int duration = 0;

        if (absVelocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(abs / absVelocity));
        } else {
            // Fallback when absVelocity is not positive: 100 ms per width covered, plus 100.
            float pageDelta = Math.abs(dx) / entityWidth;

            duration = (int) ((pageDelta + 1) * 100);
        }

        if (Logger.warnEnabled) {
            Log.d("anwenhao", "calcDurationForHorizontalStyle"
                    + " dx" + dx + "distanceRatio" + d + "distance" + abs + " velocity" + absVelocity + " duration" + duration);
        }

        return Math.min(duration, 800);
    }

    /**
     * Releases with zero velocity and no fling: an entity outside its inner edges rebounds,
     * otherwise the release goes to PagerView, or with bounds off nothing moves.
     */
    public void returnToCenter() {
        Logger.logDebug("returnToCenter");
        onActionUp(false, false, 0, 0);
    }
}
