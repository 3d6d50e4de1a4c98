package com.lanrolix.mini.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrolix.mini.util.SystemBarHelper;
import com.lanrolix.minigallery.R;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: binds the screen's *_ViewBinding after its content is set, and lays
 * the content out under a translucent status bar.
 */
public class BaseStatusBarActivity extends FragmentActivity {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    /** Makes the status bar translucent with dark icons. */
    public void initStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        SystemBarHelper helper = new SystemBarHelper(this);
        helper.setTintVisible(false);
        helper.setStatusBarDarkMode(true, this);
    }

    /** Puts the back arrow on toolbar_left, which closes the screen, and the title in toolbar_mid. */
    protected void initBackToolbar(int titleRes) {
        TextView toolbarLeft = (TextView) findViewById(R.id.toolbar_left);
        toolbarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
        toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_mid)).setText(getString(titleRes));
    }

    /** Keeps the root's content below the status bar. */
    public void setupRootView(View rootView) {
        if (rootView != null) {
            rootView.setFitsSystemWindows(true);
        }
    }

    /** Sizes the spacer under the status bar to the bar's height. */
    public void configContentBellowStatusBarView(View spacer, Activity activity) {
        if (spacer != null) {
            spacer.getLayoutParams().height = new SystemBarHelper(activity).getStatusBarHeight();
            spacer.requestLayout();
        }
    }
}
