/*
 * Starts the app's main screen through AppHarness over a temporary folder, with an album named
 * Camera and a count of 2. The AppServerRule server is started either before the screen or only
 * after the tab has failed to load. harness.until polls until the gallery page, the first fragment
 * in the support fragment manager, has data and a single laid-out child. The tests check that the
 * page sits in the tab bar's ViewPager and that the error view reloads once the server is up. They
 * also check that a window touch still reaches the GL entrance scene, and that tab texts and tab
 * taps work.
 */
package com.lanrolix.mini.galleryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrolix.mini.AppHarness;
import com.lanrolix.mini.AppServerRule;
import com.lanrolix.mini.common.widget.TabScrollView;
import com.lanrolix.mini.scene.MainEntranceScene;
import com.lanrolix.mini.wallpaper.wabble.motion.DropManager;
import com.lanrolix.minigallery.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The gallery tab as MainActivity's pager hosts it, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTabTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public AppServerRule server = new AppServerRule();
    /**
     * Created inside each test; tearDown finishes it only if a test got that far.
     */
    private AppHarness harness;

    @After
    public void tearDown() {
        // A test that fails before creating the harness leaves this null.
        if (harness != null) {
            harness.finish();
        }
    }

    @Test
    public void theFirstPageShowsWhatTheServerAnswersAndTheGlHomeStillTakesTouches() throws Exception {
        // An empty items file, created before the screen starts so the first load succeeds; the
        // list then lays out one child.
        server.start(tmp.newFile("items.txt").toPath(), tmp.getRoot().toPath().resolve("store.txt"), "1.0");
        harness = new AppHarness(tmp.getRoot());
        harness.album("Camera", 2);
        MainEntranceScene entrance = harness.start();

        ViewPager pager = ((TabScrollView) harness.activity.findViewById(R.id.tab_viewpager)).getViewPager();
        // The gallery page is the first fragment, at index 0.
        GalleryFragmentFragment page = (GalleryFragmentFragment) harness.activity.getSupportFragmentManager().getFragments().get(0);
        // The page's view is attached directly to the pager, as one of its pages.
        assertSame(pager, page.getView().getParent());
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        // Waits for data and for exactly one laid-out child, the header row.
        harness.until(() -> page.hasData() && list.getChildCount() == 1);
        // The header row is laid out; the no-data text is gone and swipe refresh is off.
        assertEquals(View.GONE, page.getView().findViewById(R.id.loadedNoData).getVisibility());
        assertFalse(((SwipeRefreshLayout) page.getView().findViewById(R.id.contentView)).isEnabled());

        // A touch on the welcome area, through the window as the system delivers it, still
        // reaches the GL home and adds a ripple drop.
        DropManager drops = (DropManager) AppHarness.field(entrance, "dropManager");
        int before = drops.drops.items.size();
        long now = SystemClock.uptimeMillis();
        // Dispatching at the decor view sends the touch through the whole view tree, so it has to
        // pass the tab's views on its way to the GL home.
        harness.activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 100, 0));
        // Runs a frame so the scene handles the queued touch and adds its drop.
        harness.frame();
        assertEquals(before + 1, drops.drops.items.size());
    }

    @Test
    public void withTheServerDownTheTabShowsTheErrorViewAndATapOnItLoadsOnceTheServerIsUp() throws Exception {
        harness = new AppHarness(tmp.getRoot());
        harness.album("Camera", 2);
        harness.start();
        GalleryFragmentFragment page = (GalleryFragmentFragment) harness.activity.getSupportFragmentManager().getFragments().get(0);
        View error = page.getView().findViewById(R.id.errorView);
        // No server has been started, so the first load fails and shows the error view.
        harness.until(() -> error.getVisibility() == View.VISIBLE);

        server.start(tmp.newFile("items.txt").toPath(), tmp.getRoot().toPath().resolve("store.txt"), "1.0");
        // The server now answers, and the tap on the error view starts a new load.
        error.performClick();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        harness.until(() -> page.hasData() && list.getChildCount() == 1);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void tabTextsSetOnTheBarShowOnTabsAndATapOnOneSelectsIt() throws Exception {
        harness = new AppHarness(tmp.getRoot());
        harness.album("Camera", 2);
        harness.start();
        TabScrollView tabs = (TabScrollView) harness.activity.findViewById(R.id.tab_viewpager);
        int[] selected = {-1};
        // Keeps the last reported position; -1 means no change was reported.
        tabs.setTabChangeListener(position -> selected[0] = position);

        tabs.setTexts(new int[]{R.string.cancel, R.string.confirm});
        // The tab bar's text views are looked up by their index as id, so id 1 is the second tab.
        TextView second = (TextView) tabs.findViewById(1);
        assertEquals(harness.activity.getString(R.string.confirm), second.getText().toString());
        second.performClick();
        assertEquals(1, selected[0]);
    }
}
