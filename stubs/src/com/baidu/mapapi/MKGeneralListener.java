/* Stand-in for the Baidu Map SDK's MKGeneralListener (the real SDK can't be had here): what BMapManager.init reports to. */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
