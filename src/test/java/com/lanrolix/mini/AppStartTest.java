package com.lanrolix.mini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanrolix.mini.gallery.AlbumTitle;
import com.lanrolix.mini.scene.MainEntranceScene;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.SceneNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the app over two albums of photos written here and prints
 * the scene stack and the album titles with their counts, as the entrance scene shows them.
 * Run: mvn -B -q test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.finish();
    }

    @Test
    public void start() throws Exception {
        harness = new AppHarness(tmp.getRoot());
        harness.album("Camera", 3);
        harness.album("Trips", 2);
        MainEntranceScene entrance = harness.start();

        System.out.println("Scene stack (bottom to top):");
        for (GLSceneObject scene : harness.scenes()) {
            System.out.println("  " + scene.getClass().getSimpleName());
        }
        List<String> titles = titles(harness.albumGrid());
        System.out.println("Albums:");
        for (String title : titles) {
            System.out.println("  " + title);
        }

        assertEquals(1, harness.scenes().size());
        assertTrue(harness.scenes().get(0) == entrance);
        assertEquals(2, titles.size());
        assertTrue(titles.toString(), titles.contains("Camera(3)") && titles.contains("Trips(2)"));
    }

    /** The text each album cell draws. */
    static List<String> titles(SceneNode grid) {
        List<String> titles = new ArrayList<String>();
        for (SceneNode cell : grid.getChildren()) {
            if (cell instanceof AlbumTitle) {
                titles.add(AppHarness.title(cell));
            }
        }
        return titles;
    }
}
