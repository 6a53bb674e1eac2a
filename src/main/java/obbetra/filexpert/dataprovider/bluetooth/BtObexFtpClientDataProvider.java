/*
 * Lets the user browse folders on a remote Bluetooth device over an OBEX file-transfer session,
 * and exposes the entries as logic files for copy, paste, delete and folder creation. Every
 * instance shares one static client, which setTargetBtConnectionUrl sets; gotoDir moves the remote
 * current folder, records the folder names in way2here and lists the folder. The session has only
 * one current folder, so each logic file keeps its own copy of those names and walks to its folder
 * from the root with goThisWay before each remote action. Get and put operations are kept in
 * lastOp, and onOperationDone closes the previous one before a new one starts.
 */
package obbetra.filexpert.dataprovider.bluetooth;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.bluetooth.BtObexFtpClient.BtInternalFile;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FileOperator;

public class BtObexFtpClientDataProvider extends LegacyDataProviderBase
		implements PasteboardDataProvider, FeLogicFileDataProvider {
	private static String url;
	/**
	 * Static, so every provider instance talks over the same session; setTargetBtConnectionUrl
	 * must run before gotoDir, because gotoDir dereferences it.
	 */
	private static BtObexFtpClient btObexClient;
	private List<BtInternalFile> data;
	private String path;
	/**
	 * Folder names from the root down to the current folder; new logic files copy this list so
	 * they can find their folder again later.
	 */
	private List<String> way2here;
	/**
	 * The get or put operation whose stream was handed out last; it stays open until
	 * onOperationDone closes it.
	 */
	private Operation lastOp;

	public BtObexFtpClientDataProvider(LegacyPageData pageData,
			DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(getLister(), this));
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	/**
	 * Each call builds a new client, so any listing or logic file made after it uses the new
	 * connection.
	 */
	public static void setTargetBtConnectionUrl(String u) {
		url = u;
		btObexClient = new BtObexFtpClient(url);
	}

	@Override
	public int gotoDir(String dirName, DIR_ENTER_MODE mode) {
		// Connects only when needed; if the connection or any change of folder fails, the method
		// returns -1 and leaves data and path as they were.
		if (btObexClient.isConnected() || btObexClient.connect()) {
			// connect success
			if (mode == DIR_ENTER_MODE.BACK) {
				// Moves the remote side to the parent folder, then drops the last recorded name;
				// if the list is empty, nothing is removed.
				if (!btObexClient.backFolder()) {
					return -1;
				}
				if (way2here != null && !way2here.isEmpty()) {
					way2here.remove(way2here.size() - 1);
				}

			} else if (mode == DIR_ENTER_MODE.REFRESH) {

				// Goes up one level and enters path again, so the remote current folder is path
				// before the list is read.
				if (!btObexClient.backFolder()
						|| !btObexClient.setRemotePath(path)) {
					return -1;
				}
			} else if (!btObexClient.setRemotePath(dirName)) {
				return -1;
			} else {
				if (way2here == null) {
					way2here = new ArrayList<String>();
				}
				// "/" resets the recorded names to the root; any other name is appended, so
				// entering "a" and then "b" gives [a, b].
				if (dirName.equals("/")) {
					way2here.clear();
				} else {
					way2here.add(dirName);
				}
			}

			data = btObexClient.list();
			// path holds the name passed in, not a full path: after entering "b" it is "b".
			path = dirName;
			return data.size();
		}
		return -1;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;

	}

	public void sortResultIfNeeded() {

		Comparator<FeLogicFile> comp = getFeLogicFileComparator();
		if (comp == null) {
			return;
		}
		// An order mode of 1 reverses the comparator the base class supplies; if there is no
		// comparator, the list keeps the device's order.
		final Comparator<FeLogicFile> order = getOrderMode() == 1 ? new ReverseComparator(comp) : comp;
		// The entries are compared as the logic files they stand for.
		Collections.sort(data, new Comparator<BtInternalFile>() {
			@Override
			public int compare(BtInternalFile a, BtInternalFile b) {
				// The temporary files are marked as existing, so getSize reports the real entry
				// size to size-based comparators.
				return order.compare(new BtObexFeLogicFile(a.name, a.type, a.size, true, way2here),
						new BtObexFeLogicFile(b.name, b.type, b.size, true, way2here));
			}
		});

	}

	public int getHandleMode() {
		return Mode.BT_OBEX_CLIENT_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		// Returns null until the first successful listing, not an empty list.
		if (data == null) {
			return null;
		} else {
			List<String> contents = new ArrayList<String>();
			for (BtInternalFile file : data) {
				contents.add(file.name);
			}
			return contents;
		}
	}

	public String getName(int position) {
		return data == null ? null : data.get(position).name;
	}

	public boolean onItemLongClick(AdapterView<?> listView, View view,
			int position, long i) {
		// Builds a logic file for the pressed entry and opens the OBEX context menu on it.
		FeLogicFile lf = getWritableLogicFile(position);
		if (lf == null) {
			return false;
		} else {
			ObexLongClickListener.popupMenu(lf, getLister(), mPageData);
			return true;
		}
	}

	public void onItemClick(AdapterView<?> listView, View v, int position,
			long id) {
		// Only folders react to a click; a file entry does nothing.
		BtInternalFile file = data.get(position);
		// type 1 is a folder
		if (file.type == 1) {
			mPageData.gotoDirGeneric(file.name, Mode.BT_OBEX_CLIENT_MODE);
		}
	}

	public String getPath(int position) {
		// Joins the folder and the entry name: path "/" with "a.txt" gives "/a.txt", and path
		// "music" gives "music/a.txt".
		return data == null ? null
				: path.equals(File.separator) ? path + data.get(position).name
						: path + File.separator + data.get(position).name;
	}

	public String getReadablePath() {

		return path;
	}

	public Set<Object> getSelectedDataSnapshot() {
		// Turns each selected position into a logic file, and each one copies way2here now, so
		// later navigation does not change where it points.
		Set<Integer> sets = this.getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer i : sets) {
			result.add(new BtObexFeLogicFile(i));
		}
		return result;
	}

	public Object getSinglePasteDataCopy(int position) {

		return new BtObexFeLogicFile(position);
	}

	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {

		// Full paths are not resolved for this provider.
		return null;
	}

	public FeLogicFile getWritableLogicFile(int id) {

		return new BtObexFeLogicFile(id);
	}

	public FeLogicFile getWritableLogicFile(Object singlePasteDataCopy) {

		// Expects an object made by getSinglePasteDataCopy or getSelectedDataSnapshot.
		return (FeLogicFile) singlePasteDataCopy;
	}

	public FeLogicFile getCurrentPathLogicFile() {

		// The current folder is reported as type 1 (folder) with size 0, named by the last name
		// passed to gotoDir.
		return new BtObexFeLogicFile(this.path, 1,
				0, true, way2here);
	}

	public BtObexFtpClient getBtClient() {
		return btObexClient;
	}

	private class BtObexFeLogicFile implements FeLogicFile {
		private BtInternalFile btFile;
		/**
		 * False for a placeholder that getFile returns when no child matches; mkdir and create set
		 * it to true.
		 */
		private boolean exist;
		private BtObexFtpClient client;
		/**
		 * Folder names from the root to the folder that holds this entry; each instance owns its
		 * copy.
		 */
		private List<String> pathWay;

		/**
		 * Copies the provider's way2here, which is only non-null after gotoDir has entered a
		 * folder; position must lie within data.
		 */
		public BtObexFeLogicFile(int position) {
			btFile = data.get(position);
			exist = true;
			client = BtObexFtpClientDataProvider.btObexClient;
			pathWay = new ArrayList<String>();
			for (String p : BtObexFtpClientDataProvider.this.way2here) {
				pathWay.add(p);
			}
		}

		public BtObexFeLogicFile(String name, int type, long size,
				boolean exist, List<String> way) {
			client = BtObexFtpClientDataProvider.btObexClient;
			btFile = client.createEmptyBtInternalFile();
			btFile.canRead = true;
			btFile.canWrite = true;
			btFile.name = name;
			btFile.type = type;
			btFile.size = size;
			this.exist = exist;
			pathWay = new ArrayList<String>();
			// A null way means the root, stored as ["/"].
			if (way == null) {
				pathWay.add("/");
			} else {
				for (String p : way) {
					pathWay.add(p);
				}
			}
		}

		public List<String> getWay() {
			return pathWay;
		}

		public boolean isSupportFolderDelete() {
			return false;
		}

		public OutputStream getOutputStream() {
			// Returns null if the client is not connected or the put fails; otherwise the caller
			// writes into the stream, and onOperationDone later closes it.
			OutputStream os = null;
			if (client.isConnected()) {
				onOperationDone(0);
				goThisWay(pathWay);
				ClientSession cs = client.getCS();
				HeaderSet header = cs.createHeaderSet();
				header.setHeader(HeaderSet.NAME, btFile.name);
				// The length header comes from btFile.size, so the size must be set before the
				// upload starts.
				header.setHeader(HeaderSet.LENGTH, btFile.size);
				header.setHeader(HeaderSet.TYPE, FileOperator
						.getContentType(FileOperator.getExtendFileName(btFile.name)));
				try {
					lastOp = cs.put(header);
					os = lastOp.openOutputStream();
				} catch (IOException e) {
					if (lastOp != null) {
						try {
							lastOp.close();
						} catch (IOException e2) {
							// safely ignored
						}
					}
				}
			}
			return os;
		}

		public InputStream getInputStream() {
			// Sends a GET for the entry by name only, in the folder reached through pathWay; it
			// returns null if not connected or on failure.
			InputStream is = null;
			if (client.isConnected()) {
				onOperationDone(0);
				goThisWay(pathWay);
				ClientSession cs = client.getCS();
				HeaderSet header = cs.createHeaderSet();
				header.setHeader(HeaderSet.NAME, btFile.name);
				try {
					lastOp = cs.get(header);
					is = lastOp.openInputStream();
				} catch (IOException e) {
					if (lastOp != null) {
						try {
							lastOp.close();
						} catch (IOException e2) {
							// safely ignored
						}
					}
				}
			}
			return is;
		}

		public String getName() {
			return btFile.name;
		}

		public String getHumanReadablePath() {
			// Only the bare name, not the folder names above it.
			return btFile.name;
		}

		public boolean delete() {
			// A placeholder that does not exist counts as deleted, and nothing is sent to the
			// device.
			if (exist) {
				onOperationDone(0);
				goThisWay(getWay());
				if (!BtObexFtpClientDataProvider.this.getBtClient()
						.deleteRemoteFile(btFile.name)) {
					return false;
				}
			}
			return true;
		}

		public boolean renameTo(String newName) {

			return false;
		}

		public boolean create(String name, int fileType) {
			// Only folders can be created, and only inside this entry (its own way plus its name),
			// so this logic file must itself be a folder.
			if (fileType == FeLogicFile.TYPE_DIR) {
				ArrayList<String> way = new ArrayList<String>();
				for (String str : getWay()) {
					way.add(str);
				}
				way.add(btFile.name);
				goThisWay(way);
				boolean result = BtObexFtpClientDataProvider.this.getBtClient()
						.createRemoteFolder(name);
				exist = true;
				return result;
			}
			return false;
		}

		public boolean exists() {

			return exist;
		}

		public int getType() {
			return btFile.type;
		}

		public long getSize() {

			// Placeholders report a size of 0.
			return exist ? btFile.size : 0;
		}

		public long lastModified() {

			return 0;
		}

		public long length() {

			return getSize();
		}

		public boolean isSupported() {

			return true;
		}

		public boolean mkdir() {
			// Walks to the parent folder and creates a folder named after this entry if it is
			// missing, then always walks back to the provider's current folder so later listings
			// happen there.
			goThisWay(getWay());
			if (!exist) {
				if (!BtObexFtpClientDataProvider.this.getBtClient()
						.createRemoteFolder(btFile.name)) {
					goThisWay(way2here);
					return false;
				} else {
					goThisWay(way2here);
					exist = true;
					return true;
				}
			} else {
				goThisWay(way2here);
				exist = true;
				return true;
			}

		}

		public String getPath() {

			return btFile.name;
		}

		public FeLogicFile[] listFiles() {
			FeLogicFile[] files = null;
			// Only existing folders list children; otherwise, or if the listing fails, the result
			// is null. With way [/, a] and name "b", the children get the way [/, a, b].
			if (btFile.type == 1 && exist) {
				ArrayList<String> way = new ArrayList<String>();
				for (String p : pathWay) {
					way.add(p);
				}
				way.add(btFile.name);
				onOperationDone(0);
				goThisWay(way);
				List<BtInternalFile> result = client.list(btFile.name);
				if (result == null) {
					return files;
				}
				files = new BtObexFeLogicFile[result.size()];
				int i = 0;
				for (BtInternalFile f : result) {
					files[i++] = new BtObexFeLogicFile(f.name, f.type, f.size,
							true, way);
				}
			}
			return files;
		}

		public FeLogicFile getFile(FeLogicFile folder, String file) {
			if (folder instanceof BtObexFeLogicFile) {
				BtObexFeLogicFile pf = (BtObexFeLogicFile) folder;
				ArrayList<String> way = new ArrayList<String>();
				for (String p : (pf).getWay()) {
					way.add(p);
				}
				// A folder named by a single backslash adds no name to the way.
				if (!pf.getName().equals("\\")) {
					way.add(pf.getName());
				}
				onOperationDone(0);
				goThisWay(way);
				List<BtInternalFile> childs = client.list(((BtObexFeLogicFile) folder)
						.getName());
				if (childs != null) {
					for (BtInternalFile f : childs) {
						if (f.name.equals(file)) {
							return new BtObexFeLogicFile(f.name, f.type, f.size,
									true, way);
						}
					}
				}
				// Not found: returns a non-existing placeholder of type 0 in that folder, which a
				// caller can then create with mkdir or by writing to it.
				return new BtObexFeLogicFile(file,
						0, 0, false, way);
			}
			return null;
		}

		public FeLogicFile getParentLogicFile() {
			return null;
		}

		public FeDataProvider getAttachedDataProvider() {

			return BtObexFtpClientDataProvider.this;
		}

		// walks from the root down to the folder given by the path segments
		private void goThisWay(List<String> way) {
			// null resets the remote side first, then each name is entered in order.
			client.setRemotePath(null);
			for (String p : way) {
				client.setRemotePath(p);
			}
		}

	}

	public boolean isFile(int position) {
		BtInternalFile btFile = data.get(position);
		// Only type 0 counts as a file; any other type is shown as a folder.
		return btFile.type == 0;
	}

	@Override
	public void onOperationDone(int operation) {
		// The operation code is not used. The operation is closed if there is one, close errors
		// are ignored, and lastOp is cleared either way.
		if (lastOp != null) {
			try {
				lastOp.close();
			} catch (IOException e) {
				// ignored safely
			}
		}
		lastOp = null;
	}

	/**
	 * Lists one path with the client given or, if it is null, with a temporary client built from
	 * url. It returns null if connecting or changing folder fails, and a client passed in is left
	 * connected.
	 */
	public static List<BtInternalFile> getBtObexData(BtObexFtpClient btObexClient,
			String path, String url) {
		List<BtInternalFile> data = null;
		boolean created = false;
		if (btObexClient == null) {
			btObexClient = new BtObexFtpClient(url);
			created = true;
		}
		if (btObexClient.isConnected() || btObexClient.connect()) {
			// connect success
			if (btObexClient.setRemotePath(path)) {
				data = btObexClient.list();
			}
			// A client created here is not handed back, so its session is closed before returning.
			if (created && btObexClient.getCS() != null) {
				try {
					btObexClient.getCS().close();
				} catch (IOException e) {
					// ignored safely
				}
			}
		}
		return data;
	}

}
