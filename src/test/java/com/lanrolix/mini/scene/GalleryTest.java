/*
 * Drives the gallery through the harness: an album made in setUp is opened from the entrance scene
 * into a photo grid, and one of its photos into the full-screen viewer, whose pager is then
 * swiped, pinched and dragged by synthetic touches. Each test begins on a fresh harness over its
 * own temporary folder, started in setUp and finished in tearDown. The back and pinch helpers feed
 * key and touch events as the activity and the controller would receive them, each followed by
 * frames so the scene graph catches up before a check.
 */
package com.lanrolix.mini.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lanrolix.mini.AppHarness;
import com.lanrolix.mini.gallery.BigPicPage;
import com.lanrolix.mini.gallery.animation.AnimatedPhotoNode;
import com.lanrolix.mini.gesture.PagerView;
import com.lanrolix.opengl.entity.SceneNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * An album opened from the entrance scene into its photo grid, and a photo of it into the
 * full-screen viewer, driven by touches through the controller's touch listener.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        // The albums are declared before start() is called: Camera with 4 photos and Trips with 2,
        // the counts the tests check.
        harness = new AppHarness(tmp.getRoot());
        harness.album("Camera", 4);
        harness.album("Trips", 2);
        harness.start();
    }

    @After
    public void tearDown() {
        harness.finish();
    }

    /**
     * Opens the album's photo at index in the viewer and returns the BigPicPage found among the
     * viewer's children.
     */
    private BigPicPage openPhoto(PictureScene album, int index) {
        return AppHarness.child(harness.openPhoto(album.getItems().get(index)), BigPicPage.class);
    }

    /**
     * Sends the back key as a key-up, then renders one frame so the scene stack reacts before the
     * caller checks it.
     */
    private void back() {
        harness.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        harness.frame();
    }

    @Test
    public void aTapOnAnAlbumTitlePushesItsPhotoGrid() throws Exception {
        PictureScene album = harness.openAlbum("Camera");

        // Two scenes, the entrance scene and the album's grid pushed over it; the entrance scene
        // beneath no longer takes input.
        assertEquals(2, harness.scenes().size());
        assertEquals(4, album.getItems().size());
        assertFalse(harness.scenes().get(0).isEnabled());
    }

    @Test
    public void anAlbumOpenedOverAnotherDisablesTheScenesUnderIt() throws Exception {
        PictureScene camera = harness.openAlbum("Camera");
        harness.albumCell("Trips").onClick(0, 0);
        // The Trips cell is clicked directly while Camera's grid is on top; the wait ends once a
        // PictureScene other than Camera is on top.
        harness.until(() -> harness.top() instanceof PictureScene && harness.top() != camera);

        // Three scenes now, entrance, Camera and Trips, and both lower ones are disabled.
        assertEquals(3, harness.scenes().size());
        assertFalse(harness.scenes().get(0).isEnabled());
        assertFalse(camera.isEnabled());
    }

    @Test
    public void aTapOnALoadedPhotoOpensTheViewerOnIt() throws Exception {
        PictureScene album = harness.openAlbum("Camera");
        BigPicPage pager = openPhoto(album, 1);

        // Page 1 of the pager holds the grid's second item, and the grid is disabled while the
        // viewer covers it.
        assertEquals(1, pager.getCurrentPage());
        assertSame(album.getItems().get(1), ((com.lanrolix.mini.gallery.animation.AnimatedPage) pager.getCurrentChild()).getItem());
        assertFalse(album.isEnabled());
    }

    @Test
    public void aSwipePagesToTheNextPhoto() throws Exception {
        BigPicPage pager = openPhoto(harness.openAlbum("Camera"), 1);

        // A leftward drag of 320 pixels in 8 steps; once the animation ends and 300 more frames
        // pass, the pager has moved from page 1 to page 2.
        harness.drag(400, 400, 80, 400, 8);
        harness.until(() -> !pager.isAnimating());
        harness.frames(300);

        assertEquals(2, pager.getCurrentPage());
    }

    @Test
    public void aPinchZoomsAndADragPansWithinBounds() throws Exception {
        BigPicPage pager = openPhoto(harness.openAlbum("Camera"), 1);
        SceneNode page = (SceneNode) pager.getCurrentChild();

        // Fingers at x 140 and 340 spread to 40 and 440 along y 400, so their gap grows from 200
        // to 400 and the scale must end above 1.
        pinch(140, 340, 40, 440, 400);
        harness.until(() -> pager.getStatus() == PagerView.VIEWPAGER_STATUS_INSCALELARGERMOVEMODE);
        float scale = page.getScaleX();
        assertTrue("scale " + scale, scale > 1f);

        // Right past the picture's edge and down within it: it settles at the right edge and
        // keeps the height it was dragged to.
        harness.drag(240, 400, 470, 700, 6);
        harness.frames(800);
        SceneNode image = ((AnimatedPhotoNode) page).getImageNode();
        // Half the scaled texture size less 2: a texture 400 wide at scale 1.5 gives (600 - 2) / 2
        // = 299, where the page must end after being dragged past its right edge.
        float rangeX = (image.getTextureWidth() * scale - 2) / 2;
        float rangeY = (image.getTextureHeight() * scale - 2) / 2;
        assertEquals(rangeX, page.getX(), 0.001f);
        // The y must be below -0.05 yet not beyond -rangeY, so the downward screen drag moved the
        // page to negative y without reaching the bound; the drag leaves the scale unchanged.
        assertTrue("y " + page.getY(), page.getY() < -0.05f && page.getY() >= -rangeY);
        assertEquals(scale, page.getScaleX(), 0.001f);
    }

    @Test
    public void backClosesTheViewerToTheGridAndAgainToTheEntrance() throws Exception {
        PictureScene album = harness.openAlbum("Camera");
        // The viewer scene itself is kept so the test can wait for it to be disabled after back.
        final BigPictureScene viewer = harness.openPhoto(album.getItems().get(1));

        back();
        // After the first back the viewer is disabled, the grid takes input again and the photo it
        // was opened from is visible once more.
        harness.until(() -> !viewer.isEnabled());
        assertTrue(album.isEnabled());
        assertTrue(album.getItems().get(1).isVisible());

        // A second back pops the grid, leaving only the entrance scene.
        back();
        assertEquals(1, harness.scenes().size());
        assertTrue(harness.scenes().get(0) instanceof MainEntranceScene);
    }

    /** Two fingers on a horizontal line spreading from (a, b) to (c, d) at height y. */
    private void pinch(float a, float b, float c, float d, float y) {
        // Every event shares the first down time, and event times advance by 20 ms each so the
        // sequence stays in order.
        long down = SystemClock.uptimeMillis();
        long t = down;
        // Only finger 0 goes down first; ACTION_POINTER_DOWN with pointer index 1 shifted into the
        // action then adds finger 1.
        harness.controller.onTouch(null, twoFingers(down, t, MotionEvent.ACTION_DOWN, 1, a, b, y));
        t += 20;
        harness.controller.onTouch(null, twoFingers(down, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, a, b, y));
        harness.frame();
        // Six moves interpolate both fingers linearly: at i = 3, with a going 140 to 40 and b
        // going 340 to 440, they are at 90 and 390.
        for (int i = 1; i <= 6; i++) {
            t += 20;
            harness.controller.onTouch(null, twoFingers(down, t, MotionEvent.ACTION_MOVE, 2,
                    a + (c - a) * i / 6, b + (d - b) * i / 6, y));
            harness.frame();
        }
        t += 20;
        // Finger 1 lifts first, then finger 0 with ACTION_UP in a one-pointer event, which ends
        // the gesture.
        harness.controller.onTouch(null, twoFingers(down, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, c, d, y));
        t += 20;
        harness.controller.onTouch(null, twoFingers(down, t, MotionEvent.ACTION_UP, 1, c, d, y));
        harness.frame();
    }

    /**
     * Builds an event of count pointers with ids from 0; pointer 0 sits at x0, any other at x1,
     * all at height y with pressure and size 1.
     */
    private static MotionEvent twoFingers(long down, long time, int action, int count, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
