/*
 * Holds the running Application in a static field so other code can reach it, and sets up Fresco
 * once when the process starts.
 */
package com.briribex.activity.application;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用基类：保存全局实例，启动时初始化图片加载
 */
public class ApplicationBase extends Application {
    private static ApplicationBase instance;

    public static ApplicationBase getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        initPhotoImageLoader();
    }

    /**
     * 初始化全局加载图片配置（Fresco），已初始化时不再重复
     */
    public void initPhotoImageLoader() {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
    }
}
