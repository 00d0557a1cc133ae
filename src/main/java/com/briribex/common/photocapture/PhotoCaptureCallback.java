/*
 * Receives the paths and decoded bitmaps of the pictures picked or taken during photo capture.
 */
package com.briribex.common.photocapture;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 图片拍摄结果回调；未选图片时两个参数都为null
 */
public interface PhotoCaptureCallback {

    void showImgWithPhoto(List<String> imgPathList, List<Bitmap> imgBitmapList);
}
