/*
 * Checks whether external storage is currently mounted with read and write access.
 */
package com.briribex.common.multicard;

import android.os.Environment;

/**
 * 存储卡工具类
 */
public class StorageUtil {

    /**
     * 是否有可写的sd卡
     */
    public static boolean isSDcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
