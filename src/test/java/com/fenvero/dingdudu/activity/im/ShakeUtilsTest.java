/*
 * Checks that ShakeUtils registers as the accelerometer listener, calls back and vibrates for 200
 * ms when an axis reading is beyond 14 in magnitude, and stops listening after unRegister.
 */
package com.fenvero.dingdudu.activity.im;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeUtilsTest {

    @Test
    public void accelerationOver14OnAnyAxisVibratesAndCallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        int[] calls = {0};
        ShakeUtils shake = new ShakeUtils(activity, () -> calls[0]++);
        shake.register();
        assertTrue(sensors.hasListener(shake, accelerometer));

        // At rest (9.8 on y) and exactly 14 on each axis do not count, while -14.5 on z and 20 on
        // x do. That gives two calls, so the limit is strict and applies to absolute values.
        for (float[] values : new float[][]{{0, 9.8f, 0}, {-14f, 14f, 14f}, {0, 0, -14.5f}, {20f, 0, 0}}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
        }
        assertEquals(2, calls[0]);
        // The shadow vibrator reports the duration of the last vibration.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        shake.unRegister();
        assertFalse(sensors.hasListener(shake));
    }
}
