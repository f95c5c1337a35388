/*
 * Runs a minimal HTTP/1.1 server for a browser to upload books. startServer binds the first free
 * port from 8080 to 8099 and runs the accept loop on its own thread. Each connection then gets its
 * own thread, which reads the request line and headers. A GET of / is answered with the upload
 * form, a POST to /upload goes through receiveFiles, and anything else gets a 404; the socket is
 * closed after one response. Upload bodies are split on the multipart boundary by DelimitedCopier,
 * while CountingInputStream counts the bytes read so progress can be reported against
 * Content-Length. Each file is written to a .part file, renamed into place and imported with
 * ImportBooksTask.openBook.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.elnoren.bookshelf.imports.BookFilter;
import com.elnoren.bookshelf.imports.ImportBooksTask;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The small web server of "Wi-Fi book transfer": a browser on the same network opens
 * http://ip:port/, picks book files (pdz, pdzx, epub, pdf, txt) in the page's form and posts them
 * (multipart/form-data) to /upload. Each file is saved under homeFolder/wifiBooks and imported to
 * the shelf; the ServerListener hears of the connection, each file's progress and its end.
 */
public class SimpleWebServer implements Runnable {

	private static final String TAG = "SimpleWebServer";
	private static final int FIRST_PORT = 8080;
	private static final int LAST_PORT = 8099;
	/**
	 * Progress is reported once per 64 KiB of body read, not per byte.
	 */
	private static final long PROGRESS_INTERVAL = 64 * 1024;
	/**
	 * Takes the quoted filename from a Content-Disposition line; an empty name ("") matches too
	 * and is skipped later.
	 */
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	/**
	 * Accepts the boundary with or without quotes and ends it at a quote or semicolon.
	 */
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

	private final String ip;
	private final IShelfDao shelfDao;
	private final IBookDao bookDao;
	private final String uniqueId;
	private final Context context;
	/**
	 * Volatile, and each use copies it into a local first, because removeServerListener can clear
	 * it from another thread between the null check and the call.
	 */
	private volatile ServerListener listener;

	private ServerSocket serverSocket;
	private Thread thread;
	/**
	 * Tells a close asked for by stop() apart from a socket failure.
	 */
	private volatile boolean stopped;

	public SimpleWebServer(String ip, IShelfDao shelfDao, IBookDao bookDao, ServerListener listener,
			String uniqueId, Context context) {
		this.ip = ip;
		this.shelfDao = shelfDao;
		this.bookDao = bookDao;
		this.listener = listener;
		this.uniqueId = uniqueId;
		this.context = context;
	}

