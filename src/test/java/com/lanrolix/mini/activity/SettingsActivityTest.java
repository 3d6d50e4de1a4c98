/*
 * Drives the settings screen under Robolectric. Each test builds the activity through open, which
 * idles the main looper so that posted work has run. Rows are clicked through click, which idles
 * the looper again after each click. The tests check the version text, check that clearing the
 * bitmap cache deletes a file only after the dialog's confirm button and never on cancel, and
 * check that the feedback row starts the feedback activity.
 */
package com.lanrolix.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanrolix.mini.feedback.FeedbackErrorMvpLceActivity;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bitmap.CacheDirectories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Runs every task already queued on the paused main looper, so posted callbacks finish before
     * the next assertion reads the screen.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click through ButterKnife, whose listeners take the next click only after the main thread ran. */
    private static void click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static SettingsActivity open() {
        // setup drives create, start and resume, so the views are bound before the test looks them
        // up.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void showsTheInstalledVersion() {
        SettingsActivity activity = open();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void cacheClearRemovesTheCachedFilesOnlyAfterConfirming() throws Exception {
        SettingsActivity activity = open();
        File folder = new File(CacheDirectories.rootDir, CacheDirectories.BITMAP_FOLDER);
        // Passes either when the folder already exists or when mkdirs makes it. The test needs a
        // real file in the cache folder to see the delete happen.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        File cached = new File(folder, "content___media_1_thumb");
        Files.write(cached.toPath(), new byte[]{1});

        click(activity, R.id.delete_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must dismiss the dialog and leave the cached file in place.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(cached.exists());

        click(activity, R.id.delete_layout);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The clear runs on its own thread and then posts the toast to the main thread.
        long end = System.nanoTime() + 5_000_000_000L;
        // Polls in 10 ms steps and idles the looper each time so the posted toast can run. It
        // gives up after five seconds, and the assertions below then fail instead of the test
        // hanging.
        while (ShadowToast.getLatestToast() == null && System.nanoTime() < end) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(cached.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRowOpensTheFeedbackScreen() {
        SettingsActivity activity = open();
        click(activity, R.id.layout_feedback);
        // Robolectric records started intents rather than launching them, so the component name
        // shows which screen was asked for.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackErrorMvpLceActivity.class.getName(), started.getComponent().getClassName());
    }
}
