package com.elnoren.util;

/**
 * Network helpers of the book transfer.
 */
public class CommonUtil {

	/** The dotted form of an IPv4 address held in an int as Android's WifiManager/DhcpInfo give it (low byte first). */
	public static String getIpAdress(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
				+ ((ip >> 24) & 0xff);
	}
}
