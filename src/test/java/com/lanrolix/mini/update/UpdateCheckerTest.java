/*
 * Checks both ways an update check reports: at start it shows an AlertDialog offering a newer
 * server version, and from the settings screen it shows a hint dialog when the server's version
 * equals the installed one. serve starts the rule's server with an empty items file, a store path
 * and the version it announces, then builds a plain activity to host the dialogs.
 */
package com.lanrolix.mini.update;

import static com.lanrolix.mini.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.lanrolix.mini.AppServerRule;
import com.lanrolix.mini.activity.SettingsActivity;
import com.lanrolix.minigallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The update check against the app-server stand-in; the installed version is the manifest's 1.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Rule
    public AppServerRule server = new AppServerRule();

    private Activity serve(String version) throws Exception {
        server.start(dir.newFile("items.txt").toPath(), dir.getRoot().toPath().resolve("store.txt"), version);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void checkAtStartOffersTheServersNewerVersion() throws Exception {
        Activity host = serve("1.2");
        // The dialog appears later, so the test waits for it before reading it; 1.2 is above the
        // installed 1.0, so it must offer that version.
        new UpdateChecker(host, false).check();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.getString(R.string.update_new_version, "1.2"), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void manualCheckFromSettingsSaysWhenThereIsNone() throws Exception {
        serve("1.0");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking the version row starts the check by hand.
        settings.findViewById(R.id.version_layout).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(settings.getString(R.string.update_hint), content.getText().toString());
        // With equal versions the hint dialog shows update_hint and no AlertDialog is made.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
