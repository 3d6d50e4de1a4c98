/*
 * Covers select mode in an album's grid with the actions on its selection, and the viewer's action
 * sheet with its delete, secret, wave and wobble items, through the harness over three albums:
 * Camera with 3 photos, Trips with 2 and png with one. The album directories are kept so tests can
 * count the files left after a delete, copy or move. Select mode and wallpaper state are reached
 * through getInstance and static calls, so tearDown resets them along with the secret cache before
 * the next test. Helpers open the viewer and its sheet, pick sheet items, confirm hint dialogs,
 * and check that the viewer still pages after an action.
 */
package com.lanrolix.mini.util;

import static com.lanrolix.mini.AppHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrolix.mini.AppHarness;
import com.lanrolix.mini.common.dialog.HintDialog;
import com.lanrolix.mini.common.dialog.ListDialog;
import com.lanrolix.mini.gallery.BigPicPage;
import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.gallery.animation.AnimatedPage;
import com.lanrolix.mini.scene.BigPictureScene;
import com.lanrolix.mini.scene.PictureScene;
import com.lanrolix.mini.wallpaper.Wallpaper;
import com.lanrolix.mini.wallpaper.WallpaperStart;
import com.lanrolix.mini.wallpaper.scene.MultiTriangleScene;
import com.lanrolix.mini.wallpaper.scene.TuoyuanWobbleScene;
import com.lanrolix.mini.wallpaper.wabble.AreaChooserActivity;
import com.lanrolix.mini.wallpaper.wabble.WallpaperState;
import com.lanrolix.mini.wallpaper.wabble.globject.TuoyuanTextureRect;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bitmap.CacheDirectories;
import com.lanrolix.opengl.entity.RenderHandler;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.TextTexture;
import com.lanrolix.opengl.glTexture.TextureRequest;
import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Select mode in an album's grid and the actions on the selection (delete, copy, share), and the
 * viewer's action sheet, with the app started over albums of photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHarness harness;
    private File camera;
    private File trips;
    private File png;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness(tmp.getRoot());
        // album returns the album's directory, which the tests list to count files.
        camera = harness.album("Camera", 3);
        trips = harness.album("Trips", 2);
        png = harness.album("png", 1); // png0.png
        harness.start();
    }

    @After
    public void tearDown() {
        // Select mode is left explicitly, since a test may end with it still on.
        MediaSelector.getInstance().exitSelectMode();
        WallpaperState.reset();
        harness.finish();
        CacheDirectories.getInstance("secret").clearCache();
    }

    @Test
    public void aLongPressEntersSelectModeAndChecksThePhotoAndATapChecksAnother() throws Exception {
        PictureScene album = harness.openAlbum("Camera");
        // A long press enters select mode with the photo checked and shows the delete button; a
        // tap in select mode then checks a second photo.
        longPress(album.getItems().get(0));
        assertTrue(MediaSelector.getInstance().isSelectMode());
        assertTrue(button(album, "deleteButton").isVisible());
        harness.tap(album.getItems().get(1));

        // The selector's list now holds both photos and nothing else.
        assertEquals(2, selected().size());
        assertTrue(selected().contains(album.getItems().get(0)) && selected().contains(album.getItems().get(1)));
    }

    @Test
    public void deleteConfirmedRemovesBothFilesAndTheGridShrinks() throws Exception {
        final PictureScene album = harness.openAlbum("Camera");
        longPress(album.getItems().get(0));
        harness.tap(album.getItems().get(1));

        // Deleting the two checked photos asks first; the confirm click starts the delete.
        harness.tap(button(album, "deleteButton"));
        harness.idle();
        HintDialog ask = (HintDialog) ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_confirm).performClick();
        // The delete worker spins on its own thread until the progress dialog is attached, which
        // the main thread does only on its next turn: it must still see it then.
        Thread.sleep(500);
        harness.until(() -> album.getItems().size() == 1 && !MediaSelector.getInstance().isSelectMode());

        // One of Camera's 3 files remains, and the success toast is shown.
        assertEquals(1, camera.listFiles().length);
        assertEquals(AppUtils.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyIntoAnotherAlbumAddsTheFilesThere() throws Exception {
        PictureScene album = harness.openAlbum("Camera");
        // One photo is checked, so the copy adds exactly one file to Trips.
        longPress(album.getItems().get(2));

        harness.tap(button(album, "copyButton"));
        harness.idle();
        ListDialog albums = null;
        // The last ListDialog still showing is the album list; dialogs shown earlier may already
        // be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ListDialog && dialog.isShowing()) {
                albums = (ListDialog) dialog;
            }
        }
        ListView list = albums.getListView();
        int row = rowOf(list, "Trips");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Trips goes from 2 files to 3, exactly one named from Camera, while Camera keeps its 3,
        // so the file was copied rather than moved.
        harness.until(() -> trips.listFiles().length == 3);

        int copies = 0;
        for (File file : trips.listFiles()) {
            copies += file.getName().startsWith("Camera") ? 1 : 0;
        }
        assertEquals(1, copies);
        assertEquals(3, camera.listFiles().length);
    }

    @Test
    public void movingToTheSecretAlbumKeepsANameWhoseExtensionAlsoBeginsIt() throws Exception {
        PictureScene album = harness.openAlbum("png");
        longPress(album.getItems().get(0));

        harness.tap(button(album, "lockButton"));
        harness.idle();
        ((HintDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_confirm).performClick();
        // Once png's directory is empty, the secret directory's first name must start with png0:
        // the file png0.png keeps its base name although png also begins it.
        harness.until(() -> png.listFiles().length == 0);

        String[] moved = new File(CacheDirectories.secretDir).list();
        assertTrue(moved[0] + "", moved.length > 0 && moved[0].startsWith("png0"));
    }

    @Test
    public void shareWithNothingSelectedToastsAndWithOneOpensTheChooserOfImageApps() throws Exception {
        ComponentName viewer = new ComponentName("com.example.photos", "com.example.photos.Share");
        // A made-up activity that takes ACTION_SEND of any image in the default category, so the
        // chooser lists exactly one app.
        shadowOf(harness.app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(harness.app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        PictureScene album = harness.openAlbum("Camera");
        longPress(album.getItems().get(0));
        // Tapping the long-pressed photo again unchecks it, leaving select mode on with nothing
        // selected, so share only toasts no_select.
        harness.tap(album.getItems().get(0)); // unchecked again

        harness.tap(button(album, "shareButton"));
        assertEquals(AppUtils.getString(R.string.no_select), ShadowToast.getTextOfLatestToast());

        // With the second photo checked, share opens the chooser; picking its one row starts the
        // registered activity with ACTION_SEND.
        harness.tap(album.getItems().get(1));
        harness.tap(button(album, "shareButton"));
        harness.idle();
        ListDialog chooser = (ListDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        harness.idle();
        Intent started = shadowOf(harness.activity).getNextStartedActivity();
        assertEquals(viewer, started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
    }

    @Test
    public void theViewersMoreOpensTheSheetWithSixItemsAndItsCancelClosesIt() throws Exception {
        harness.openPhoto(harness.openAlbum("Camera").getItems().get(0));
        DialogFragment sheet = harness.openSheet();
        assertNotNull(sheet);
        AdapterView<?> grid = sheet.getDialog().findViewById(R.id.other_gridview);
        // The sheet's grid offers six items, and its tv_confirm button closes it, so the fragment
        // is no longer added.
        assertEquals(6, grid.getAdapter().getCount());

        sheet.getDialog().findViewById(R.id.tv_confirm).performClick();
        harness.idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void deletingThenHidingTheShownPhotoFromTheSheetLeavesTheViewerPagingAndTakingTaps() throws Exception {
        PrefsUtil.putString(harness.app, "secret", "0,0;1,0;2,0;2,1;"); // the pattern is set
        openViewer(0);
        // The grid's items are copied now, because after the deletes below the grid's own list
        // changes while these items stay comparable by identity.
        List<PhotoItem> photos = new ArrayList<>(((PictureScene) harness.scenes().get(1)).getItems());
        BigPicPage pager = AppHarness.child(harness.top(), BigPicPage.class);
        // Delete at sheet position 5 leaves 2 of Camera's 3 files.
        confirmOnTheSheet(5, 2); // delete
        assertTheViewerPagesOnFrom(0); // the second photo, then the third

        harness.openSheet();
        // Moving the shown last photo to secret leaves 1 file; the viewer falls back to the
        // original second photo, and its sheet still opens.
        confirmOnTheSheet(2, 1); // secret, on the last photo
        assertSame(photos.get(1), ((AnimatedPage) pager.getCurrentChild()).getItem());
        assertTrue(harness.openSheet().isAdded());
    }

    @Test
    public void theSheetsWaveThenSetSavesTheChoiceAndARestartedWallpaperDrawsIt() throws Exception {
        Uri photo = openViewer(0);
        sheetItem(0); // wave
        // The wave item pushes a MultiTriangleScene, and its preview texture must load before the
        // bar is used.
        harness.until(() -> harness.top() instanceof MultiTriangleScene);
        TextureRequest preview = WallpaperStart.picture(harness.top());
        harness.until(() -> preview.getLoadedTextureId() != 0);

        assertEquals(2, ((SceneNode) field(harness.top(), "areaTooltip")).getChildCount()); // "choose area" too
        harness.tap(tooltip(harness.top(), 1)); // "set as wallpaper"
        // Set as wallpaper starts an activity for result, which the test expects with request code
        // 6.
        ShadowActivity.IntentForResult request = shadowOf(harness.activity).getNextStartedActivityForResult();
        assertEquals(6, request.requestCode);
        // The system sets this app's wallpaper and returns.
        shadowOf(harness.app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(harness.app).setWallpaperComponent(new ComponentName(harness.app, Wallpaper.class));
        shadowOf(harness.activity).receiveResult(request.intent, Activity.RESULT_OK, null);

        WallpaperState.reset(); // a new process
        // The engine started after the reset describes a ripple over the chosen photo's uri and
        // has loaded a texture.
        Wallpaper.WallpaperEngine wallpaper = WallpaperStart.start(1);
        assertEquals("ripple over " + photo, WallpaperStart.describe(wallpaper));
        assertNotEquals(0, WallpaperStart.loaded(wallpaper));

        // Back leaves the preview, and the viewer is on the first photo again and still pages.
        harness.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTheViewerPagesOnFrom(0);
    }

    @Test
    public void theSheetsWobblePreviewsTheWobbleAndChoosingAnAreaMovesIt() throws Exception {
        openViewer(0);
        sheetItem(1); // wobble
        harness.until(() -> harness.top() instanceof TuoyuanWobbleScene);
        final TuoyuanWobbleScene wobble = (TuoyuanWobbleScene) harness.top();
        TuoyuanTextureRect ellipse = AppHarness.child(wobble, TuoyuanTextureRect.class);
        // The test goes on only once the ellipse's newCenterX field differs from centerX and its
        // centerY is more than 0.1 from the middle, so the later centring is a visible change.
        harness.until(() -> (Float) field(ellipse, "newCenterX") != ellipse.centerX);
        assertTrue(Math.abs(ellipse.centerY) > 0.1f);

        // "choose area", clicked as a tap on it would: Robolectric's fonts have no height, so both
        // tooltips of the bar are endlessly wide and a tap hits the top one.
        tooltip(wobble, 0).onClick(0, 0);
        ShadowActivity.IntentForResult request = shadowOf(harness.activity).getNextStartedActivityForResult();
        // Choose area starts the crop screen for result with Crop.REQUEST_CROP.
        assertEquals(Crop.REQUEST_CROP, request.requestCode);
        // The crop screen on the photo; its area starts in the middle, and "done" keeps it.
        AreaChooserActivity chooser = Robolectric.buildActivity(AreaChooserActivity.class, request.intent).setup().get();
        // Waits up to 100 rounds of 20 ms for the crop screen's cropView, and after done again for
        // the screen to finish.
        for (int i = 0; i < 100 && field(chooser, "cropView") == null; i++) {
            harness.idle();
            Thread.sleep(20);
        }
        chooser.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        for (int i = 0; i < 100 && !chooser.isFinishing(); i++) {
            harness.idle();
            Thread.sleep(20);
        }
        // The crop screen's result code and intent are handed back to the app's activity, as the
        // system would.
        shadowOf(harness.activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        harness.frame();

        // The crop screen's first area is the middle of the photo, to its whole pixels.
        TuoyuanTextureRect moved = AppHarness.child(wobble, TuoyuanTextureRect.class);
        assertEquals(0, moved.centerX, 0.02);
        assertEquals(0, moved.centerY, 0.02);

        // The header is the bar with the title's text; its back arrow is attached last.
        List<SceneNode> header = wobble.getChildren().stream()
                .filter(bar -> AppHarness.child(bar, TextTexture.class) != null).findFirst().get().getChildren();
        header.get(header.size() - 1).onClick(0, 0); // clicked as "choose area" above
        // Leaving the wobble preview returns to the viewer on the first photo, which still pages.
        assertTheViewerPagesOnFrom(0);
    }

    /** Opens the viewer on a photo of Camera and its "more" sheet; returns the photo. */
    private Uri openViewer(int index) throws Exception {
        PictureScene album = harness.openAlbum("Camera");
        PhotoItem item = album.getItems().get(index);
        harness.openPhoto(item);
        harness.openSheet();
        // The uri is parsed from the item's content uri string, the value the wallpaper
        // description is later compared with.
        return Uri.parse(item.getImageTexture().getMediaItem().mContentUri);
    }

    /** The viewer is on top again, on Camera's photo at index, and a swipe moves to the next one. */
    private void assertTheViewerPagesOnFrom(int index) {
        // One frame first so the scene stack shows the last change; the grid's current items are
        // read, so index + 1 must exist.
        harness.frame();
        assertTrue(harness.top() instanceof BigPictureScene);
        List<PhotoItem> photos = ((PictureScene) harness.scenes().get(1)).getItems();
        BigPicPage pager = AppHarness.child(harness.top(), BigPicPage.class);
        assertSame(photos.get(index), ((AnimatedPage) pager.getCurrentChild()).getItem());
        swipe(pager);
        assertSame(photos.get(index + 1), ((AnimatedPage) pager.getCurrentChild()).getItem());
    }

    private void swipe(BigPicPage pager) {
        // A leftward 320-pixel drag in 8 steps, then a wait for the pager to stop and 300 frames
        // so the new page settles.
        harness.drag(400, 400, 80, 400, 8);
        harness.until(() -> !pager.isAnimating());
        harness.frames(300);
    }

    private void sheetItem(int position) {
        // The sheet is found by its fragment tag; the item click runs the item's action, then idle
        // and a frame let the scene react.
        DialogFragment sheet = (DialogFragment) harness.activity.getSupportFragmentManager()
                .findFragmentByTag("dialog_fragment");
        AdapterView<?> grid = sheet.getDialog().findViewById(R.id.other_gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        harness.idle();
        harness.frame();
    }

    /**
     * Picks an item of the open sheet that acts on the shown photo and asks first (delete, secret),
     * confirms, and waits until the album has that many files and the viewer takes touches again.
     */
    private void confirmOnTheSheet(int position, int filesLeft) {
        sheetItem(position);
        ((HintDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_confirm).performClick();
        // Waits for Camera to hold filesLeft files and for select mode to end, then for rendering
        // to resume, so the viewer takes touches again.
        harness.until(() -> camera.listFiles().length == filesLeft && !MediaSelector.getInstance().isSelectMode());
        harness.until(() -> !RenderHandler.isPaused());
    }

    /** A tooltip of the wallpaper preview's bottom bar. */
    private static SceneNode tooltip(SceneNode scene, int index) throws Exception {
        return ((SceneNode) field(scene, "areaTooltip")).getChildren().get(index);
    }

    private void longPress(SceneNode node) {
        // The finger is held at the node's screen point until select mode starts, then lifted, so
        // the press is not also taken as a tap.
        float[] p = harness.screenOf(node);
        harness.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        harness.until(() -> MediaSelector.getInstance().isSelectMode());
        harness.touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    @SuppressWarnings("unchecked")
    private static List<PhotoItem> selected() throws Exception {
        // Reads MediaSelector's selectedItems field by reflection.
        return (List<PhotoItem>) field(MediaSelector.getInstance(), "selectedItems");
    }

    private static SceneNode button(PictureScene album, String name) throws Exception {
        // Each button is the album scene's field of that name, read by reflection.
        return (SceneNode) field(album, name);
    }

    private static int rowOf(ListView list, String name) {
        // A row matches when its adapter item's text or its built row view's text contains the
        // name; the first match is taken, and no match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).contains(name)
                    || textOf(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String textOf(View view) {
        // A TextView gives its text; a group joins its children's text depth first, so a row with
        // "Trips" and "(2)" views yields "Trips(2)"; any other view gives "".
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
