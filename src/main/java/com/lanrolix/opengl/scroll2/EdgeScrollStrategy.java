/*
 * Implements edge-limited scrolling with a spring at the ends. setEdges reduces the four points to
 * values on the scrolling axis: minEdge and maxEdge bound where content may rest, while startEdge
 * and endEdge limit how far a drag or fling may go past them. onFingerMove moves the content
 * directly with damping. onActionUp either springs an out-of-range position back to the nearer
 * edge or starts a fling toward calculateFlingTarget. During that fling, computeScroll calls
 * adjustOverScroll to fold any overshoot back onto the edge, and the overScroll flag links the
 * target computation to that fold.
 */
package com.lanrolix.opengl.scroll2;

import android.util.Log;

import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.util.CoordinateUtil;
import com.lanrolix.opengl.util.Logger;

/**
 * 边界滚动策略 - 当滚动到边界时会有弹性效果
 */
public class EdgeScrollStrategy extends AbstractScrollStrategy {
    // 记录拖动累积值，用于判断拖动方向的稳定性
    private float dragAccumulator = 0;

    // 起始边界值（初始位置）
    protected float startEdge;
    // 最小边界值（上边界或右边界）
    protected float minEdge;
    // 最大边界值（下边界或左边界）
    protected float maxEdge;
    // 结束边界值（终点位置）
    protected float endEdge;

    /**
     * 设置边界值
     */
    @Override
    public void setEdges(Vector3f originPoint, Vector3f minPoint, Vector3f maxPoint, Vector3f endPoint) {
        if (vertical) {
            startEdge = originPoint.getY();
            minEdge = minPoint.getY();
            maxEdge = maxPoint.getY();
            endEdge = endPoint.getY();
        } else {
            startEdge = originPoint.getX();
            minEdge = minPoint.getX();
            maxEdge = maxPoint.getX();
            endEdge = endPoint.getX();
        }
        // With less than 2 GL units between minEdge and maxEdge, the scroller gets a friction of
        // 1.6 / 25 = 0.064; onActionUp also caps fling durations for such short ranges at 400.
        if (Math.abs(minEdge - maxEdge) < 2) {
            // 滚动范围较小时调整摩擦系数
            scroller.setFriction(1.6F / 25f);
        }
    }

    /**
     * 在手指抬起之后调用，处理边界情况
     */
    @Override
    public void onActionUp(boolean fingerFling, boolean fingerDrag, float velocityX, float velocityY) {
        // 取消拖动校验动画（如存在）
        entity.unregisterEntityModifierByTag("MODIFIER_DOWN_CHECK");

        // 获取当前滚动位置
        float[] position = getScrollPosition();
        float currentX = 0;
        float currentY = 0;
        if (position != null) {
            currentX = position[0];
            currentY = position[1];
        }

        // 根据方向获取当前位置和速度
        int velocity = vertical ? (int) velocityY : (int) velocityX;
        float currPos = vertical ? currentY : currentX;
        // This range width is used only for the 400 cap below. A release outside the resting range
        // animates back to the nearer edge over 500 and returns without flinging: vertically with
        // minEdge -2, a release at -2.3 animates to -2 and keeps X.
        float distance = Math.abs(minEdge - maxEdge);
        // 处理边界情况
        if (vertical) {
            // 垂直模式处理
            if (currPos < minEdge) {
                // 上边界处理
                animateTo(currentX, minEdge, 500);
                if (Logger.warnEnabled) {
                    Log.d("ScrollDebug", "top edgeUp" + minEdge + "position" + currPos);
                }
                return;
            } else if (currPos > maxEdge) {
                // 下边界处理
                animateTo(currentX, maxEdge, 500);
                if (Logger.warnEnabled) {
                    Log.d("ScrollDebug", "BOTTOM edgeUp" + currPos);
                }
                return;
            }
        } else {
            // 水平模式处理
            if (currPos > minEdge) {
                // 右边界处理
                animateTo(minEdge, currentY, 500);
                if (Logger.warnEnabled) {
                    Log.d("ScrollDebug", "right edgeUp" + minEdge + "position" + currPos);
                }
                return;
            } else if (currPos < maxEdge) {
                // 左边界处理
                animateTo(maxEdge, currentY, 500);
                if (Logger.warnEnabled) {
                    Log.d("ScrollDebug", "left edgeUp" + currPos);
                }
                return;
            }
        }

        // 处理惯性滑动
        if (fingerFling) {
            // 计算目标位置
            Vector3f target = calculateFlingTarget((int) velocityX, (int) velocityY);
            // The duration follows the velocity on the scrolling axis; with a range under 2, a
            // duration of 900 is cut to 400.
            int duration;
            if (vertical) {
                duration = (int) getDurationByVelocity((int)velocityY);
            } else {
                duration = (int) getDurationByVelocity((int)velocityX);
            }

            if (distance < 2) {
                duration = Math.min(duration, 400);
            }
            if (Logger.warnEnabled) {
                isMovingForward(velocity, 0);
                Log.d("ScrollDebug", "onActionUp" + target + "totalDistance" + distance + "velocity" + velocity + "duration" + duration);
            }

            // 执行惯性滑动动画
            animateTo(target.getX(), target.getY(), duration);
        }
    }

