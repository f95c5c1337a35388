/*
 * onCreate starts three daemon threads: a TCP accept loop, a multicast search responder and a
 * Bluetooth accept loop. The two accept loops hand each connection to handle on its own thread.
 * The transfers map, locked on itself, ties together the connections of one book: an OP_BOOK
 * connection stores its FileNotification under the book's ssid, and a later connection naming that
 * ssid takes the entry out and finishes or cancels the book on the new socket. onDestroy sets
 * stopped and closes all three listening sockets, so the blocked accepts and receive throw and
 * each loop ends without logging.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.bookshelf.BookShelfManager;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import roboguice.service.RoboService;

/**
 * Receives the books other devices send (FileSend): answers the Wi-Fi senders' search
 * (multicast 224.0.0.122:20453, answering with the user's name on the sender's port 20389),
 * and takes connections on Wi-Fi port 20386 and Bluetooth RFCOMM channel 26. A connection starts
 * with an operation: 2 offers a book (the user accepts it through the notification, which starts
 * this service with op FileNotification.ACCEPT_BOOK and the book), 3 and 4 end the book with or
 * without its cover, 5 cancels it.
 */
public class AcceptFileService extends RoboService {

	private static final String TAG = "AcceptFileService";
	public static final String SEARCH_GROUP = "224.0.0.122";
	public static final int SEARCH_PORT = 20453;
	public static final int ANSWER_PORT = 20389;
	public static final int ACCEPT_PORT = 20386;
	public static final int BLUETOOTH_CHANNEL = 26;

	/**
	 * The first int of every connection is one of these.
	 */
	private static final int OP_BOOK = 2;
	private static final int OP_COVER = 3;
	private static final int OP_NO_COVER = 4;
	private static final int OP_CANCEL = 5;

	@Inject
	private BookInfoUtil bookInfoUtil;

	/** Offered books waiting for the user, and accepted books waiting for their cover, by ssid. */
	private final Map<String, FileNotification> transfers = new HashMap<String, FileNotification>();

	private volatile boolean stopped;
	private ServerSocket serverSocket;
	private MulticastSocket multicastSocket;
	private BluetoothServerSocket bluetoothServerSocket;

	@Override
	public void onCreate() {
		super.onCreate();
		startThread("wifi", new Runnable() {
			public void run() {
				listenWifi();
			}
		});
		startThread("search", new Runnable() {
			public void run() {
				answerSearch();
			}
		});
		startThread("bluetooth", new Runnable() {
			public void run() {
				listenBluetooth();
			}
		});
	}

