/*
 * Frames data for a byte stream: ints go out as four little-endian bytes, and strings and files go
 * out as a four-byte length followed by their bytes. Readers and writers here are paired, so the
 * receiving side must call the matching read method in the same order the sender wrote. File
 * copies use 16384-byte blocks and report progress to an optional ProgressUpdater.
 */
package com.valvolio.java.FileTransferOverStream;

import android.content.Context;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import obbetra.filexpert.R;
import obbetra.filexpert.notificationbar.ProgressUpdater;

public class ByteStream {
	/**
	 * Byte i holds bits 8*i to 8*i+7, so 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	private static byte[] toByteArray(int value) {
		byte[] data = new byte[4];

		for (int i = 0; i < data.length; ++i) {
			int offset = i * 8;
			byte b = (byte) ((value >> offset) & 0xff);
			data[i] = b;
		}

		return data;
	}

	private static int toInt(byte[] data) {
		int value = 0;

		for (int i = 0; i < data.length; ++i) {
			int b = data[i];
			// The three low bytes are lifted back to 0..255 so their sign does not subtract, while
			// the top byte keeps its sign to restore negative ints; {0xff,0xff,0xff,0xff} gives
			// 0xffffff plus -1<<24, which is -1.
			if (i < 3 && b < 0)
				b += 256;
			value += b << (i * 8);
		}

		return value;
	}

	public static int toInt(InputStream is) throws IOException {
		byte[] data = new byte[] {(byte) is.read(), (byte) is.read(), (byte) is.read(), (byte) is.read()};

		return toInt(data);
	}

	public static String toString(InputStream is) throws IOException {
		int len;

		len = toInt(is);

		return toString(is, len);
	}

	private static String toString(InputStream is, int len) throws IOException {
		byte[] data = new byte[len];

		int off = 0;
		while (off < len) {
			int n = is.read(data, off, len - off);
			if (n < 0)
				break;
			off += n;
		}
		// Decodes with the platform default charset, the same one getBytes uses in
		// toStream(OutputStream, String).
		String s = new String(data);
		return s;
	}

	public static void toStream(OutputStream outputStream, int value) throws IOException {
		byte[] data = toByteArray(value);

		outputStream.write(data);
	}

	public static void toStream(OutputStream outputStream, String s) throws IOException {
		byte[] b = s.getBytes();

		toStream(outputStream, b.length);
		outputStream.write(b);
		outputStream.flush();
	}

	private static void toFile(InputStream is, FileOutputStream fos, int len, int bufSize, ProgressUpdater pu) throws FileNotFoundException, IOException {
		int lenRead = 0;
		int totalLen = 0;
		byte[] data = new byte[bufSize];

		if (pu != null)
			pu.setMax(len);
		// The loop continues only while a whole buffer still fits inside len, so no read takes
		// bytes past the file's end that belong to the next item; with len 40000 and full reads,
		// two 16384-byte blocks leave 7232 bytes for the call below.
		while (totalLen + bufSize <= len) {
			lenRead = is.read(data);
			if (lenRead < 0)
				throw new EOFException();
			totalLen += lenRead;
			fos.write(data, 0, lenRead);
			if (pu != null)
				pu.setValue(totalLen);
		}
		// The remainder is read with a buffer of exactly its size, and a short read makes this
		// recurse again on what is still missing, without progress updates.
		if (totalLen < len)
			toFile(is, fos, len - totalLen, len - totalLen, null);
		if (pu != null)
			pu.setValue(len);
	}

	private static void toFile(InputStream is, File file, int len, ProgressUpdater pu, Context con, String fileName) throws FileNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(file);
		try {
			if (pu != null)
				pu.setInfo(con.getString(R.string.nfc_receiving) + ": " + fileName);
			toFile(is, fos, len, 16384, pu);
		} finally {
			fos.close();
		}
	}

	public static void toFile(InputStream is, File file, ProgressUpdater pu, Context con, String fileName) throws FileNotFoundException, IOException {
		int len;

		len = toInt(is);

		toFile(is, file, len, pu, con, fileName);
	}

	public static void toStream(OutputStream os, File file, ProgressUpdater pu) throws FileNotFoundException, IOException {
		toStream(os, (int) file.length());
		byte[] buffer = new byte[16384];
		int read = 0;
		int progress = 0;
		InputStream inputStream = new FileInputStream(file);

		try {
			if (pu != null)
				pu.setMax((int) file.length());
			while ((read = inputStream.read(buffer)) > 0) {
				if (pu != null)
					pu.setValue(progress += read);
				os.write(buffer, 0, read);
			}
		} finally {
			inputStream.close();
		}
		os.flush();
	}
}
