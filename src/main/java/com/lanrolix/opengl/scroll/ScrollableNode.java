/*
 * Base class for scene nodes that scroll under touch. Gestures arrive through the GestureListener
 * methods and, only while scrolling is enabled, are converted and handed to a ScrollStrategyProxy.
 * Through the ScrollCallback methods getPosition and scrollTo the node exposes and updates its own
 * position. Subclasses decide which children are drawn in updateVisibleItems, which each GL-thread
 * draw calls while scrolling is enabled. Scrolling is off until setScrollEnabled(true).
 */
package com.lanrolix.opengl.scroll;

import android.content.Context;

import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.pool.TouchGestureDetector;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.scroll2.ScrollCallback;
import com.lanrolix.opengl.scroll2.ScrollStrategy;
import com.lanrolix.opengl.scroll2.ScrollStrategyProxy;

public abstract class ScrollableNode extends SceneNode implements TouchGestureDetector.GestureListener,
        ScrollCallback {
    private ScrollStrategyProxy animator;
    private boolean scrollEnabled;
    protected Context context;

    public ScrollableNode(GLSceneController engine) {
        super(engine);
        context = engine.getContext();
        animator = new ScrollStrategyProxy();
    }

    public abstract void updateVisibleItems();

    public ScrollStrategyProxy getScrollAnimator() {
        return animator;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setAnimationHandler(ScrollStrategy handler) {
        animator.setStrategy(handler);
    }

    private boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public void onDown() {
        if (isScrollEnabled()) {
            // A press is forwarded as an event with no movement: both flags false and all deltas
            // zero.
            animator.onFingerMove(false, false, 0, 0, 0, 0);
        }
    }

    @Override
    public void onLongPressed() {
        if (!isScrollEnabled()) {
            return;
        }
    }

    @Override
    public void onScroll(boolean verticalMove, float deltaX, float deltaY, float velocityY, float velocityX) {
        if (isScrollEnabled()) {
            // Converts pixel deltas to view units where the width and height each span 2, flipping
            // y because screen y grows downward; e.g. 540 px on a 1080-wide view gives 1.0.
            // Velocities are passed on in pixels.
            float normalizeDeltaX = 2.0f * deltaX / getEngine().getWidth();
            float normalizeDeltaY = -2.0f * deltaY / getEngine().getHeight();
            animator.onFingerMove(true, verticalMove, normalizeDeltaX, normalizeDeltaY, velocityX, velocityY);
        }
    }

    @Override
    public void onActionUp(boolean fling, boolean vertical, float velocityX, float velocityY) {
        // The parent always sees the release; the animator only while scrolling is enabled.
        super.onActionUp(fling, vertical, velocityX, velocityY);
        if (isScrollEnabled()) {
            animator.onActionUp(fling, vertical, velocityX, velocityY);
        }
    }

    @Override
    public void onClick(float x, float y) {
        if (!isScrollEnabled()) {
            return;
        }
    }

    public boolean isAnimating() {
        return animator.isScrolling();
    }

    @Override
    public Vector3f getPosition() {
        return getVector3f();
    }

    @Override
    public void scrollTo(float x, float y, float z) {
        // Moves this node, sets its z and requests a render.
        setPosition(x, y);
        setZIndex(z);
        getEngine().getSceneManager().requestRender();
    }

    @Override
    public void doInGLThreadDraw() {
        super.doInGLThreadDraw();
        if (isScrollEnabled()) {
            this.updateVisibleItems();
        }
    }
}
