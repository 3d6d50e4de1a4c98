/*
 * Exercises two dialogs on a plain FragmentActivity that is built fresh before each test. The
 * action sheet is fully configured before show and checked only after the looper has run its
 * fragment transaction. The hint dialog for delete questions must pass its confirm click to the
 * caller's callback. Item clicks are recorded into a list, so a test can tell which item's
 * listener fired for a grid position.
 */
package com.lanrolix.mini.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrolix.mini.bean.MenuItem;
import com.lanrolix.mini.util.DeleteHintHelper;
import com.lanrolix.minigallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The dialogs of the picture's actions, as far as they go without the GL scenes. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Rebuilt in setUp for each test, so dialogs never share a fragment manager across tests.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionSheetShowsSixItemsTitleAndCancelSetBeforeItOpened() {
        final List<String> tapped = new ArrayList<>();
        List<MenuItem> items = new ArrayList<>();
        // Six icons give six items. Each item's label is "item" plus its icon id, and the grid tap
        // below is matched by that label.
        int[] icons = {R.drawable.wave, R.drawable.ic_wabble, R.drawable.ic_lock_lock, R.drawable.share,
                R.drawable.copy, R.drawable.ic_launcher_trashcan_normal_holo};
        for (final int icon : icons) {
            MenuItem item = new MenuItem("item" + icon, icon);
            item.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the label so a grid click can be traced back to the listener of the
                    // item at that position.
                    tapped.add("item" + icon);
                }
            });
            items.add(item);
        }
        final FlipDialogFragment sheet = new FlipDialogFragment();
        // The order the picture's menu uses: all of this before the sheet's views exist.
        sheet.setTitle(activity.getString(R.string.hint));
        sheet.setCancelHidden(true);
        sheet.setConfirmText(activity.getString(R.string.cancel));
        sheet.setCallback(new FlipDialogFragment.FlipDialogCallback() {
            @Override
            public void onConfirm() {
                sheet.dismiss();
            }

            @Override
            public void onCancel() {
                sheet.dismiss();
            }
        });
        sheet.setItems(items);
        // show commits a fragment transaction that only runs once the main looper is idled.
        sheet.show(activity.getSupportFragmentManager(), "dialog_fragment");
        idle();

        View root = sheet.getDialog().findViewById(R.id.layout_root);
        GridView grid = (GridView) root.findViewById(R.id.other_gridview);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Hint", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Cancel", ((TextView) root.findViewById(R.id.tv_confirm)).getText().toString());
        // setCancelHidden(true) was called before the views existed and must still hide the cancel
        // button.
        assertEquals(View.GONE, root.findViewById(R.id.tv_cancel).getVisibility());

        // Position 3 is the fourth icon, share, so the listener of that item must be the one that
        // fired.
        grid.performItemClick(null, 3, 3);
        assertEquals("item" + R.drawable.share, tapped.get(0));

        root.findViewById(R.id.tv_confirm).performClick();
        // dismiss also goes through a fragment transaction, so the looper must run before isAdded
        // turns false.
        idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void deleteQuestionCountsThePhotosAndConfirmReachesTheCaller() {
        final boolean[] confirmed = {false};
        final HintDialog dialog = new HintDialog(activity, R.style.WeslyDialog);
        // Sets the delete question for a count of 2 on the content view before show. The expected
        // text below carries that count.
        DeleteHintHelper.setDeleteHint(dialog.getContent(), 2);
        dialog.setCallback(new HintDialog.HintDialogCallback() {
            @Override
            public void onConfirm() {
                confirmed[0] = true;
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        idle();
        assertEquals("Delete these 2 photos?", dialog.getContent().getText().toString());
        // The confirm callback both sets the flag and dismisses the dialog, so both checks rest on
        // this one click.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(confirmed[0]);
        assertFalse(dialog.isShowing());
    }
}
