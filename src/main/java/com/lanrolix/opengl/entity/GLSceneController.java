/*
 * Drives drawing and input for the scenes, either on a GLSurfaceView or through a wallpaper
 * renderer; both public constructors share the private one that builds the RenderHandler and
 * TextureManager. On each new GL surface the old textures are dropped, and onInit and createScene
 * run when the surface size next arrives. Each frame first runs queued runnables, then delivers
 * queued touches, then draws the scenes with the time since the previous frame. One accelerometer
 * listener is kept while any SensorListener is registered and the controller is not paused.
 */
package com.lanrolix.opengl.entity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolix.opengl.callback.RunnableFrameQueue;
import com.lanrolix.opengl.glTexture.TextureManager;
import com.lanrolix.opengl.picture.GLResourceHelper;
import com.lanrolix.opengl.pool.PooledMotionEvent;
import com.lanrolix.opengl.pool.TouchDispatcher;
import com.lanrolix.opengl.pool.TouchListener;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Clock;
import com.lanrolix.opengl.util.MatrixStack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import events.SensorListener;
import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Renderer (OpenGL ES 2.0, render when dirty) and touch listener of the scenes. Touches are queued
 * on the UI thread and handed to the top enabled scene on the GL thread, at the start of a frame.
 * The z = 0 plane spans exactly -1..1 on both axes of the surface.
 */
public class GLSceneController implements GLSurfaceView.Renderer, View.OnTouchListener, TouchListener {

    /** Distance of the eye from the z = 0 plane. */
    private static final float EYE_Z = 3f;

    private final Context context;
    private GLSurfaceView glView;
    private GLWallpaperService.Renderer renderTarget;
    private final RenderHandler renderHandler;
    private final TextureManager textureManager;
    private final MatrixStack camera = new MatrixStack();
    private final TouchDispatcher touchDispatcher = new TouchDispatcher();
    /**
     * Copy-on-write, so the sensor callback can iterate while register and unregister change the
     * list from another thread.
     */
    private final List<SensorListener> sensorListeners = new CopyOnWriteArrayList<SensorListener>();
    /**
     * Non-null exactly while the accelerometer is registered; startSensor and stopSensor both key
     * off it.
     */
    private SensorEventListener sensorEventListener;
    /**
     * Set by pause and cleared by resume; register only starts the sensor while this is false.
     */
    private boolean paused;

    private float width;
    private float height;
    /**
     * Set for each new surface, so the scene hooks wait for onSurfaceChanged, when width and
     * height are known.
     */
    private boolean initPending;
    /**
     * A negative value means there is no previous frame, so the next frame gets a time step of 0.
     */
    private double lastFrameTime = -1;

    public GLSceneController(Context context, GLSurfaceView view) {
        this(context);
        this.glView = view;
        // GLSurfaceView needs the client version set before setRenderer, and the render mode only
        // after it.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        // Frames are drawn only on requestRender, which is why touches, resume and surface changes
        // ask for one.
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        view.setOnTouchListener(this);
    }

    public GLSceneController(Context context, GLWallpaperService.Renderer target) {
        this(context);
        this.renderTarget = target;
        target.setOnTouchListener(this);
    }

    private GLSceneController(Context context) {
        this.context = context;
        // The application context, not the activity, is stored for BitmapUtils; both public
        // constructors pass through here.
        BitmapUtils.setContext(context.getApplicationContext());
        renderHandler = new RenderHandler(this);
        textureManager = new TextureManager(context, renderHandler, this);
        touchDispatcher.setListener(this);
    }

    /** Builds the scenes; runs on the GL thread once the surface size is known. */
    public void onInit() {
    }

