package com.elnoren.bookshelf.wifi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * What the Wi-Fi book transfer needs to know of the Wi-Fi connection.
 */
public class CommonUtil {

	/** Whether the device is connected to a Wi-Fi network. */
	public static boolean wifiAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	private static WifiInfo wifiInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm == null ? null : wm.getConnectionInfo();
	}

	/** The name (SSID) of the connected Wi-Fi network, without quotes. */
	public static String getWifiName(Context context) {
		WifiInfo info = wifiInfo(context);
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null) {
			return "";
		}
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The device's address on the Wi-Fi network, e.g. 192.168.1.5. */
	public static String getLocalIp(Context context) {
		WifiInfo info = wifiInfo(context);
		return com.elnoren.util.CommonUtil.getIpAdress(info == null ? 0 : info.getIpAddress());
	}
}
