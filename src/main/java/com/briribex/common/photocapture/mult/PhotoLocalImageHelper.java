/*
 * Single process-wide instance holding the multi-select state for local pictures: the selected
 * files, a confirmed flag and two counters. The instance is static and nothing here resets it, so
 * values carry over between selections until callers overwrite them or clear the list.
 */
package com.briribex.common.photocapture.mult;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片多选的共享状态：选中的图片、是否确认选择、可选总数与已选数
 */
public class PhotoLocalImageHelper {
    private static final PhotoLocalImageHelper instance = new PhotoLocalImageHelper();

    /**
     * getCheckedItems hands out this live list, so callers add and remove entries directly.
     */
    private final List<LocalFile> checkedItems = new ArrayList<LocalFile>();
    private boolean resultOk = false;
    /**
     * Neither counter is checked against the other or against the list size; callers must keep
     * them consistent.
     */
    private int totalSize = 0;
    private int currentSize = 0;

    public static PhotoLocalImageHelper getInstance() {
        return instance;
    }

    public boolean isResultOk() {
        return resultOk;
    }

    public void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }

    /**
     * 从文件解码图片，失败返回null
     */
    public Bitmap getBitmap(String path) {
        // Decodes the file at full size on every call, with nothing cached.
        return BitmapFactory.decodeFile(path);
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    /**
     * 一张本地图片：文件路径和已有的缩略图（可为null）
     */
    public static class LocalFile {
        private String realFileUrl;
        private Bitmap bitmap;

        public LocalFile(String realFileUrl, Bitmap bitmap) {
            this.realFileUrl = realFileUrl;
            this.bitmap = bitmap;
        }

        public String getRealFileUrl() {
            return realFileUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
