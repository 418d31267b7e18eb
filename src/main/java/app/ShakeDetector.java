/*
 * Turns accelerometer readings into single shake callbacks while started: start registers the
 * sensor listener and stop removes it. Each reading is checked against the app's shake setting
 * before the threshold test.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector {
    public interface OnShakeListener {
        void onShake();
    }

    private SensorManager sensorManager;
    private Activity activity;
    /**
     * Rearm flag: cleared when a shake fires and set again only after a calm reading, so one long
     * shake produces a single callback.
     */
    private boolean canTrigger = true;

    public ShakeDetector(Activity activity, OnShakeListener onShakeListener) {
        this.activity = activity;
        this.listener = onShakeListener;
        this.sensorManager = (SensorManager) this.activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void stop() {
        sensorManager.unregisterListener(sensorListener);
    }

    public void start() {
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    private OnShakeListener listener = null;

    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (null==listener) { return; }
            if (false== AppSettings.getInstance2(activity).isShakeWork()) { return; }

            int sensorType = sensorEvent.sensor.getType();
            float[] values = sensorEvent.values;

            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                // Values are in m/s² on the x and y axes. For example, x = 15 fires, a following x
                // = 16 is ignored, and a later reading with x or y below 3 rearms.
                if (Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14) {
                    if (true == canTrigger) {
                        canTrigger = false;
                        listener.onShake(); //觸發
                    }
                } else if (Math.abs(values[0]) < 3 || Math.abs(values[1]) < 3) {
                    if (false == canTrigger) {
                        canTrigger = true;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {}
    };
}
