/*
 * Thin wrapper that sends info-level messages to the Android log.
 */
package com.briribex.common.log;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
