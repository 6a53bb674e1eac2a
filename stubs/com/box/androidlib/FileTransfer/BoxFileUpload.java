/* Stand-in for the Box Android library v1 (com.box.androidlib): the service it talks to is not rebuilt, so sign-in is cancelled and every account call fails with IOException. */
package com.box.androidlib.FileTransfer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BoxFileUpload {
	private BoxFileUpload() {
	}

	/** A multipart body that reports how many bytes of it have been written so far. */
	public static class MultipartEntityWithProgressListener extends MultipartEntity {
		public interface ProgressListener {
			void onTransferred(long bytesTransferredCumulative);
		}

		private ProgressListener listener;

		public MultipartEntityWithProgressListener(HttpMultipartMode mode) {
			super(mode);
		}

		public void setProgressListener(ProgressListener listener) {
			this.listener = listener;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			super.writeTo(new FilterOutputStream(out) {
				private long written;

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
					progress(len);
				}

				@Override
				public void write(int b) throws IOException {
					out.write(b);
					progress(1);
				}

				private void progress(int n) {
					written += n;
					if (listener != null) {
						listener.onTransferred(written);
					}
				}
			});
		}
	}
}
