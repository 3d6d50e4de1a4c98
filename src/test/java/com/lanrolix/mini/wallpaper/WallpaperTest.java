/*
 * Runs the wallpaper service through WallpaperStart's start helper, which calls the engine's
 * surface callbacks and renderer frames on the test thread, and then reads the scene it built
 * through AppHarness.field. The tests check which effect and picture are loaded, how touches add
 * ripple drops, how accelerometer readings move the wobble ellipse, and how a reload message
 * rebuilds a scene. The prefs keys written before start decide the effect and the picture. Sensor
 * readings go through Robolectric's shadow SensorManager. Behaviour that depends on time is
 * reached with real Thread.sleep calls between frames, so these tests take seconds.
 */
package com.lanrolix.mini.wallpaper;

import static com.lanrolix.mini.AppHarness.field;
import static com.lanrolix.mini.wallpaper.WallpaperStart.describe;
import static com.lanrolix.mini.wallpaper.WallpaperStart.frames;
import static com.lanrolix.mini.wallpaper.WallpaperStart.scene;
import static com.lanrolix.mini.wallpaper.WallpaperStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.mini.wallpaper.scene.MultiTriangleScene;
import com.lanrolix.mini.wallpaper.scene.TuoyuanWobbleScene;
import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.mini.wallpaper.wabble.globject.MultiTriangleRect;
import com.lanrolix.mini.wallpaper.wabble.globject.TuoyuanTextureRect;
import com.lanrolix.mini.wallpaper.wabble.motion.DropManager;
import com.lanrolix.mini.wallpaper.wabble.ripple.EllipseBounds;
import com.lanrolix.mini.wallpaper.wabble.ripple.Position;
import com.lanrolix.mini.wallpaper.wabble.util.GeometryUtils;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.RectResult;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.SceneNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;

