package com.lanrolix.mini;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;

import com.lanrolix.mini.activity.MainActivity;
import com.lanrolix.mini.gallery.AlbumTitle;
import com.lanrolix.mini.gallery.PhotoItem;
import com.lanrolix.mini.scene.BigPictureScene;
import com.lanrolix.mini.scene.MainEntranceScene;
import com.lanrolix.mini.scene.PictureScene;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bitmap.MediaStoreManager;
import com.lanrolix.opengl.entity.GLSceneController;
import com.lanrolix.opengl.entity.GLSceneObject;
import com.lanrolix.opengl.entity.SceneNode;
import com.lanrolix.opengl.glTexture.TextTexture;
import com.lanrolix.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app as Android does under Robolectric and plays the host's part: storage permission,
 * the media provider over folders of photos written here, the GL thread's surface callbacks and
 * frames, and touches through the controller's touch listener.
 */
public class AppHarness {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    public final Application app = RuntimeEnvironment.getApplication();
    private final File root;
    private final MediaStoreProvider provider;
    public ActivityController<MainActivity> activityController;
    public MainActivity activity;
    public GLSceneController controller;
    private long downTime;

    public AppHarness(File root) {
        this.root = root;
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStoreProvider.AUTHORITY;
        provider = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        MediaStoreManager.mediaSets = null;
        MainEntranceScene.triangleRect = null;
    }

    /** A folder of count photos, as the camera would leave them, listed by the media store. */
    public File album(String name, int count) throws IOException {
        File folder = photos(name, count);
        provider.addFolder(folder);
        return folder;
    }

    /** A folder of count photos that the media store does not list. */
    public File photos(String name, int count) throws IOException {
        File folder = new File(root, name);
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(60 + i, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff000000 | (i * 40 << 8) | 0x80);
            File file = new File(folder, name + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            file.setLastModified(1_600_000_000_000L + i * 1000L);
        }
        return folder;
    }

    /** A mounted card the app may read and write. */
    public void grantStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** MainActivity through create, start and resume, then its window shown. */
    public MainActivity startActivity() {
        activityController = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        activity = activityController.get();
        idle();
        return activity;
    }

    /** What the GL thread does first: the surface callbacks, which build the entrance scene. */
    public GLSceneController startGl() {
        GLSurfaceView view = activity.findViewById(R.id.glsurfaceview);
        controller = (GLSceneController) shadowOf(view).getOnTouchListener();
        controller.onSurfaceCreated(null, null);
        controller.onSurfaceChanged(null, WIDTH, HEIGHT);
        return controller;
    }

    /** The whole start: activity, GL surface, and frames until the album grid is laid out. */
    public MainEntranceScene start() {
        grantStorage();
        startActivity();
        startGl();
        until(() -> albumGrid() != null && albumGrid().getChildren() != null && !albumGrid().getChildren().isEmpty());
        return (MainEntranceScene) scenes().get(0);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One frame of the GL thread, 16 ms after the last: the main thread's clock moves on as much
     * (scrollers and handlers run on it), then the frame is drawn.
     */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        controller.onDrawFrame(null);
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Plays frames until the condition holds; fails after 10 s. */
    public void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting; scenes: " + scenes());
                }
                frame();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Plays frames for the given real time. */
    public void frames(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
        }
    }

    public List<GLSceneObject> scenes() {
        return controller == null ? new ArrayList<GLSceneObject>() : controller.getSceneManager().getScenes();
    }

    public GLSceneObject top() {
        List<GLSceneObject> scenes = scenes();
        return scenes.get(scenes.size() - 1);
    }

    public SceneNode albumGrid() {
        return scenes().isEmpty() ? null : child(scenes().get(0), com.lanrolix.mini.gallery.PhotoGridLayout.class);
    }

    /**
     * The first child of that class. By index, since the entrance scene adds its album grid on an
     * io thread while the test looks.
     */
    @SuppressWarnings("unchecked")
    public static <T extends SceneNode> T child(SceneNode parent, Class<T> type) {
        List<SceneNode> children = parent.getChildren();
        for (int i = 0; children != null && i < children.size(); i++) {
            SceneNode child = children.get(i);
            if (type.isInstance(child)) {
                return (T) child;
            }
        }
        return null;
    }

    /** The album grid's cell of that album, or null. */
    public AlbumTitle albumCell(String name) {
        for (SceneNode cell : albumGrid().getChildren()) {
            if (cell instanceof AlbumTitle && title(cell).startsWith(name + "(")) {
                return (AlbumTitle) cell;
            }
        }
        return null;
    }

    /**
     * Taps the album's cell once the grid's entrance animation has settled, and returns its photo
     * grid once every thumbnail is loaded.
     */
    public PictureScene openAlbum(String name) {
        frames(1200);
        AlbumTitle cell = albumCell(name);
        if (cell == null) {
            throw new AssertionError("no album " + name);
        }
        tap(cell);
        until(() -> top() instanceof PictureScene && ((PictureScene) top()).getItems().size() > 0);
        final PictureScene album = (PictureScene) top();
        until(() -> {
            for (PhotoItem item : album.getItems()) {
                if (item.getPhotoSprite().getTextureItem().getLoadedTextureId() == 0) {
                    return false;
                }
            }
            return true;
        });
        frames(800);
        return album;
    }

    /** Taps a photo of an album's grid and returns the viewer once it has opened on it. */
    public BigPictureScene openPhoto(PhotoItem photo) {
        tap(photo);
        until(() -> top() instanceof BigPictureScene && ((BigPictureScene) top()).isStateFinished());
        return (BigPictureScene) top();
    }

    /** Taps the viewer's "more" button and returns the action sheet it opens. */
    public DialogFragment openSheet() throws Exception {
        tap((SceneNode) field(top(), "settingsButton"));
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
    }

    /** The text an album cell draws under its cover, e.g. "Camera(3)". */
    public static String title(SceneNode cell) {
        try {
            Field text = TextTexture.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(child(cell, TextTexture.class));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The value of the owner's field of that name, declared in its class or a superclass. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The screen pixel where a node's centre is drawn. */
    public float[] screenOf(SceneNode node) {
        return new float[]{(node.getCurrGLInScreenX() + 1) / 2 * WIDTH, (1 - node.getCurrGLInScreenY()) / 2 * HEIGHT};
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        controller.onTouch(controller.getGLView(), event);
        frame();
    }

    public void tap(SceneNode node) {
        float[] p = screenOf(node);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** A drag in steps of one frame each. */
    public void drag(float fromX, float fromY, float toX, float toY, int steps) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    /** Leaves the activity as Android would, so its scenes drop their bus subscriptions. */
    public void finish() {
        if (activityController != null) {
            activityController.pause().stop().destroy();
        }
        MediaStoreManager.mediaSets = null;
        MainEntranceScene.triangleRect = null;
    }
}
