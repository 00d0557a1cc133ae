/*
 * Reads the system display metrics to give screen sizes and a dip-to-pixel conversion.
 */
package com.briribex.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtil {

    /**
     * 屏幕宽高中较小的一边（像素）
     */
    public static int screenMin = Math.min(metrics().widthPixels, metrics().heightPixels);

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(int dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int getDisplayWidth() {
        return metrics().widthPixels;
    }
}
