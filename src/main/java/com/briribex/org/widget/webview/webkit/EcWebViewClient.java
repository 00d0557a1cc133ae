/*
 * Keeps navigation inside the same view and tells the listener when a page has finished loading.
 */
package com.briribex.org.widget.webview.webkit;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briribex.org.widget.webview.EcWebView;

/**
 * 链接在本WebView内打开；页面加载完时停止进度显示
 */
public class EcWebViewClient extends WebViewClient {
    protected EcWebView ecWebView;

    public EcWebViewClient(EcWebView ecWebView) {
        this.ecWebView = ecWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the url here and returning true means every link, whatever its scheme, opens in
        // this WebView rather than another app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (ecWebView.getOnProgressListener() != null) {
            ecWebView.getOnProgressListener().onPageStopProgress();
        }
    }
}
