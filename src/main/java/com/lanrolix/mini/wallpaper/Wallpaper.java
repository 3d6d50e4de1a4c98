/*
 * Live wallpaper service whose engines draw with OpenGL ES 2.0 through the GLWallpaperService
 * library. Each engine installs a context factory that asks for a version 2 context and a config
 * chooser that wants exact 5-6-5 colour with no alpha and a depth buffer of at least 16 bits, then
 * hands drawing to a WobbleRenderer. The engine draws only when a render is requested, and it
 * forwards pause, resume, touch and destroy to the renderer.
 */
package com.lanrolix.mini.wallpaper;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;
import net.rbgrn.android.glwallpaperservice.EGLConfigChooser;
import net.rbgrn.android.glwallpaperservice.EGLContextFactory;

public class Wallpaper extends GLWallpaperService{

	static String getTag(){
		return TAG;
	}
    private static String TAG = "Wallpaper";

    /**
     * eglGetError returns and clears one pending error per call, so looping until EGL_SUCCESS logs
     * every queued error and leaves none behind for the next check.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    private static class ContextFactory implements EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            Log.w(TAG, "creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            // Key and value pairs ending in EGL_NONE, asking for client version 2.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    private static class ConfigChooser implements EGLConfigChooser {

        /*
         * This EGL config specification is used to specify 2.0
         * rendering.  We use a minimum size of 4 bits for red/green/blue, but will
         * perform actual matching in chooseConfig(EGL10, EGLDisplay, EGLConfig[]) below.
         */
        private static int EGL_OPENGL_ES2_BIT = 4;
        private static int[] s_configAttribs2 =
        {
            EGL10.EGL_RED_SIZE, 4,
            EGL10.EGL_GREEN_SIZE, 4,
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
        };

        /**
         * Works in two passes: the first call, with no array, only reports how many configs meet
         * the minimum in s_configAttribs2, and the second fills an array of that size. Throws when
         * none meet the minimum, and returns null when none match the exact sizes.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

            /* Get the number of minimally matching EGL configurations
             */
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

            int numConfigs = num_config[0];

            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            /* Allocate then read the array of minimally matching EGL configs
             */
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs, num_config);

            /* Now return the "best" one
             */
            return chooseConfig(egl, display, configs);
        }


        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mRedSize = r;
            mGreenSize = g;
            mBlueSize = b;
            mAlphaSize = a;
            mDepthSize = depth;
            mStencilSize = stencil;
        }

        /**
         * Returns the first config whose depth and stencil are at least the requested sizes and
         * whose red, green, blue and alpha sizes equal them exactly, or null. With 5, 6, 5, 0, 16,
         * 0, a config of 8, 8, 8, 8 with depth 24 is skipped, while 5, 6, 5, 0 with depth 24 is
         * taken.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
                EGLConfig[] configs) {
            for(EGLConfig config : configs) {
                int d = getConfigAttrib(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= mDepthSize) && (s >= mStencilSize)) {
                    int r = getConfigAttrib(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == mRedSize) && (g == mGreenSize)
                            && (b == mBlueSize) && (a == mAlphaSize)) {
                        return config;
                    }
                }
            }
            return null;
        }

        
        /**
         * Reads one attribute into the shared one-element mValue buffer and falls back to
         * defaultValue when the query fails; callers pass 0, so an unreadable size counts as 0.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display,
                EGLConfig config, int attribute, int defaultValue) {

            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }
            return defaultValue;
        }
        
        // Subclasses can adjust these values:
        protected int mRedSize;
        protected int mGreenSize;
        protected int mBlueSize;
        protected int mAlphaSize;
        protected int mDepthSize;
        protected int mStencilSize;
        /**
         * Output buffer for eglGetConfigAttrib, reused across calls.
         */
        private int[] mValue = new int[1];
    }


    /**
     * Each call builds a new engine with its own renderer.
     */
    public Engine onCreateEngine() {
		return new WallpaperEngine(
				this.getSharedPreferences("blurredlinessettings", 0),
				getContentResolver(), getResources(), getApplication());

    }


    public class WallpaperEngine extends GLEngine {
    	WobbleRenderer renderer;
    	public WallpaperEngine(SharedPreferences prefs,
    			ContentResolver contentResolver, Resources resources, Application application) {
    		
            // Requests an ES 2.0 context and 5-6-5 colour with no alpha, depth of at least 16 and
            // no stencil requirement.
            setEGLContextFactory(new ContextFactory());

            setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));
            renderer = new WobbleRenderer(contentResolver, resources, application);
            // Gives the renderer this engine, so the renderer's render requests and surface
            // replays reach it.
            renderer.setEngine(this);
            setRenderer(renderer);

            // Frames are drawn only when requestRender is called, not continuously.
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void onPause() {
        	super.onPause();
        	renderer.pauseScene();
        }    

        @Override
        public void onResume() {
        	super.onResume();
        	renderer.resumeScene();
        }
        
        @Override
        public void onTouchEvent(MotionEvent event) {
        	super.onTouchEvent(event);
        	// Touches reach the renderer after the base engine has handled them.
        	renderer.dispatchTouch(event);
        }        

        @Override
        public void onDestroy(){
        	super.onDestroy();
        	
        	// Releases the scene and the renderer's event bus subscription once the base engine is
        	// destroyed.
        	renderer.releaseResources();
        }
    }

}
