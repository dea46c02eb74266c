package com.baidu.location;

/*
 * STAND-IN, not the Baidu location SDK: one fix as LocationClient delivers it, in the platform's
 * coordinates (no Baidu bd09 offset), with the address the platform's Geocoder gave, if any.
 */
public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final String mAddrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
