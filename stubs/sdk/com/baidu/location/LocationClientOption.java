package com.baidu.location;

/*
 * STAND-IN, not the Baidu location SDK: the options the app sets. Only the address type matters to
 * the stand-in ("all" asks for an address); GPS, coordinate type and cache have nothing to set.
 */
public class LocationClientOption {

	String mAddrType;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void disableCache(boolean disable) {
	}
}
