/* Stand-in for the Baidu Map SDK's LocationData (the real SDK can't be had here): only what this app reads and writes. */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
