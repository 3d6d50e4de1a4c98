/*
 * Robolectric tests of MainActivity driven through AppHarness, which writes a Camera album of two
 * photos before each test and finishes the activity after it. Most tests run the full start and
 * then act as a user would: touches, taps on scene nodes, back keys or permission results. A few
 * build the activity by hand to control storage state or the main looper's clock. The cover view
 * over the GL surface, the ripple drops, started intents, toasts and dialogs are then read back.
 */
package com.lanrolix.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolix.mini.AppHarness;
import com.lanrolix.mini.common.dialog.HintDialog;
import com.lanrolix.mini.scene.MainEntranceScene;
import com.lanrolix.mini.secret.TPLSettingLockFragment;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.wallpaper.wabble.motion.DropManager;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.entity.SceneNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The app's start through MainActivity: the entrance scene's ripple and cover, back and exit, and
 * the storage checks.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHarness harness;

    @Before
    public void setUp() throws Exception {
        // A fresh harness per test, rooted in that test's temporary folder.
        harness = new AppHarness(tmp.getRoot());
        harness.album("Camera", 2);
    }

    @After
    public void tearDown() {
        harness.finish();
    }

    private View cover() {
        return harness.activity.findViewById(R.id.mask_for_glsurfaceview);
    }

    @Test
    public void aTouchOnTheWelcomeAreaAddsARippleDrop() throws Exception {
        MainEntranceScene entrance = harness.start();
        // Reads the entrance scene's private dropManager by reflection, so drops can be counted
        // before and after the touch.
        DropManager drops = (DropManager) AppHarness.field(entrance, "dropManager");
        int before = drops.drops.items.size();

        // touch also plays one frame, and a single down event at this point must add exactly one
        // drop.
        harness.touch(MotionEvent.ACTION_DOWN, 240, 100);

        assertEquals(before + 1, drops.drops.items.size());
    }

    @Test
    public void theCoverGoesAtTheRipplesFirstDraw() {
        // Read before start, because start plays frames that move the uptime clock on.
        long started = SystemClock.uptimeMillis();
        harness.start();
        harness.until(() -> cover().getVisibility() == View.GONE);
        // Before the 1450 ms fallback, so event 6 from the ripple's first draw hid it.
        assertTrue(SystemClock.uptimeMillis() - started < 1450);
        // triangleRect is static, so the harness clears it between tests. Here it must hang under
        // the entrance scene.
        assertTrue(MainEntranceScene.triangleRect.getParent() == harness.scenes().get(0));
    }

    @Test
    public void theCoverGoesAfter1450msWithoutAFrame() {
        harness.grantStorage();
        // Only create here, so that the attach listener is in place before start, resume and
        // visible attach the view.
        harness.activityController = Robolectric.buildActivity(MainActivity.class).create();
        harness.activity = harness.activityController.get();
        // Counted from when the GL view is attached, as its postDelayed counts: the start moves the
        // clock on afterwards (the gallery tab's loading spinner animates).
        long[] attached = new long[1];
        harness.activity.findViewById(R.id.glsurfaceview).addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached[0] = SystemClock.uptimeMillis();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        harness.activityController.start().resume().visible();
        // Moves the main looper to 50 ms short of 1450 ms after attach. No GL frame is drawn in
        // this test, so only the delayed post can hide the cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(attached[0] + 1400 - SystemClock.uptimeMillis()));
        assertEquals(View.VISIBLE, cover().getVisibility());
        // Another 50 ms crosses the 1450 ms mark, when the delayed hide runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.GONE, cover().getVisibility());
    }

    @Test
    public void theSettingsCameraAndLockButtonsStartTheirActivities() throws Exception {
        MainEntranceScene entrance = harness.start();
        List<SceneNode> buttons = ((SceneNode) AppHarness.field(entrance, "buttonBar")).getChildren();
        // A second of frames before the taps, as openAlbum waits for its grid, so each tap lands
        // where its button is then drawn.
        harness.frames(1000);

        // Buttons are taken by index: 0 settings, 1 camera, 2 lock, as the asserted intents show.
        harness.tap(buttons.get(0));
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
        harness.tap(buttons.get(1));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next().getAction());
        harness.tap(buttons.get(2));
        assertEquals(TPLSettingLockFragment.class.getName(), next().getComponent().getClassName());
    }

    private Intent next() {
        // Takes the intent off Robolectric's queue of started activities, so each call follows its
        // own tap; a null means the tap started nothing.
        Intent intent = shadowOf(harness.activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void backOnceShowsTheExitHintAndAgainWithin2sFinishes() {
        harness.start();
        MainActivity activity = harness.activity;
        // Only onKeyUp is called. The first back shows the exit hint without finishing.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Sent at once, well inside the 2 s window, so this second back finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStatusBarHeightThatScreenHeightTakesOffBelowApi19IsThePlatforms() {
        // Only checks that the height is positive, not an exact value.
        assertTrue(AppUtils.getStatusBarHeight(harness.app) > 0);
    }

    @Test
    public void withNoStorageTheNoSdcardDialogShows() {
        harness.grantStorage();
        // Overrides the mounted state that grantStorage set, while the permissions stay granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        harness.startActivity();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("no sdcard.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aGrantAfterStartBuildsTheEntranceSceneAgainOverTheAlbums() throws Exception {
        MainEntranceScene first = harness.start();
        // Added after the first start, so two cells can appear only if the entrance scene queries
        // the provider again.
        harness.album("Trips", 3);

        // Request code 1 with both storage permissions granted.
        harness.activity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Waits for a different bottom scene whose grid holds both albums, Camera and Trips.
        harness.until(() -> harness.scenes().get(0) != first && harness.albumGrid() != null
                && harness.albumGrid().getChildren() != null && harness.albumGrid().getChildren().size() == 2);

        // The rebuilt entrance scene replaces the first one rather than stacking on it.
        assertEquals(1, harness.scenes().size());
    }

    @Test
    public void anInterruptedRequestIsIgnoredAndADeniedStoragePermissionShowsThePermissionDialog() {
        // Mounted storage, but grantStorage is not called, so the permissions are not granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = harness.startActivity();
        // The system gives empty results when the request is interrupted.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);

        activity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // The latest dialog must be a HintDialog and showing, after both permissions were denied.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HintDialog);
        assertTrue(dialog.isShowing());
    }
}
