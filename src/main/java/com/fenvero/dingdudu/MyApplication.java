/*
 * Application subclass that adds one lazily created, shared location client; callers register a
 * listener and start it, then later unregister and stop.
 */
package com.fenvero.dingdudu;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.briribex.activity.application.ApplicationBase;

/**
 * 应用入口：全局实例和定位服务
 */
public class MyApplication extends ApplicationBase {
    private LocationClient locationClient;

    public static MyApplication getInstance() {
        // The cast holds only while this class is the registered Application, and the result is
        // null before onCreate.
        return (MyApplication) ApplicationBase.getInstance();
    }

    /**
     * 开始定位，结果交给listener
     */
    public void startGps(BDLocationListener listener) {
        if (locationClient == null) {
            locationClient = new LocationClient(this);
        }
        locationClient.registerLocationListener(listener);
        locationClient.start();
    }

    /**
     * 停止listener的定位
     */
    public void stopGps(BDLocationListener listener) {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(listener);
            // Stops the shared client even if other listeners remain registered.
            locationClient.stop();
        }
    }
}
