/*
 * Lists the sources a photo capture can draw from.
 */
package com.briribex.common.photocapture;

/**
 * 图片拍摄模式
 */
public enum PhotoCaptureMode {
    PhotoCapture_Default, PhotoCapture_All, PhotoCapture_Camera, PhotoCapture_Album
}
