/*
 * Checked exception holding just a message string, with no cause.
 */
package com.elnoren.download.error;

public class NoMemoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String message) {
		super(message);
	}
}
