/*
 * WebView with JavaScript enabled that installs its own page and chrome clients, which report load
 * progress to a single listener. Native code calls into the page by building a call to a
 * JavaScript function with two string arguments.
 */
package com.briribex.org.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.briribex.org.widget.webview.webkit.EcWebChromeClient;
import com.briribex.org.widget.webview.webkit.EcWebViewClient;

/**
 * 开启JavaScript的WebView：加载进度交给OnProgressListener，事件通过页面的
 * priceExcEventCallBack(event, data)函数交给页面
 */
public class EcWebView extends WebView {
    private OnProgressListener onProgressListener;

    public EcWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new EcWebViewClient(this));
        // Both clients keep this view and read the listener at each event, so a listener set later
        // still receives progress.
        setEcWebChromeClient(new EcWebChromeClient(this));
    }

    public void setEcWebChromeClient(EcWebChromeClient client) {
        setWebChromeClient(client);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    public OnProgressListener getOnProgressListener() {
        return onProgressListener;
    }

    /**
     * 调用页面的JavaScript函数priceExcEventCallBack(event, data)
     */
    public void loadPriceExcEventCallBack(String event, String data) {
        // The script's result is ignored, since no callback is passed.
        evaluateJavascript("priceExcEventCallBack(" + quote(event) + "," + quote(data) + ")", null);
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        // Backslashes are escaped first so the ones added for quotes and line breaks are not
        // doubled: it's becomes 'it\'s'.
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r") + "'";
    }

    /**
     * 页面加载进度
     */
    public interface OnProgressListener {
        void onShowProgress(int newProgress);

        void onPageStopProgress();
    }
}