    /**
     * 计算惯性滑动的目标位置
     */
    @Override
    public Vector3f calculateFlingTarget(int velocityX, int velocityY) {
        // 使用适当的速度（水平或垂直方向）
        int relevantVelocity = vertical ? velocityY : velocityX;
        // Pixels become units by distance / size * 2, so 600 px on a 1200 px high screen gives
        // 1.0. The sign is opposite to the velocity, as in getFlingDistance, because screen Y
        // grows downward; screen X and GL X grow the same way, so horizontally it is turned back.
        float distance = getFlingDistance(relevantVelocity);
        
        float targetDistance;
        if (vertical) {
            // 垂直方向：使用屏幕高度进行归一化
            float normalizedDistance = distance / entity.getEngine().getHeight();
            targetDistance = normalizedDistance * 2;
        } else {
            // 水平方向：使用屏幕宽度进行归一化
            float normalizedDistance = distance / entity.getEngine().getWidth();
            targetDistance = -normalizedDistance * 2;
        }
        
        // 获取当前滚动位置
        float[] position = getScrollPosition();
        float currentX = 0;
        float currentY = 0;
        if (position != null) {
            currentX = position[0];
            currentY = position[1];
        }
        
        // 计算目标位置
        float currPos = vertical ? currentY : currentX;
        // targetPos is where the fling would end without edges; vertically, starting from -1.5
        // with a targetDistance of -0.9, it is -2.4.
        float targetPos = currPos + targetDistance;
        
        // 根据滑动方向处理边界
        if (isMovingForward(relevantVelocity, 0)) { // 向前滑动
            // Only the edge in the fling's direction is checked: a forward fling (positive
            // velocity) can pass minEdge and a backward one maxEdge, and zero velocity counts as
            // backward.
            if (vertical ? targetPos < minEdge : targetPos > minEdge) { // 超出最小边界
                float overScrollDistance = Math.abs(targetPos - minEdge);
                float maxOverScrollDistance = Math.abs(startEdge - minEdge);
                
                // The overshoot is capped at the gap between startEdge and minEdge: with minEdge
                // -2 and startEdge -3, a target of -4 is 2 past the edge, the cap makes it 1, and
                // the result is -4, twice the cap beyond the edge instead of -6.
                if (overScrollDistance > maxOverScrollDistance) {
                    // 过度滚动距离超过最大值，调整到最大值
                    overScrollDistance = maxOverScrollDistance;
                    targetPos = minEdge + (overScrollDistance * Math.signum(targetPos));
                }
                // The overshoot is added a second time so that adjustOverScroll, folding at half
                // the final overshoot, brings the fling to rest on the edge: with minEdge -2, a
                // target of -2.4 becomes -2.8, the fold sits at -2.4, and the last step lands on
                // -2.
                targetPos += overScrollDistance * Math.signum(targetPos);
                
                overScroll = true;
            } else {
                overScroll = false;
            }
        } else { // 向后滑动
            if (vertical ? targetPos > maxEdge : targetPos < maxEdge) { // 超出最大边界
                float overScrollDistance = Math.abs(targetPos - maxEdge);
                float maxOverScrollDistance = Math.abs(endEdge - maxEdge);
                
                if (overScrollDistance > maxOverScrollDistance) {
                    // 过度滚动距离超过最大值，调整到最大值
                    overScrollDistance = maxOverScrollDistance;
                    targetPos = maxEdge + (overScrollDistance * Math.signum(targetPos));
                }
                targetPos += overScrollDistance * Math.signum(targetPos);
                
                overScroll = true;
            } else {
                overScroll = false;
            }
        }
        if (Logger.warnEnabled) {
        }
        // 创建新的目标向量（而不是修改现有向量）
        Vector3f currentPos = callback.getPosition();
        if (currentPos == null) {
            currentPos = new Vector3f(currentX, currentY, entity.getZIndex());
        }
        if (vertical) {
            return new Vector3f(currentPos.getX(), targetPos, currentPos.getZ());
        } else {
            return new Vector3f(targetPos, currentPos.getY(), currentPos.getZ());
        }
    }


