/*
 * Builds a multipart HTTP body that reports upload progress and can be stopped partway through.
 * writeTo wraps the target stream in CountingOutputStream. Before each write, that stream checks
 * the cancel flag; it then passes the bytes through and reports the running byte total to the
 * listener. setCancel may be called from another thread while writeTo runs, and the next write
 * then fails with an IOException.
 */
package com.elnoren.upload.entity;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 上传用的multipart实体：写出时向监听器报告已写出的字节数；取消后停止写出。
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener listener;
	/**
	 * Volatile so that a setCancel from another thread is seen by the thread inside writeTo.
	 */
	private volatile boolean cancel;

	public CustomMultiPartEntity(ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		this.listener = listener;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream));
	}

	private class CountingOutputStream extends FilterOutputStream {
		/**
		 * Starts at 0 for each writeTo call, because each call wraps a new stream.
		 */
		private long transferred;

		CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			checkCancel();
			out.write(b, off, len);
			progress(len);
		}

		@Override
		public void write(int b) throws IOException {
			checkCancel();
			out.write(b);
			progress(1);
		}

		private void checkCancel() throws IOException {
			if (cancel) {
				throw new IOException("upload cancelled");
			}
		}

		private void progress(int len) {
			transferred += len;
			if (listener != null) {
				listener.transferred(transferred);
			}
		}
	}
}
