package com.lanrolix.opengl.scroll2;

import android.content.Context;

import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.entity.SceneNode;

/**
 * 滚动策略接口
 */
public interface ScrollStrategy {
    /**
     * 初始化
     */
    void initialize(Context context, Vector3f originPoint, Vector3f minPoint, Vector3f maxPoint, Vector3f endPoint, ScrollCallback callback, SceneNode entity);

    /**
     * 在手指滑动的时候使用
     */
    void onFingerMove(boolean fingerMove, boolean verticalMove, float distanceX, float distanceY, float velocityX, float velocityY);

    /**
     * 手指抬起之后，调用开始滚动
     */
    void onActionUp(boolean fingerFling, boolean fingerDrag, float velocityX, float velocityY);

    /**
     * 检查是否正在滚动
     */
    boolean isScrolling();
}
