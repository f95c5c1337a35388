package com.elnoren.booktransfer;

import java.net.InetAddress;

/**
 * A device on the Wi-Fi network that answered the search for receivers: its user's name and address.
 */
public class WifiBean {

	private final String username;
	private final InetAddress ipAddress;

	public WifiBean(String username, InetAddress ipAddress) {
		this.username = username;
		this.ipAddress = ipAddress;
	}

	public String getUsername() {
		return username;
	}

	public InetAddress getIpAddress() {
		return ipAddress;
	}

	@Override
	public String toString() {
		return username + "@" + ipAddress;
	}
}
