/*
 * Receives location fixes as a BDLocationListener and turns each one into an 8-character GeoHash,
 * keeping the latest and passing it to a GetGeoHashListener. Callers take the shared instance from
 * getInstance, call start to create the managers and begin locating, and call disableMyLocation to
 * stop or destroy them. Each fix is converted on a background task, optionally corrected through
 * GPSUtil, and delivered on the UI thread.
 */
package com.bririvia.bohaojingling.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.bririvia.bohaojingling.util.GeoHash;
import com.bririvia.bohaojingling.util.StringUtil;

/**
 * Singleton. The most recent Activity given is kept for later calls.
 */
public class GetGeoHash implements BDLocationListener {
    private static GetGeoHash mGetGeoHash;

	private boolean mHasGspError;//gps error or not

	private LocationManager mGoogleLocation;

	private BMapManager mLocationManager;

	private GetGeoHashListener mGetListener;

	private String mNowLocGeoHash;

	private Activity mContext;

	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
	
	@Override
    public void onReceiveLocation(BDLocation location){  
		
		// The conversion runs off the UI thread because updateLocation may call
		// GPSUtil.adjustLoction, which makes a network request.
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(final Void... param) {
				String geoHash = "";
				// A null fix produces an empty string, which is still stored and passed to the
				// listener.
				if (location != null) {
					GeoPoint newPoitn = updateLocation(location);
					double latNew = newPoitn.getLatitudeE6() / 1e6;
					double longtitudeNew = newPoitn.getLongitudeE6() / 1e6;
					geoHash = GeoHash.encodeGeoHash(latNew,longtitudeNew , 8);
				}
				return geoHash;
			}
			@Override
			protected void onPostExecute(final String geoHash) {
				mNowLocGeoHash = geoHash;
				if(mGetListener!=null) mGetListener.gotData(geoHash);
			}
		}.execute();
	}  

	private GetGeoHash(Activity context) {
		mContext = context;
	}

	/**
	 * The first call fixes the instance, and later calls only swap in a non-null Activity. Toasts
	 * and the settings screen use that Activity, while BMapManager gets the application context.
	 */
	public static GetGeoHash getInstance(Activity context) {
		if (mGetGeoHash == null) {
			mGetGeoHash = new GetGeoHash(context);
		} else if (context != null) {
			mGetGeoHash.mContext = context;
		}
		return mGetGeoHash;
	}

	/**
	 * 开始定位
	 */
	public boolean start() {
		// Both managers are created on the first start and again after a destroy. Other calls
		// restart the same BMapManager.
		if (mGoogleLocation == null) {
			mGoogleLocation = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			mLocationManager = new BMapManager(mContext.getApplicationContext());
		    // 初始化BMapManager
			if (!mLocationManager.init(new MyGeneralListener())) {
				Toast.makeText(mContext,
						"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
			}
		}
		// 注册定位事件
		boolean okFlag = mLocationManager.start();
		return okFlag;
	}
	
	public String getGeoHash() {
		return StringUtil.ensureEmptyStr(mNowLocGeoHash);
	}
	
	public interface GetGeoHashListener {
		/**
		 * 返回定位得到的GeoHash
		 */
		public  void gotData(String geoHash);
	}
	public void setOnGetDataListener(GetGeoHashListener listener) {
		this.mGetListener = listener;
	}

	/**
	 * Needs start to have run, since start sets mGoogleLocation. Shows a toast either way, and
	 * with isIntent true and GPS off it opens location settings with request code 0.
	 */
	public boolean isOpen(boolean isIntent) { 
		boolean okFlag = false;
		if (mGoogleLocation.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 
			Toast.makeText(mContext, "Gps Open", Toast.LENGTH_SHORT).show();
			okFlag = true;
		} else { 
			Toast.makeText(mContext, "please open gps!", Toast.LENGTH_SHORT).show();

			if (isIntent) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivityForResult(intent, 0);
			}
		}  
		return okFlag;
	}

	/**
	 * 关闭定位
	 * @param isDistroy 是否需要销毁BMapManager
	 */
	public void  disableMyLocation(boolean isDistroy) {
		if (mLocationManager != null) {
			mLocationManager.stop();
		    // Destroying also clears mGoogleLocation, so the next start rebuilds both managers;
		    // otherwise start reuses the stopped manager.
		    if (isDistroy) {
		    	mLocationManager.destroy();
		    	mLocationManager = null;
		    	mGoogleLocation = null;
		    }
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

	/**
	 * 将定位结果转换成GeoPoint, 需要时修正大陆坐标偏移
	 */
	private GeoPoint updateLocation(final BDLocation location) {
		GeoPoint geoPoint = null;
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// When correction is off or adjustLoction returns null, the uncorrected coordinates
			// are used, converted by CommonHelper.getIntLatLng.
			if (CommonHelper.isjustLoction) geoPoint = GPSUtil.adjustLoction(latitude,longitude);
			if (geoPoint == null) {
				geoPoint = new GeoPoint(CommonHelper.getIntLatLng(latitude), CommonHelper.getIntLatLng(longitude));
			}
		}
		return geoPoint;
	}
}
