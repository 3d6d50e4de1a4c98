/*
 * Runs the feedback screen against a local app server started through AppServerRule with a reasons
 * file and a store path. openLoaded and waitFor poll until the network load has filled the list.
 * The list's adapter holds one row per reason plus a footer with the commit button.
 * pickTwoAndRemark drives rows by clicks and typing and settles the looper after each step. The
 * tests check the listed reasons, the commit button's colour, what the server stored, and the
 * error view when the server is down or answers with an error code.
 */
package com.lanrolix.mini.feedback;

import static com.lanrolix.mini.AppServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrolix.mini.AppServerRule;
import com.lanrolix.minigallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import appserver.AppServer;

/** The feedback screen against the app-server stand-in on ServerConfig's port. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {
    /**
     * Holds the reasons file and the store, and each test gets a fresh folder.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Rule
    public AppServerRule serverRule = new AppServerRule();
    /**
     * Set by startServer; only the commit test reads it back to see what was stored.
     */
    private AppServer server;

    private void startServer(Path items, Path store) throws Exception {
        server = serverRule.start(items, store, "1.0");
    }

    private Path reasons(String... lines) throws Exception {
        Path items = dir.newFile("items.txt").toPath();
        // One reason per line; listsTheServersReasons expects the rows in this same order.
        Files.write(items, Arrays.asList(lines), StandardCharsets.UTF_8);
        return items;
    }

    private static FeedbackErrorMvpLceActivity open() {
        return Robolectric.buildActivity(FeedbackErrorMvpLceActivity.class).setup().get();
    }

    private static RecyclerView list(FeedbackErrorMvpLceActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    private static View row(FeedbackErrorMvpLceActivity activity, int position) {
        // Only works for laid-out positions, since findViewHolderForAdapterPosition gives null
        // otherwise. This is why openLoaded waits for the footer's holder.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int commitColor(FeedbackErrorMvpLceActivity activity) {
        // The footer is the last adapter position, itemCount minus 1; with three reasons that is
        // position 3.
        View commit = row(activity, list(activity).getAdapter().getItemCount() - 1).findViewById(R.id.btn_commit);
        // Reads the solid colour of the button's GradientDrawable background, which the screen
        // changes as the form fills.
        return ((GradientDrawable) commit.getBackground()).getColor().getDefaultColor();
    }

    /** Loads the list of reasons; returns once the rows and the footer are laid out. */
    private static FeedbackErrorMvpLceActivity openLoaded(int reasons) throws Exception {
        FeedbackErrorMvpLceActivity activity = open();
        // Waits for reasons + 1 items, the extra one being the footer. It also waits for the
        // footer row to be laid out, so commitColor and the commit click can find it.
        waitFor(() -> list(activity).getAdapter().getItemCount() == reasons + 1
                && list(activity).findViewHolderForAdapterPosition(reasons) != null);
        return activity;
    }

    /** Picks reasons 0 and 1 and types a remark in the last reason's box. */
    private static void pickTwoAndRemark(FeedbackErrorMvpLceActivity activity) throws Exception {
        row(activity, 0).findViewById(R.id.item_layout).performClick();
        settle();
        row(activity, 1).findViewById(R.id.item_layout).performClick();
        settle();
        ((EditText) row(activity, 2).findViewById(R.id.edit_content)).setText("slow");
        settle();
    }

    /** Lets the screen redraw and runs its 200 ms refresh after typing. */
    private static void settle() {
        // Advances the paused looper's clock by 300 ms, past the 200 ms delay, so delayed tasks
        // run as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void listsTheServersReasons() throws Exception {
        startServer(reasons("Too slow", "Crashes", "Other"), dir.getRoot().toPath().resolve("store.txt"));
        FeedbackErrorMvpLceActivity activity = openLoaded(3);

        for (int i = 0; i < 3; i++) {
            TextView text = (TextView) row(activity, i).findViewById(R.id.text_content);
            assertEquals(Arrays.asList("Too slow", "Crashes", "Other").get(i), text.getText().toString());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentView).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.edit_content).getVisibility());
    }

    @Test
    public void pickingTwoAndTypingARemarkTurnsCommitRed() throws Exception {
        startServer(reasons("Too slow", "Crashes", "Other"), dir.getRoot().toPath().resolve("store.txt"));
        FeedbackErrorMvpLceActivity activity = openLoaded(3);
        // The colour before anything is picked; pickTwoAndRemark must turn it into the second
        // value checked below.
        assertEquals(0xFFD6D7DA, commitColor(activity));

        pickTwoAndRemark(activity);

        assertEquals(0xFFEF4C4F, commitColor(activity));
    }

    @Test
    public void commitStoresTheFeedbackToastsAndCloses() throws Exception {
        startServer(reasons("Too slow", "Crashes", "Other"), dir.getRoot().toPath().resolve("store.txt"));
        FeedbackErrorMvpLceActivity activity = openLoaded(3);
        pickTwoAndRemark(activity);

        row(activity, 3).findViewById(R.id.btn_commit).performClick();
        // The commit finishes asynchronously, so the test polls until finish was called before
        // reading the store.
        waitFor(activity::isFinishing);

        // The store holds exactly one entry: the typed remark followed by the two picked reasons,
        // in the format the server records.
        assertEquals(Collections.singletonList("slowToo slow#11#Crashes#11#"), server.storedFeedback());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheErrorViewAndATapReloads() throws Exception {
        FeedbackErrorMvpLceActivity activity = open();
        View error = activity.findViewById(R.id.errorView);
        // No server has been started yet, so the load fails and the error view appears.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.contentView).getVisibility());

        startServer(reasons("Too slow", "Crashes"), dir.getRoot().toPath().resolve("store.txt"));
        // Tapping the error view reloads. With two reasons, the adapter then holds three items
        // counting the footer.
        error.performClick();
        waitFor(() -> list(activity).getAdapter().getItemCount() == 3);

        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentView).getVisibility());
    }

    @Test
    public void aServerErrorCodeEndsTheLoadingView() throws Exception {
        // Points the server at a reasons file that was never created. The test expects the
        // resulting error code to end the loading view.
        startServer(dir.getRoot().toPath().resolve("missing.txt"), dir.getRoot().toPath().resolve("store.txt"));
        FeedbackErrorMvpLceActivity activity = open();

        waitFor(() -> activity.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_loading).getVisibility());
    }

    @Test
    public void aServerErrorCodeOnCommitDismissesTheDialogAndStays() throws Exception {
        // A directory as the store: the server answers the submission with code 1.
        startServer(reasons("Too slow", "Crashes", "Other"), dir.newFolder("store").toPath());
        FeedbackErrorMvpLceActivity activity = openLoaded(3);
        pickTwoAndRemark(activity);

        row(activity, 3).findViewById(R.id.btn_commit).performClick();
        waitFor(() -> activity.getString(R.string.feedback_error).equals(ShadowToast.getTextOfLatestToast()));

        // After the error toast, the dialog shown during the commit must be gone and the screen
        // must stay open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
