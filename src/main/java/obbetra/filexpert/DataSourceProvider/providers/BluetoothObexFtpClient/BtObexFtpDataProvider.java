/*
 * Presents a remote Bluetooth OBEX FTP folder as a browsable list and exposes its entries as logic
 * files for copy, delete, paste and search. gotoDir creates and connects the client on first use,
 * moves the remote current folder according to the lister's enter mode, lists it into data and
 * remembers path. way2here records the chain of folder names entered forward from the root. Each
 * BtObexFeLogicFile copies that chain and replays it through goThisWay before touching the device,
 * because the client has only one remote current folder. A GET or PUT opened for a transfer is
 * held in lastOp until onOperationDone closes it.
 */
package obbetra.filexpert.DataSourceProvider.providers.BluetoothObexFtpClient;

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
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.BluetoothObexFtpClient.BtObexFtpClient.BtInternalFile;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;

public class BtObexFtpDataProvider extends FeDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider, SearchResultDataSource {

	private String url; // target bt url
	private BtObexFtpClient btObexClient;
	/**
	 * The one GET or PUT kept open for a stream; opening another stream first closes it through
	 * onOperationDone.
	 */
	private Operation lastOp;
	private String path; // current listing path;

	/**
	 * Entries of the folder last listed by gotoDir; every position passed to getName, getPath,
	 * onItemClick, isFile and the index constructor indexes into this list.
	 */
	private List<BtInternalFile> data;
	/**
	 * Folder names entered forward from the root, in order; back drops the last name and entering
	 * "/" clears the list.
	 */
	private List<String> way2here;

	public BtObexFtpDataProvider(FileLister fl, DataViewProvider vp, int tag) {
		super(fl, vp, tag);
	}

	public void setTargetBtConnectionUrl(String targetUrl) {
		url = targetUrl;
	}

	/**
	 * Returns the entry count, or -1 when connecting or any folder change fails. The lister's
	 * current enter mode decides the branch, not the mode argument. E.g. forward into "Music" from
	 * the root sets the remote path, appends "Music" to way2here and lists it; a later back calls
	 * backFolder and drops "Music".
	 */
	@Override
	public int gotoDir(String target, DIR_ENTER_MODE mode) {
		if (btObexClient == null) {
			btObexClient = new BtObexFtpClient(url);
		}

		if (!btObexClient.isConnected() && !btObexClient.connect()) {
			return -1;
		}

		if (this.getLister().getEnterMode() == DIR_ENTER_MODE.BACK) { // Back
			if (!btObexClient.backFolder()) {
				return -1;
			}
			if (way2here != null && !way2here.isEmpty()) {
				way2here.remove(way2here.size() - 1);
			}
		} else if (getLister().getEnterMode() == DIR_ENTER_MODE.REFRESH) {
			// Refresh steps up one folder and re-enters the stored path, so the same folder is
			// listed again and way2here is unchanged.
			if (!btObexClient.backFolder()) {
				return -1;
			}

			if (!btObexClient.setRemotePath(path)) {
				return -1;
			}
		} else { // Forward
			if (!btObexClient.setRemotePath(target)) {
				return -1;
			}

			if (way2here == null) {
				way2here = new ArrayList<String>();
			}

			// Entering the root resets the chain instead of storing "/" as a folder name.
			if (target.equals("/")) {
				way2here.clear();
			} else {
				way2here.add(target);
			}
		}

		data = btObexClient.list();
		// path keeps target as given; when the call comes from onItemClick, target is only the
		// clicked folder's name.
		path = target;
		return data.size();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		Comparator<FeLogicFile> c = getFeLogicFileComparator();
		if (c != null) {
			Collections.sort(data, c);
		}
	}

	@Override
	public void onProviderExit() {
		if (data != null) {
			data.clear();
		}
	}

	@Override
	public int getHandleMode() {
		// The same mode value that onItemClick passes to gotoDirGeneric.
		return 18;
	}

	@Override
	public List<String> getContentsNames() {
		// Returns null before any listing, otherwise the entry names in list order.
		List<String> list = null;
		if (data == null) {
			list = null;
		} else {
			list = new ArrayList<String>();
			for (BtInternalFile file : data) {
				list.add(file.name);
			}
		}
		return list;
	}

