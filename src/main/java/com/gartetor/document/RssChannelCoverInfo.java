/*
 * Holds a channel uuid and two cover strings as a plain mutable holder with getters and setters
 * and no logic.
 */
package com.gartetor.document;

public class RssChannelCoverInfo {
	private String channelUuid;
	private String adrCover;
	private String iphCover;

	public String getChannelUuid() {
		return channelUuid;
	}

	public void setChannelUuid(String channelUuid) {
		this.channelUuid = channelUuid;
	}

	public String getAdrCover() {
		return adrCover;
	}

	public void setAdrCover(String adrCover) {
		this.adrCover = adrCover;
	}

	public String getIphCover() {
		return iphCover;
	}

	public void setIphCover(String iphCover) {
		this.iphCover = iphCover;
	}

}
