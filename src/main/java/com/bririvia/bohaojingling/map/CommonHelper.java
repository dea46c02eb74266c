package com.bririvia.bohaojingling.map;

/**
 * 定位用的公共设置和换算。
 */
public class CommonHelper {
	/**
	 * 是否用 GPSUtil 修正大陆坐标偏移; 百度定位给出的坐标已经是偏移后的, 默认不修正
	 */
	public static boolean isjustLoction = false;

	/**
	 * 经纬度(度) 换成 GeoPoint 用的整数(度 * 1e6)
	 */
	public static int getIntLatLng(double latLng) {
		return (int) (latLng * 1e6);
	}
}
