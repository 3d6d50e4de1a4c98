package com.lanrolix.opengl.entity;

import android.view.MotionEvent;

import com.lanrolix.opengl.pool.PooledMotionEvent;

/**
 * A scene: the root node of one screen on the RenderHandler's stack. A disabled scene stays on the
 * stack but is neither updated, drawn nor touched.
 */
public class GLSceneObject extends SceneNode implements RenderHandler.SceneListener {
    private boolean enabled = true;
    /** The node that claimed the current gesture; it gets the rest of it directly. */
    private SceneNode touchTarget;

    public GLSceneObject(GLSceneController engine) {
        super(engine);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Touch from the controller (GL thread). The base forwards to onTouch.
     */
    public boolean onSceneTouch(PooledMotionEvent event) {
        return onTouch(event);
    }

    /**
     * Hit-tests the nodes. Once a node claims the gesture, its MOVE and UP events go to it even when
     * the finger leaves its bounds.
     */
    public boolean onTouch(PooledMotionEvent event) {
        SceneNode picked;
        if (touchTarget != null && !event.isDown()) {
            picked = touchTarget.onSelfDealTouch(event, event.getX(), event.getY());
        } else {
            picked = onAreaTouched(event, event.getX(), event.getY());
        }
        int type = event.getType();
        touchTarget = type == MotionEvent.ACTION_UP || type == MotionEvent.ACTION_CANCEL ? null : picked;
        getSceneManager().requestRender();
        return picked != null;
    }

    void cancelTouch() {
        touchTarget = null;
    }

    /** Called when the scene is first shown. */
    public void onSceneShown() {
    }

    public void onScenePause() {
    }

    public void onSceneResume() {
    }

    /** Returns true when the scene consumed the back key. */
    public boolean onBackKey() {
        return false;
    }

    /** Plays the scene's entrance. */
    public void enter() {
    }

    public void refreshItems() {
    }

    public void refresh() {
        refreshItems();
    }

    /** Builds the scene's content. */
    public void init() {
    }

    public void prepare() {
        init();
    }
}
