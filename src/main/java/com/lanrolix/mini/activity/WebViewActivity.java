/*
 * Shows a web page whose address comes from the launching intent's "url" extra, in a CurlWebView
 * under a title bar. A progress bar and a failure layout are passed along to DeviceUtils.loadPage.
 * The back key and the title bar's left button both step back through the page history and finish
 * the activity once no history is left.
 */
package com.lanrolix.mini.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanrolix.mini.common.widget.TitleBar;
import com.lanrolix.mini.util.CurlWebView;
import com.lanrolix.mini.util.DeviceUtils;
import com.lanrolix.minigallery.R;

public class WebViewActivity extends BaseStatusBarActivity {

    private TitleBar titleBar;
    private CurlWebView webView;
    private ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
    }
    /**
     * Back is always consumed with true, so the default back handling never runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void initViews() {
        initTitleBar();
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        webView = (CurlWebView) findViewById(R.id.curlWebView);
        webView.initSettings();

        LinearLayout ll_fail_laoding = (LinearLayout)findViewById(R.id.ll_fail_laoding);
        View rootView = findViewById(R.id.root_view);
        setupRootView(rootView);
        configContentBellowStatusBarView(findViewById(R.id.content_bellow_statusbar_view), this);
        // A missing extra yields a null url, which is passed to loadPage as is.
        String url = getIntent().getStringExtra("url");
        DeviceUtils.loadPage(webView,progressBar,ll_fail_laoding,this,url);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBottomDividerVisible(true);
        titleBar.setLeftImgBtnVisibility(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.OnLeftBtnClickListener() {
            @Override
            public void onClick() {
                goBackOrFinish();
            }
        });
    }

    /**
     * webView is null only before initViews has run.
     */
    private void goBackOrFinish() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
