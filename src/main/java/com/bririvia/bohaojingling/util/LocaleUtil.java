/*
 * Wraps a Baidu LocationClient set to use GPS, bd09ll coordinates and full address data. It
 * forwards each non-null result to a single LocationStatus listener. The constructors create,
 * configure and register the client. requestLocation acts only on a started client, and the client
 * is started only in resumeLocation. stopLocation pauses updates, and destoryLocation unregisters
 * the callback and drops both the client and the listener.
 */
package com.bririvia.bohaojingling.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKSearch;

public class LocaleUtil {

	/**
	 * 百度key
	 */
	public static final String BAIDU_KEY = "YOUR_BAIDU_KEY";
	
	private LocationStatus mListener;
	
	/**
	 * 定位客户端
	 */
	private LocationClient mLocationClient;

	public Context mContext;

	private BMapManager mBMapManager = null;

	/**
	 * 定位回调函数
	 */
	private BDLocationListener myListener = new MyLocationListener();
	private long mLatitude;
	private long mLontitude;
	private MKSearch mSearch;
	
	public LocaleUtil(Context context) {
		mContext=context;
		initLocation(-1);
	}
	
	public LocaleUtil(Context context, int model) {
		mContext=context;
		initLocation(model);
	}
	
	/**
	 * Replaces any earlier listener; only one receives results.
	 */
	public void setListener(LocationStatus listener) {
		mListener=listener;
	}

	private void initLocation(int model) {
		mLocationClient=new LocationClient(mContext);
		// 注册监听
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		/**
		 * 打开GPS
		 */
		option.setOpenGps(true);
		/**
		 * 设置坐标类型为百度经纬度
		 */
		option.setCoorType("bd09ll");
		/**
		 * 返回的结果中包含地址信息
		 */
		option.setAddrType("all");
		/**
		 * 不禁用缓存
		 */
		option.disableCache(false);
		mLocationClient.setLocOption(option);
		// start() is only called from resumeLocation, so this request acts only if the client
		// already reports started.
		requestLocation();
	}

	/**
	 * 请求定位
	 */
	public void requestLocation() {
		// The guard makes the call a no-op after destoryLocation or before the client starts.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}
	
	/***
	 * 继续定位
	 */
	public void resumeLocation() {
		if (mLocationClient!=null) {
			mLocationClient.start();
		}
	}
	
	/***
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocationClient!=null) {
			mLocationClient.stop();
		}
	}

	/**
	 * 销毁定位句柄
	 */
	public void destoryLocation() {
		
		if (mLocationClient != null) {
			// 移除定位监听
			mLocationClient.unRegisterLocationListener(myListener);
			mLocationClient.stop();
			// With the client nulled, later request, resume and stop calls do nothing.
			mLocationClient = null;
		}
		mListener=null;
	}

	/**
	 * 定位结果回调
	 */
	
	public interface LocationStatus{
		void onLocated(BDLocation location);
	}
	
	/**
	 * 定位监听类
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null results are dropped, and a result that arrives with no listener set is
			// discarded.
			if (location != null) {
				if (mListener!=null) {
					mListener.onLocated(location);
				}
				return;
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}

		
	}

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
		}

		@Override
		public void onGetPermissionState(int iError) {
		}
	}

}
