/*
 * Connects a TCP socket to the given address and stores its streams in the dos and dis fields
 * inherited from FileSend; closing calls closeConn first, then the socket.
 */
package com.elnoren.booktransfer;

import android.content.Context;
import android.util.Log;

import com.elnoren.other.document.Book;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class FileSendByWifi extends FileSend {

	private static final String TAG = "FileSendByBluetooth";
	private SocketAddress sa;
	private Socket socket;
	public FileSendByWifi(SocketAddress sa,Book book,Context context) {
		super(book,context);
		this.sa = sa;
		// Connecting happens during construction, blocking the caller until it succeeds or fails.
		createConn();
	}

	@Override
	public void closeSocket() {
		closeConn();
		if(socket != null){
			try {
				Log.d(TAG, "closeSocket().....");
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void createConn() {
		this.socket = new Socket();
		try {
			socket.connect(sa);
			dos = new DataOutputStream(socket.getOutputStream());
			dis = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
			// Failures are only printed, leaving dos and dis unassigned.
			e.printStackTrace();
		}
	}
}
