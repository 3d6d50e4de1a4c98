/*
 * Draws a path on the path-animation screen with synthetic touches and checks what is saved. The
 * points must land in preferences under animData as JSON equal to PathAnimPresets.drawnPath. They
 * must be stored as fractions of the screen, and map back through PathPointCalculator onto the
 * drawn spots within half a pixel. A subscription on RxEventBus collects event types, so the test
 * can see that type 3 was posted. The activity must finish after the selected button is clicked.
 */
package com.lanrolix.mini.pathAnim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanrolix.mini.pathAnim.util.PathPointCalculator;
import com.lanrolix.mini.scene.event.RxEventBus;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.DeviceUtils;
import com.lanrolix.mini.util.EventMessage;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.minigallery.R;
import com.lanrolix.opengl.bean.Point2f;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PathAnimActivityTest {

    @Test
    public void drawnPathIsSavedToAnimDataAndPlaysBackOnTheSameSpots() {
        final List<Integer> events = new ArrayList<>();
        // Subscribed before the activity is built so no event it posts is missed; disposed once
        // the clicks have run.
        Disposable subscription = RxEventBus.getInstance().toObservable().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                events.add(((EventMessage) o).getType());
            }
        });
        PathAnimActivity activity = Robolectric.buildActivity(PathAnimActivity.class).setup().get();
        AppUtils.setCurrentActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_ask_for_leave_hint).performClick();
        float[][] drawn = {{100, 200}, {150, 260}, {220, 300}, {300, 420}};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < drawn.length; i++) {
            // The first point is a DOWN, the last an UP, and the two in between are MOVEs, each 16
            // ms after the previous one.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == drawn.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 16, action, drawn[i][0], drawn[i][1], 0);
            activity.dispatchTouchEvent(event);
            // Recycled after dispatch, since obtain draws events from a shared pool.
            event.recycle();
        }
        // After the finger lifts, nothing more is recorded.
        MotionEvent late = MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // A new DOWN after the lift must not add a point, so the saved list still holds four.
        activity.dispatchTouchEvent(late);
        late.recycle();
        activity.findViewById(R.id.tv_ask_for_leave_selected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        subscription.dispose();

        String json = PrefsUtil.getString(activity, "animData", "");
        assertEquals(json, PathAnimPresets.drawnPath);
        // Read back the way the entrance scene does, onto a surface of the screen's size.
        List<Point2f> saved = new Gson().fromJson(json, new TypeToken<List<Point2f>>() {}.getType());
        int w = DeviceUtils.getScreenWidth(activity);
        int h = DeviceUtils.getScreenHeight(activity);
        // Maps the saved fractions onto a w by h surface. Because that is the screen's own size,
        // the first and last points must come back within 0.5 of the drawn pixels.
        List<Point2f> played = PathPointCalculator.calculate(true, saved, 3, w, h);
        assertEquals(drawn.length, played.size());
        assertEquals(drawn[0][0], played.get(0).x, 0.5f);
        assertEquals(drawn[0][1], played.get(0).y, 0.5f);
        assertEquals(drawn[3][0], played.get(3).x, 0.5f);
        assertEquals(drawn[3][1], played.get(3).y, 0.5f);
        for (Point2f p : saved) {
            // Each coordinate must lie strictly between 0 and 1, which holds only if the stored
            // points are fractions and not pixels.
            assertTrue("stored as screen fractions: " + json, p.x > 0 && p.x < 1 && p.y > 0 && p.y < 1);
        }
        assertTrue(events.contains(3));
        // The selected click ends the screen.
        assertTrue(activity.isFinishing());
    }
}
