/*
 * Shared intent-extra key names, such as the key for the page URL.
 */
package com.briribex.org.widget.webview.utils;

public class EcWebTag {
    // 加载链接的url
    public static final String TAG_URL = "ec_url";

    // 友盟推送字段
    public static final String TAG_UMPUSHTEXT = "ec_umpushtext";

}
