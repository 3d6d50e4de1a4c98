/*
 * Renderer for the wallpaper engine that hands each GL callback to a GLSceneController, whose
 * createScene rebuilds the displayed scene. Scene parameters come from the in-memory
 * WallpaperState while a result is awaited and from saved preferences otherwise, and a ripple flag
 * chooses between two scene types. The renderer also listens on RxEventBus and asks the engine to
 * replay its surface on messages of type 1. setEngine must be called before render requests or
 * replays take effect, and releaseResources ends both the scene and the subscription.
 */
package com.lanrolix.mini.wallpaper;

import android.app.Application;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolix.mini.util.EventMessage;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.wallpaper.scene.MultiTriangleScene;
import com.lanrolix.mini.wallpaper.scene.TuoyuanWobbleScene;
import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.opengl.util.Logger;
import com.lanrolix.opengl.picture.GLResourceHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import com.lanrolix.mini.scene.event.RxEventBus;

public class WobbleRenderer implements GLWallpaperService.Renderer {
    /**
     * Read once in the constructor from the same preference key that createScene reads as the
     * ripple flag, defaulting to true.
     */
    private final boolean hasSavedWallpaper;

    /**
     * Vertex shader body that sums getA over thirty drop values, drop0_data0 through drop29_data0,
     * into totalA. When the sum's z or w is non-zero, the position is clamped to -1..1 in x and to
     * plus or minus textureHeight in y; otherwise the sum's x and y become vTextureMoveDelta. It
     * declares none of the variables or the getA function it uses, so it compiles only after text
     * that declares them.
     */
    public static String vertexShaderSource = "vec4 getTotalA(vec3 pos) {\n"
            + "     totalA = vec4(0.0,0.0,0.0,0.0);\n"
            + "     totalA+= getA(drop0_data0,pos);\n"
            + "     totalA+= getA(drop1_data0,pos);\n"
            + "     totalA+= getA(drop2_data0,pos);\n"
            + "     totalA+= getA(drop3_data0,pos);\n"
            + "     totalA+= getA(drop4_data0,pos);\n"
            + "     totalA+= getA(drop5_data0,pos);\n"
            + "     totalA+= getA(drop6_data0,pos);\n"
            + "     totalA+= getA(drop7_data0,pos);\n"
            + "     totalA+= getA(drop8_data0,pos);\n"
            + "     totalA+= getA(drop9_data0,pos);\n"
            + "         totalA+= getA(drop10_data0,pos);\n"
            + "          totalA+= getA(drop11_data0,pos);\n"
            + "          totalA+= getA(drop12_data0,pos);\n"
            + "          totalA+= getA(drop13_data0,pos);\n"
            + "          totalA+= getA(drop14_data0,pos);\n"
            + "          totalA+= getA(drop15_data0,pos);\n"
            + "          totalA+= getA(drop16_data0,pos);\n"
            + "          totalA+= getA(drop17_data0,pos);\n"
            + "          totalA+= getA(drop18_data0,pos);\n"
            + "          totalA+= getA(drop19_data0,pos);\n"
            + "                    totalA+= getA(drop20_data0,pos);\n"
            + "                    totalA+= getA(drop21_data0,pos);\n"
            + "                    totalA+= getA(drop22_data0,pos);\n"
            + "                    totalA+= getA(drop23_data0,pos);\n"
            + "                    totalA+= getA(drop24_data0,pos);\n"
            + "                    totalA+= getA(drop25_data0,pos);\n"
            + "                    totalA+= getA(drop26_data0,pos);\n"
            + "                    totalA+= getA(drop27_data0,pos);\n"
            + "                    totalA+= getA(drop28_data0,pos);\n"
            + "                    totalA+= getA(drop29_data0,pos);\n"
            + "\n"
            + "\n"
            + "    return totalA;\n"
            + "}\n"
            + "\n"
            + "/*\n"
            + "限制长度.\n"
            + "08-31 16:13:47.892: E/ES20_ERROR(19348): Could not compile shader 35633:\n"
            + "08-31 16:13:47.892: E/ES20_ERROR(19348): 0:1: F0003: Shader too long. This shader is 528 instruction words long, but\n"
            + "08-31 16:13:47.892: E/ES20_ERROR(19348):             Mali-400 GP only supports up to 512 instruction words.\n"
            + "一次计算出,不算邻近点.把同时生效数提升.\n"
            + "*/\n"
            + "void main()\n"
            + "{\n"
            + "     variablePosition = vec3(aPosition.x,aPosition.y,aPosition.z);\n"
            + "     vec4 result0 = getTotalA(variablePosition);\n"
            + "     if (abs(result0.z)>0.0 ||abs(result0.w)>0.0 ) {\n"
            + "      // variablePosition.x = variablePosition.x+result0.z;\n"
            + "      // variablePosition.y = variablePosition.y+result0.w;\n"
            + "              if (variablePosition.x<-1.0) {\n"
            + "                 variablePosition.x = -1.0;\n"
            + "              }\n"
            + "              if (variablePosition.x>1.0) {\n"
            + "                  variablePosition.x = 1.0;\n"
            + "              }\n"
            + "\n"
            + "              if (variablePosition.y<-1.0*textureHeight) {\n"
            + "                        variablePosition.y = -1.0*textureHeight;\n"
            + "              }\n"
            + "             if (variablePosition.y> 1.0*textureHeight) {\n"
            + "                 variablePosition.y =  1.0*textureHeight;\n"
            + "             }\n"
            + "     } else {\n"
            + "    vTextureMoveDelta = vec2(result0.x,result0.y);\n"
            + "     }\n"
            + "\n"
            + "\t    vTextureMoveDelta = vec2 (vTextureMoveDelta.x,vTextureMoveDelta.y);\n"
            + "\n"
            + "\t// gl_Position = uMVPMatrix * vec4(aPosition.x+vTextureMoveDelta.x,aPosition.y+vTextureMoveDelta.y,aPosition.z,1.0); //根据总变换矩阵计算此次绘制此顶点位置\n"
            + " \tgl_Position = uMVPMatrix * vec4(variablePosition.x,variablePosition.y,variablePosition.z,1.0); //根据总变换矩阵计算此次绘制此顶点位置\n"
            + "\n"
            + "\n"
            + "\n"
            + "    vTextureCoord = aTexCoor;//将接收的纹理坐标传递给片元着色器\n"
            + "\n"
            + "}";