    /**
     * 调整边界外滚动效果（弹性鲁邦）
     */
    @Override
    public float[] adjustOverScroll(float currGLX, float currGLY) {
        float[] result = new float[2];
        // curr is the value on the scrolling axis; only it is changed, and the other coordinate
        // passes through unchanged.
        float curr = vertical ? currGLY : currGLX;

        // 处理边界外的弹性效果
        if (overScroll) {
            // The scroller's final point, set by animateTo from the fling target, lies twice the
            // overshoot past the edge, which puts each fold point halfway between the edge and
            // that point.
            float finalX = CoordinateUtil.screenToGlX(scroller.getFinalX(), entity.getEngine().getWidth());
            float finalY = CoordinateUtil.screenToGlY(scroller.getFinalY(), entity.getEngine().getHeight());
            if (!vertical) {
                finalY = finalX;
            }
            // The lower edge is minEdge, and maxEdge in horizontal mode, where minEdge is the
            // right one.
            float lowEdge = vertical ? minEdge : maxEdge;
            float highEdge = vertical ? maxEdge : minEdge;
            float overScrollDistance = Math.abs(finalY - lowEdge); // spring锯齿的振幅
            // 处理最小边缘
            if (curr < (lowEdge - (overScrollDistance / 2))) {
                curr = (lowEdge - (overScrollDistance / 2)) - (curr - (lowEdge - (overScrollDistance / 2)));
                if (Logger.warnEnabled) {
                }
            }
            // 处理最大边缘
            overScrollDistance = Math.abs(finalY - highEdge);
            // The same fold applies at the upper edge: an edge at 3 and a final position of 4 put
            // the fold point at 3.5, so 3.8 becomes 3.2.
            if (curr > (highEdge + (overScrollDistance / 2))) {
                curr = (highEdge + (overScrollDistance / 2)) - (curr - (highEdge + (overScrollDistance / 2)));
                if (Logger.warnEnabled) {

                }
            }

        }

        // 在垂直模式下保持X轴不变
        if (vertical) {
            currGLY = curr;
        } else {
            currGLX = curr;
        }

        result[0] = currGLX;
        result[1] = currGLY;
        return result;
    }

