/*
 * Routes every byte the multipart body writes through CountingOutputStream, which keeps a running
 * total and hands it to a ProgressListener after each write. Utility also uses
 * CountingOutputStream directly to turn these totals into percentages.
 */
package com.galritra.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports, while it is written out, how many bytes have gone so far.
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public interface ProgressListener {
		/**
		 * num is the running total of bytes written, not the size of the last chunk.
		 */
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// Adds len, the bytes just passed on; writing 8192 bytes after 100 raises the total to
			// 8292.
			this.transferred += len;
			if (listener != null) {
				listener.transferred(this.transferred);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			if (listener != null) {
				listener.transferred(this.transferred);
			}
		}
	}
}
