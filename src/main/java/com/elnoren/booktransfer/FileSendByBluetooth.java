/*
 * Bluetooth transport for FileSend: it connects to the given device on a fixed RFCOMM channel and
 * hands the socket streams to the shared sending logic. The constructor starts the first
 * connection on its own thread and reports through the handler, with message 3 on success and 4 on
 * failure. run returns at once until dis and dos are set, so it only does work after message 3.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.elnoren.other.document.Book;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class FileSendByBluetooth extends FileSend {
	private static final String TAG = "FileSendByBluetooth";
	private BluetoothSocket bs;
	private BluetoothDevice device;

	public FileSendByBluetooth(BluetoothDevice device, Book book,
			Context context, final Handler handler) {
		super(book, context);
		this.device = device;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Starting at 5 means the first failure is rethrown without a retry, while
					// createConn() starts at 0 and gets up to six attempts.
					createConn(5);
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void closeSocket() {
		closeConn();
		if (bs != null) {
			try {
				Log.d(TAG, "closeSocket().....");
				bs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void createConn() throws Exception {
		createConn(0);
	}

	/**
	 * Retries by recursion with a half-second pause, where times counts the attempts already made:
	 * a call with 0 tries at 0 through 5 and then rethrows the last exception.
	 */
	public void createConn(int times) throws Exception {
		Log.d(TAG, " createConn()......");
		try {
			Log.d(TAG, "getBondState:" + device.getBondState());
			// createRfcommSocket is looked up by reflection because it is not part of the public
			// BluetoothDevice API.
			Method createMethod = device.getClass().getMethod(
					"createRfcommSocket", new Class[] { int.class });
			// 直接指定 RFCOMM 通道，绕过 SDP 查询
			bs = (BluetoothSocket) createMethod.invoke(device, 26);
			bs.connect();
			dos = new DataOutputStream(bs.getOutputStream());
			dis = new DataInputStream(bs.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			if (times == 5)
				throw e;
			else {
				final int i = times + 1;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				createConn(i);
			}
		}
	}
}
