/* Stand-in for the Baidu Location SDK's BDLocationListener (the real SDK can't be had here): the callbacks this app overrides. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
