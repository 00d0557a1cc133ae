/*
 * 在名为app_config的私有SharedPreferences中记录是否首次启动：第一次调用getIsFirst返回true并同时写入false，之后的调用都返回false。
 */
package com.fenvero.dingdudu.data.localdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.briribex.activity.application.ApplicationBase;

/**
 * 本地保存的应用配置
 */
public class AppConfig {
    private static final String PREFS_NAME = "app_config";
    private static final String KEY_IS_FIRST = "is_first";

    /**
     * 是否第一次启动；读取后记为已启动过
     */
    public static boolean getIsFirst() {
        SharedPreferences prefs = ApplicationBase.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // 键不存在时默认为true，所以新安装或清除数据后的第一次读取为true。
        boolean isFirst = prefs.getBoolean(KEY_IS_FIRST, true);
        if (isFirst) {
            // apply异步写盘，但会立即更新内存中的值，同一进程内随后的读取已得到false。
            prefs.edit().putBoolean(KEY_IS_FIRST, false).apply();
        }
        return isFirst;
    }
}
