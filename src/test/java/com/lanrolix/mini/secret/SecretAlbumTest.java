/*
 * Walks the secret album end to end through the harness: the entrance scene's lock button starts
 * either the set-up screen or the check screen, a photo is moved from the viewer's sheet into the
 * secret album, and it is deleted there. moveToSecret leaves only the entrance scene on the stack
 * and keeps the photo's bytes in moved for a later comparison, while secretAlbum waits for the
 * secret album's grid with its first photo loaded. tearDown leaves select mode and clears the
 * secret cache directory so no state carries into the next test.
 */
package com.lanrolix.mini.secret;

import static com.lanrolix.mini.AppHarness.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.lanrolix.BaseApplication;
import com.lanrolix.mini.AppHarness;
import com.lanrolix.mini.common.dialog.HintDialog;
import com.lanrolix.mini.scene.MainEntranceScene;
import com.lanrolix.mini.scene.PictureScene;
import com.lanrolix.mini.util.MediaSelector;
import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.bitmap.CacheDirectories;
import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.entity.SceneNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The secret album from the app's start: the entrance scene's lock button, the pattern screens it
 * starts, a photo moved in from the viewer's action sheet, and deleting it there.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretAlbumTest {
    /**
     * Four cells as column, row pairs, the top row left to right and then one down on the right;
     * it is saved as "0,0;1,0;2,0;2,1;".
     */
    private static final int[] PATTERN = {0, 0, 1, 0, 2, 0, 2, 1};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHarness harness;
    private byte[] moved;

    @Before
    public void setUp() throws Exception {
        harness = new AppHarness(tmp.getRoot());
        harness.album("Camera", 2);
        harness.start();
        // Settles once so start-up animations are done before the first tap.
        settle();
    }

    @After
    public void tearDown() {
        MediaSelector.getInstance().exitSelectMode();
        harness.finish();
        CacheDirectories.getInstance("secret").clearCache();
    }

    /** About 1.2 s of the app's clock, frame by frame, so animations end however slow the machine. */
    private void settle() {
        for (int i = 0; i < 75; i++) {
            harness.frame();
        }
    }

    /** Taps the entrance scene's lock button and starts the screen it asks for, as Android would. */
    private <T extends Activity> T lockButton(Class<T> screen) throws Exception {
        MainEntranceScene entrance = (MainEntranceScene) harness.scenes().get(0);
        // The lock button is the third child of the entrance scene's buttonBar field, read by
        // reflection.
        harness.tap(((SceneNode) field(entrance, "buttonBar")).getChildren().get(2));
        // The tap only asks for a screen; the test checks which one and builds it itself from that
        // same intent.
        Intent intent = shadowOf(harness.activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        harness.idle();
        return activity;
    }

    /** Opens the photo in the viewer, picks "secret" on its action sheet and confirms the hint. */
    private File moveToSecret(String album, int index) throws Exception {
        harness.tap(harness.albumCell(album));
        // Waits for the album's grid on top with items, then for the chosen photo's texture to
        // load before opening it.
        harness.until(() -> harness.top() instanceof PictureScene && ((PictureScene) harness.top()).getItems().size() > 0);
        PictureScene grid = (PictureScene) harness.top();
        harness.until(() -> grid.getItems().get(index).getPhotoSprite().getTextureItem().getLoadedTextureId() != 0);
        settle();
        File photo = new File(MediaStoreManager.getPathFromUri(Uri.parse(grid.getItems().get(index).getImageTexture().getMediaItem().mContentUri)));
        // The photo's bytes are read before the move, because the file no longer exists
        // afterwards.
        moved = Files.readAllBytes(photo.toPath());
        harness.openPhoto(grid.getItems().get(index));
        DialogFragment sheet = harness.openSheet();
        AdapterView<?> items = sheet.getDialog().findViewById(R.id.other_gridview);
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2); // wave, wobble, secret
        harness.idle();
        ((HintDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_confirm).performClick();
        // The move is done once the secret table holds one row and select mode has ended; back is
        // then pressed until only the entrance scene is left.
        harness.until(() -> BaseApplication.getDaoSession().getEntitySecretDao().count() == 1 && !MediaSelector.getInstance().isSelectMode());
        while (harness.scenes().size() > 1) {
            harness.activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle();
        }
        return photo;
    }

    private PictureScene secretAlbum() throws Exception {
        harness.until(() -> harness.top() instanceof PictureScene && ((PictureScene) harness.top()).getItems().size() > 0);
        PictureScene album = (PictureScene) harness.top();
        // The grid on top must be the secret album, whose set id the test expects to be
        // Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, ((MediaSet) field(album, "mediaSet")).mId);
        harness.until(() -> album.getItems().get(0).getPhotoSprite().getTextureItem().getLoadedTextureId() != 0);
        return album;
    }

    @Test
    public void onAFreshInstallTheLockButtonSetsThePatternAndOpensTheEmptyAlbumScreen() throws Exception {
        TPLSettingLockFragment setUp = lockButton(TPLSettingLockFragment.class);
        GestureLockTest.draw(setUp, PATTERN);
        GestureLockTest.draw(setUp, PATTERN);

        // The same pattern drawn twice is saved in the preferences, and the empty album screen is
        // started next.
        assertEquals("0,0;1,0;2,0;2,1;", PrefsUtil.getString(harness.app, "secret", null));
        assertEquals(SecretSettingActivity.class.getName(),
                shadowOf(harness.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhotoMovedFromTheViewersSheetShowsInTheSecretAlbumBehindThePattern() throws Exception {
        // A saved pattern makes the lock button start the check screen rather than set-up.
        PrefsUtil.putString(harness.app, "secret", "0,0;1,0;2,0;2,1;");
        File photo = moveToSecret("Camera", 0);

        TPLGestureActivity check = lockButton(TPLGestureActivity.class);
        // A different four-cell pattern toasts the wrong text and keeps the screen open; the right
        // one then opens the secret album.
        GestureLockTest.draw(check, 0, 0, 1, 1, 2, 2, 2, 1);
        assertEquals(harness.app.getString(R.string.secret_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        GestureLockTest.draw(check, PATTERN);

        PictureScene album = secretAlbum();
        assertEquals(1, album.getItems().size());
        // The secret album's one photo has the same bytes as the moved file, Camera's title counts
        // 1 instead of 2, and the original file is deleted.
        assertArrayEquals(moved, Files.readAllBytes(new File(
                album.getItems().get(0).getImageTexture().getMediaItem().mScreennailUri).toPath()));
        harness.until(() -> harness.albumCell("Camera") != null);
        assertEquals("Camera(1)", AppHarness.title(harness.albumCell("Camera")));
        assertFalse(photo.exists());
    }

    @Test
    public void deletingItInTheSecretAlbumRemovesItsCopyAndRow() throws Exception {
        moveToSecret("Camera", 0);
        // No pattern is set in this test; after this post the test expects the secret album on
        // top.
        MessageCenter.getInstance().post(4);
        PictureScene album = secretAlbum();
        MediaItem secret = album.getItems().get(0).getImageTexture().getMediaItem();
        // The thumbnail copy must exist before the delete, so its absence afterwards comes from
        // the delete.
        assertTrue(new File(secret.mThumbnailUri).exists());
        settle();

        float[] p = harness.screenOf(album.getItems().get(0));
        harness.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // The finger is held until select mode starts, then lifted, which checks the one photo.
        harness.until(() -> MediaSelector.getInstance().isSelectMode()); // a long press
        harness.touch(MotionEvent.ACTION_UP, p[0], p[1]);
        harness.tap((SceneNode) field(album, "deleteButton"));
        harness.idle();
        ((HintDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_confirm).performClick();
        // Once the secret table is empty, both the screennail and thumbnail files are gone.
        harness.until(() -> BaseApplication.getDaoSession().getEntitySecretDao().count() == 0);

        assertFalse(new File(secret.mScreennailUri).exists());
        assertFalse(new File(secret.mThumbnailUri).exists());
    }
}
