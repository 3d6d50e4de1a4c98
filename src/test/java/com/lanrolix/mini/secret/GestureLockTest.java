/*
 * Exercises the pattern set-up screen by drawing patterns on its lock view with synthetic touches
 * and checking the toasts, the saved preference and the event bus. setUp subscribes to the bus and
 * records the type of every posted message, so a test can assert that none was posted; tearDown
 * disposes of that subscription. The draw helper is also used by the secret album tests.
 */
package com.lanrolix.mini.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.lanrolix.mini.scene.event.RxEventBus;
import com.lanrolix.mini.secret.gesturelock.LockPatternView;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.EventMessage;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.minigallery.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    private final List<Integer> events = new ArrayList<>();
    private Disposable subscription;
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cast assumes every object posted on the bus is an EventMessage; any other would
        // throw inside the consumer.
        subscription = RxEventBus.getInstance().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                events.add(((EventMessage) o).getType());
            }
        });
    }

    @After
    public void tearDown() {
        // Disposing detaches this test's subscriber, so messages posted by later tests don't reach
        // its list.
        subscription.dispose();
    }

    private static <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        // In the app MainActivity stays current behind these screens; the set-up screen toasts on it.
        AppUtils.setCurrentActivity(activity);
        // Runs the main looper's queued work so the screen is laid out before anything is drawn on
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags a finger over the given cells (column, row pairs) of the 3x3 grid and lifts it. */
    static void draw(Activity activity, int... cells) {
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.pattern_view);
        // The grid is the largest centred square: a 900x1200 view gives cells of 300 with left 0
        // and top 150, so cell (2, 1) is touched at (750, 600).
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        assertTrue("pattern view not laid out", cell > 0);
        float left = (view.getWidth() - cell * 3) / 2;
        float top = (view.getHeight() - cell * 3) / 2;
        long down = SystemClock.uptimeMillis();
        // Cells come in pairs, so an odd count reads past the array; the first pair is
        // ACTION_DOWN, the rest are moves, and the last pair is also followed by ACTION_UP.
        for (int i = 0; i < cells.length; i += 2) {
            float x = left + cell * (cells[i] + 0.5f);
            float y = top + cell * (cells[i + 1] + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, down, action, x, y);
            if (i == cells.length - 2) {
                touch(view, down, MotionEvent.ACTION_UP, x, y);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(LockPatternView view, long down, int action, float x, float y) {
        // Every event carries the same down time, and each is recycled once the view has handled
        // it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void setUpRejectsShortAndMismatchedSecondDrawings() {
        TPLSettingLockFragment activity = open(TPLSettingLockFragment.class);

        // Three cells are too few: the screen toasts the wrong-pattern text at once.
        draw(activity, 0, 0, 1, 0, 2, 0);
        assertEquals(app.getString(R.string.secret_wrong), ShadowToast.getTextOfLatestToast());
        // A four-cell first drawing is taken without a toast and a different four-cell second one
        // is rejected, so two toasts in all, nothing saved, no bus message and the screen stays
        // open.
        draw(activity, 0, 0, 1, 0, 2, 0, 2, 1);
        draw(activity, 0, 0, 1, 1, 2, 2, 2, 1);

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.secret_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(PrefsUtil.getString(app, "secret", null));
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
