/*
 * Turns accelerometer readings into shake callbacks. The constructor starts listening at once
 * through resume, and callers pair pause and resume with their own lifecycle. Each accepted
 * reading is compared with the previous one. A large enough change, at most once per second,
 * reaches the registered OnShakeListener.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 加速度感应器，摇晃时回调晃动方向（x、y、z 的变化量），用于左右移动拨号盘。
 * 没有加速度感应器时构造函数抛出 UnsupportedOperationException。
 */
public class ShakeListener implements SensorEventListener {

	// 速度阈值，当摇晃速度达到这值后产生作用
	private static final int SPEED_SHRESHOLD = 2000;
	// 两次检测的时间间隔
	private static final int UPTATE_INTERVAL_TIME = 70;
	// 两次回调的最小间隔
	private static final int LAST_ONSHAKE_TIME = 1000;

	public SensorManager mSensorMgr;
	private Sensor mSensor;
	private OnShakeListener mShakeListener;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;
	private long lastOnShake;

	public ShakeListener(Context context) {
		SensorManager sensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensor = sensorMgr == null ? null : sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mSensor == null) {
			throw new UnsupportedOperationException("Accelerometer not supported");
		}
		mSensorMgr = sensorMgr;
		resume();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		mSensorMgr.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void pause() {
		mSensorMgr.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		// Readings closer than 70 ms to the last accepted one are ignored, so the deltas span the
		// whole gap since that reading.
		if (interval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = now;
		float deltaX = event.values[0] - lastX;
		float deltaY = event.values[1] - lastY;
		float deltaZ = event.values[2] - lastZ;
		lastX = event.values[0];
		lastY = event.values[1];
		lastZ = event.values[2];
		// Example: deltas 9, 12 and 0 over 75 ms give 15 / 75 * 10000 = 2000, which just reaches
		// the threshold. The first reading compares against zeros over a gap since the epoch, so
		// it only seeds the stored values.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 10000;
		// Stored values update even with no listener set, so a listener added later sees no stale
		// jump.
		if (speed >= SPEED_SHRESHOLD && now - lastOnShake > LAST_ONSHAKE_TIME && mShakeListener != null) {
			lastOnShake = now;
			mShakeListener.onShake(deltaX, deltaY, deltaZ);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake(float x, float y, float z);
	}
}
