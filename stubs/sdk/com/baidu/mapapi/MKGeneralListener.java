package com.baidu.mapapi;

/*
 * STAND-IN, not the Baidu map SDK: the engine's state listener.
 */
public interface MKGeneralListener {

	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
