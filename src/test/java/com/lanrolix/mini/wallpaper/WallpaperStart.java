package com.lanrolix.mini.wallpaper;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import com.lanrolix.mini.AppHarness;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.wallpaper.scene.MultiTriangleScene;
import com.lanrolix.mini.wallpaper.wabble.globject.MultiTriangleRect;
import com.lanrolix.mini.wallpaper.wabble.globject.TuoyuanTextureRect;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.TextureRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the live wallpaper as the system does, under Robolectric: the service, its engine, the
 * engine's surface callbacks, then frames played for the GL thread (which does not run here).
 * Prints which effect it draws over which picture. The README's command:
 * mvn -B -q test -Dtest=WallpaperStart [-Dwallpaper.effect=ripple|wobble] [-Dwallpaper.uri=URI];
 * the two properties are first saved in the prefs as the app saves a chosen wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String effect = System.getProperty("wallpaper.effect");
        if (effect != null) {
            PrefsUtil.putValue(context, "SAVED_LIVE_WALLPAER_URI_KEY", !"wobble".equals(effect));
        }
        String uri = System.getProperty("wallpaper.uri");
        if (uri != null) {
            PrefsUtil.putString(context, "SavedLiveWallpaerRealUriKey", uri);
        }
        Wallpaper.WallpaperEngine engine = start(3);
        System.out.println("wallpaper: " + describe(engine));
        assertNotEquals("the mesh holds no picture", 0, loaded(engine));
    }

    /**
     * Plays frames for up to 5 s until the mesh's picture, decoded off the GL thread, is uploaded;
     * returns its texture id.
     */
    public static int loaded(Wallpaper.WallpaperEngine engine) throws Exception {
        TextureRequest picture = picture(scene(engine));
        for (int i = 0; i < 500 && picture.getLoadedTextureId() == 0; i++) {
            Thread.sleep(10);
            frames(engine, 1);
        }
        return picture.getLoadedTextureId();
    }

    /** The bound service's engine, with its surface set up and the given number of frames drawn. */
    public static Wallpaper.WallpaperEngine start(int frames) {
        Wallpaper service = Robolectric.buildService(Wallpaper.class).create().get();
        Wallpaper.WallpaperEngine engine = (Wallpaper.WallpaperEngine) service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, WIDTH, HEIGHT);
        engine.onVisibilityChanged(true);
        // What the GL thread does with a new surface.
        engine.renderer.onSurfaceCreated(null, null);
        engine.renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        frames(engine, frames);
        return engine;
    }

    static void frames(Wallpaper.WallpaperEngine engine, int count) {
        for (int i = 0; i < count; i++) {
            engine.renderer.onDrawFrame(null);
        }
    }

    static GLSceneController controller(Wallpaper.WallpaperEngine engine) throws Exception {
        return (GLSceneController) AppHarness.field(engine.renderer, "scene");
    }

    static GLSceneObject scene(Wallpaper.WallpaperEngine engine) throws Exception {
        return controller(engine).getSceneManager().getScenes().get(0);
    }

    /** The picture the effect's mesh is textured with. */
    public static TextureRequest picture(GLSceneObject scene) {
        TextureRequest picture = null;
        for (SceneNode child : scene.getChildren()) {
            if (child instanceof MultiTriangleRect || child instanceof TuoyuanTextureRect) {
                picture = child.getTextureItem();
            }
        }
        return picture;
    }

    /** "ripple over ..." or "wobble over ...", and the picture. */
    public static String describe(Wallpaper.WallpaperEngine engine) throws Exception {
        GLSceneObject scene = scene(engine);
        TextureRequest picture = picture(scene);
        String effect = scene instanceof MultiTriangleScene ? "ripple" : "wobble";
        String source = picture.isUriKey() ? picture.getKey()
                : "the default picture (" + scene.getEngine().getResources().getResourceEntryName(picture.getTextureId()) + ")";
        return effect + " over " + source;
    }
}
