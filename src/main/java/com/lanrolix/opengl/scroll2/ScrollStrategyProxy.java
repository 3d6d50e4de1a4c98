/*
 * Holds one ScrollStrategy and forwards each interface call to it; when none is set, the calls do
 * nothing and isScrolling returns false. The constructor picks an EdgeScrollStrategy through
 * setMode, and setStrategy can swap in any other. Only the strategy held when initialize is called
 * gets set up, so it has to be chosen first.
 */
package com.lanrolix.opengl.scroll2;

import android.content.Context;

import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.SceneNode;

/**
 * 滚动策略代理类，可以根据配置代理不同的滚动实现
 */
public class ScrollStrategyProxy implements ScrollStrategy {

    // 当前使用的滚动策略
    private ScrollStrategy strategy;

    // 滚动模式
    private int currentMode = 0;

    /**
     * 构造函数，默认使用边界模式
     */
    public ScrollStrategyProxy() {
        // 默认使用边界模式
        setMode(0);
    }

    /**
     * 设置滚动模式
     */
    public void setMode(int mode) {
        // Every mode, 2 or any other, builds a new EdgeScrollStrategy; because it is new, calling
        // this after initialize leaves the proxy holding a strategy that has not been initialized.
        switch (mode) {
            case 2: // 边界模式
                strategy = new EdgeScrollStrategy();
                break;
            default:
                strategy = new EdgeScrollStrategy(); // 默认使用边界模式
                break;
        }
    }

    /**
     * 设置自定义滚动策略
     */
    public void setStrategy(ScrollStrategy strategy) {
        // A null strategy turns every forwarded call into a no-op.
        this.strategy = strategy;
    }

    /**
     * 获取当前使用的策略
     */
    public ScrollStrategy getStrategy() {
        return strategy;
    }

    public ScrollStrategy getAnimationHandler() {
        return getStrategy();
    }

    @Override
    public void initialize(Context context, Vector3f originPoint, Vector3f minPoint, Vector3f maxPoint, Vector3f endPoint, ScrollCallback callback, SceneNode entity) {
        if (strategy != null) {
            strategy.initialize(context, originPoint, minPoint, maxPoint, endPoint, callback, entity);
        }
    }

    @Override
    public void onFingerMove(boolean fingerMove, boolean verticalMove, float distanceX, float distanceY, float velocityX, float velocityY) {
        if (strategy != null) {
            strategy.onFingerMove(fingerMove, verticalMove, distanceX, distanceY, velocityX, velocityY);
        }
    }

    @Override
    public void onActionUp(boolean fingerFling, boolean fingerDrag, float velocityX, float velocityY) {
        if (strategy != null) {
            strategy.onActionUp(fingerFling, fingerDrag, velocityX, velocityY);
        }
    }

    @Override
    public boolean isScrolling() {
        return strategy != null && strategy.isScrolling();
    }
}