    private GLSceneController scene;
    private Wallpaper.WallpaperEngine engine;
    /**
     * Event bus subscription made in the constructor and disposed in releaseResources.
     */
    private final Disposable subscription;
    /**
     * Receives touches from dispatchTouch; null until setOnTouchListener is called.
     */
    private View.OnTouchListener touchListener;

    public WobbleRenderer(final ContentResolver contentResolver, final Resources resources, final Application application) {

        // The subscription starts before setEngine is called, so the engine can still be null when
        // a message arrives, and such messages are dropped.
        subscription = RxEventBus.getInstance().toObservable().subscribe(new Consumer<Object>() {

            @Override
            public void accept(Object message) {

                if (message != null && message instanceof EventMessage && ((EventMessage) message).getType() == 1) {
                    if (engine != null) {
                        engine.replaySurface();
                    }
                }

            }
        });

        // createScene tears down the old scene first, clearing queued events, freeing cached
        // textures and emptying the scene manager, so the scene built below replaces whatever was
        // shown.
        scene = new GLSceneController(application, this) {
            @Override
            public void createScene() {
                getEventQueue().clear();
                GLResourceHelper.onDestroy(scene.getTextureCache());
                getSceneManager().removeAll();
                getSceneManager().release();
                getSceneManager().reset();
                boolean ripple;
                RectResult rect;
                Uri pictureUri;
                int rotation;
                // While a result is awaited, parameters come from WallpaperState in memory.
                // Otherwise they come from saved preferences, with ripple true and rotation 0 as
                // defaults.
                if (!WallpaperState.waitingForResult) {
                    ripple = PrefsUtil.get(BitmapUtils.getContext(), "SAVED_LIVE_WALLPAER_URI_KEY", true);

                    String result = PrefsUtil.get(BitmapUtils.getContext(), "SAVED_LIVE_WALLPAER_RECT_RESULT_KEY", "");
                    // A missing or empty saved rect string falls back to the rect held in
                    // WallpaperState.
                    if (result != null && !result.equals("")) {
                        rect = RectResult.getRectResultFromStr(result);

                    } else {
                        rect = WallpaperState.getRectResult();

                    }
                    rotation = PrefsUtil.get(BitmapUtils.getContext(), "SAVED_LIVE_WALLPAER_ROTATION", 0);
                    // No saved picture reads as null, so the scenes fall back to the default one.
                    String savedUri = PrefsUtil.get(BitmapUtils.getContext(), "SavedLiveWallpaerRealUriKey", "");
                    pictureUri = savedUri.isEmpty() ? null : Uri.parse(savedUri);
                } else {
                    ripple = WallpaperState.savedFlag;

                    rect = WallpaperState.getRectResult();
                    pictureUri = WallpaperState.liveWallpaperUri;
                    // Rotation comes from the rect's bitmapRotation through a truncating int cast.
                    rotation = (int) WallpaperState.getRectResult().bitmapRotation;
                }

                // Ripple selects MultiTriangleScene, and otherwise TuoyuanWobbleScene is used;
                // either one is prepared before it is added to the scene manager.
                if (ripple) {
                    MultiTriangleScene s = new MultiTriangleScene(application, this, rect, pictureUri, rotation, false);
                    s.prepare();
                    getSceneManager().add(s);
                } else {
                    TuoyuanWobbleScene s = new TuoyuanWobbleScene(true, application, this, rect, pictureUri, rotation, false);
                    s.prepare();
                    getSceneManager().add(s);
                }
                Logger.logDebug("WobbleScene created");
            }
        };
        // The creation log is written only when Logger.errorEnabled is set.
        if (Logger.errorEnabled) {
            Logger.logDebugTagged("wallpaper", "create " + application);
        }
        hasSavedWallpaper = PrefsUtil.get(BitmapUtils.getContext(), "SAVED_LIVE_WALLPAER_URI_KEY", true);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void requestRender() {

        // Does nothing until setEngine has supplied an engine, since redraws are requested through
        // it.
        if (this.engine != null) {
            this.engine.requestRender();
        }
    }


    /**
     * GL callbacks are forwarded to the scene controller, which does all the drawing.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (scene != null) {
            scene.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (scene != null) {
            scene.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (scene != null) {
            scene.onDrawFrame(gl);
        }
    }

    public void pauseScene() {
        if (scene != null) {
            // pauseScene and resumeScene pass the engine's pause and resume through to the scene
            // controller.
            scene.pause(false);
        }
    }

    public void resumeScene() {
        if (scene != null) {
            scene.resume();
        }
    }

    /**
     * Destroys the scene, then disposes the subscription so that later bus messages no longer
     * trigger surface replays.
     */
    public void releaseResources() {
        if (scene != null) {
            scene.destroy();
        }

        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * The listener gets a null view, so it must work from the event alone.
     */
    public void dispatchTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(null, event);
        }
    }

    public void setEngine(Wallpaper.WallpaperEngine engine) {
        this.engine = engine;
    }
}