	@Override
	public String getName(int pos) {
		return data == null ? null : data.get(pos).name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FeLogicFile currentFile = getWritableLogicFile(position);
		if (currentFile == null) {
			return false;
		}
		ObexLongClickListener.popupMenu(currentFile, getLister());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BtInternalFile file = data.get(position);
		// type 1 is a folder
		if (file.type == 1) {
			getLister().gotoDirGeneric(file.name, DIR_ENTER_MODE.FORWARD,
					18);
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public String getPath(int pos) {
		// Joins path and the entry name, leaving out the extra separator at the root: path "/"
		// with "a.txt" gives "/a.txt", path "Music" gives "Music/a.txt".
		return data == null ? null : (path.equals(File.separator) ? path
				+ data.get(pos).name : path + File.separator
				+ data.get(pos).name);
	}

	@Override
	public String getPath(String name) {
		return name;
	}

	@Override
	public String getListingPath() {
		return path;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		// Each snapshot file gets its own copy of way2here, so later navigation does not change
		// where it points.
		List<Object> list = new ArrayList<Object>();
		for (BtInternalFile file : data) {
			list.add(new BtObexFeLogicFile(file.name, file.type, file.size,
					true, way2here));
		}
		return list;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Builds a logic file for each selected position from getMulResult, taken from data and
		// way2here as they are now.
		Set<Integer> set = getMulResult();
		Set<Object> snapshot = new HashSet<Object>();
		for (Integer i : set) {
			snapshot.add(getWritableLogicFile(i));
		}
		return snapshot;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return new BtObexFeLogicFile(index);
	}

	// Don't support;
	@Override
	public FeLogicFile getWritableLogicFile(String relativePath) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return new BtObexFeLogicFile(index);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object snapshot) {
		return (FeLogicFile) snapshot;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return new BtObexFeLogicFile(path, 1, 0, true,
				way2here);
	}

	public BtObexFtpClient getBtClient() {
		return btObexClient;
	}

	public boolean isFile(int position) {
		BtInternalFile file = data.get(position);
		return file.type == 0;
	}

	@Override
	public void onOperationDone(int optType) {
		if (lastOp != null) {
			try {
				lastOp.close();
			} catch (IOException e) {
			}
		}
		lastOp = null;
	}

	@Override
	public boolean isProcessOperationLifyCycle() {
		return true;
	}

	/**
	 * Logic file bound to one remote entry and to the folder chain leading to its parent; methods
	 * that use the device first replay that chain, since every file of this provider shares one
	 * client and its current folder.
	 */
	private class BtObexFeLogicFile implements FeLogicFile // writable LogicFile
	{
		private BtInternalFile btFile;
		private boolean exist;
		private BtObexFtpClient client;
		private List<String> pathWay;

		/**
		 * Takes the entry at index and a copy of way2here; way2here must be non-null, i.e. gotoDir
		 * has entered a folder forward at least once, or the loop throws.
		 */
		public BtObexFeLogicFile(int index) {
			btFile = data.get(index);
			exist = true;
			client = btObexClient;
			pathWay = new ArrayList<String>();
			for (String str : way2here) {
				pathWay.add(str);
			}
		}

		public BtObexFeLogicFile(String name, int type, long size,
				boolean exist, List<String> way) {
			client = btObexClient;
			btFile = client.createEmptyBtInternalFile();
			btFile.canRead = true;
			btFile.canWrite = true;
			btFile.name = name;
			btFile.type = type;
			btFile.size = size;

			this.exist = exist;
			pathWay = new ArrayList<String>();
			for (String str : way) {
				pathWay.add(str);
			}
		}

		public List<String> getWay() {
			return pathWay;
		}

		@Override
		public OutputStream getOutputStream() {

			OutputStream outputStream = null;

			if (client.isConnected()) {
				onOperationDone(0);
				goThisWay(pathWay);

				ClientSession cs = client.getCS();
				HeaderSet header = cs.createHeaderSet();
				header.setHeader(HeaderSet.NAME, btFile.name);
				header.setHeader(HeaderSet.LENGTH, btFile.size);
				header.setHeader(HeaderSet.TYPE, FileOperator.getContentType(FileOperator
						.getExtendFileName(btFile.name)));
				try {
					lastOp = cs.put(header);
					outputStream = lastOp.openOutputStream();
				} catch (IOException e) {
					if (lastOp != null) {
						try {
							lastOp.close();
						} catch (IOException e1) {
						}
					}
				}
			}
			return outputStream;
		}

		@Override
		public InputStream getInputStream() {
			InputStream inputStream = null;

			if (client.isConnected()) {
				onOperationDone(0);
				goThisWay(pathWay);

				ClientSession cs = client.getCS();
				HeaderSet header = cs.createHeaderSet();
				header.setHeader(HeaderSet.NAME, btFile.name);
				try {
					lastOp = cs.get(header);
					inputStream = lastOp.openInputStream();
				} catch (IOException e) {
					if (lastOp != null) {
						try {
							lastOp.close();
						} catch (IOException e1) {
						}
					}
				}
			}
			return inputStream;
		}

		@Override
		public String getName() {
			return btFile.name;
		}

		@Override
		public String getHumanReadablePath() {
			return btFile.name;
		}

		@Override
		public boolean delete() {
			if (exist) {
				onOperationDone(0);

				goThisWay(this.getWay());
				if (!getBtClient().deleteRemoteFile(btFile.name)) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean renameTo(String name) {
			return false;
		}

		@Override
		public boolean create(String name, int type) {
			if (type == 1) {
				ArrayList<String> way = new ArrayList<String>();
				for (String str : this.getWay()) {
					way.add(str);
				}
				way.add(btFile.name);
				goThisWay(way);
				boolean created = getBtClient().createRemoteFolder(name);
				exist = true;
				return created;
			}
			return false;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			return btFile.type;
		}

		@Override
		public long getSize() {
			return exist ? btFile.size : 0;
		}

		@Override
		public long lastModified() {
			return 0;
		}

		@Override
		public long length() {
			return this.getSize();
		}

		@Override
		public boolean isSupported() {
			return true;
		}

		@Override
		public boolean mkdir() {
			goThisWay(this.getWay());
			if (exist) {
				goThisWay(way2here);
				return true;
			} else {
				if (!getBtClient().createRemoteFolder(btFile.name)) {
					goThisWay(way2here);
					return false;
				}
				goThisWay(way2here);
				exist = true;
				return true;
			}
		}

		@Override
		public String getPath() {
			return btFile.name;
		}

		@Override
		public FeLogicFile[] listFiles() {
			if (btFile.type != 1 || !exist) {
				return null;
			}

			ArrayList<String> way = new ArrayList<String>();
			for (String str : pathWay) {
				way.add(str);
			}
			way.add(btFile.name);

			onOperationDone(0);
			
			goThisWay(way);
			List<BtInternalFile> files = client.list(btFile.name);
			
			if (files == null) {
				return null;
			}

			BtObexFeLogicFile[] retFiles = new BtObexFeLogicFile[files.size()];
			int index = 0;
			for (BtInternalFile file : files) {
				BtObexFeLogicFile child = new BtObexFeLogicFile(file.name,
						file.type, file.size, true, way);
				retFiles[index] = child;
				++index;
			}
			return retFiles;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			if (!(parent instanceof BtObexFeLogicFile)) {
				return null;
			}

			BtObexFeLogicFile pf = (BtObexFeLogicFile) parent;
			ArrayList<String> way = new ArrayList<String>();
			for (String str : pf.getWay()) {
				way.add(str);
			}
			if (!pf.getName().equals("\\")) {
				way.add(pf.getName());
			}

			onOperationDone(0);
			
			goThisWay(way);
			List<BtInternalFile> childs = client.list(pf.getName());
			if (childs == null) {
				return new BtObexFeLogicFile(name, 0, 0,
						false, way);
			}

			for (BtInternalFile file : childs) {
				if (file.name.equals(name)) {
					return new BtObexFeLogicFile(file.name, file.type,
							file.size, true, way);
				}
			}

			return new BtObexFeLogicFile(name, 0, 0,
					false, way);
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return false;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return BtObexFtpDataProvider.this;
		}

		private void goThisWay(List<String> way) {
			// init Path;
			client.setRemotePath(null);

			for (String str : way) {
				client.setRemotePath(str);
			}
		}
	}
}
