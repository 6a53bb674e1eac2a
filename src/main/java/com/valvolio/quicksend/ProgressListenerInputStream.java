package com.valvolio.quicksend;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import obbetra.filexpert.notificationbar.NotificationProgressInterface;

/**
 * Passes a stream through and reports the bytes read so far, against its known length, to a
 * progress listener.
 */
public class ProgressListenerInputStream extends FilterInputStream {
	private final long mLength;
	private final NotificationProgressInterface mListener;
	private long mRead;

	public ProgressListenerInputStream(long length, InputStream in, NotificationProgressInterface listener) {
		super(in);
		mLength = length;
		mListener = listener;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			progress(1);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		if (n > 0) {
			progress(n);
		}
		return n;
	}

	private void progress(int n) {
		mRead += n;
		if (mListener != null) {
			mListener.changeProgress(mLength, mRead);
		}
	}
}
