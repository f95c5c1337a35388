/*
 * Adds an int id and a description to BaseBookInfo, serializably.
 */
package com.gartetor.document;

import java.io.Serializable;

public class SeriesBookInfo extends BaseBookInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String description;
}
