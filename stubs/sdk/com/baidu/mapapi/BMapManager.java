package com.baidu.mapapi;

/*
 * STAND-IN, not the Baidu map SDK: the map engine, with nothing to load or check. init and start
 * succeed; the listener is never called, as no network or key error can occur.
 */

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public void stop() {
	}

	public void destroy() {
	}
}
