/*
 * Writes two folders of tiny images, Camera with 3 and Trips with 2, into a temporary folder,
 * registers both with MediaStoreProvider and checks what MediaStoreManager reads back. The checks
 * cover album listing and counts, loading one album's items, the newest item as cover, deleting an
 * item, clearing the bitmap cache folder, and closing streams when a MediaTexture decodes from a
 * content URI. setUp clears the static mediaSets after getInstance, because a static list would
 * otherwise carry over from one test to the next.
 */
package com.lanrolix.opengl.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanrolix.opengl.bean.MediaItem;
import com.lanrolix.opengl.bean.MediaSet;
import com.lanrolix.opengl.glTexture.MediaTexture;
import com.lanrolix.opengl.util.BitmapUtils;
import com.lanrolix.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Albums read through the media-store stand-in over two folders of 3 and 2 images.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaStoreManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private MediaStoreManager manager;
    private File newestCamera;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // BitmapUtils is given the application context before any decode in these tests needs it.
        BitmapUtils.setContext(context);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStoreProvider.AUTHORITY;
        // Creating the provider with this ProviderInfo registers it under its authority, so the
        // content resolver sends its URIs to it.
        MediaStoreProvider provider = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        File camera = tmp.newFolder("Camera");
        File trips = tmp.newFolder("Trips");
        // The files in each folder are 1000 ms apart, so c2 ends up newest, and newestCamera holds
        // it once the loop is done.
        long time = 1_600_000_000_000L;
        for (int i = 0; i < 3; i++) {
            newestCamera = writeImage(new File(camera, "c" + i + ".png"), time + i * 1000);
        }
        for (int i = 0; i < 2; i++) {
            writeImage(new File(trips, "t" + i + ".jpg"), time + i * 1000);
        }
        provider.addFolder(camera);
        provider.addFolder(trips);
        manager = MediaStoreManager.getInstance(context);
        MediaStoreManager.mediaSets = null;
    }

    /**
     * Writes a 4 x 4 bitmap as PNG when the name ends in .png and as JPEG otherwise, then sets the
     * file's modified time that orders the items.
     */
    private static File writeImage(File file, long modified) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 90; only the JPEG files use it.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Lists the albums afresh on each call and picks one by name; a missing album fails the test
     * with its name.
     */
    private MediaSet album(String name) {
        for (MediaSet set : manager.loadMediaSets(context)) {
            if (name.equals(set.mName)) {
                return set;
            }
        }
        throw new AssertionError("no album " + name);
    }

    @Test
    public void loadMediaSetsGivesTheTwoAlbumsWithTheirCounts() {
        List<MediaSet> sets = manager.loadMediaSets(context);
        assertEquals(2, sets.size());
        assertEquals(3, album("Camera").getItemCount());
        assertEquals(2, album("Trips").getItemCount());
    }

    @Test
    public void loadMediaSetListsTheItemsOfOneAlbum() {
        MediaSet trips = album("Trips");
        manager.loadMediaSet(context, trips);
        assertEquals(2, trips.getItems().size());
        for (MediaItem item : trips.getItems()) {
            assertTrue(item.mFilePath.contains("Trips"));
            // The Trips files end in .jpg, so each must be reported as image/jpeg.
            assertEquals("image/jpeg", item.mMimeType);
        }
    }

    @Test
    public void loadItemsLimitedGivesTheNewestItemAsCover() {
        MediaSet camera = album("Camera");
        // A limit of 1 keeps only the newest Camera image, c2, which is the album's cover.
        manager.loadItemsLimited(camera, context, 1);
        assertEquals(1, camera.getItems().size());
        assertEquals(newestCamera.getAbsolutePath(), camera.getItems().get(0).mFilePath);
    }

    @Test
    public void deleteItemRemovesTheFileAndTheRow() {
        MediaSet camera = album("Camera");
        manager.loadItemsLimited(camera, context, 1);
        MediaItem cover = camera.getItems().get(0);
        manager.deleteItem(cover, context);
        assertFalse(newestCamera.exists());
        // After the delete the content URI no longer resolves to a path, and Camera counts 2
        // instead of 3.
        assertNull(MediaStoreManager.getPathFromUri(Uri.parse(cover.mContentUri)));
        assertEquals(2, album("Camera").getItemCount());
    }

    @Test
    public void clearCacheEmptiesThatCacheFolder() throws IOException {
        MediaSet camera = album("Camera");
        manager.loadItemsLimited(camera, context, 1);
        MediaItem cover = camera.getItems().get(0);
        // The cache gets one bitmap, and a sibling folder with a file is made under the same root,
        // so the clear can be shown to touch only its own folder.
        CacheDirectories.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), cover, true);
        File other = new File(CacheDirectories.rootDir, "other");
        other.mkdirs();
        File kept = new File(other, "kept");
        kept.createNewFile();
        File folder = new File(CacheDirectories.rootDir, CacheDirectories.BITMAP_FOLDER);
        assertEquals(1, folder.list().length);

        CacheDirectories.getInstance(CacheDirectories.BITMAP_FOLDER).clearCache();
        assertEquals(0, folder.list().length);
        assertTrue(kept.exists());
    }

    @Test
    public void decodingAPictureClosesEveryStreamItOpens() throws IOException {
        MediaSet camera = album("Camera");
        manager.loadItemsLimited(camera, context, 1);
        MediaItem cover = camera.getItems().get(0);
        // Slot 0 counts the opens of the content URI, slot 1 the closes of the streams those opens
        // return.
        final int[] openedClosed = new int[2];
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.parse(cover.mContentUri), () -> {
            openedClosed[0]++;
            try {
                return new FileInputStream(newestCamera) {
                    @Override
                    public void close() throws IOException {
                        openedClosed[1]++;
                        super.close();
                    }
                };
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });

        // However many times the decode opens the URI, every open must be matched by a close.
        assertNotNull(new MediaTexture(cover, false).decodeBitmapFromUri(context, cover.mContentUri, 1024, 1024, 0, cover));
        assertEquals(openedClosed[0], openedClosed[1]);
    }
}
