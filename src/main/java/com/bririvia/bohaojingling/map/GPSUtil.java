/*
 * Converts a latitude and longitude into a corrected GeoPoint in microdegrees by asking a remote
 * offset service. adjustLoction projects the point to zoom-18 Mercator pixels, adds the offset
 * from the reply, and projects back with the degree and pixel conversions below.
 */
package com.bririvia.bohaojingling.map;

import android.os.Bundle;

import com.bririvia.bohaojingling.util.StringUtil;

public class GPSUtil {
	/**
	 * 调整大陆的坐标
	 */
	public static GeoPoint adjustLoction(double latitude, double longitude){
		GeoPoint geoPoint = null;
		Bundle params = new Bundle();
		params.putString("lng", String.valueOf(longitude));
		params.putString("lat", String.valueOf(latitude));
		// An empty reply yields null. A reply with a comma after its first character is read as an
		// "x,y" pixel offset. Any other reply gets a fixed shift.
		String correctCode = HttpUtil.openUrl("http://www.mapdigit.com/guidebeemap/offsetinchina.php", "GET", params, "UTF-8");
		
		if(StringUtil.isEmpty(correctCode)) {
			geoPoint = null;
		} else {
			int _indexType = correctCode.indexOf(",");
			if(_indexType > 0) {
				// 服务返回第18级的像素偏移 "x,y"，加到原坐标的像素值上再换算回经纬度
				double googlePixelX = GPSUtil.lonToPixel(longitude,18); 
				double googlePixelY = GPSUtil.latToPixel(latitude,18);
				
				String cripleOffsetX = correctCode.substring(0,_indexType).trim();
				String cripleOffsetY = correctCode.substring(_indexType + 1).trim();
				
				double cripleXVal;
				double cripleYVal;
				try {
					cripleXVal = googlePixelX + Double.valueOf(cripleOffsetX);
					cripleYVal = googlePixelY + Double.valueOf(cripleOffsetY);
				} catch (NumberFormatException e) {
					return null;
				}
				
				double lonVal = GPSUtil.pixelToLon(cripleXVal,18); 
				double latVal = GPSUtil.pixelToLat(cripleYVal,18);
				
				geoPoint = new GeoPoint((int) (latVal * 1e6), (int) (lonVal * 1e6));
			} else {
				// Fixed shift: 39.9, 116.4 becomes 39.8975, 116.4045, stored as 39897500 and
				// 116404500.
				geoPoint = new GeoPoint((int) ((latitude - 0.0025) * 1e6), (int) ((longitude + 0.0045) * 1e6));
			}
		}
		
		return geoPoint;
	}
	
	public static double lonToPixel(double lng,int zoom){
		  // At zoom 18 the map is 256 << 18 = 67108864 pixels wide, so longitude 0 maps to
		  // 33554432.
		  return (lng + 180) * (256L << zoom) / 360;
		 }
	
	
	public static double pixelToLon(double pixelX,int zoom){
		  return pixelX * 360 / (256L << zoom) - 180;
		 }

	
	public static double latToPixel(double lat,int zoom){
		  double siny = Math.sin(lat * Math.PI / 180);
		  double y = Math.log((1 + siny) / (1 - siny));
		  // Latitude 0 gives siny 0 and y 0, so the result is half the map height, 128 << zoom.
		  return (128 << zoom) * (1 - y / (2 * Math.PI));
		 }
	

	public static double pixelToLat(double pixelY,int zoom){
		  // Inverts latToPixel: y recovers the log term, and (z - 1) / (z + 1) turns e^y back into
		  // the latitude's sine.
		  double y = 2 * Math.PI * (1 - pixelY / (128 << zoom));
		  double z = Math.pow(Math.E, y);
		  double siny = (z - 1) / (z + 1);
		  return Math.asin(siny) * 180 / Math.PI;
		 }
}
