package com.baidu.location;

/*
 * STAND-IN, not the Baidu location SDK: hands on to the platform's LocationManager. Once started,
 * start() and each requestLocation() deliver, on the main thread, the newest last known location of
 * the enabled providers (none known: nothing is delivered) to every registered listener, with the
 * Geocoder's first address line when the option asks for addresses.
 */

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext(); // the phone's one location service, not an activity's
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
	}

	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Location fix = lastKnownLocation();
				if (!mStarted || fix == null) {
					return;
				}
				BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), address(fix));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return best;
	}

	private String address(Location fix) {
		if (!"all".equals(mOption.mAddrType) || !Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
		} catch (IOException e) {
			return null;
		}
	}
}
