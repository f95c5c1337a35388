/* Stand-in for the Baidu Location SDK's BDLocation (the real SDK can't be had here): a location as a test sets it. */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private float derect;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/** Direction in degrees (the SDK's spelling). */
	public float getDerect() {
		return derect;
	}

	public void setDerect(float derect) {
		this.derect = derect;
	}
}
