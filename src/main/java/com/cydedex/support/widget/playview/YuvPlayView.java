/*
 * Integrates gyroscope readings into two accumulated view angles in degrees and hands them to the
 * PlayerObserver on every reading. initSensor starts the readings and detaching from the window
 * stops them, so initSensor has to be called again after the view is attached anew.
 */
package com.cydedex.support.widget.playview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;

/**
 * The player's view for YUV frames. For a 180-degree camera the phone's gyroscope turns the view
 * angle, which the observer is told.
 */
public class YuvPlayView extends AbsPlayView implements SensorEventListener {

    private float angleX, angleY;
    private long lastTimestamp;

    public YuvPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayerObserver(PlayerObserver observer) {
        this.playerObserver = observer;
    }

    /** Follows the gyroscope while the view is attached. */
    public void initSensor() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // A zero timestamp marks the first reading, which only records the time, so the gap since
        // an earlier run is not counted.
        lastTimestamp = 0;
        if (gyroscope != null) manager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTimestamp != 0) {
            // Timestamps are in ns; the rate in rad/s times dt gives radians, e.g. 0.5 rad/s over
            // 20 ms adds about 0.57 degrees.
            float dt = (event.timestamp - lastTimestamp) * 1e-9f;
            // Turning about the device's y axis moves the horizontal angle and about its x axis
            // the vertical one; both grow without bound and initSensor does not reset them.
            angleX += (float) Math.toDegrees(event.values[1] * dt);
            angleY += (float) Math.toDegrees(event.values[0] * dt);
        }
        lastTimestamp = event.timestamp;
        // Called on every reading, the first included, with unchanged angles.
        if (playerObserver != null) playerObserver.onAngleChanged(angleX, angleY);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onDetachedFromWindow() {
        SensorManager manager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) manager.unregisterListener(this);
        super.onDetachedFromWindow();
    }
}
