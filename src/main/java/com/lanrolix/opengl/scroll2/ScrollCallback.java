package com.lanrolix.opengl.scroll2;

import com.lanrolix.opengl.bean.Vector3f;

/**
 * 滚动回调接口
 */
public interface ScrollCallback {
    /**
     * 滚动到指定位置
     */
    void scrollTo(float targetX, float targetY, float targetZ);
    
    /**
     * 滚动到指定位置并可能停止
     */
    void scrollToAndStop(float position, float positionY, boolean stopAtEnd);
    
    /**
     * 获取当前滚动位置
     */
    Vector3f getPosition();
    
    /**
     * 是否垂直方向滚动
     */
    boolean isVertical();
}
