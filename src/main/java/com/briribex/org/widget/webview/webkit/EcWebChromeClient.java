/*
 * Forwards each progress change, from 0 to 100, to the listener of the EcWebView it was built
 * with; nothing is forwarded while no listener is set.
 */
package com.briribex.org.widget.webview.webkit;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.briribex.org.widget.webview.EcWebView;

/**
 * 把加载进度交给EcWebView的OnProgressListener
 */
public class EcWebChromeClient extends WebChromeClient {
    protected EcWebView ecWebView;

    public EcWebChromeClient(EcWebView ecWebView) {
        this.ecWebView = ecWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (ecWebView.getOnProgressListener() != null) {
            ecWebView.getOnProgressListener().onShowProgress(newProgress);
        }
    }
}
