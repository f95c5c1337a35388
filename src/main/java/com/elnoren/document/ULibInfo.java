package com.elnoren.document;

/**
 * A library the user is bound to (from the user's library info): its id and the number of devices
 * bound to it.
 */
public class ULibInfo {
	public int id;
	public int bindnum;
}
