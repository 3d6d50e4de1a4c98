/*
 * Shows the gesture pad with a hint and with the login-gesture view hidden. It loads the saved
 * gesture into a LockPatternView that runs in practice mode, then reacts to the view's callback: a
 * stroke that is too short or that does not match gives a toast, and a matching stroke posts the
 * event and finishes.
 */
package com.lanrolix.mini.secret;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrolix.mini.activity.BaseStatusBarActivity;
import com.lanrolix.mini.secret.gesturelock.LockPatternView;
import com.lanrolix.mini.secret.gesturelock.PatternSettings;
import com.lanrolix.mini.secret.gesturelock.external.Point;
import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.minigallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the gesture saved by TPLSettingLockFragment ("x,y;x,y;…" under "secret"). A match
 * posts event 4, which opens the secret album, and closes this screen.
 */
public class TPLGestureActivity extends BaseStatusBarActivity {
    private PatternSettings patternConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ac_setting_lock);
        super.onCreate(savedInstanceState);
        initStatus();

        initBackToolbar(R.string.secret);
        ((TextView) findViewById(R.id.gesturelock_tip_textview)).setText(getString(R.string.secret_input));
        findViewById(R.id.login_gesture).setVisibility(View.GONE);

        // The grid is 3 by 3, and a stroke must use at least 4 cells. The view's grid length is
        // set from this config once, below, while the minimum is asked for again at each finished
        // stroke.
        patternConfig = new PatternSettings();
        patternConfig.setGridSize(3);
        patternConfig.setMinCells(4);

        LockPatternView patternView = (LockPatternView) findViewById(R.id.pattern_view);
        patternView.setGridLength(patternConfig.getGridSize());
        patternView.setHighlightMode(new LockPatternView.NoHighlightMode());
        patternView.setTactileFeedbackEnabled(true);
        // With no saved gesture, readPattern returns an empty list. The view then skips the
        // comparison and accepts any stroke of at least four cells.
        patternView.setPattern(readPattern(PrefsUtil.getString(this, "secret", null)));
        patternView.setPracticeMode(true);
        patternView.setLockPatternSupportModel(new LockPatternView.PatternCallback() {
            @Override
            public int getMinCells() {
                return patternConfig.getMinCells();
            }

            @Override
            public int getGridSize() {
                return patternConfig.getGridSize();
            }

            @Override
            public void onPatternFailed() {
                Toast.makeText(TPLGestureActivity.this, getString(R.string.secret_wrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPatternDetected(List<Point> pattern) {
                MessageCenter.getInstance().post(4);
                finish();
            }
        });
    }

    /** Parses "0,0;1,2;" into the points (0,0) and (1,2). */
    private static List<Point> readPattern(String saved) {
        List<Point> points = new ArrayList<>();
        if (saved == null) {
            return points;
        }
        // split drops the empty piece after the last ';'. A piece that is not exactly two
        // comma-separated parts is skipped, and a part that is not a number makes parseInt throw.
        for (String cell : saved.split(";")) {
            String[] xy = cell.split(",");
            if (xy.length == 2) {
                points.add(new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())));
            }
        }
        return points;
    }
}
