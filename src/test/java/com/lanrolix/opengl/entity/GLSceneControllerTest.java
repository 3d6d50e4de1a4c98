/*
 * Drives GLSceneController on the test thread as the GL thread would: the surface is created and
 * sized 480 x 800, and then onDrawFrame runs once per frame. Touches go in through onTouch as
 * built MotionEvents, and the tap test shows that a click reaches its listener only on the next
 * frame. Scenes pushed on the controller's RenderHandler are updated and drawn on each frame.
 * Helpers push a node inside a fresh CountingScene, swipe a Strip and draw until its scroll
 * animator stops, or draw until a TextureRequest has a GL texture id. The tests also cover init
 * timing, pinch and scroll routing, grid relayout, modifiers, posted runnables, the back key,
 * coordinate mapping and shader loading.
 */
package com.lanrolix.opengl.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanrolix.opengl.bean.Vector3f;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.lanrolix.opengl.modifier.EntityModifier;
import com.lanrolix.opengl.modifier.ModifierFactory;
import com.lanrolix.opengl.scroll.GridList;
import com.lanrolix.opengl.scroll.ScrollableNode;
import com.lanrolix.opengl.util.CoordinateUtil;
import com.lanrolix.opengl.util.CustomTouchDetector;
import com.lanrolix.opengl.util.ShaderLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The controller as the app joins it: surface callbacks and frames are driven here, as the GL
 * thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class GLSceneControllerTest {
    private GLSurfaceView view;
    private final List<Float> initWidths = new ArrayList<Float>();
    private GLSceneController controller;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GLSurfaceView(activity);
        // The subclass records the width each time onInit runs, so the first test can count the
        // calls and see the size they saw.
        controller = new GLSceneController(activity, view) {
            @Override
            public void onInit() {
                initWidths.add(getWidth());
            }
        };
    }

    /**
     * Gives the surface its 480 x 800 size, which onInit and every screen-to-world mapping in
     * these tests depend on.
     */
    private void startSurface() {
        controller.onSurfaceCreated(null, null);
        controller.onSurfaceChanged(null, 480, 800);
    }

    /** A scene that counts its updates and draws. */
    private class CountingScene extends GLSceneObject {
        int updates;
        int draws;
        boolean consumesBack;

        CountingScene() {
            super(controller);
        }

        @Override
        protected void onManagedUpdate(float seconds) {
            updates++;
            // Calling super keeps whatever the base update does, so counting does not change how
            // the scene behaves.
            super.onManagedUpdate(seconds);
        }

        @Override
        public void doInGLThreadDraw() {
            // Only counts, so this scene issues no GL calls of its own.
            draws++;
        }

        @Override
        public boolean onBackKey() {
            return consumesBack;
        }
    }

    @Test
    public void onInitRunsOnceTheSurfaceSizeIsKnown() {
        controller.onSurfaceCreated(null, null);
        // Creating the surface alone does not init; two resizes to the same size then give exactly
        // one init, at width 480.
        assertTrue(initWidths.isEmpty());
        controller.onSurfaceChanged(null, 480, 800);
        controller.onSurfaceChanged(null, 480, 800);
        assertEquals(1, initWidths.size());
        assertEquals(480f, initWidths.get(0), 0f);
    }

    @Test
    public void aPushedSceneIsUpdatedAndDrawnEachFrame() {
        startSurface();
        CountingScene scene = new CountingScene();
        controller.getSceneManager().push(scene);
        controller.onDrawFrame(null);
        controller.onDrawFrame(null);
        assertEquals(2, scene.updates);
        assertEquals(2, scene.draws);
    }

    @Test
    public void aTapThroughTheTouchListenerReachesTheClickListener() {
        startSurface();
        // The 0, 0, 2, 2 node spans world -1 to 1 on both axes, which the zero-plane test shows to
        // be the whole surface, so 240, 400 is its centre.
        SceneNode button = SceneNodeFactory.getInstance(view.getContext()).createNode(0, 0, 2, 2, controller);
        final int[] clicks = new int[1];
        button.setOnClickListener(v -> clicks[0]++);
        push(button);

        long now = SystemClock.uptimeMillis();
        controller.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
        // Up 50 ms later and one pixel off the down still counts as a tap.
        controller.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 241, 401, 0));
        assertEquals(0, clicks[0]);
        controller.onDrawFrame(null);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void aVerticalDragReportsItsVelocityAsTheVerticalOne() {
        startSurface();
        final float[] velocities = new float[2];
        SceneNode list = new SceneNode(controller) {
            @Override
            public void onScroll(boolean vertical, float dx, float dy, float velocityY, float velocityX) {
                // The parameters come velocityY first, and the test checks that a vertical drag
                // lands in that slot.
                velocities[0] = velocityY;
                velocities[1] = velocityX;
            }
        };
        list.setMoveAble(true);
        push(list);

        long down = SystemClock.uptimeMillis();
        controller.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 240, 600, 0));
        // Worked: five moves of 60 pixels up every 20 ms give about -3000 pixels a second on y and
        // none on x, hence the limits of -1000 and 0 plus or minus 1.
        for (int i = 1; i <= 5; i++) {
            controller.onTouch(view, MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 240, 600 - i * 60, 0));
        }
        controller.onDrawFrame(null);
        assertTrue("velocity y " + velocities[0], velocities[0] < -1000);
        assertEquals(0f, velocities[1], 1f);
    }

    /** A node over the whole surface that takes pinches and counts its long presses and clicks. */
    private class PinchNode extends SceneNode {
        int longPresses;
        int clicks;

        PinchNode() {
            super(controller);
            setScaleAble(true);
            // Returning true from onScaleBegin and onScale lets the pinch go on through every
            // move.
            setOnScaleGestureListener(new CustomTouchDetector.ScaleGestureListener() {
                public boolean onScaleBegin(CustomTouchDetector detector) {
                    return true;
                }

                public boolean onScale(CustomTouchDetector detector) {
                    return true;
                }

                public void onScaleEnd(CustomTouchDetector detector) {
                }
            });
            setOnClickListener(v -> clicks++);
        }

        @Override
        public void onLongPressed() {
            longPresses++;
        }
    }

    @Test
    public void aHeldPinchIsNoLongPressAndTheTapAfterItsCancelClicks() {
        startSurface();
        PinchNode node = new PinchNode();
        push(node);

        // Two fingers on a line at y 400 spread from 140 and 340 to 40 and 440, held, then the
        // system cancels the gesture.
        long down = SystemClock.uptimeMillis();
        controller.onTouch(view, fingers(down, down, MotionEvent.ACTION_DOWN, 140));
        // Shifting index 1 into the action bits marks the second pointer as the one that went
        // down.
        controller.onTouch(view, fingers(down, down + 20, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 340));
        for (int i = 1; i <= 6; i++) {
            // Each of the 6 moves spreads both fingers by 100 / 6, about 16.7 pixels, so by the
            // sixth they are at 40 and 440.
            controller.onTouch(view, fingers(down, down + 20 + i * 20, MotionEvent.ACTION_MOVE,
                    140 - i * 100 / 6f, 340 + i * 100 / 6f));
            controller.onDrawFrame(null);
        }
        // Advancing the main looper 1000 ms runs any timeout posted there, so a long press timed
        // on it would fire now if the pinch allowed it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.onTouch(view, fingers(down, down + 1200, MotionEvent.ACTION_CANCEL, 40, 440));
        controller.onDrawFrame(null);
        assertEquals(0, node.longPresses);

        // A fresh tap after the cancel must still reach the click listener once.
        long now = down + 1300;
        controller.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
        controller.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 400, 0));
        controller.onDrawFrame(null);
        assertEquals(1, node.clicks);
    }

    /** Fingers 0, 1, ... at these x on the line y = 400. */
    private static MotionEvent fingers(long down, long time, int action, float... xs) {
        // Each pointer's id equals its index and it is a finger with pressure and size 1, so the
        // events look like real touches.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 400;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the counts come meta and button state 0, x and y precision 1, and device id, edge
        // flags, source and flags 0.
        return MotionEvent.obtain(down, time, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * A strip that scrolls sideways, at rest between x -1 and 0 and dragged at most 0.2 past
     * either, whose scroll ends where its last frame put it.
     */
    private class Strip extends ScrollableNode {
        Strip(float x) {
            super(controller);
            setX(x);
            setMoveAble(true);
            setScrollEnabled(true);
            getScrollAnimator().initialize(controller.getContext(), new Vector3f(0.2f, 0, 0), new Vector3f(0, 0, 0),
                    new Vector3f(-1, 0, 0), new Vector3f(-1.2f, 0, 0), this, this);
        }

        @Override
        public void updateVisibleItems() {
        }

        @Override
        public boolean isVertical() {
            return false;
        }

        @Override
        public void scrollToAndStop(float x, float y, boolean stop) {
            // Ignores stop and moves straight to x, y at the current z, so the scroll ends
            // wherever the animator's last frame put it.
            scrollTo(x, y, getZIndex());
        }
    }

    /** A quick swipe of dx pixels at y 400 in three moves, then frames until the scroll rests. */
    private void swipe(Strip strip, float dx) {
        // The three moves come 10 ms apart and the up comes 40 ms after the down, a quick motion
        // that the scroll treats as a fling.
        long down = SystemClock.uptimeMillis();
        controller.onTouch(view, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 400, 0));
        for (int i = 1; i <= 3; i++) {
            controller.onTouch(view, MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 200 + dx * i / 3, 400, 0));
        }
        controller.onTouch(view, MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 200 + dx, 400, 0));
        // Each pass idles the main looper 16 ms and draws one frame, until the strip stops
        // animating; the do form draws at least one frame even if no scroll starts.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            controller.onDrawFrame(null);
        } while (strip.isAnimating());
        // One more frame after the animation has stopped.
        controller.onDrawFrame(null);
    }

    @Test
    public void aStripFlungRightGoesOnRightAndSpringsBackOntoItsRightEdge() {
        startSurface();
        Strip strip = new Strip(-0.9f);
        push(strip);

        // The drag takes it to -0.81 and the fling a little further, well short of the edge.
        swipe(strip, 24);
        assertTrue("x " + strip.getX(), strip.getX() > -0.78f && strip.getX() < -0.6f);
        // The second, wider swipe carries the strip to its right edge at 0, and the spring leaves
        // it within 0.01 of it.
        swipe(strip, 60);
        assertEquals(0f, strip.getX(), 0.01f);
    }

    @Test
    public void aStripThatReportsNoPositionScrollsFromZero() {
        startSurface();
        // With no position reported, the scroll has to start from 0; a 60-pixel swipe left must
        // then take it below -0.1 but not past -1.
        Strip strip = new Strip(0) {
            @Override
            public Vector3f getPosition() {
                return null;
            }
        };
        push(strip);

        swipe(strip, -60);
        assertTrue("x " + strip.getX(), strip.getX() < -0.1f && strip.getX() >= -1f);
    }

    @Test
    public void aGridLaidOutAgainHoldsTheNewItemsOnly() {
        startSurface();
        final Map<SceneNode, Object> shows = new HashMap<SceneNode, Object>();
        GridList grid = new GridList(controller) {
            @Override
            public SceneNode createItem(float x, float y, float w, float h, Object data) {
                SceneNode item = new SceneNode(controller);
                shows.put(item, data);
                return item;
            }
        };
        grid.setColumns(3);
        grid.setItemWidth(0.6f);
        grid.setItemHeight(0.6f);

        grid.layoutItems(Arrays.asList("a", "b", "c", "d"));
        // The second layout must replace the four items with a and c, in that order, and leave
        // none of the first set as children.
        grid.layoutItems(Arrays.asList("a", "c"));
        List<Object> shown = new ArrayList<Object>();
        for (SceneNode item : grid.getChildren()) {
            shown.add(shows.get(item));
        }
        assertEquals(Arrays.asList("a", "c"), shown);
    }

    @Test
    public void aMoveModifierMovesTheNodeOverFramesAndFinishes() throws InterruptedException {
        startSurface();
        CountingScene scene = new CountingScene();
        controller.getSceneManager().push(scene);
        controller.onDrawFrame(null);
        final boolean[] finished = new boolean[1];
        // The scene starts at x 0 and must end at x 1 once the modifier finishes.
        EntityModifier move = ModifierFactory.moveTo(1f, scene, 0, 0, 1, 0);
        move.addListener(new EntityModifier.Listener() {
            @Override
            public void onFinished(EntityModifier modifier, Object item) {
                finished[0] = true;
            }
        });
        scene.registerEntityModifier(move);

        boolean sawMidway = false;
        long end = System.currentTimeMillis() + 5000;
        // Frames are polled every 20 ms for up to 5 s; the midway flag shows that the move
        // happened over several frames and not in one jump.
        while (!finished[0] && System.currentTimeMillis() < end) {
            controller.onDrawFrame(null);
            sawMidway |= scene.getX() > 0 && scene.getX() < 1;
            Thread.sleep(20);
        }
        assertTrue(sawMidway);
        assertTrue(finished[0]);
        assertEquals(1f, scene.getX(), 0f);
        // A finished modifier is removed from the scene.
        assertEquals(0, scene.getEntityModifierSize());
    }

    @Test
    public void aPostedRunnableRunsOnTheNextFrame() {
        startSurface();
        final int[] runs = new int[1];
        // The runnable is queued, not run, until the next frame draws.
        controller.getSceneManager().post(() -> runs[0]++);
        assertEquals(0, runs[0]);
        controller.onDrawFrame(null);
        assertEquals(1, runs[0]);
    }

    @Test
    public void onBackKeyAsksTheTopSceneThenPops() {
        startSurface();
        RenderHandler scenes = controller.getSceneManager();
        CountingScene bottom = new CountingScene();
        CountingScene top = new CountingScene();
        scenes.push(bottom);
        scenes.push(top);

        // While the top scene takes the back key the stack stays at two; once it declines, the key
        // pops it, and with one scene left the key is not handled and nothing is popped.
        top.consumesBack = true;
        assertTrue(scenes.onBackKey());
        assertEquals(2, scenes.getScenes().size());

        top.consumesBack = false;
        assertTrue(scenes.onBackKey());
        assertEquals(1, scenes.getScenes().size());
        assertSame(bottom, scenes.getScenes().get(0));

        assertFalse(scenes.onBackKey());
        assertEquals(1, scenes.getScenes().size());
    }

    @Test
    public void repeatedTapsKeepOnlyTheLastTouchedChildOfAStillParent() {
        startSurface();
        SceneNode button = SceneNodeFactory.getInstance(view.getContext()).createNode(0, 0, 2, 2, controller);
        button.setOnClickListener(v -> { });
        CountingScene scene = push(button);

        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            controller.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
            controller.onTouch(view, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 400, 0));
            controller.onDrawFrame(null);
        }
        // After three full taps on the same child, the still parent keeps only one entry in its
        // list of touched children.
        assertEquals(1, scene.downEntityList.size());
    }

    /** Draws frames until the request has a GL texture or five seconds pass. */
    private void drawUntilLoaded(TextureRequest request) throws InterruptedException {
        // Draws frames with 10 ms sleeps until the request has an id; after 5 s it returns without
        // failing and leaves the caller's assertion to report it.
        long end = System.currentTimeMillis() + 5000;
        while (request.getLoadedTextureId() == 0 && System.currentTimeMillis() < end) {
            controller.onDrawFrame(null);
            Thread.sleep(10);
        }
    }

    /** Pushes a new scene holding this node, as the only one on it. */
    private CountingScene push(SceneNode node) {
        CountingScene scene = new CountingScene();
        scene.attachChild(node);
        controller.getSceneManager().push(scene);
        return scene;
    }

    @Test
    public void aDrawableTextureRequestGetsAGlTextureId() throws InterruptedException {
        startSurface();
        SceneNode sprite = SceneNodeFactory.getInstance(view.getContext()).createNode(0, 0, 1, 1, controller);
        sprite.getTextureItem().setTextureId(android.R.drawable.star_big_on);
        push(sprite);
        TextureRequest request = sprite.getTextureItem();
        drawUntilLoaded(request);
        assertNotEquals(0, request.getLoadedTextureId());
    }

    @Test
    public void anEmptyLabelGetsAGlTextureId() throws InterruptedException {
        startSurface();
        SceneNode text = SceneNodeFactory.getInstance(view.getContext())
                .createTextNode(0, 0, 0.2f, "", Color.BLACK, 24, controller);
        push(text);
        TextureRequest label = text.getTextureItem();
        drawUntilLoaded(label);
        assertNotEquals(0, label.getLoadedTextureId());
    }

    @Test
    public void aPictureThatFailedToLoadLoadsOnceItCanBeRead() throws Exception {
        startSurface();
        File picture = new File(view.getContext().getCacheDir(), "late.png");
        SceneNode sprite = SceneNodeFactory.getInstance(view.getContext()).createNode(0, 0, 1, 1, controller);
        // The file does not exist yet, so the first attempt to load it finds nothing to read.
        sprite.getTextureItem().setUri(Uri.fromFile(picture), 0);
        push(sprite);
        TextureRequest request = sprite.getTextureItem();
        controller.onDrawFrame(null);
        long end = System.currentTimeMillis() + 2000;
        // Waits up to 2 s for the load state to leave mode 2, so the file is written only after
        // that first attempt.
        while (request.getLoadState().getMode() == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Once the file exists, further frames must retry and load it.
        drawUntilLoaded(request);
        assertNotEquals(0, request.getLoadedTextureId());
    }

    @Test
    public void theZeroPlaneSpansTheSurfaceInBothDirections() {
        startSurface();
        float[] corner = CoordinateUtil.screenToWorld(new float[]{0, 0, 0}, controller.getModelViewMatrix(),
                controller.getProjectionMatrix(), controller.getViewport());
        // Pixel 0, 0 at the top left maps to world -1, 1, so y grows upward in the world while it
        // grows downward on the screen.
        assertEquals(-1f, corner[0], 1e-4f);
        assertEquals(1f, corner[1], 1e-4f);
        float[] centre = CoordinateUtil.screenToWorld(new float[]{240, 400, 0}, controller.getModelViewMatrix(),
                controller.getProjectionMatrix(), controller.getViewport());
        assertEquals(0f, centre[0], 1e-4f);
        assertEquals(0f, centre[1], 1e-4f);
        // Pixel to GL and back must round-trip on both axes, for example 123 across a width of 480
        // and 321 down a height of 800.
        assertEquals(123f, CoordinateUtil.glToScreenX(CoordinateUtil.toGLX(123f, 480), controller), 1e-3f);
        assertEquals(321f, CoordinateUtil.glToScreenY(CoordinateUtil.toGLY(321f, 800), controller), 1e-3f);
    }

    @Test
    public void shadersLoadFromAssetsAndAMissingOneGivesNoProgram() {
        String vertex = ShaderLoader.loadShaderSource("big_pic_texture_vertex.sh", view.getResources());
        String fragment = ShaderLoader.loadShaderSource("big_pic_texture_frag.sh", view.getResources());
        assertNotEquals(0, ShaderLoader.createProgram(vertex, fragment));
        String missing = ShaderLoader.loadShaderSource("missing.sh", view.getResources());
        // A missing asset gives a null source, and creating a program from it gives 0 rather than
        // throwing.
        assertNull(missing);
        assertEquals(0, ShaderLoader.createProgram(vertex, missing));
    }
}
