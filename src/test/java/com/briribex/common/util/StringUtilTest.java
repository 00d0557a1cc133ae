/*
 * Pins two StringUtil URL helpers: isHttpUrl is true only for http and https schemes, in any
 * letter case, and false for null; joinLocalUrl prefixes the base only to names that are not
 * already http(s) URLs.
 */
package com.briribex.common.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StringUtilTest {

    @Test
    public void onlyHttpAndHttpsCountAsHttpUrls() {
        assertTrue(StringUtil.isHttpUrl("http://a.cn/x"));
        assertTrue(StringUtil.isHttpUrl("HTTPS://a.cn"));
        assertFalse(StringUtil.isHttpUrl("file:///android_asset/web/index.html"));
        assertFalse(StringUtil.isHttpUrl("index.html"));
        assertFalse(StringUtil.isHttpUrl(null));
    }

    @Test
    public void joinLocalUrlPrefixesOnlyLocalNames() {
        assertEquals("file:///android_asset/web/index.html", StringUtil.joinLocalUrl("file:///android_asset/web/", "index.html"));
        assertEquals("https://a.cn/p?x=1", StringUtil.joinLocalUrl("file:///android_asset/web/", "https://a.cn/p?x=1"));
        // A null name stays null, and a null base returns the name unchanged rather than prefixing
        // "null".
        assertNull(StringUtil.joinLocalUrl("file:///android_asset/web/", null));
        assertEquals("index.html", StringUtil.joinLocalUrl(null, "index.html"));
    }
}
