/*
 * Turns accelerometer readings into refocus requests for the camera. One shared instance, bound to
 * the application context, is started and stopped by its user. Between those calls each reading is
 * compared with the one before it. A reading that shows no motion right after a reading that did
 * fires CameraFocusListener.onFocus once. The focus lock flag is only stored and reported for
 * callers; the sensor path does not read it.
 */
package com.example.dell.goodmeet.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer: once the device has moved and comes to rest, the camera is asked
 * to focus again.
 */
public class SensorController implements SensorEventListener {

    /**
     * A step counts as motion when the largest change on any one axis, in m/s² as the
     * accelerometer reports, is above this value.
     */
    private static final float MOVE_THRESHOLD = 1.4f;

    private static SensorController instance;

    private final SensorManager sensorManager;

    private CameraFocusListener cameraFocusListener;

    private boolean focusLocked;

    private boolean moving;

    private float[] last;

    public interface CameraFocusListener {
        void onFocus();
    }

    private SensorController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized SensorController getInstance(Context context) {
        if (instance == null) {
            instance = new SensorController(context.getApplicationContext());
        }
        return instance;
    }

    public void setCameraFocusListener(CameraFocusListener cameraFocusListener) {
        this.cameraFocusListener = cameraFocusListener;
    }

    public void start() {
        // Clearing the previous reading keeps the first reading after a restart from being
        // compared with one taken before the last stop.
        last = null;
        moving = false;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public boolean isFocusLocked() {
        return focusLocked;
    }

    public void lockFocus() {
        focusLocked = true;
    }

    public void unlockFocus() {
        focusLocked = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        // Copied because the framework may reuse the event's values array, which would make last
        // change along with it.
        float[] now = event.values.clone();
        if (last != null) {
            // Example: (0, 0, 9.8) then (0.5, 2.0, 9.8) gives a delta of 2.0, above 1.4, so moving
            // is set; a following (0.6, 2.1, 9.7) gives 0.1, so onFocus fires once and moving
            // clears until the next jolt.
            float delta = Math.max(Math.abs(now[0] - last[0]),
                    Math.max(Math.abs(now[1] - last[1]), Math.abs(now[2] - last[2])));
            if (delta > MOVE_THRESHOLD) {
                moving = true;
            } else if (moving) {
                moving = false;
                if (cameraFocusListener != null) cameraFocusListener.onFocus();
            }
        }
        last = now;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
