/*
 * Holds a point as integer millionths of a degree, for example 39897500 for 39.8975.
 */
package com.bririvia.bohaojingling.map;

public class GeoPoint {
	private int latitude;
	private int longitude;
	
	public GeoPoint(int latitude, int longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLongitudeE6() {
		return this.longitude;
	}

	public int getLatitudeE6() {
		return this.latitude;
	}
}
