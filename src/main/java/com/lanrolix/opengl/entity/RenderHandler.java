package com.lanrolix.opengl.entity;

import com.lanrolix.opengl.callback.RunnableFrameQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The scene stack (bottom to top), the GL-thread run queue, frame requests and the frame
 * listeners of one GLSceneController.
 */
public class RenderHandler {

    /** Anything that registers through addListener. */
    public interface SceneListener {
    }

    /** Called once per frame, after the scenes are drawn. */
    public interface RenderListener extends SceneListener {
        void onFrameUpdate();
    }

    /** Called by reset(). */
    public interface ResetListener extends SceneListener {
        void onReset();
    }

    /** Implemented by scenes that follow the controller's pause and resume. */
    public interface Callback {
        void onPause();

        void onResume();
    }

    private static volatile boolean paused;

    private final GLSceneController controller;
    private final List<GLSceneObject> scenes = new CopyOnWriteArrayList<GLSceneObject>();
    private final List<SceneListener> listeners = new CopyOnWriteArrayList<SceneListener>();
    private final RunnableFrameQueue queue = new RunnableFrameQueue();

    public RenderHandler(GLSceneController controller) {
        this.controller = controller;
    }

    /**
     * Stops touch input to the scenes, process-wide, until resume (used while a scene switch
     * animates).
     */
    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Resets the frame clock; called when a new surface is set up.
     */
    public void init() {
        controller.resetClock();
    }

    public List<GLSceneObject> getScenes() {
        return scenes;
    }

    public List<GLSceneObject> getSceneObjects() {
        return scenes;
    }

    public void push(GLSceneObject scene) {
        scenes.add(scene);
        requestRender();
    }

    public void add(GLSceneObject scene) {
        push(scene);
    }

    public void addScene(GLSceneObject scene) {
        push(scene);
    }

    /** Puts this scene on top of the scenes already there; going back pops it. */
    public void setScene(GLSceneObject scene) {
        push(scene);
    }

    /**
     * Removes the top scene and returns it, or null when there is none. The scene now on top is
     * shown again (opening a scene over it may have disabled it).
     */
    public GLSceneObject pop() {
        GLSceneObject top = getTop();
        if (top != null) {
            scenes.remove(top);
            top.onDetached();
        }
        if (getTop() != null) {
            getTop().setEnabled(true);
        }
        requestRender();
        return top;
    }

    /**
     * Leaves the stack as it is (callers push a scene next and later go back to the one below);
     * only the gesture in progress is dropped so it does not carry into the new scene.
     */
    public void clear() {
        for (GLSceneObject scene : scenes) {
            scene.cancelTouch();
        }
        requestRender();
    }

    public void clearScenes() {
        List<GLSceneObject> old = new ArrayList<GLSceneObject>(scenes);
        scenes.clear();
        for (GLSceneObject scene : old) {
            scene.onDetached();
        }
        requestRender();
    }

    public void removeAll() {
        clearScenes();
    }

    /** Drops the listeners and the runnables not yet run. */
    public void release() {
        listeners.clear();
        queue.clear();
    }

    /** Tells every ResetListener. */
    public void reset() {
        for (SceneListener l : listeners) {
            if (l instanceof ResetListener) {
                ((ResetListener) l).onReset();
            }
        }
    }

    public void addListener(SceneListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    GLSceneObject getTop() {
        return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
    }

    GLSceneObject getTopEnabled() {
        for (int i = scenes.size() - 1; i >= 0; i--) {
            if (scenes.get(i).isEnabled()) {
                return scenes.get(i);
            }
        }
        return null;
    }

    /**
     * The top scene gets the key first. If it does not consume it and more than one scene remains,
     * the top scene is popped. Returns false when neither happened.
     */
    public boolean onBackKey() {
        GLSceneObject top = getTop();
        if (top == null) {
            return false;
        }
        if (top.onBackKey()) {
            return true;
        }
        if (scenes.size() > 1) {
            pop();
            return true;
        }
        return false;
    }

    public void goBack() {
        onBackKey();
    }

    public void requestRender() {
        controller.requestRender();
    }

    public void requestRedraw() {
        requestRender();
    }

    public void refresh() {
        requestRender();
    }

    /** Runs the runnable on the GL thread at the start of the next frame. */
    public void queueEvent(Runnable runnable) {
        queue.post(runnable);
        requestRender();
    }

    public void post(Runnable runnable) {
        queueEvent(runnable);
    }

    public void postRunnable(Runnable runnable) {
        queueEvent(runnable);
    }

    public void runOnGLThread(Runnable runnable) {
        queueEvent(runnable);
    }

    /** Runs the queued runnables now (on the GL thread). */
    public void runPendingRunnables() {
        queue.onTick(0);
    }

    RunnableFrameQueue getQueue() {
        return queue;
    }

    /**
     * One frame: update and draw each enabled scene bottom to top, tell the RenderListeners, and
     * ask for another frame while a node is dirty or a scroll runs.
     */
    void drawScenes(float secondsElapsed) {
        for (GLSceneObject scene : scenes) {
            if (scene.isEnabled()) {
                scene.onUpdate(secondsElapsed);
            }
        }
        controller.getCamera().reset();
        for (GLSceneObject scene : scenes) {
            if (scene.isEnabled()) {
                scene.onDraw();
            }
        }
        for (SceneListener l : listeners) {
            if (l instanceof RenderListener) {
                ((RenderListener) l).onFrameUpdate();
            }
        }
        boolean busy = false;
        for (GLSceneObject scene : scenes) {
            if (scene.isEnabled() && (scene.isDirty() || isScrolling(scene))) {
                busy = true;
            }
        }
        if (busy) {
            requestRender();
        }
    }

    private static boolean isScrolling(SceneNode node) {
        if (node.getBasicScrollUsageStrategy() != null && node.getBasicScrollUsageStrategy().isScrolling()) {
            return true;
        }
        List<SceneNode> children = node.getChildren();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (isScrolling(children.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
