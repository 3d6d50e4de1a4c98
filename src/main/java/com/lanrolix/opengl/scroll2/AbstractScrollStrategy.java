/*
 * Shared scroll machinery for a scene node: initialize stores the edges and callback, builds a
 * Scroller and registers itself with the node, and subclasses turn the four edge points into
 * limits through setEdges. Positions are kept in GL units, while the Scroller works in screen
 * pixels. animateTo converts a GL target to screen coordinates before starting the scroller, and
 * computeScroll converts each step back. computeScroll passes every step through the subclass's
 * adjustOverScroll before handing it to the callback's scrollTo, and ends with one
 * scrollToAndStop. Touch handling is left to subclasses through onFingerMove and onActionUp, which
 * are empty here.
 */
package com.lanrolix.opengl.scroll2;

import android.content.Context;
import android.util.Log;

import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.scroll.Scroller;
import com.lanrolix.opengl.util.CoordinateUtil;
import com.lanrolix.opengl.util.Logger;

public abstract class AbstractScrollStrategy implements ScrollStrategy {
    protected Context context;
    protected SceneNode entity;
    protected ScrollCallback callback;
    protected boolean vertical; // 滚动方向：true=垂直，false=水平
    protected Scroller scroller;
    protected boolean overScroll; // 过度滚动标记
    /**
     * computeScroll sets this while the scroller produces steps and clears it on the first call
     * after the scroller stops; animateTo reads it to choose between the scroller's current and
     * start position.
     */
    protected boolean scrolling; // 当前/上一次是否有滚动
    protected boolean stopOnFinish; // 滚动结束时是否停止

    protected Vector3f originPoint;
    protected Vector3f minPoint;
    protected Vector3f maxPoint;
    protected Vector3f endPoint;

    protected float defaultVelocity = 12.0f;

    @Override
    public void initialize(Context context, Vector3f originPoint, Vector3f minPoint, Vector3f maxPoint, Vector3f endPoint, ScrollCallback callback, SceneNode entity) {
        this.context = context;
        this.callback = callback;
        // 滚动方向由回调决定
        this.vertical = callback.isVertical();
        this.scroller = new Scroller(context);
        this.originPoint = originPoint;
        this.minPoint = minPoint;
        this.maxPoint = maxPoint;
        this.endPoint = endPoint;
        // vertical and the scroller must exist before setEdges runs, since EdgeScrollStrategy
        // reads vertical there and may change the scroller's friction; entity is assigned only
        // afterwards, so setEdges cannot use it.
        setEdges(originPoint, minPoint, maxPoint, endPoint);
        this.entity = entity;
        this.entity.setBasicScrollUsageStrategy(this);
    }

    /**
     * Each call advances the scroller once; while it runs, the step is converted to GL units,
     * vertical mode drops X to 0, the subclass may fold it for the spring, and the callback
     * receives it at the node's z index.
     */
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrolling = true;
            float targetX = scroller.getCurrX();
            float targetY = scroller.getCurrY();
            scroller.getFinalX();
            scroller.getFinalY();
            float currGLX = CoordinateUtil.screenToGlX(targetX, entity.getEngine().getWidth());
            float currGLY = CoordinateUtil.screenToGlY(targetY, entity.getEngine().getHeight());
            
            // 在垂直模式下，X轴按0处理，只处理Y轴
            if (vertical){
                currGLX = 0;
            }
            
            float[] result = adjustOverScroll(currGLX, currGLY);
            currGLX = result[0];
            currGLY = result[1];
            
            if (Logger.warnEnabled){
                Logger.logDebug("computeScroll  currGLX" + currGLX + "currGLY" + currGLY + "mScroller.getCurrVelocity" + scroller.getCurrVelocity() + "getFinalY" + scroller.getFinalY() + "currY" + targetY);
            }
            
