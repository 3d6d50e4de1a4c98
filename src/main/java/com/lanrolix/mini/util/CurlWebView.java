package com.lanrolix.mini.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of the web page screen.
 */
public class CurlWebView extends WebView {

    public CurlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lets pages run their scripts and fit the screen. */
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
