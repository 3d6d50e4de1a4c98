package com.lanrolix.mini.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrolix.minigallery.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's WebView fetches and renders nothing (its title is the url): it records the url it
 * is asked to load, and the page clients and history move only when a test drives them. So these
 * tests check that the screen hands the served url to its web view and how the screen answers the
 * callbacks a real WebView makes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static WebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void servedPageIsLoadedAndBackWalksItsHistoryBeforeFinishing() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html><head><title>Served page</title></head><body>hello</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/page.html";
            WebViewActivity activity = open(url);
            WebView web = (WebView) activity.findViewById(R.id.curlWebView);
            ShadowWebView shadow = shadowOf(web);
            assertEquals(url, shadow.getLastLoadedUrl());

            // What a real WebView reports while it loads the page.
            WebViewClient client = shadow.getWebViewClient();
            client.onPageStarted(web, url, null);
            shadow.getWebChromeClient().onProgressChanged(web, 40);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
            shadow.getWebChromeClient().onProgressChanged(web, 100);
            client.onPageFinished(web, url);
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.ll_fail_laoding).getVisibility());

            // The page's history as a real WebView keeps it after a link was followed.
            shadow.pushEntryToHistory(url);
            shadow.pushEntryToHistory(url + "#next");
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(1, shadow.getGoBackInvocations());
            assertFalse(activity.isFinishing());
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(activity.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableUrlShowsTheFailureView() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://localhost:" + closedPort + "/";
        WebViewActivity activity = open(url);
        WebView web = (WebView) activity.findViewById(R.id.curlWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // What a real WebView reports for a refused connection.
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fail_laoding).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }
}
