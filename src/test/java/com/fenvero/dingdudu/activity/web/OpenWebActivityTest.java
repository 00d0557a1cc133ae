/*
 * Tests the web screen: loading a bare page name or an http address, showing or hiding its title
 * and progress bars, sending the push text to the page once loading reaches 100, and offering an
 * update from a version file. serveVersion runs a local HTTP server on the fixed port the update
 * check contacts and counts the requests it answers. stopServer frees that port after each test.
 * awaitVersionCheck idles the main looper until the check has been answered, so any dialog it
 * shows can be read.
 */
package com.fenvero.dingdudu.activity.web;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briribex.org.widget.webview.EcWebView;
import com.fenvero.dingdudu.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenWebActivityTest {
    private HttpServer server;
    /**
     * Incremented only after the reply is written, so a nonzero count means a version answer went
     * out.
     */
    private final AtomicInteger versionRequests = new AtomicInteger();

    /** The update address of assets/config.properties: http://localhost:8765/version.json */
    private void serveVersion(int versionCode) throws Exception {
        // versionName is 1.0.<code>, so 13 gives 1.0.13 in the dialog text.
        final byte[] body = ("{\"versionCode\":" + versionCode + ",\"versionName\":\"1.0." + versionCode + "\",\"url\":\"http://localhost:8765/a.apk\"}")
                .getBytes(StandardCharsets.UTF_8);
        // Binds the fixed port 8765, so only one such server can run at a time.
        server = HttpServer.create(new InetSocketAddress(8765), 0);
        server.createContext("/version.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            versionRequests.incrementAndGet();
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static OpenWebActivity start(String url, String pushText) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenWebActivity.class)
                .putExtra("ec_url", url).putExtra("ec_umpushtext", pushText);
        return Robolectric.buildActivity(OpenWebActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the version check has been answered (or the time is up). */
    private Dialog awaitVersionCheck(boolean serverUp) throws InterruptedException {
        // With the server up, polls until a request arrives, up to 100 rounds of 20 ms. With it
        // down, simply waits 20 rounds.
        for (int i = 0; i < 100 && (serverUp ? versionRequests.get() == 0 : i < 20); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Ten more rounds give the app time to handle the reply and show any dialog.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void localPageHidesTitleBarAndGetsThePushTextOnce() {
        OpenWebActivity activity = start("index.html", "{\"msg\":\"it's new\"}");
        EcWebView web = activity.getEcWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/web/index.html", shadow.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.title_layout).getVisibility());

        // At 60 percent the push text has not been sent yet.
        shadow.getWebChromeClient().onProgressChanged(web, 60);
        assertNull(shadow.getLastEvaluatedJavascript());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        // The apostrophe in the push text is escaped with a backslash so it cannot end the
        // single-quoted JavaScript argument.
        assertEquals("priceExcEventCallBack('UMPush','{\"msg\":\"it\\'s new\"}')", shadow.getLastEvaluatedJavascript());
        // Evaluating a marker and reaching 100 again shows the push text is not sent a second
        // time.
        web.evaluateJavascript("marker", null);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("marker", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void httpPageLoadsAsIsWithTitleBarAndProgress() {
        // A full address is loaded unchanged and keeps the title bar with the titlebar_bg
        // background.
        OpenWebActivity activity = start("https://m.example.cn/p?statbarcolor=ff7000", null);
        EcWebView web = activity.getEcWebView();
        assertEquals("https://m.example.cn/p?statbarcolor=ff7000", shadowOf(web).getLastLoadedUrl());
        View title = activity.findViewById(R.id.title_layout);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(R.drawable.titlebar_bg, shadowOf(title.getBackground()).getCreatedFromResId());

        View progress = activity.findViewById(R.id.web_progress);
        // The progress bar shows while loading and hides when the page finishes.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://m.example.cn/p");
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        // The test treats 12 as the installed version code, so 13 is newer and the update dialog
        // appears.
        serveVersion(13);
        start("index.html", null);
        Dialog dialog = awaitVersionCheck(true);
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("发现新版本1.0.13，是否更新？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void sameVersionOrNoServerShowsNothing() throws Exception {
        // No server is running yet, so the check fails and no dialog appears.
        start("index.html", null);
        assertNull(awaitVersionCheck(false));
        serveVersion(12);
        start("index.html", null);
        assertNull(awaitVersionCheck(true));
        // A single answered request shows the second check reached the server and found nothing
        // newer.
        assertEquals(1, versionRequests.get());
    }
}
