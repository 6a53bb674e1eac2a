package obbetra.filexpert.dataprovider.bluetooth;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

/**
 * An OBEX File Transfer client on one Bluetooth connection url: connects to the folder-browsing
 * service, moves through folders (SETPATH), lists a folder (GET x-obex/folder-listing), deletes
 * and creates entries.
 */
public class BtObexFtpClient {
	/** The Folder Browsing service's target UUID F9EC7BC4-953C-11D2-984E-525400DC9E09. */
	private static final byte[] FOLDER_BROWSING_TARGET = { (byte) 0xF9, (byte) 0xEC, 0x7B, (byte) 0xC4,
			(byte) 0x95, 0x3C, 0x11, (byte) 0xD2, (byte) 0x98, 0x4E, 0x52, 0x54, 0x00, (byte) 0xDC,
			(byte) 0x9E, 0x09 };
	private static final int TARGET = 0x46;

	private final String mUrl;
	private ClientSession mSession;
	private boolean mConnected;

	/** One entry of a folder listing: type 1 is a folder, 0 a file. */
	public class BtInternalFile {
		public String name;
		public int type;
		public long size;
		public boolean canRead;
		public boolean canWrite;
	}

	public BtObexFtpClient(String url) {
		mUrl = url;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean connect() {
		try {
			mSession = (ClientSession) Connector.open(mUrl);
			HeaderSet hs = mSession.createHeaderSet();
			hs.setHeader(TARGET, FOLDER_BROWSING_TARGET);
			mConnected = mSession.connect(hs).getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			mConnected = false;
		}
		return mConnected;
	}

	public ClientSession getCS() {
		return mSession;
	}

	public BtInternalFile createEmptyBtInternalFile() {
		return new BtInternalFile();
	}

	/** Enters the sub folder name; null goes to the root. */
	public boolean setRemotePath(String name) {
		try {
			HeaderSet hs = mSession.createHeaderSet();
			if (name != null) {
				hs.setHeader(HeaderSet.NAME, name);
			}
			return mSession.setPath(hs, false, false).getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	/** Goes up one folder. */
	public boolean backFolder() {
		try {
			return mSession.setPath(mSession.createHeaderSet(), true, false).getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean deleteRemoteFile(String name) {
		try {
			HeaderSet hs = mSession.createHeaderSet();
			hs.setHeader(HeaderSet.NAME, name);
			return mSession.delete(hs).getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	/** Creates the folder name in the current one, then returns to the current one. */
	public boolean createRemoteFolder(String name) {
		try {
			HeaderSet hs = mSession.createHeaderSet();
			hs.setHeader(HeaderSet.NAME, name);
			if (mSession.setPath(hs, false, true).getResponseCode() != ResponseCodes.OBEX_HTTP_OK) {
				return false;
			}
			return backFolder();
		} catch (IOException e) {
			return false;
		}
	}

	/** The current folder's entries, or null when the listing fails. */
	public List<BtInternalFile> list() {
		Operation op = null;
		InputStream in = null;
		try {
			HeaderSet hs = mSession.createHeaderSet();
			hs.setHeader(HeaderSet.TYPE, "x-obex/folder-listing");
			op = mSession.get(hs);
			in = op.openInputStream();
			return parseListing(in);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (op != null) {
					op.close();
				}
			} catch (IOException e) {
				// closing a finished transfer
			}
		}
	}

	/** Enters the sub folder name and lists it. */
	public List<BtInternalFile> list(String name) {
		if (!setRemotePath(name)) {
			return null;
		}
		return list();
	}

	private List<BtInternalFile> parseListing(InputStream in) throws Exception {
		List<BtInternalFile> files = new ArrayList<BtInternalFile>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			boolean folder = "folder".equals(parser.getName());
			if (!folder && !"file".equals(parser.getName())) {
				continue;
			}
			BtInternalFile f = new BtInternalFile();
			f.name = parser.getAttributeValue(null, "name");
			f.type = folder ? 1 : 0;
			String size = parser.getAttributeValue(null, "size");
			f.size = size == null ? 0 : Long.parseLong(size.trim());
			String perm = parser.getAttributeValue(null, "user-perm");
			f.canRead = perm == null || perm.contains("R");
			f.canWrite = perm == null || perm.contains("W");
			files.add(f);
		}
		return files;
	}
}
