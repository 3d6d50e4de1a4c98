/*
 * Static helpers that each ask the platform one thing: the external storage state, the package
 * version, the active network, or the display size. loadPage wires a web view's progress and error
 * callbacks to a progress bar and a failure view before it loads.
 */
package com.lanrolix.mini.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Facts about the device: storage, network, screen and the installed version.
 */
public class DeviceUtils {

    /** True when external storage is mounted and readable. */
    public static boolean isDeviceReady() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static String getVersionName(Context context) {
        try {
            // When the package lookup fails, the result is an empty string rather than an
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network both read as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getScreenWidth(Context context) {
        // These are the current display metrics in pixels, so they follow the present orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Loads url into webView: progressBar follows the load and hides when it ends; failView shows
     * when the page cannot be loaded (or there is no url) and hides when a new page starts.
     */
    public static void loadPage(CurlWebView webView, final ProgressBar progressBar, final LinearLayout failView,
                                Activity activity, String url) {
        // Below 100 the bar stays visible; at 100 it hides, as it also does in onPageFinished.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                // Each new page start hides a failure view left from an earlier load.
                failView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                failView.setVisibility(View.VISIBLE);
            }
        });
        // Both clients are installed before this check, so a null url still leaves the view wired
        // up; it only shows the failure view and loads nothing.
        if (url == null) {
            progressBar.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
            return;
        }
        webView.loadUrl(url);
    }
}
