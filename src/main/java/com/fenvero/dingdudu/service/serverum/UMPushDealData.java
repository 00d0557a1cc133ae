/*
 * 把推送文本以事件名UMPush交给EcWebView的loadPriceExcEventCallBack；ecWebView为null时这条推送被丢弃，不做缓存或重试。
 */
package com.fenvero.dingdudu.service.serverum;

import com.briribex.org.widget.webview.EcWebView;

/**
 * 推送消息处理：自定义动作的推送内容交给网页
 */
public class UMPushDealData {
    /**
     * 网页接收推送内容的事件名
     */
    public static final String EVENT_UMPUSH = "UMPush";

    public static void umpushWithCustomActionToHtml(EcWebView ecWebView, String pushText) {
        if (ecWebView != null) {
            ecWebView.loadPriceExcEventCallBack(EVENT_UMPUSH, pushText);
        }
    }
}
