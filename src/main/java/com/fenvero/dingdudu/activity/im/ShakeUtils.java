/*
 * Detects a shake from accelerometer readings, vibrating for 200 ms and calling the callback when
 * any axis exceeds the limit. The constructor fetches the sensor and vibrator services; no events
 * arrive until register() is called, and unRegister() stops them.
 */
package com.fenvero.dingdudu.activity.im;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 注册监听传感器和注销监听传感器一般在Activity的onPause()和onResume()方法中调用
 */
public class ShakeUtils implements SensorEventListener {
    private Activity context;
    private SensorManager sensorManager;
    private Vibrator vibrator = null;// 震动服务
    private ShakeCallback shakeCallback;

    public ShakeUtils(Activity context, ShakeCallback shakeCallback) {
        this.context = context;
        this.shakeCallback = shakeCallback;
        initSensorManager();

    }

    /**
     * 实例化SensorManager和Vibrator
     */
    private void initSensorManager() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 当手机晃动时会调用这个方法
     * 当传感器的值发送变化时，我们就可以收到onSensorChanged()的回调。
     * 如果任一轴的加速度超过阈值，就震动并回调。
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        int sensorType = event.sensor.getType();
        // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // The limit is 14 m/s² per axis, and gravity alone gives about 9.8, so a phone lying
            // still does not trigger. Example: values {3, 15.2, 9.6} trigger through the Y axis.
            // Each sample over the limit triggers again, so one shake can fire several times.
            if (Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14
                    || Math.abs(values[2]) > 14) {
                // vibrate(long) takes milliseconds and needs the VIBRATE permission.
                vibrator.vibrate(200);
                if (shakeCallback != null)
                    shakeCallback.Callback();

            }
        }
    }

    public SensorManager getSensorManager() {
        return sensorManager;
    }

    /**
     * Replacing the manager after register() leaves the listener registered on the old one.
     */
    public void setSensorManager(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    /**
     * 注册传感器
     */
    public void register() {
        // Recreates the manager if setSensorManager(null) cleared it.
        if (sensorManager == null)
            initSensorManager();
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 注销传感器
     */
    public void unRegister() {
        // Does nothing when no manager is set.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    public interface ShakeCallback {
        public void Callback();
    }
}
