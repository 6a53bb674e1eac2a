package obbetra.filexpert;

import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobisocial.nfc.addon.BluetoothConnector;

import obbetra.filexpert.util.AppUtils;

/**
 * Moves the file once the NFC handover has opened a Bluetooth socket. The sending side (a file
 * was given) writes the name, the length and the bytes; the receiving side stores them in the
 * temp folder.
 */
public class TapConnectionListener implements BluetoothConnector.OnConnectedListener {
	private final TapProcessActivity activity;

	public TapConnectionListener(TapProcessActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnectionEstablished(BluetoothSocket socket) {
		boolean sending = activity.filePath != null || activity.fileUri != null;
		try {
			if (sending) {
				activity.setStatusText(activity.getString(R.string.nfc_sending));
				send(socket.getOutputStream());
				activity.setStatusText(activity.getString(R.string.send_successful));
			} else {
				activity.setStatusText(activity.getString(R.string.nfc_receiving));
				File received = receive(socket.getInputStream());
				activity.setStatusText(activity.getString(R.string.receive_successful));
				activity.setInfoText(received.getPath());
			}
		} catch (IOException e) {
			activity.setStatusText(activity.getString(sending ? R.string.nfc_send_failed
					: R.string.nfc_receive_failed));
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void send(OutputStream os) throws IOException {
		InputStream in = activity.filePath != null ? new java.io.FileInputStream(activity.filePath)
				: activity.getContentResolver().openInputStream(activity.fileUri);
		String name = activity.filePath != null ? new File(activity.filePath).getName()
				: activity.fileUri.getLastPathSegment();
		long length = activity.filePath != null ? new File(activity.filePath).length() : countBytes(activity.fileUri);
		DataOutputStream out = new DataOutputStream(os);
		try {
			out.writeUTF(name);
			out.writeLong(length);
			copy(in, out, length);
			out.flush();
		} finally {
			in.close();
		}
	}

	private long countBytes(android.net.Uri uri) throws IOException {
		InputStream in = activity.getContentResolver().openInputStream(uri);
		try {
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) >= 0) {
				total += n;
			}
			return total;
		} finally {
			in.close();
		}
	}

	private File receive(InputStream is) throws IOException {
		DataInputStream in = new DataInputStream(is);
		String name = new File(in.readUTF()).getName();
		long length = in.readLong();
		File dir = new File(AppUtils.getTempDir());
		dir.mkdirs();
		File target = new File(AppUtils.getUniqueFilePath(new File(dir, name).getPath()));
		OutputStream out = new FileOutputStream(target);
		try {
			copy(in, out, length);
		} finally {
			out.close();
		}
		return target;
	}

	private void copy(InputStream in, OutputStream out, long length) throws IOException {
		byte[] buf = new byte[8192];
		long done = 0;
		activity.setMax((int) length);
		while (done < length) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, length - done));
			if (n < 0) {
				throw new IOException("Stream ended early");
			}
			out.write(buf, 0, n);
			done += n;
			activity.setValue((int) done);
		}
	}
}
