package com.baidu.location;

/*
 * STAND-IN, not the Baidu location SDK: the listener LocationClient hands fixes to.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
