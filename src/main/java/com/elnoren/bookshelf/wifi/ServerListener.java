package com.elnoren.bookshelf.wifi;

/**
 * Events of the Wi-Fi book server (SimpleWebServer): its start and stop, a browser connecting,
 * and the progress of each book a browser sends.
 */
public interface ServerListener {

	/** The server stopped by itself (its socket failed). */
	void OnServerShutDown();

	void Onstart(int port);

	/** The server was stopped. */
	void Onstop();

	void OnCilentConnect();

	void OnSendBookStart(long totalLength);

	void OnSendBookFileName(String fileName);

	void OnSendBookProgress(long existLength, long totalLength);

	void OnSendBookFinish(String fileName);

	void OnSendBookError(Throwable error, String fileName);
}