    /** Same hook as onInit, for the wallpaper. */
    public void createScene() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context: textures and programs of the old one are gone.
        textureManager.clear();
        GLResourceHelper.onDestroy(textureManager);
        renderHandler.init();
        // The scene hooks are deferred to onSurfaceChanged, which GLSurfaceView calls after this
        // with the size.
        initPending = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        width = w;
        height = h;
        GLES20.glViewport(0, 0, w, h);
        // Near plane at distance 1 from the eye, scaled so the z = 0 plane fills the viewport.
        float edge = 1f / EYE_Z;
        // With the eye at z = 3 and the near plane at 1, the half-width 1/3 scales to 3 x 1/3 = 1
        // at z = 0, so that plane spans -1..1 on both axes whatever the aspect ratio.
        camera.setFrustum(-edge, edge, -edge, edge, 1f, 100f);
        camera.setLookAt(0, 0, EYE_Z, 0, 0, 0, 0, 1, 0);
        // The hooks run once per new surface; a size change alone only resets the viewport and
        // camera.
        if (initPending) {
            initPending = false;
            onInit();
            createScene();
        }
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        double now = Clock.now();
        // The time step is the Clock difference since the last frame, and 0 on the first frame or
        // after resetClock.
        float tpf = lastFrameTime < 0 ? 0 : (float) (now - lastFrameTime);
        lastFrameTime = now;
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Queued GL work runs before touches and drawing, so a scene added by a runnable can take
        // touches and draw in that same frame.
        renderHandler.runPendingRunnables();
        touchDispatcher.update(tpf);
        renderHandler.drawScenes(tpf);
    }

    void resetClock() {
        lastFrameTime = -1;
    }

    /** UI thread: queue the event for the next frame. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchDispatcher.onTouchEvent(event);
        requestRender();
        // Returning true consumes the gesture, so the view keeps receiving the move and up events
        // that follow a down.
        return true;
    }

    /** GL thread: the queued event goes to the top enabled scene. */
    @Override
    public boolean handleEvent(PooledMotionEvent event) {
        GLSceneObject scene = renderHandler.getTopEnabled();
        // With no enabled scene, or while the render handler is paused, the event is left
        // unhandled.
        if (scene == null || RenderHandler.isPaused()) {
            return false;
        }
        return scene.onSceneTouch(event);
    }

    void requestRender() {
        if (glView != null) {
            glView.requestRender();
        } else if (renderTarget != null) {
            renderTarget.requestRender();
        }
    }

    public void pause(boolean inAppJump) {
        paused = true;
        stopSensor();
        if (glView != null) {
            glView.onPause();
        }
        // Each scene gets onScenePause, plus onPause when it implements RenderHandler.Callback;
        // only the view path pauses its GL surface here.
        for (GLSceneObject scene : renderHandler.getScenes()) {
            scene.onScenePause();
            if (scene instanceof RenderHandler.Callback) {
                ((RenderHandler.Callback) scene).onPause();
            }
        }
    }

    public void resume() {
        paused = false;
        if (glView != null) {
            glView.onResume();
        }
        // startSensor does nothing when no listener is registered.
        startSensor();
        for (GLSceneObject scene : renderHandler.getScenes()) {
            scene.onSceneResume();
            if (scene instanceof RenderHandler.Callback) {
                ((RenderHandler.Callback) scene).onResume();
            }
        }
        requestRender();
    }

    public void stop() {
        stopSensor();
    }

    /** Drops the scenes, listeners, queued work, textures and the loader threads. */
    public void release() {
        // The sensor is unregistered before the listener list is cleared, and the scenes are
        // dropped before the render handler and the texture manager release.
        stopSensor();
        sensorListeners.clear();
        renderHandler.clearScenes();
        renderHandler.release();
        textureManager.release();
    }

    public void destroy() {
        release();
    }

    public void register(SensorListener listener) {
        // Duplicates are skipped, so each listener gets every reading once.
        if (!sensorListeners.contains(listener)) {
            sensorListeners.add(listener);
        }
        if (!paused) {
            startSensor();
        }
    }

    public void unregister(SensorListener listener) {
        sensorListeners.remove(listener);
        if (sensorListeners.isEmpty()) {
            stopSensor();
        }
    }

    private void startSensor() {
        // Only one system listener is registered at a time; it fans each reading out to all
        // SensorListeners.
        if (sensorEventListener != null || sensorListeners.isEmpty()) {
            return;
        }
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered and the field stays null, so a later call
        // tries again.
        if (accelerometer == null) {
            return;
        }
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                for (SensorListener l : sensorListeners) {
                    // Passes the three accelerometer axes and the event timestamp, which Android
                    // gives in nanoseconds.
                    l.onSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        manager.registerListener(sensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    private void stopSensor() {
        if (sensorEventListener != null) {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            manager.unregisterListener(sensorEventListener);
            // Cleared so that startSensor can register afresh on resume or on the next register.
            sensorEventListener = null;
        }
    }

    /**
     * getSceneManager, getRenderer, getNavigator and getRenderView each return the same
     * RenderHandler.
     */
    public RenderHandler getSceneManager() {
        return renderHandler;
    }

    public RenderHandler getRenderer() {
        return renderHandler;
    }

    public RenderHandler getNavigator() {
        return renderHandler;
    }

    public RenderHandler getRenderView() {
        return renderHandler;
    }

    /** Runnables waiting for the GL thread. */
    public RunnableFrameQueue getEventQueue() {
        return renderHandler.getQueue();
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public TextureManager getTextureCache() {
        return textureManager;
    }

    public MatrixStack getCamera() {
        return camera;
    }

    /**
     * getCamera and getMatrixState share one MatrixStack, whose frustum and look-at
     * onSurfaceChanged sets.
     */
    public MatrixStack getMatrixState() {
        return camera;
    }

    public Context getContext() {
        return context;
    }

    /** The activity the controller was built with, or null for the wallpaper. */
    public Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public GLSurfaceView getGLView() {
        return glView;
    }

    /** Surface width in px. */
    public float getWidth() {
        // Stays 0 until the first onSurfaceChanged; getSurfaceWidth and getScreenWidth return the
        // same value.
        return width;
    }

    /** Surface height in px. */
    public float getHeight() {
        return height;
    }

    public float getSurfaceWidth() {
        return width;
    }

    public float getSurfaceHeight() {
        return height;
    }

    public float getScreenWidth() {
        return width;
    }

    public float getScreenHeight() {
        return height;
    }

    /**
     * World width of the viewport at depth zIndex, so x * ratio / 2 puts a normalized x at that
     * depth (2 at z = 0).
     */
    public float getWidthRatio(float textureWidth, float zIndex) {
        // The frustum width grows linearly with distance from the eye: z = 0 gives 2 x 3 / 3 = 2,
        // z = 1 gives 2 x 2 / 3 ≈ 1.33, and z = 3, at the eye, gives 0.
        return 2f * (EYE_Z - zIndex) / EYE_Z;
    }

    public float getHeightRatio(float textureHeight, float zIndex) {
        // Equal to the width ratio, because the frustum is square.
        return 2f * (EYE_Z - zIndex) / EYE_Z;
    }

    /** Px that one page of travel stands for when a bounce is timed. */
    public float getMaxBounceDistance() {
        // Equals the surface width, so it is 0 before the first onSurfaceChanged.
        return width;
    }

    public float[] getModelViewMatrix() {
        return camera.getViewMatrix();
    }

    public float[] getProjectionMatrix() {
        return camera.getProjectionMatrix();
    }

    public int[] getViewport() {
        // Builds a new array on each call, matching the glViewport set in onSurfaceChanged, with
        // the sizes cut to int.
        return new int[]{0, 0, (int) width, (int) height};
    }
}
