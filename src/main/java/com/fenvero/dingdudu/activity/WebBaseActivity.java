/*
 * Base screen that hosts an EcWebView under the title bar and turns its load progress into a
 * progress bar. It also checks for updates: onDealVersionUpdate fetches version JSON from the
 * configured address through sendData, and DealData accepts only that request's successful answer,
 * offering the download page when the server's versionCode is higher than the build's. Subclasses
 * that override DealData replace this check unless they call super.
 */
package com.fenvero.dingdudu.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.briribex.common.conn.Request;
import com.briribex.common.log.LogUtil;
import com.briribex.common.conn.Response;
import com.briribex.common.util.StringUtil;
import com.briribex.common.util.ToastUtil;
import com.briribex.data.cfg.ConfigUtil;
import com.briribex.org.widget.webview.EcWebView;
import com.fenvero.dingdudu.BuildConfig;
import com.fenvero.dingdudu.R;
import com.fenvero.dingdudu.ui.widget.AlertDialogBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页Activity基类：抬头、加载进度条和EcWebView；检查版本更新
 */
public abstract class WebBaseActivity extends BaseActivity implements EcWebView.OnProgressListener {
    protected EcWebView ecWebView;
    protected View vTitleLayout;
    protected String inputMode;

    private ProgressBar progressBar;
    private Request versionRequest;
    /**
     * Keeps the flag across the asynchronous request so DealData knows whether to confirm an
     * up-to-date version.
     */
    private boolean showNewest;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        vTitleLayout = findViewById(R.id.title_layout);
        progressBar = findViewById(R.id.web_progress);
        ecWebView = findViewById(R.id.ec_webview);
        // Registering here routes EcWebView progress events to onShowProgress and
        // onPageStopProgress.
        ecWebView.setOnProgressListener(this);
    }

    /**
     * 加载页面时是否显示进度条
     */
    public boolean isShowProgressWithPageLoad() {
        return false;
    }

    @Override
    public void onShowProgress(int newProgress) {
        // With progress display off, every update hides the bar; with it on, the bar shows below
        // 100 and hides at 100.
        if (isShowProgressWithPageLoad() && newProgress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        } else {
            onPageStopProgress();
        }
    }

    @Override
    public void onPageStopProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public EcWebView getEcWebView() {
        return ecWebView;
    }

    @Override
    public String setTitle() {
        // Null keeps whatever title text the layout already has.
        return null;
    }

    /**
     * 检查新版本
     *
     * @param showNewest 已是最新版本时是否提示
     */
    public void onDealVersionUpdate(boolean showNewest) {
        String url = ConfigUtil.newInstance(this).getLinkUrlHeadByType("versionupdate");
        // Without a configured versionupdate address the check is skipped silently, even when
        // showNewest asks for feedback.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        this.showNewest = showNewest;
        // Each call makes a new Request that replaces the old one, so a reply to an earlier check
        // no longer matches and is ignored.
        versionRequest = new Request(url);
        sendData(versionRequest, false);
    }

    /**
     * 版本信息格式：{"versionCode":13,"versionName":"1.0.9","url":"下载地址"}
     */
    @Override
    public void DealData(Response response) {
        // The identity comparison picks this check's reply out of all responses sendData delivers;
        // failed requests, non-2xx codes and a finishing Activity stop here without feedback.
        if (response.getRequest() != versionRequest || !response.isSuccess() || isFinishing()) {
            return;
        }
        try {
            final JSONObject version = new JSONObject(response.getBody());
            // A missing or non-numeric versionCode throws JSONException, which is only logged.
            // Example: server 13 against a build of 12 shows the dialog, while 12 or lower shows
            // the toast only when showNewest is set.
            if (version.getInt("versionCode") > BuildConfig.VERSION_CODE) {
                final AlertDialogBase dialog = new AlertDialogBase(this);
                dialog.setTitle(R.string.dialog_text_title);
                dialog.setMessage("发现新版本" + version.optString("versionName") + "，是否更新？");
                dialog.addPositiveButton(getString(R.string.dialog_text_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("url"))));
                    }
                });
                dialog.addNegativeButton(getString(R.string.dialog_text_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (showNewest) {
                ToastUtil.showToast(this, "已是最新版本");
            }
        } catch (JSONException e) {
            LogUtil.i("WebBaseActivity", "bad version info: " + response.getBody());
        }
    }
}
