/*
 * Checked exception that carries only a message and no cause.
 */
package com.elnoren.download.error;

public class FileAlreadyExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String message) {
		super(message);
	}
}
