/*
 * Turns accelerometer readings into shake events. It registers on construction and samples at most
 * every 70 ms, computing a weighted speed from the change since the last sample. Past a threshold
 * it vibrates, calls the OnShakeListener, and ignores shakes for one second. resume and pause
 * register and unregister the listener, and setOnShakeListener must be set before a shake is
 * detected.
 */
package com.bririvia.bohaojingling.list;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;

/**
 * 加速度感应器, 摇一摇名片交换.
 */
public class SendCardShakeListener implements SensorEventListener {

	/**
	 * Minimum gap in milliseconds between two reported shakes.
	 */
	private static final int LAST_ONSHAKE_TIME = 1000;
	// 速度阈值，当摇晃速度达到这值后产生作用
	private static int SPEED_SHRESHOLD = 2000;

	// 两次检测的时间间隔
	private static final int UPTATE_INTERVAL_TIME = 70;

	// 传感器管理器
	private SensorManager mSensorMgr;

	// 摇晃监听接口
	private OnShakeListener mShakeListener;

	// 上下文
	private Context mContext;

	// 手机上一个位置时重力感应坐标
	private float lastX;

	private float lastY;

	private float lastZ;

	// 上次检测时间
	private long lastUpdateTime;

	private long lastOnShake;
	
	float mAxisX;
	float mAxisY;
	float mAxisZ;
	private Vibrator vibrator;

	private double mTotalForcePrev;
	
	
	public float getAxisX() {
		return mAxisX;
	}

	// 不同手机调整速度阈值
	public SendCardShakeListener(Context c) {
		// 获得监听对象
		mContext = c;
		vibrator = ((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE));
		// The threshold is static, so the value picked here by device maker or brand applies to
		// every instance; devices matching no branch keep 2000.
		if(Build.MANUFACTURER.trim().equalsIgnoreCase("samsung"))
			SPEED_SHRESHOLD = 1500;
		else if(Build.BRAND.trim().equalsIgnoreCase("Coolpad") || Build.MANUFACTURER.trim().equalsIgnoreCase("htc"))
			SPEED_SHRESHOLD = 3500;
		else if(Build.BRAND.trim().equalsIgnoreCase("Xiaomi"))
			SPEED_SHRESHOLD = 850;
		else if(Build.BRAND.trim().equalsIgnoreCase("google"))
			SPEED_SHRESHOLD = 1550;	
		else if(Build.BRAND.trim().equalsIgnoreCase("HUAWEI"))
			SPEED_SHRESHOLD = 850;
		// Registration starts at once, so a new instance is already listening.
		resume();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	// 重力感应开启
	public void resume() {
		mSensorMgr = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorMgr == null) {
			throw new UnsupportedOperationException("Sensors not supported");
		}
		// 获得重力感应器
		Sensor accSensor =  mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorMgr.registerListener(this,
				accSensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	// 重力感应关闭
	public void pause() {
		// Nulling the manager lets pause run twice without effect; resume fetches the manager
		// again.
		if (mSensorMgr != null) {
			mSensorMgr.unregisterListener(this);
			mSensorMgr = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// 现在检测时间
			long currentUpdateTime = System.currentTimeMillis();
			// 两次检测的时间间隔
			long timeInterval = currentUpdateTime - lastUpdateTime;
			// 判断是否达到了检测时间间隔
			if (timeInterval < UPTATE_INTERVAL_TIME)
				return;
			// 现在的时间变成last时间
			lastUpdateTime = currentUpdateTime;
			// 获得x,y,z坐标
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// 获得x,y,z的变化值
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			// 将现在的坐标变成last坐标
			lastX = x;
			lastY = y;
			lastZ = z;
			// z轴变化按0.2的权重计入
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + 0.2 * deltaZ
					* deltaZ) / timeInterval * 10000;

			if (speed >= SPEED_SHRESHOLD
					&& (currentUpdateTime - lastOnShake) > LAST_ONSHAKE_TIME) {
				vibrator.vibrate(500);
				mShakeListener.onShake();
				// Recording the time starts the one-second quiet period checked above.
				lastOnShake = currentUpdateTime;
				return;
			}
		}
	}

	public interface OnShakeListener {
		public void onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
