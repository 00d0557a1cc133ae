/*
 * String checks for blank text and http(s) links, and joining of configured link heads with page
 * names.
 */
package com.briribex.common.util;

/**
 * 字符串工具类
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isHttpUrl(String url) {
        if (isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * 本地页面名拼上链接头；http(s)地址原样返回
     */
    public static String joinLocalUrl(String head, String url) {
        // A blank url, an absolute http(s) url or a blank head is returned as given; otherwise
        // head "H/" and url "index.html" become "H/index.html".
        if (isEmpty(url) || isHttpUrl(url) || isEmpty(head)) {
            return url;
        }
        return head + url;
    }
}