            callback.scrollTo(currGLX, currGLY, entity.getZIndex());
        } else {
            // This runs once, on the first frame after the scroller stops. The last position goes
            // out through scrollToAndStop, and clearing scrolling below stops later frames from
            // sending it again. This end position passes through adjustOverScroll, so an
            // overscrolling fling rests where its spring brought it back, but not through the
            // vertical X reset.
            if (scrolling) {
                // 到达最终位置
                float targetX = scroller.getCurrX();
                float targetY = scroller.getCurrY();
                float endGLX = CoordinateUtil.screenToGlX(targetX, entity.getEngine().getWidth());
                float endGLY = CoordinateUtil.screenToGlY(targetY, entity.getEngine().getHeight());
                float[] end = adjustOverScroll(endGLX, endGLY);
                callback.scrollToAndStop(end[0], end[1], stopOnFinish);
            }
            scrolling = false;
        }
    }

    // 获取当前滚动位置
    protected float[] getScrollPosition() {
        // Returns null when the callback has no position; each caller in these classes then treats
        // the position as 0,0.
        Vector3f position = callback.getPosition();
        return position != null ? new float[]{position.getX(), position.getY()} : null;
    }

    /**
     * 设置边界值
     */
    public abstract void setEdges(Vector3f originPoint, Vector3f minPoint, Vector3f maxPoint, Vector3f endPoint);

    /**
     * 在每一次的队computeScroll 里面调用，调整比如弹簧效果
     */
    public abstract float[] adjustOverScroll(float currGLX, float currGLY);

    /**
     * 判断是否向前滚动
     */
    public boolean isMovingForward(float distanceY,float velocityY){
        boolean flag;
        // A nonzero distance counts as forward when positive in both modes; with zero distance the
        // velocity decides, forward meaning negative velocity when vertical and positive when
        // horizontal, so isMovingForward(0, -300) is true vertically and false horizontally.
        if (distanceY != 0) {
            flag = vertical ? distanceY > 0 : distanceY > 0;
        } else {
            flag = vertical ? velocityY < 0 : velocityY > 0;
        }
        if (Logger.warnEnabled){
        }
        
        return flag;
    }

    public boolean isFingerDragRight(float distance, int velocity) {
        return isMovingForward(distance, velocity);
    }

    /**
     * 计算惯性滚动距离
     */
    protected float getFlingDistance(int velocityY) {
        // The spline distance is the pixel length of a fling at this velocity, and its sign is set
        // opposite to the velocity: 2000 gives a negative distance, -2000 a positive one, and 0
        // gives zero.
        float distance = -Math.signum(velocityY) * (float) scroller.getSplineDistance(velocityY);
        if (Logger.warnEnabled){
        }
        return distance;
    }



    /**
     * 动画滚动到指定位置
     */
    public void animateTo(float glX, float glY, int duration) {
        float[] currentPos = getScrollPosition();
        float currentX = 0;
        float currentY = 0;
        if (currentPos != null) {
            currentX = currentPos[0];
            currentY = currentPos[1];
        }
        
        boolean scrollerFinished = scroller == null || scroller.isFinished();
        float curX, curY;
        
        // While the scroller is still running, its position is used instead of the callback's, so
        // a new animation starts where the last one is; before computeScroll has stepped it, its
        // start point is used instead.
        if (!scrollerFinished) {
            curX = scrolling ? scroller.getCurrX() : scroller.getStartX();
            curY = scrolling ? scroller.getCurrY() : scroller.getStartY();
        } else {
            curX = CoordinateUtil.glToScreenX(currentX,entity.getEngine());
            curY = CoordinateUtil.glToScreenY(currentY,entity.getEngine());
        }
        
        float nextX = CoordinateUtil.glToScreenX(glX,entity.getEngine());
        float nextY = CoordinateUtil.glToScreenY(glY,entity.getEngine());
        
        float dx = nextX - curX;
        float dy = nextY - curY;
        scroller.startScroll(curX, curY, dx, dy, duration);
        entity.getSceneManager().requestRender();
    }

    public void startScroll(float glX, float glY, int duration) {
        animateTo(glX, glY, duration);
    }

    /**
     * 获取指定速度下的动画时长
     */
    public float getDurationByVelocity(int velocityY) {
        // EdgeScrollStrategy uses this, cast to int, as the duration it passes to animateTo for a
        // fling.
        float duration = scroller.getSplineDuration(velocityY);
        if (Logger.warnEnabled){
            Log.d("ScrollDebug", "getDurationByVelocity" + "duration" + duration);
        }
        return duration;
    }

    /**
     * 检查是否正在滚动
     */
    @Override
    public boolean isScrolling() {
        // Only the scroller decides this, so it can turn false while the scrolling field stays
        // true until the next computeScroll call.
        return !scroller.isFinished();
    }

    /**
     * 处理手指滑动
     */
    @Override
    public void onFingerMove(boolean fingerMove, boolean verticalMove, float distanceX, float distanceY, float velocityX, float velocityY) {
        // 默认空实现，由具体策略重写
    }

    @Override
    public void onActionUp(boolean fingerFling, boolean fingerDrag, float velocityX, float velocityY) {
        // 默认空实现，由具体策略重写
    }

    /**
     * 计算惯性滑动的目标位置
     */
    public Vector3f calculateFlingTarget(int velocityX, int velocityY) {
        // The base class has no fling target; EdgeScrollStrategy overrides this, and its
        // onActionUp calls methods on the result.
        return null;
    }

    public Vector3f getFlingTarget(int velocityX, int velocityY) {
        return calculateFlingTarget(velocityX, velocityY);
    }
}