/**
 * The live wallpaper as the system runs it (WallpaperStart): the saved or default choice, touches on
 * the ripple and a shake of the wobble. Choosing and setting it from the app's viewer is in
 * PhotoActionsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The relative path resolves against the working directory, so the file is found only when the
     * tests run from the module root.
     */
    private final Uri picture = Uri.fromFile(new File("src/main/res/drawable/welcome_one.png").getAbsoluteFile());

    @Before
    public void setUp() {
        // WallpaperState is reset before and after each test so that a URI set in one test, as the
        // reload tests do, is not seen by the next.
        WallpaperState.reset();
    }

    @After
    public void tearDown() {
        WallpaperState.reset();
    }

    @Test
    public void startsTheRippleOverTheDefaultPictureWhenNothingIsSaved() throws Exception {
        // No prefs are written here, so the engine falls back to the ripple and to the welcome_one
        // drawable.
        assertEquals("ripple over the default picture (welcome_one)", describe(start(1)));
    }

    @Test
    public void startsTheEffectAndPictureSavedInThePrefs() throws Exception {
        // False picks the wobble; WallpaperStart maps the effect name "wobble" to false under this
        // same key.
        PrefsUtil.putValue(context, "SAVED_LIVE_WALLPAER_URI_KEY", false);
        PrefsUtil.putString(context, "SavedLiveWallpaerRealUriKey", picture.toString());
        PrefsUtil.putInt(context, "SAVED_LIVE_WALLPAER_ROTATION", 90);
        Wallpaper.WallpaperEngine engine = start(1);

        assertEquals("wobble over " + picture, describe(engine));
        // The 90 x 160 picture comes turned a quarter, whole.
        Bitmap loaded = WallpaperStart.picture(scene(engine)).loadUriBitmap();
        // A 90 rotation swaps the sides, so the 90 x 160 file loads as 160 wide and 90 high.
        assertEquals(160, loaded.getWidth());
        assertEquals(90, loaded.getHeight());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void theMeshBuiltBeforeTheEngineHasTheRowsOfOneBuiltWithIt() {
        RectResult rect = new RectResult();
        rect.initIfNotSet();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GLSceneController engine = new GLSceneController(activity, new GLSurfaceView(activity));
        engine.onSurfaceChanged(null, 480, 800);

        // About 200 rows under 120 columns: square cells on a 480 x 800 screen.
        int rows = new MultiTriangleRect(rect, null, engine).verticalVertexCount;
        // Worked: 120 columns over a 480 x 800 screen gives 120 * 800 / 480 = 200 rows for square
        // cells, with one row of tolerance.
        assertEquals(200, rows, 1);
        // With a null engine the mesh has no surface size of its own, yet it must reach the same
        // row count.
        assertEquals(rows, new MultiTriangleRect(rect, null, null).verticalVertexCount);
    }

    @Test
    public void touchesOnTheRippleAddDropsThatGrowAndEnd() throws Exception {
        Wallpaper.WallpaperEngine engine = start(1);
        // On the ripple scene the field named wobbleMesh holds the DropManager.
        DropManager drops = (DropManager) field(scene(engine), "wobbleMesh");

        // 540, 960 is the centre of the 1080 x 1920 surface that start sets up; the drop shows up
        // only after the next frame.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
        frames(engine, 1);
        assertEquals(1, drops.drops.items.size());
        assertTrue(shadowOf((SoundPool) field(drops, "soundPool")).wasResourcePlayed(R.raw.drop));

        // Half a second later the drop has grown past 0.5, and by 2.3 s after the touch it has
        // been removed.
        Thread.sleep(500);
        frames(engine, 1);
        assertTrue(drops.drops.items.get(0).radius > 0.5f);

        Thread.sleep(1800);
        frames(engine, 1);
        assertTrue(drops.drops.items.isEmpty());
    }

    @Test
    public void aShakeWobblesTheWobbleWallpaperAndItSettlesBackToTheCentre() throws Exception {
        // Called before start, so the accelerometer and the wobble choice are already in place
        // when the engine builds its scene.
        SensorManager sensors = wobbleSensors();
        Wallpaper.WallpaperEngine engine = start(1);
        TuoyuanTextureRect ellipse = ellipse(scene(engine));

        // At rest (the second reading opens the 1000 ms window), then tilted by 3 m/s^2 on x and
        // y, and held there past the window.
        accelerate(sensors, 0, 0);
        accelerate(sensors, 0, 0);
        accelerate(sensors, 1.5f, 1.5f);
        accelerate(sensors, 3, 3);
        // Five frames inside the window leave the centre exactly at rest.
        frames(engine, 5);
        assertEquals(0, offCentre(ellipse), 1e-6);
        Thread.sleep(1100);
        accelerate(sensors, 3, 3);

        // Over 2000 frames the ellipse must leave its rest by more than 0.01 and end within 1e-4
        // of it, so it moves and then settles.
        float farthest = farthestOffCentre(engine, ellipse);
        assertTrue(farthest > 0.01f);
        assertEquals(0, offCentre(ellipse), 1e-4);
    }

    @Test
    public void aSmallTiltLeavesTheWobbleAtRest() throws Exception {
        SensorManager sensors = wobbleSensors();
        Wallpaper.WallpaperEngine engine = start(1);
        TuoyuanTextureRect ellipse = ellipse(scene(engine));

        // 1 m/s^2 on x, under the 1.8 of a shake, held past the window.
        accelerate(sensors, 0, 0);
        accelerate(sensors, 0, 0);
        accelerate(sensors, 1, 0);
        Thread.sleep(1100);
        accelerate(sensors, 1, 0);
        float farthest = farthestOffCentre(engine, ellipse);
        // A farthest distance of 0 means not one of the 2000 frames moved the ellipse.
        assertEquals(0, farthest, 1e-6);
    }

    @Test
    public void aReloadRebuildsEachWallpaperOnceAndItStillTakesReloadsAndTilts() throws Exception {
        // The ripple: two reloads, the second back to the default picture, each leaving one copy.
        GLSceneObject ripple = scene(start(1));
        // Each reload is checked against this count, so a reload that added new parts without
        // removing the old ones would fail here.
        int parts = ripple.getChildCount();
        WallpaperState.setLiveWallpaperUri(picture);
        MessageCenter.getInstance().sendEmptyMessage(1);
        assertEquals(parts, ripple.getChildCount());
        WallpaperState.setLiveWallpaperUri(null);
        MessageCenter.getInstance().sendEmptyMessage(1);
        // Setting the URI to null and reloading puts the default drawable back as the mesh's
        // texture.
        assertEquals(R.drawable.welcome_one, WallpaperStart.picture(ripple).getTextureId());
        assertEquals(parts, ripple.getChildCount());
        ripple.onDetached();

        // The wobble: after a reload, one copy that still reads the tilt and takes the next reload.
        SensorManager sensors = wobbleSensors();
        GLSceneObject wobble = scene(start(1));
        parts = wobble.getChildCount();
        MessageCenter.getInstance().sendEmptyMessage(1);
        assertEquals(parts, wobble.getChildCount());
        accelerate(sensors, 0, 0);
        // A non-null lastPoint after one reading shows that the rebuilt scene still gets
        // accelerometer events.
        assertNotNull(field(wobble, "lastPoint"));
        WallpaperState.setLiveWallpaperUri(picture);
        MessageCenter.getInstance().sendEmptyMessage(1);
        // The next reload picks up the URI now in WallpaperState as the picture's key.
        assertEquals(picture.toString(), WallpaperStart.picture(wobble).getKey());
        wobble.onDetached();
    }

    @Test
    public void aReloadFromAPreviewOfTheDefaultPictureSavesNoPicture() throws Exception {
        // Each preview, with no picture, is told the wallpaper is set; a restart then draws the
        // default picture, not the one saved before.
        GLSceneController controller = WallpaperStart.controller(start(1));
        // The rect comes from the engine started just above, so the previews are built on the same
        // layout.
        RectResult rect = WallpaperState.getRectResult();
        PrefsUtil.putString(context, "SavedLiveWallpaerRealUriKey", picture.toString());
        GLSceneObject ripple = new MultiTriangleScene(context, controller, rect, null, 0, true);
        MessageCenter.getInstance().sendEmptyMessage(1);
        ripple.onDetached();
        // The prefs held the picture's URI just before the reload, so the default picture here
        // shows that a reload from a preview with no picture leaves no picture saved.
        assertEquals("ripple over the default picture (welcome_one)", describe(start(1)));

        PrefsUtil.putString(context, "SavedLiveWallpaerRealUriKey", picture.toString());
        GLSceneObject wobble = new TuoyuanWobbleScene(false, context, controller, rect, null, 0, true);
        MessageCenter.getInstance().sendEmptyMessage(1);
        wobble.onDetached();
        // The expected text is the ripple again, so the wobble preview's reload does not make the
        // restarted wallpaper a wobble either.
        assertEquals("ripple over the default picture (welcome_one)", describe(start(1)));
    }

    @Test
    public void theRoomAcrossTheEllipseIsMeasuredToItsEdge() {
        // Bounds of 2 by 2 at 0, 0 give a circle of radius 1 about the origin, which is what the
        // expected 1 - 0.1 = 0.9 below works from.
        EllipseBounds bounds = new EllipseBounds();
        bounds.setBounds(2, 2, 0, 0);
        Position start = new Position();
        start.x = 0.1f;
        // Heading along +x, the circle's edge is 0.9 away (its centre, behind, 0.1).
        assertEquals(0.9f, GeometryUtils.getMinDistance(bounds, start, 0), 1e-4);
    }

    /** The accelerometer, with the wobble chosen as the wallpaper's effect. */
    private SensorManager wobbleSensors() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The shadow manager has no accelerometer until one is added, and accelerate looks it up
        // by type.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // False under this key chooses the wobble, as in WallpaperStart.
        PrefsUtil.putValue(context, "SAVED_LIVE_WALLPAER_URI_KEY", false);
        return sensors;
    }

    /** Plays 2000 frames and gives the ellipse's farthest distance from the centre. */
    private static float farthestOffCentre(Wallpaper.WallpaperEngine engine, TuoyuanTextureRect ellipse)
            throws Exception {
        float farthest = 0;
        // Frames are drawn back to back with no sleep, and the largest distance from rest seen
        // after any frame is kept.
        for (int i = 0; i < 2000; i++) {
            frames(engine, 1);
            farthest = Math.max(farthest, offCentre(ellipse));
        }
        return farthest;
    }

    private static TuoyuanTextureRect ellipse(GLSceneObject scene) {
        for (SceneNode child : scene.getChildren()) {
            if (child instanceof TuoyuanTextureRect) {
                return (TuoyuanTextureRect) child;
            }
        }
        // Failing with a message makes a scene without an ellipse show up as a clear test failure
        // rather than a null pointer later on.
        throw new AssertionError("no ellipse");
    }

    /** How far the ellipse's moving centre is from its rest. */
    private static float offCentre(TuoyuanTextureRect ellipse) throws Exception {
        // The moving centre is read by reflection, and the boxed Float is unboxed for the
        // arithmetic.
        float dx = (Float) field(ellipse, "newCenterX") - ellipse.centerX;
        float dy = (Float) field(ellipse, "newCenterY") - ellipse.centerY;
        // Worked: dx 0.003 and dy 0.004 give a distance of 0.005.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static void accelerate(SensorManager sensors, float x, float y) {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 9.8 m/s^2 stays on z throughout, as for a device lying flat, so only the x and y values
        // change from one reading to the next.
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 9.8f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }
}