	/** Listens on the first free port from 8080 on, at the Wi-Fi address. */
	public synchronized void startServer() throws IOException {
		InetAddress address = ip == null || "0.0.0.0".equals(ip) ? null : InetAddress.getByName(ip);
		IOException failure = null;
		// Only a BindException moves on to the next port; any other IOException is thrown out of
		// startServer at once.
		for (int port = FIRST_PORT; port <= LAST_PORT; port++) {
			ServerSocket socket = new ServerSocket();
			try {
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(address, port));
				serverSocket = socket;
				break;
			} catch (BindException e) {
				socket.close();
				failure = e;
			}
		}
		if (serverSocket == null) {
			// When all 20 ports are taken, the last BindException is thrown.
			throw failure != null ? failure : new IOException("no free port");
		}
		stopped = false;
		thread = new Thread(this, TAG);
		thread.start();
		ServerListener l = listener;
		if (l != null) {
			l.Onstart(serverSocket.getLocalPort());
		}
	}

	public boolean isAlive() {
		return thread != null && thread.isAlive();
	}

	public void stop() {
		// Set before the socket is closed, so the accept failure that the close causes in run() is
		// not reported as OnServerShutDown.
		stopped = true;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
		}
		ServerListener l = listener;
		if (l != null) {
			l.Onstop();
		}
	}

	public void removeServerListener() {
		listener = null;
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				// Each connection gets its own thread, so a long upload does not block the next
				// accept.
				final Socket socket = serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						handle(socket);
					}
				}, TAG + "-client").start();
			}
		} catch (IOException e) {
			// OnServerShutDown fires only when accept failed without stop() having been called.
			if (!stopped) {
				Log.e(TAG, "accept", e);
				ServerListener l = listener;
				if (l != null) {
					l.OnServerShutDown();
				}
			}
		}
	}

	private void handle(Socket socket) {
		try {
			// The counter sits under the buffer, so it counts bytes the buffer has already
			// fetched; progress can therefore run up to one buffer ahead of the bytes actually
			// parsed.
			CountingInputStream counter = new CountingInputStream(socket.getInputStream());
			InputStream in = new BufferedInputStream(counter);
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			String requestLine = readLine(in);
			if (requestLine == null) {
				return;
			}
			String[] parts = requestLine.split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			String line;
			// Headers are read up to the blank line, with names lowercased so later lookups use
			// lowercase keys; for a repeated header the last value wins.
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
							line.substring(colon + 1).trim());
				}
			}
			String method = parts[0];
			String path = parts.length > 1 ? parts[1] : "/";
			// Both / and /?query serve the form; only this request tells the listener a browser
			// connected.
			if ("GET".equals(method) && (path.equals("/") || path.startsWith("/?"))) {
				ServerListener l = listener;
				if (l != null) {
					l.OnCilentConnect();
				}
				respond(out, "200 OK", page(null));
			} else if ("POST".equals(method) && path.startsWith("/upload")) {
				// The response page lists the names that were imported from this request.
				List<String> received = receiveFiles(in, counter, headers);
				respond(out, "200 OK", page(received));
			} else {
				respond(out, "404 Not Found", "<html><body>404</body></html>");
			}
		} catch (IOException e) {
			Log.e(TAG, "request", e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static void respond(OutputStream out, String status, String html) throws IOException {
		byte[] body = html.getBytes("UTF-8");
		// Content-Length is the UTF-8 byte length of the body, and "Connection: close" matches the
		// socket being closed right after.
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}

	private static String page(List<String> received) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html><head><meta charset=\"utf-8\"><title>WiFi传书</title></head><body>");
		sb.append("<h2>WiFi传书</h2>");
		// A null list means a plain GET, so no "received" line is added.
		if (received != null) {
			sb.append("<p>已收到：");
			for (String name : received) {
				sb.append(Html.escapeHtml(name)).append(' ');
			}
			sb.append("</p>");
		}
		sb.append("<p>支持 pdz、pdzx、epub、pdf、txt 格式的图书。</p>");
		sb.append("<form method=\"post\" action=\"/upload\" enctype=\"multipart/form-data\">");
		sb.append("<input type=\"file\" name=\"file\" multiple accept=\".pdz,.pdzx,.epub,.pdf,.txt\"> ");
		sb.append("<input type=\"submit\" value=\"上传\"></form></body></html>");
		return sb.toString();
	}

	/** Reads the parts of a multipart/form-data body, saving and importing each book file. */
	private List<String> receiveFiles(InputStream in, CountingInputStream counter, Map<String, String> headers)
			throws IOException {
		List<String> received = new ArrayList<String>();
		String contentType = headers.get("content-type");
		Matcher bm = BOUNDARY.matcher(contentType == null ? "" : contentType);
		// A POST without a boundary ends as an IOException in handle, which logs it and closes the
		// socket without sending a response.
		if (!bm.find()) {
			throw new IOException("not a multipart request");
		}
		// Stays -1 when Content-Length is missing or not a number, and the listener is then given
		// -1 as the total.
		long totalLength = -1;
		try {
			totalLength = Long.parseLong(headers.get("content-length"));
		} catch (NumberFormatException e) {
		} catch (NullPointerException e) {
		}
		// Progress is measured from here, so it counts only body bytes and not the request
		// headers.
		long bodyStart = counter.getCount();
		// Each delimiter after the first is CRLF, "--" and the boundary; ISO-8859-1 turns each
		// character into exactly one byte.
		byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes("ISO-8859-1");
		DelimitedCopier copier = new DelimitedCopier(delimiter);

		// the preamble, up to the first boundary (which is not preceded by CRLF)
		copier.copy(in, null, 2, null);
		while (true) {
			// The two bytes right after a boundary decide what follows: CRLF starts another part.
			int b1 = in.read();
			int b2 = in.read();
			if (b1 != '\r' || b2 != '\n') {
				break; // "--": the closing boundary
			}
			String fileName = null;
			String line;
			// Part headers run up to a blank line; only Content-Disposition is looked at, for the
			// file name.
			while ((line = readLine(in)) != null && line.length() > 0) {
				if (line.toLowerCase(Locale.US).startsWith("content-disposition")) {
					Matcher fm = FILENAME.matcher(line);
					if (fm.find()) {
						fileName = cleanFileName(fm.group(1));
					}
				}
			}
			// If the stream ends inside a part's headers, whatever was received so far is
			// returned.
			if (line == null) {
				break;
			}
			// Form fields without a file name are skipped up to the next boundary.
			if (fileName == null || fileName.length() == 0) {
				copier.copy(in, null, 0, null);
				continue;
			}
			receiveFile(in, counter, copier, fileName, totalLength, bodyStart, received);
		}
		return received;
	}

	private void receiveFile(InputStream in, final CountingInputStream counter, DelimitedCopier copier,
			String fileName, final long totalLength, final long bodyStart, List<String> received)
			throws IOException {
		final ServerListener l = listener;
		if (l != null) {
			l.OnSendBookFileName(fileName);
			l.OnSendBookStart(totalLength);
		}
		File folder = new File(ConstantModule.homeFolder, "wifiBooks");
		File file = new File(folder, fileName);
		// A rejected file is still read through to the next boundary, so the stream stays lined up
		// on the next part.
		if (!new BookFilter().accept(file) || file.isDirectory()) {
			copier.copy(in, null, 0, null);
			if (l != null) {
				l.OnSendBookError(new IOException("unsupported file type"), fileName);
			}
			return;
		}
		folder.mkdirs();
		// Writing to ".part" first means an unfinished upload never sits under the book's real
		// name.
		File temp = new File(folder, fileName + ".part");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
		try {
			// Progress is counted over the whole body, not per file: with two files in one post,
			// the second file's progress starts at about the first file's size.
			copier.copy(in, out, 0, new Runnable() {
				@Override
				public void run() {
					if (l != null) {
						l.OnSendBookProgress(counter.getCount() - bodyStart, totalLength);
					}
				}
			});
		} catch (IOException e) {
			out.close();
			temp.delete();
			if (l != null) {
				l.OnSendBookError(e, fileName);
			}
			// Rethrowing ends the whole request: handle logs the error and closes the socket
			// without a response, and later parts are not read.
			throw e;
		}
		out.close();
		// A file of the same name from an earlier upload is replaced.
		if (file.exists()) {
			file.delete();
		}
		if (!temp.renameTo(file)) {
			temp.delete();
			if (l != null) {
				l.OnSendBookError(new IOException("can't save " + file), fileName);
			}
			return;
		}
		// A name is added to received only when the import returned a book.
		if (importBook(file) != null) {
			received.add(fileName);
			if (l != null) {
				l.OnSendBookFinish(fileName);
			}
		} else if (l != null) {
			l.OnSendBookError(new IOException("can't import " + fileName), fileName);
		}
	}

	private Book importBook(File file) {
		String name = file.getName();
		// The extension, dot included, is lowercased, so "Book.EPUB" gives ".epub" for the type
		// lookup.
		int type = Book.getBookType(name.substring(name.lastIndexOf('.')).toLowerCase(Locale.US));
		ImportBooksTask importer = new ImportBooksTask(context);
		importer.setShelfDao(shelfDao);
		importer.setBookDao(bookDao);
		importer.setUniqueId(uniqueId);
		try {
			return importer.openBook(file, type);
		} catch (RuntimeException e) {
			Log.e(TAG, "import " + file, e);
			return null;
		}
	}

	/** The file's own name: browsers may send a whole path. */
	private static String cleanFileName(String name) {
		// Keeps the part after the last / or \, so "C:\books\a.pdf" gives "a.pdf"; "." and ".."
		// become "" and are then skipped like fields without a name.
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		name = name.substring(slash + 1).trim();
		return name.equals("..") || name.equals(".") ? "" : name;
	}

	/** A line of ISO-8859-1 header text read as UTF-8, without its CRLF; null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		// The line ends at LF, and a trailing CR is removed below; a last line with no LF is still
		// returned.
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				break;
			}
			line.write(b);
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		String s = line.toString("UTF-8");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/**
	 * Copies a stream up to (and past) the next delimiter, searching it with the KMP failure table
	 * so that the bytes of a partial match that turns out to be data are written too.
	 */
	private static class DelimitedCopier {
		private final byte[] delimiter;
		private final int[] fail;

		DelimitedCopier(byte[] delimiter) {
			this.delimiter = delimiter;
			fail = new int[delimiter.length];
			// fail[i] is the length of the longest proper prefix of delimiter[0..i] that is also a
			// suffix of it; for "abab" the table is 0, 0, 1, 2.
			for (int i = 1, k = 0; i < delimiter.length; i++) {
				while (k > 0 && delimiter[i] != delimiter[k]) {
					k = fail[k - 1];
				}
				if (delimiter[i] == delimiter[k]) {
					k++;
				}
				fail[i] = k;
			}
		}

		/**
		 * @param out where the data go (null: skipped)
		 * @param matched how many delimiter bytes count as read already
		 * @param onProgress run every PROGRESS_INTERVAL bytes
		 */
		void copy(InputStream in, OutputStream out, int matched, Runnable onProgress) throws IOException {
			// j is how many delimiter bytes the latest input has matched.
			int j = matched;
			long sinceProgress = 0;
			int b;
			while ((b = in.read()) != -1) {
				// On a mismatch, the first j - k bytes of the partial match are known to be data
				// and are written out, and matching goes on from k. For example, with delimiter
				// "aab" and input "aaa", the third "a" writes one "a" and leaves j at 2.
				while (j > 0 && b != (delimiter[j] & 0xff)) {
					int k = fail[j - 1];
					if (out != null) {
						out.write(delimiter, 0, j - k);
					}
					j = k;
				}
				// Matching bytes are held back: they are dropped if the delimiter completes, or
				// written out at the mismatch step if it fails.
				if (b == (delimiter[j] & 0xff)) {
					j++;
					// Returns with the stream just past the delimiter, so the caller reads what
					// follows the boundary.
					if (j == delimiter.length) {
						return;
					}
				} else if (out != null) {
					out.write(b);
				}
				// Every byte read counts toward progress, matched delimiter bytes included.
				if (onProgress != null && ++sinceProgress >= PROGRESS_INTERVAL) {
					sinceProgress = 0;
					onProgress.run();
				}
			}
			// A stream that ends before the delimiter is an incomplete upload, so an exception is
			// thrown rather than returning.
			throw new IOException("unexpected end of the upload");
		}
	}

	private static class CountingInputStream extends FilterInputStream {
		private volatile long count;

		CountingInputStream(InputStream in) {
			super(in);
		}

		long getCount() {
			return count;
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			// Only bytes actually returned are counted; end of stream (-1) and empty reads add
			// nothing.
			if (b != -1) {
				count++;
			}
			return b;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			int n = super.read(buffer, offset, length);
			if (n > 0) {
				count += n;
			}
			return n;
		}
	}
}
