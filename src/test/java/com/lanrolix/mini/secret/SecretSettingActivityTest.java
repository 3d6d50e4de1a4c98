/*
 * Starts the secret album screen with nothing hidden and checks its toolbar title and that its
 * list holds only the header row.
 */
package com.lanrolix.mini.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lanrolix.minigallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecretSettingActivityTest {

    @Test
    public void emptyAlbumScreenShowsTheSecretTitleAndTheHeaderRow() {
        SecretSettingActivity activity = Robolectric.buildActivity(SecretSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.secret),
                ((TextView) activity.findViewById(R.id.toolbar_mid)).getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // One child only: the header row, found by its leave-time text view, with no photo rows
        // after it.
        assertEquals(1, list.getChildCount());
        assertNotNull(list.getChildAt(0).findViewById(R.id.tv_ask_for_leave_time));
    }
}
