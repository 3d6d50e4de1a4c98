package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL wallpaper library (not served by any registry here): a WallpaperService
 * whose engine runs a GLSurfaceView's render thread on the engine's own surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /** The renderer, with the small face the scene controller uses to get touches and ask for frames. */
    public interface Renderer {
        /** Sets the listener that gets the engine's touches. */
        void setOnTouchListener(View.OnTouchListener listener);

        /** Asks for a frame. */
        void requestRender();

        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /** The engine: its surface is drawn by a GL render thread; hidden means paused. */
    public class GLEngine extends Engine {
        private final SurfaceView view = new SurfaceView();
        private Renderer renderer;
        /** The render thread's last surface, so replaySurface() can set the scene up again on it. */
        private GL10 surfaceGl;
        private EGLConfig surfaceConfig;
        private int surfaceWidth;
        private int surfaceHeight;

        /** A GLSurfaceView that draws on the engine's surface instead of a window's. */
        private class SurfaceView extends GLSurfaceView {
            SurfaceView() {
                super(GLWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            void stop() {
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                onResume();
            } else {
                onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            view.stop();
        }

        public void setEGLContextFactory(final EGLContextFactory factory) {
            view.setEGLContextFactory(new GLSurfaceView.EGLContextFactory() {
                @Override
                public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
                    return factory.createContext(egl, display, config);
                }

                @Override
                public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                    factory.destroyContext(egl, display, context);
                }
            });
        }

        public void setEGLConfigChooser(final EGLConfigChooser chooser) {
            view.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
                @Override
                public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                    return chooser.chooseConfig(egl, display);
                }
            });
        }

        /** Sets the renderer and starts the render thread. */
        public void setRenderer(final Renderer renderer) {
            this.renderer = renderer;
            view.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    surfaceGl = gl;
                    surfaceConfig = config;
                    renderer.onSurfaceCreated(gl, config);
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    surfaceWidth = width;
                    surfaceHeight = height;
                    renderer.onSurfaceChanged(gl, width, height);
                }

                @Override
                public void onDrawFrame(GL10 gl) {
                    renderer.onDrawFrame(gl);
                }
            });
        }

        /** Sets the render mode; 0 renders only on request. */
        public void setRenderMode(int renderMode) {
            view.setRenderMode(renderMode);
        }

        /** Pauses the render thread. */
        public void onPause() {
            view.onPause();
        }

        /** Resumes the render thread. */
        public void onResume() {
            view.onResume();
        }

        /** Asks for a frame. */
        public void requestRender() {
            view.requestRender();
        }

        /**
         * Builds the scene again on the render thread, then draws it: the renderer is told of its
         * surface once more, as after a new surface of the same size. Without a surface yet, the
         * first one builds it anyway.
         */
        public void replaySurface() {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (surfaceWidth > 0) {
                        renderer.onSurfaceCreated(surfaceGl, surfaceConfig);
                        renderer.onSurfaceChanged(surfaceGl, surfaceWidth, surfaceHeight);
                    }
                }
            });
            view.requestRender();
        }
    }
}
