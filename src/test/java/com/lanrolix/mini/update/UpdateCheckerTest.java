package com.lanrolix.mini.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.lanrolix.minigallery.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The update check against the app-server stand-in; the installed version is the manifest's 1.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private AppServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private Activity serve(String version) throws Exception {
        server = new AppServer(dir.newFile("items.txt").toPath(), dir.getRoot().toPath().resolve("store.txt"), version);
        server.start(AppServer.DEFAULT_PORT);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void checkAtStartOffersTheServersNewerVersion() throws Exception {
        Activity host = serve("1.2");
        new UpdateChecker(host, false).check();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.getString(R.string.update_new_version, "1.2"), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void manualCheckFromSettingsSaysWhenThereIsNone() throws Exception {
        Activity host = serve("1.0");
        new UpdateChecker(host, true).check();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(host.getString(R.string.update_latest, "1.0"), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
