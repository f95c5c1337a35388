/*
 * Builds name/value parameter lists that describe the device, one group per list so callers can
 * pick which ones to send: screen metrics, OS release and SDK level, hardware maker and model, and
 * the current network type. It also finds a non-loopback IPv4 address by walking every network
 * interface.
 */
package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 设备信息(用于统计)
 */
public class DeviceUtil {

	public static List<NameValuePair> getDisplayParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		params.add(new BasicNameValuePair("screenWidth", String.valueOf(dm.widthPixels)));
		params.add(new BasicNameValuePair("screenHeight", String.valueOf(dm.heightPixels)));
		params.add(new BasicNameValuePair("density", String.valueOf(dm.density)));
		params.add(new BasicNameValuePair("densityDpi", String.valueOf(dm.densityDpi)));
		return params;
	}

	public static List<NameValuePair> getOSParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// String.valueOf turns a null Build field into the text null instead of failing.
		params.add(new BasicNameValuePair("osVersion", String.valueOf(Build.VERSION.RELEASE)));
		params.add(new BasicNameValuePair("sdkInt", String.valueOf(Build.VERSION.SDK_INT)));
		return params;
	}

	public static List<NameValuePair> getHardwareParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("manufacturer", String.valueOf(Build.MANUFACTURER)));
		params.add(new BasicNameValuePair("brand", String.valueOf(Build.BRAND)));
		params.add(new BasicNameValuePair("model", String.valueOf(Build.MODEL)));
		return params;
	}

	public static List<NameValuePair> getNetworkParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Stays none when there is no connectivity service, no active network, or an active
		// network that is not connected; otherwise it becomes the network's type name.
		String type = "none";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				type = info.getTypeName();
			}
		}
		params.add(new BasicNameValuePair("network", type));
		return params;
	}

	/**
	 * 本机的IPv4地址(非回环)，取不到时返回 null
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// A 4-byte raw address means IPv4, which skips IPv6 addresses. The first match
					// in enumeration order is returned.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