    /**
     * 处理手指滑动时的滚动调整
     */
    @Override
    public void onFingerMove(boolean fingerMove, boolean verticalMove, float distanceX, float distanceY, float velocityX, float velocityY) {
        // Without a callback nothing can be read or moved, so the drag is ignored.
        if (callback == null) {
            return;
        }

        // 强制结束当前滚动动画
        scroller.setFinished(true);

        // fingerMove false ends the drag, and the accumulator restarts from zero for the next one.
        if (!fingerMove) {
            // 重置拖动状态
            dragAccumulator = 0; // 重置累积值
            scroller.setFinished(true);
            return;
        }

        // 根据方向处理拖动
        float distance;
        if (vertical) {
            distance = distanceY;
        } else {
            distance = distanceX;
        }

        if (distance != 0) {
            dragAccumulator += distance;
            // 当累积拖动超过阈值时取消动画校验器（避免频繁操作）
            if (Math.abs(dragAccumulator) > 0.1f) {
                // 取消拖动校验动画
                entity.unregisterEntityModifierByTag("MODIFIER_DOWN_CHECK");
            }

            // 判断当前拖动方向
            boolean currFingerDragDown = isMovingForward(0, distance);

            // 检查惯性滑动的方向与拖动方向是否一致 如果一致则在当前的基础上加入 如果不一致则先结束惯性滑动在处理坐标
            if (!scroller.isFinished() && !overScroll) {
                // 惯性滑动的方向
                boolean scrollerDragDown;

                if (vertical) {
                    scrollerDragDown = scroller.getFinalY() - scroller.getStartY() > 0; // 垂直方向下为正
                } else {
                    scrollerDragDown = scroller.getFinalX() - scroller.getStartX() > 0; // 水平方向右为正
                }
                if (Logger.warnEnabled) {
                    Log.d("ScrollDebug", "onInterruptByMoveOrDown scrollerIsFingerDragDown" + scrollerDragDown + "isFingerDragDownOrDragRight" + currFingerDragDown);
                }
                // When the drag agrees with the running fling, the fling is lengthened by 100 and
                // the drag distance itself is not applied.
                if (currFingerDragDown == scrollerDragDown) {
                    scroller.extendDuration(100f);
                    return;
                }
            }

            // 重置状态
            overScroll = false;
            scroller.setFinished(true);
            // 获取当前位置
            float[] position = getScrollPosition();
            float currentX = 0;
            float currentY = 0;
            if (position != null) {
                currentX = position[0];
                currentY = position[1];
            }

            // 计算并应用阻尼后的新位置
            float currPos = vertical ? currentY : currentX;
            float dragFactor;
            // The damping check uses the same edge order as onActionUp: a drag of 1.0 moves 0.9
            // inside the range and 0.8 outside it.
            if (vertical ? currPos < minEdge || currPos > maxEdge : currPos > minEdge || currPos < maxEdge) {
                dragFactor = 0.8f; // 超出边界时的阻尼因子
            } else {
                dragFactor = 0.9f; // 正常范围内的阻尼因子
            }
            currPos += distance * dragFactor;
            // The hard limit depends on drag direction: a forward drag stops at startEdge and a
            // backward one at endEdge. Vertically with minEdge -2 and startEdge -3, a drag of -0.5
            // from -2.9 is damped to -0.4, gives -3.3, and is held at -3.
            if (currFingerDragDown) {
                if (vertical && currPos < startEdge) {
                    currPos = startEdge;
                }
                if (!vertical && currPos > startEdge) {
                    currPos = startEdge;
                }
            } else {
                if (vertical && currPos > endEdge) {
                    currPos = endEdge;
                }
                if (!vertical && currPos < endEdge) {
                    currPos = endEdge;
                }
            }
            if (Logger.warnEnabled) {
            }
            // 应用新位置
            Vector3f currPosition = callback.getPosition();
            if (currPosition == null) {
                currPosition = new Vector3f(currentX, currentY, entity.getZIndex());
            }
            if (vertical) {
                callback.scrollTo(currPosition.getX(), currPos, currPosition.getZ());
            } else {
                callback.scrollTo(currPos, currPosition.getY(), currPosition.getZ());
            }
            if (Logger.warnEnabled) {
            }
        }
    }
}
