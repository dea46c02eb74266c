/*
 * Alternates binary halvings of longitude and latitude, longitude first, and turns each group of
 * five bits into one base32 character until there are precision characters; a precision of zero or
 * less gives an empty string.
 */
package com.bririvia.bohaojingling.util;

/**
 * 经纬度的 GeoHash 编码。
 */
public class GeoHash {

	private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

	/**
	 * 经度、纬度的二进制位交替组成，每 5 位取一个 base32 字符，共 precision 个字符。
	 */
	public static String encodeGeoHash(double latitude, double longitude, int precision) {
		double[] lat = {-90.0, 90.0};
		double[] lon = {-180.0, 180.0};
		StringBuilder hash = new StringBuilder();
		boolean even = true;
		int bit = 0;
		int ch = 0;
		while (hash.length() < precision) {
			double[] range = even ? lon : lat;
			double value = even ? longitude : latitude;
			double mid = (range[0] + range[1]) / 2;
			ch <<= 1;
			// A value equal to mid goes to the upper half. Example: latitude 0, longitude 0,
			// precision 1 gives bits 1,1,0,0,0 = 24, which is 's'.
			if (value >= mid) {
				ch |= 1;
				range[0] = mid;
			} else {
				range[1] = mid;
			}
			even = !even;
			if (++bit == 5) {
				hash.append(BASE32.charAt(ch));
				bit = 0;
				ch = 0;
			}
		}
		return hash.toString();
	}
}
