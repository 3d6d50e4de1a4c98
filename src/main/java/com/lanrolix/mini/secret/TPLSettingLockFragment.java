/*
 * Screen where the user sets an unlock pattern by drawing on a 3x3 grid. setupPattern configures
 * the grid, and the listener keeps the first drawing in firstPattern. The tag "notInitPwd" on the
 * tip text gates all detection handling. The first detection stores the points and asks for
 * another drawing; the next one writes firstPattern into the "secret" preference as "x,y;"
 * segments, posts a message through MessageCenter and finishes. onCreate must call setupViews
 * before setupPattern, because setupPattern writes to tipTextView.
 */
package com.lanrolix.mini.secret;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrolix.mini.activity.BaseStatusBarActivity;
import com.lanrolix.mini.secret.gesturelock.LockPatternView;
import com.lanrolix.mini.secret.gesturelock.PatternSettings;
import com.lanrolix.mini.secret.gesturelock.external.Point;
import com.lanrolix.mini.util.AppUtils;
import com.lanrolix.mini.util.MessageCenter;
import com.lanrolix.mini.util.PrefsUtil;
import com.lanrolix.minigallery.R;

import java.util.ArrayList;
import java.util.List;

public class TPLSettingLockFragment extends BaseStatusBarActivity {
    private PatternSettings patternConfig; //手势状态
    private LockPatternView patternView; //手势view
    private TextView tipTextView = null; //提示
    private List<Point> firstPattern;    //密码
    /**
     * Set once the pattern is written, so detections that arrive before the activity closes
     * neither save nor post again.
     */
    private boolean secretSaved;

    @BindView(R.id.toolbar_mid)
    TextView mToolbarMid;
    @BindView(R.id.toolbar_left)
    TextView mToolbarLeft;

    @OnClick(R.id.toolbar_left)
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ac_setting_lock);
        // The toolbar fields are used right after this, so they must be bound by the time
        // super.onCreate and initStatus return, which needs the layout already set.
        super.onCreate(savedInstanceState);
        initStatus();

        mToolbarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
        mToolbarMid.setText(getString(R.string.secret));

        // Looked up first because setupViews and setupPattern both use patternView.
        patternView = (LockPatternView) findViewById(R.id.pattern_view);
        setupViews();
        setupPattern();
        setupListener();
    }

    private void setupViews() {

        tipTextView = (TextView) findViewById(R.id.gesturelock_tip_textview);

        findViewById(R.id.login_gesture).setVisibility(View.GONE);
        //pattern view
        patternView.setVisibility(View.VISIBLE);
        findViewById(R.id.sumbit_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });


        // null means no first drawing is held yet; onPatternDetected treats null and empty alike.
        firstPattern = null;
    }

    private void setupPattern() {
        patternConfig = new PatternSettings();
        // Sets both patternConfig and the view so the two agree; the callback reads grid size and
        // minimum cells back from patternConfig.
        setGridSize(3);
        setMinCells(4);
        setMaxCells(9);
        setHighlightMode("no");

        patternView.setTactileFeedbackEnabled(true);

        // This tag is the mode flag that onPatternDetected checks; without it every detection is
        // ignored.
        tipTextView.setTag("notInitPwd");
        tipTextView.setText(getString(R.string.secret_input));
        patternView.setPracticeMode(true);


        patternView.invalidate();
    }

    private void setupListener() {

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
                // Uses the current activity from AppUtils as the toast context rather than this
                // activity.
                Toast.makeText(AppUtils.getCurrentActivity(), getString(R.string.secret_wrong), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPatternDetected(List<Point> pattern) {
                if ("notInitPwd".equals(tipTextView.getTag().toString())) {
                    // user setup pattern
                    if (firstPattern == null || firstPattern.isEmpty()) { //第一次密码
                        tipTextView.setText(getString(R.string.secret_input_again));
                        // Copied into a new list so the stored first drawing stays independent of
                        // the list object the view passes in.
                        firstPattern = new ArrayList<>();
                        firstPattern.addAll(pattern);
                        patternView.setPattern(firstPattern);
                    } else {
                        if (!secretSaved) {
                            // Builds one "x,y;" segment per point in drawing order, so the number
                            // of segments equals the number of points and the order is kept.
                            String saved = "";
                            for (int i = 0; i < firstPattern.size(); i++) {
                                Point point = firstPattern.get(i);
                                saved+=point.x+","+point.y+";";
                            }
                            PrefsUtil.putString(TPLSettingLockFragment.this, "secret",
                                    saved);
                            Toast.makeText(AppUtils.getCurrentActivity(), getString(R.string.secret_success), Toast.LENGTH_SHORT).show();
                            // Posted only after the preference has been written.
                            MessageCenter.getInstance().post(4);
                            finish();
                            // finish() does not end this method, so the flag is still set here.
                            secretSaved=true;
                        }

                    }

                }

            }

        });

    }


    private void setGridSize(int size) {
        patternConfig.setGridSize(size);
        patternView.setGridLength(size);
    }

    /**
     * Only stored; the view gets this value through the callback's getMinCells.
     */
    private void setMinCells(int minCells) {
        patternConfig.setMinCells(minCells);

    }

    private void setMaxCells(int maxCells) {
        patternConfig.setMaxCells(maxCells);

    }

    /**
     * Any value other than "no", "first" or "rainbow" leaves the view's current highlight mode
     * unchanged.
     */
    private void setHighlightMode(String value) {
        if ("no".equals(value)) {
            patternView.setHighlightMode(new LockPatternView.NoHighlightMode());
        } else if ("first".equals(value)) {
            patternView.setHighlightMode(new LockPatternView.FirstHighlightMode());
        } else if ("rainbow".equals(value)) {
            patternView.setHighlightMode(new LockPatternView.RainbowHighlightMode());
        }
    }


}