	private static void startThread(String name, Runnable r) {
		Thread t = new Thread(r, TAG + "-" + name);
		// Daemon threads, so the blocking loops never keep the process alive by themselves.
		t.setDaemon(true);
		t.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only ACCEPT_BOOK is acted on; a null intent, such as a START_STICKY restart can bring,
		// is ignored.
		if (intent != null && intent.getIntExtra("op", -1) == FileNotification.ACCEPT_BOOK) {
			Book book = (Book) intent.getSerializableExtra("book");
			final FileNotification fn;
			synchronized (transfers) {
				// get, not remove: the entry must stay for the later cover or finish connection.
				fn = book == null ? null : transfers.get(book.ssid);
			}
			if (fn != null) {
				// Runs off the main thread, where onStartCommand is called.
				startThread("accept", new Runnable() {
					public void run() {
						fn.acceptBookFile();
					}
				});
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Set before the sockets are closed, so the exceptions the closes cause are not logged as
		// failures.
		stopped = true;
		close(serverSocket);
		if (multicastSocket != null) {
			multicastSocket.close();
		}
		if (bluetoothServerSocket != null) {
			try {
				bluetoothServerSocket.close();
			} catch (IOException e) {
			}
		}
		super.onDestroy();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private void listenWifi() {
		try {
			serverSocket = new ServerSocket();
			// Set before bind, so the port can be bound again soon after the service is restarted.
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(ACCEPT_PORT));
			while (!stopped) {
				final Socket socket = serverSocket.accept();
				startThread("wifi-connection", new Runnable() {
					public void run() {
						try {
							// On a normal return the socket stays open: it now belongs to the
							// FileNotification, or was already closed by handle. Only an
							// IOException closes it here.
							handle(socket.getInputStream(), socket, null);
						} catch (IOException e) {
							Log.e(TAG, "wifi connection", e);
							close(socket);
						}
					}
				});
			}
		} catch (IOException e) {
			if (!stopped) {
				Log.e(TAG, "wifi listener", e);
			}
		}
	}

	private void listenBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter, or Bluetooth turned off when the service was created, this service
		// never listens on Bluetooth.
		if (adapter == null || !adapter.isEnabled()) {
			return;
		}
		try {
			// Called through reflection; a missing method or a failed call lands in the catch
			// below.
			Method listen = adapter.getClass().getMethod("listenUsingRfcommOn", int.class);
			bluetoothServerSocket = (BluetoothServerSocket) listen.invoke(adapter, BLUETOOTH_CHANNEL);
			while (!stopped) {
				final BluetoothSocket socket = bluetoothServerSocket.accept();
				startThread("bluetooth-connection", new Runnable() {
					public void run() {
						try {
							handle(socket.getInputStream(), null, socket);
						} catch (IOException e) {
							Log.e(TAG, "bluetooth connection", e);
							close(socket);
						}
					}
				});
			}
		} catch (Exception e) {
			if (!stopped) {
				Log.e(TAG, "bluetooth listener", e);
			}
		}
	}

	/** One connection: either socket or bluetoothSocket is set. */
	private void handle(InputStream in, Socket socket, BluetoothSocket bluetoothSocket) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		// Reads a 4-byte big-endian int written by the sender.
		int op = dis.readInt();
		if (op == OP_BOOK) {
			// The socket passes to the FileNotification, which keeps it until the user accepts the
			// book.
			FileNotification fn = socket != null ? new FileNotification(bookInfoUtil, socket, this)
					: new FileNotification(bookInfoUtil, bluetoothSocket, this);
			fn.acceptBookMsg();
			Book book = fn.getmBook();
			// A book without an ssid is never stored, so neither the user's accept nor a later
			// connection can find it.
			if (book != null && book.ssid != null) {
				synchronized (transfers) {
					transfers.put(book.ssid, fn);
				}
			}
			return;
		}
		// Every other op is followed by the ssid, encoded as by writeUTF.
		String ssid = dis.readUTF();
		FileNotification fn;
		synchronized (transfers) {
			// Removed, so each offer takes exactly one follow-up connection; an unknown ssid
			// simply has its socket closed.
			fn = transfers.remove(ssid);
		}
		if (fn == null) {
			close(socket);
			close(bluetoothSocket);
			return;
		}
		if (op == OP_CANCEL) {
			fn.cancelAccept();
			close(socket);
			close(bluetoothSocket);
			return;
		}
		if (socket != null) {
			fn.initConn(socket);
		} else {
			fn.initConn(bluetoothSocket);
		}
		if (op == OP_COVER) {
			fn.acceptBookCover();
		} else if (op == OP_NO_COVER) {
			fn.acceptOver();
		} else {
			// Any other op closes the connection that was just handed to fn.
			fn.closeSocket();
		}
	}

	/** Tells each Wi-Fi sender searching for receivers this user's name. */
	private void answerSearch() {
		InetAddress group = null;
		try {
			group = InetAddress.getByName(SEARCH_GROUP);
			multicastSocket = new MulticastSocket(SEARCH_PORT);
			multicastSocket.joinGroup(group);
			// A 256-byte buffer, so a longer payload is cut to 256 bytes.
			byte[] buffer = new byte[256];
			while (!stopped) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				multicastSocket.receive(packet);
				// The payload is the sender's IP address as text, and the answer is sent to it.
				String senderIp = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
				answer(senderIp);
			}
		} catch (IOException e) {
			if (!stopped) {
				Log.e(TAG, "search listener", e);
			}
		}
	}

	private void answer(String senderIp) {
		Socket socket = new Socket();
		try {
			// Waits at most 3 s to connect; this runs on the search thread, so an unreachable
			// sender holds up the next search by that long.
			socket.connect(new InetSocketAddress(senderIp, ANSWER_PORT), 3000);
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			dos.writeUTF(getUserName());
			dos.flush();
		} catch (IOException e) {
			Log.e(TAG, "answer " + senderIp, e);
		} finally {
			close(socket);
		}
	}

	private String getUserName() {
		String name = BookShelfManager.getInstance().getUserName(this);
		// With no name, or the "guest" name, the device model is shown instead.
		return TextUtils.isEmpty(name) || "guest".equals(name) ? Build.MODEL : name;
	}
}
