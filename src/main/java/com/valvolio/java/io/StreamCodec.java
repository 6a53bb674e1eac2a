package com.valvolio.java.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.valvolio.java.FileTransferOverStream.ByteStream;

/**
 * Strings on a stream as the Wi-Fi send peers exchange them: a 4-byte length, then the bytes
 * (ByteStream's format).
 */
public class StreamCodec {

	public static void writeString(OutputStream out, String s) throws IOException {
		ByteStream.toStream(out, s);
	}

	public static String readString(InputStream in) throws IOException {
		return ByteStream.toString(in);
	}

	public static int readLength(InputStream in) throws IOException {
		return ByteStream.toInt(in);
	}

	/** The next len bytes as text. */
	public static String readFixedString(InputStream in, int len) throws IOException {
		byte[] data = new byte[len];
		new DataInputStream(in).readFully(data);
		return new String(data);
	}
}
