/*
 * A multipart entity that wraps the output stream in a counter each time it is written, so the
 * listener receives the running total of bytes after every write, on the thread doing the writing.
 */
package com.gartetor.widget;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A multipart entity that tells its listener how many bytes of it have been written so far.
 */
@SuppressWarnings("deprecation")
public class MultipartEntityExt extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;

	public MultipartEntityExt(HttpMultipartMode mode, ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new counter for each call makes every write of the entity count from zero.
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Passing the whole array on at once avoids FilterOutputStream's byte-by-byte default,
			// and the block is counted once.
			out.write(b, off, len);
			progress(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			progress(1);
		}

		private void progress(int len) {
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
