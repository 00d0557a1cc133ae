/*
 * Opens a web page whose intent URL is joined with a configured local head, using the pad head on
 * tablets. The title bar is shown only for http URLs. getLayoutId scans the raw intent URL for a
 * statbarcolor parameter and stores its value. A push text passed in the intent is handed to the
 * page once loading progress reaches 100. Each resume runs the version-update check.
 */
package com.fenvero.dingdudu.activity.web;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.briribex.common.util.StringUtil;
import com.briribex.data.cfg.ConfigUtil;
import com.briribex.org.widget.webview.utils.EcWebTag;
import com.fenvero.dingdudu.R;
import com.fenvero.dingdudu.activity.WebBaseActivity;
import com.fenvero.dingdudu.service.serverum.UMPushDealData;

public class OpenWebActivity extends WebBaseActivity {
    /**
     * 链接地址
     */
    private String url;

    private String statusbarcolor = "";
    private String currPushText = "";

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);

        this.url = this.getIntent().getStringExtra(EcWebTag.TAG_URL);
        String headurl = ConfigUtil.newInstance(this).getLinkUrlHeadByType("weblocal");
        // The pad head is used only when both isPad and isTablet are true.
        if (this.isPad() && this.isTablet(this)) {
            headurl = ConfigUtil.newInstance(this).getLinkUrlHeadByType("weblocalpad");
        }
        this.url = StringUtil.joinLocalUrl(headurl, this.url);
        this.inputMode = this.getIntent().getStringExtra("richInputMode");
        // The null check covers layouts that have no title bar.
        if (this.vTitleLayout != null) {
            if (StringUtil.isHttpUrl(this.url)) {
                this.vTitleLayout.setVisibility(View.VISIBLE);
                this.vTitleLayout.setBackgroundResource(R.drawable.titlebar_bg);
            } else {
                this.vTitleLayout.setVisibility(View.GONE);
            }
        }
        ecWebView.loadUrl(this.url);
        if (getIntent() != null) {
            // Stays empty if the extra is absent, which means nothing is delivered to the page.
            currPushText = getIntent().getStringExtra(EcWebTag.TAG_UMPUSHTEXT);
        }

    }

    private void setColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(			WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xFFFF7000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.onDealVersionUpdate(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isShowProgressWithPageLoad() {
        return StringUtil.isHttpUrl(url);
    }

    @Override
    public int getLayoutId() {
        String tempUrl = this.getIntent().getStringExtra(EcWebTag.TAG_URL);
        // Example: for page.html?a=1&statbarcolor=FF7000&b=2, the query is
        // a=1&statbarcolor=FF7000&b=2. The value starts at 4+13=17 and stops at the next & at 23,
        // which gives FF7000. If the parameter comes last, the value runs to the end of the query.
        if (!StringUtil.isEmpty(tempUrl) && tempUrl.indexOf("?") >= 0 && tempUrl.indexOf("statbarcolor=") >= 0) {
            tempUrl = tempUrl.substring(tempUrl.indexOf("?") + 1);
            int startIndex = tempUrl.indexOf("statbarcolor=") + "statbarcolor=".length();
            int endIndex = tempUrl.indexOf("&", startIndex);
            if (endIndex > 0) {
                this.statusbarcolor = tempUrl.substring(startIndex, endIndex);
            } else {
                this.statusbarcolor = tempUrl.substring(startIndex);
            }
        }
        return super.getLayoutId();
    }

    @Override
    public void onPageStopProgress() {
        super.onPageStopProgress();

    }

    @Override
    public void onShowProgress(int newProgress) {
        super.onShowProgress(newProgress);
        // Clearing the text after delivery keeps a reload that reaches 100 again from sending it a
        // second time.
        if (newProgress == 100 && !StringUtil.isEmpty(currPushText)) {
            System.out.println("=====================================1 : " + currPushText);
            UMPushDealData.umpushWithCustomActionToHtml(getEcWebView(), currPushText);
            currPushText = "";
        }
    }


}
