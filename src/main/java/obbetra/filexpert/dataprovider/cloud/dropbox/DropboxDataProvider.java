/*
 * Lets a file browser page show and change a Dropbox account through the Dropbox client API.
 * gotoDir fetches a remote folder's metadata and stores it in the static currentFolder, keeping a
 * per-path soft-reference cache that forceRefresh can bypass; the index-based methods (names,
 * paths, clicks, selection, links) all read that shared folder. DropboxLogicFile wraps one remote
 * entry, or a not-yet-existing child named under a parent entry, and does reads, multipart
 * uploads, delete, rename and folder creation against the API. Copies into Dropbox from other
 * providers block on a SyncTask, while copies and cuts inside Dropbox are server-side copy or move
 * calls with overwrite prompts.
 */
package obbetra.filexpert.dataprovider.cloud.dropbox;

import android.view.View;
import android.widget.AdapterView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DropboxLink;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.valvolio.java.task.FeAsyncTask;
import com.valvolio.java.task.SyncTask;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.CloudDataProvider;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.InternalOperationProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudFileLink;
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;

public class DropboxDataProvider extends LegacyDataProviderBase
	implements FeLogicFileDataProvider, PasteboardDataProvider, CopyOperationProvider, InternalOperationProvider, CloudFileLink, CloudGallery, CloudDataProvider {
	/**
	 * Static, so every instance shares the folder last loaded by gotoDir; index-based methods and
	 * the index constructor of DropboxLogicFile read its contents list.
	 */
	private static DropboxAPI.Entry currentFolder;
	/**
	 * Passed as the file limit argument of every metadata call in this class.
	 */
	private static int METADATA_DIR = 0;
	/**
	 * Set by setForceReload after a change on the server; while true, shouldForceReload ignores
	 * the cache, and a successful fetch in gotoDir clears it.
	 */
	private boolean forceRefresh = false;
	/**
	 * Path to cached folder metadata, created lazily by the three-argument gotoDir. Soft
	 * references let the VM drop folders under memory pressure, so a hit can still yield null.
	 */
	private static Map<String, SoftReference<DropboxAPI.Entry>> historyEntries = null;
	private LegacyPageData pageData;
	private List<FeLogicFile> searchResult;

	public DropboxDataProvider(LegacyPageData pageData, DataViewProvider provider) {
		super(pageData, (LegacyDataViewProviderBase) provider);
		init();

		this.pageData = pageData;
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(getLister(), this));
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE own_logic, boolean isGoBackgound) {

		if (historyEntries == null) {
			historyEntries = new HashMap<String, SoftReference<DropboxAPI.Entry>>();
		}
		// Reuses a cached folder only when shouldForceReload allows it and the soft reference has
		// not been cleared; a cleared reference falls through to a network fetch.
		boolean forceReload = shouldForceReload(dir, isGoBackgound);

		if (!forceReload) {
			SoftReference<DropboxAPI.Entry> boxFolder = historyEntries.get(dir);
			currentFolder = boxFolder.get();
			if (currentFolder != null)
				return currentFolder.contents.size();
		}
		return gotoDir(dir, own_logic);
	}

	/**
	 * Returns false only when the cache exists, the call is not a background one, no refresh is
	 * pending, and the map holds a non-null reference for dir. A key mapped to null is removed so
	 * it is not checked again. Example: right after setForceReload this returns true even for a
	 * cached path.
	 */
	private boolean shouldForceReload(String dir, boolean isGoBackgound) {
		boolean forceReload = true;
		if (historyEntries != null && !isGoBackgound && !forceRefresh) {
			if (historyEntries != null && historyEntries.containsKey(dir)) {
				// We can reuse it.
				SoftReference<DropboxAPI.Entry> boxFolder = historyEntries.get(dir);
				if (boxFolder == null) {
					historyEntries.remove(dir);
				} else {
					forceReload = false;
				}
			}
		}
		return forceReload;
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE own_logic) {
		// Returns -1 when no API object is available or the metadata request fails. On success it
		// caches the folder, clears the pending refresh and returns its child count.
		DropboxAPI<AndroidAuthSession> api = DropboxUtil.getApi();
		if (api == null) {
			return -1;
		}

		try {
			// The true argument asks for the folder's children, which the index-based methods read
			// from contents.
			DropboxAPI.Entry newDir = api.metadata(dir, METADATA_DIR, null, true, null);
			historyEntries.put(dir, new SoftReference<DropboxAPI.Entry>(newDir));
			forceRefresh = false;
			currentFolder = newDir;
			return currentFolder.contents.size();
		} catch (DropboxException e) {
			return -1;
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public boolean isNeedBackgroudRunning(boolean isGoBackgound) {
		// Background work is needed only when the page's target path cannot be served from the
		// cache.
		return shouldForceReload(this.pageData.getGotoPath(), isGoBackgound);
	}

	@Override
	public void sortResultIfNeeded() {
	}

	@Override
	public int getHandleMode() {
		return Mode.DROPBOX_MODE;
	}

	/**
	 * Feeds upload progress into the copy task's sub-progress bar. The maximum is set once, from
	 * the total of the first callback, and each later callback only moves the current value.
	 */
	private class ProgressUpdater extends ProgressListener {
		private boolean setTotal = false;
		private CopyProgressTask worker;

		public ProgressUpdater(CopyProgressTask progressWorker) {
			worker = progressWorker;
			if (worker != null) {
				worker.enableSubProgress(1);
			}
		}

		@Override
		public void onProgress(long bytes, long total) {
			if (worker != null) {
				if (setTotal == false) {
					worker.setSubMax((int) total);
					setTotal = true;
				}
				worker.setSubProgress((int) bytes);
			}
		}
	}

	/**
	 * Delegates every stream operation unchanged to the wrapped stream; setClosed releases the
	 * given SyncTask by calling goOn.
	 */
	public class CopyMonitorInputStream extends InputStream {
		private InputStream is;
		private SyncTask mSyncTask;

		public CopyMonitorInputStream(InputStream orignal, SyncTask syncTask) {
			is = orignal;
			mSyncTask = syncTask;
		}

		@Override
		public int read() throws IOException {
			return is.read();
		}

		@Override
		public int available() throws IOException {
			return is.available();
		}


		@Override
		public void close() throws IOException {
			is.close();
		}

		@Override
		public void mark(int readlimit) {
			is.mark(readlimit);
		}

		@Override
		public boolean markSupported() {
			return is.markSupported();
		}


		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			return is.read(buffer, offset, length);
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return is.read(buffer);
		}

		@Override
		public synchronized void reset() throws IOException {
			is.reset();
		}

		@Override
		public long skip(long byteCount) throws IOException {
			return is.skip(byteCount);
		}

		public void setClosed() {
			mSyncTask.goOn();
		}
	}

	/**
	 * Represents a remote entry in one of two states: backed by an Entry (exist true), or a
	 * placeholder holding only a parent entry and a child name (exist false, entry null), whose
	 * path is the parent path plus "/" plus the name.
	 */
	private class DropboxLogicFile implements FeLogicFile {

		private String name;
		private boolean exist;
		private DropboxAPI.Entry entry;
		private DropboxAPI.Entry parentEntry;

		public DropboxLogicFile(DropboxAPI.Entry boxFile) {
			entry = boxFile;
			exist = true;
			name = entry.fileName();
			parentEntry = null;
		}

		/**
		 * Reads currentFolder at construction time, so index must be valid for the folder
		 * currently loaded.
		 */
		public DropboxLogicFile(int index) {
			entry = currentFolder.contents.get(index);
			exist = true;
			name = entry.fileName();
			parentEntry = null;
		}

		private DropboxLogicFile(Entry parent, String child_name) {
			exist = false;
			entry = null;
			name = child_name;
			parentEntry = parent;
		}

		@Override
		public InputStream getInputStream() {
			// Placeholders and folders have no content stream. Files are streamed at the revision
			// recorded in their entry.
			if (!exist || entry.isDir)
				return null;
			try {
				return DropboxUtil.getApi().getFileStream(entry.path, entry.rev);
			} catch (DropboxException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public OutputStream getOutputStream() {

			// Opens a multipart POST to the files_put URL and writes the part header; the caller
			// then writes the file bytes, flushes to send the closing boundary and check the
			// reply, and closes. Any failure, or a placeholder with no parent, yields null, and an
			// opened connection is disconnected.
			OutputStream os = null;
			HttpURLConnection conn = null;

			try {
				final String BOUNDARY = "---------7d4a6d158c9";
				final String MULTIPART_FORM_DATA = "multipart/form-data";
				String path = getUploadUrl();

				if (path != null) {
					URL url = new URL(path);
					conn = (HttpURLConnection) url.openConnection();
					// A timeout of zero makes the connection wait indefinitely.
					conn.setConnectTimeout(0);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);

					// Headers must be added before getOutputStream connects, since request
					// properties cannot be changed once connected.
					sign(conn);

					DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

					String disposition, filename;
					filename = name;

					// The entry name serves as both the form field name and the uploaded filename.
					disposition = "Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + filename
						+ "\"\r\n";
					String contentType = "Content-Type: " + FileOperator.getContentType(FileOperator
						.getExtendFileName(filename))
						+ "\r\n\r\n";
					// Writes the opening boundary, disposition and content type followed by a
					// blank line, so the file bytes written next form the body of this single
					// part.
					outStream.write(("--" + BOUNDARY + "\r\n" + disposition + contentType).getBytes());

					os = new DropboxOutputStream(outStream, conn);

				}
			} catch (Exception e) {
				if (conn != null)
					conn.disconnect();
			}
			return os;
		}


		/**
		 * Adds an OAuth 1.0 Authorization header built from the current session's app key pair and
		 * access token pair.
		 */
		public void sign(HttpURLConnection request) {
			Session s = DropboxUtil.getApi().getSession();
			request.addRequestProperty("Authorization", buildOAuthHeader(s.getAppKeyPair(), s.getAccessTokenPair()));
		}

		/**
		 * Uses PLAINTEXT signing: the signature is the encoded consumer secret, "&", then the
		 * encoded token secret. Without a token pair the signature is just the consumer secret
		 * followed by "&". Example: secrets "ab" and "cd" give signature "ab&cd".
		 */
		private String buildOAuthHeader(AppKeyPair appKeyPair, AccessTokenPair signingTokenPair) {
			StringBuilder buf = new StringBuilder();

			buf.append("OAuth oauth_version=\"1.0\"");
			buf.append(", oauth_signature_method=\"PLAINTEXT\"");
			buf.append(", oauth_consumer_key=\"").append(encode(appKeyPair.key)).append("\"");

			String sig;
			if (signingTokenPair != null) {
				buf.append(", oauth_token=\"").append(encode(signingTokenPair.key)).append("\"");
				sig = encode(appKeyPair.secret) + "&" + encode(signingTokenPair.secret);
			} else {
				sig = encode(appKeyPair.secret) + "&";
			}

			buf.append(", oauth_signature=\"").append(sig).append("\"");

			return buf.toString();
		}

		private String encode(String s) {
			// URL-encodes with UTF-8; the checked exception is turned into an AssertionError,
			// since every Java platform must support UTF-8.
			try {
				return URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				// Should never get here. This goop is practically part of the
				// language.
				AssertionError error = new AssertionError("UTF-8 isn't available");
				error.initCause(ex);
				throw error;
			}
		}

		/**
		 * Output stream which writes the closing multipart boundary on flush
		 * and checks the server response.
		 */
		private class DropboxOutputStream extends OutputStream {
			private OutputStream parent;
			private HttpURLConnection conn;

			DropboxOutputStream(OutputStream out, HttpURLConnection conn) {
				parent = out;
				this.conn = conn;
			}

			@Override
			public void close() throws IOException {
				// The connection is disconnected even when closing the body stream throws.
				try {
					parent.close();
				} finally {
					conn.disconnect();
				}
			}


			@Override
			public void flush() throws IOException {
				parent.write("\r\n".getBytes());
				final String BOUNDARY = "---------7d4a6d158c9";

				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				parent.write(end_data);

				parent.flush();
				if (conn.getResponseCode() != 200) {
					parent.close();
					throw new IOException("Cannot commit file on remote drop box server");
				}
			}

			@Override
			public void write(byte[] buffer, int offset, int count) throws IOException {
				parent.write(buffer, offset, count);
			}

			@Override
			public void write(byte[] buffer) throws IOException {
				parent.write(buffer);
			}

			@Override
			public void write(int oneByte) throws IOException {
				parent.write(oneByte);
			}

		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getHumanReadablePath() {
			// Same rule as getPath: the entry's path, else parent path plus "/" plus name, else
			// null.
			return entry != null ? entry.path : (parentEntry != null ? parentEntry.path + "/" + name : null);
		}

		@Override
		public boolean delete() {
			// An existing entry is deleted by its path and dropped by name from the shared
			// listing. A placeholder is deleted at parent path plus name and dropped from the
			// listing only when its parent is the loaded folder. With neither entry nor parent it
			// returns true without any request.
			boolean success = true;
			if (entry != null) {
				try {
					DropboxUtil.getApi().delete(entry.path);
				} catch (DropboxException e) {
					return false;
				}
				removeFromCurrentFolder(name);
			} else {
				if (parentEntry != null) {
					try {
						DropboxUtil.getApi().delete(parentEntry.path + "/" + name);
					} catch (DropboxException e) {
						return false;
					}
				}
				if (currentFolder != null && parentEntry != null && parentEntry.path.equals(currentFolder.path))
					removeFromCurrentFolder(name);
			}
			return success;
		}

		@Override
		public boolean renameTo(String newName) {
			// Moves the entry within its own parent directory, as computed by
			// DirTreeHelper.getPreviousDir. On success the name and entry are replaced and the
			// provider is marked for reload. Placeholders and failed moves return false.
			if (entry != null) {
				try {
					DropboxAPI.Entry newEntry = DropboxUtil.getApi().move(
						DirTreeHelper.getPreviousDir(entry.path) + "/" + name,
						DirTreeHelper.getPreviousDir(entry.path) + "/" + newName);
					name = newName;
					entry = newEntry;
					setForceReload();
				} catch (DropboxException e) {
					return false;
				}
				return true;
			}
			return false;
		}

		@Override
		public boolean create(String nname, int type) {
			boolean success = true;

			// type 1 means a folder
			if (type == FeLogicFile.TYPE_DIR && entry != null) {
				try {
					DropboxUtil.getApi().createFolder(entry.path + "/" + nname);
				} catch (DropboxException e) {
					return false;
				}
				setForceReload();
			} else {
				success = false;
			}
			return success;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			// Placeholders report TYPE_FILE because they have no entry.
			return entry != null && entry.isDir ? FeLogicFile.TYPE_DIR : FeLogicFile.TYPE_FILE;
		}

		@Override
		public long getSize() {
			return entry != null ? entry.bytes : 0;
		}

		@Override
		public long lastModified() {
			if (entry != null) {
				// Dropbox gives the modification time as a date string; RESTUtility.parseDate
				// turns it into a Date so milliseconds can be returned.
				return RESTUtility.parseDate(entry.modified).getTime();
			}
			return 0;
		}

		@Override
		public boolean isSupported() {
			return true;
		}

		@Override
		public boolean mkdir() {
			boolean success = true;
			if (!exist) {
				if (parentEntry != null) {
					try {
						DropboxUtil.getApi().createFolder(parentEntry.path + "/" + name);
					} catch (DropboxException e) {
						return false;
					}
				}
				setForceReload();
			}
			return success;
		}

		@Override
		public String getPath() {
			return entry != null ? entry.path : (parentEntry != null ? parentEntry.path + "/" + name : null);
		}

		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] entries = null;
			if (entry == null || entry.isDir == false)
				return null;

			if (entry.contents == null) {
				try {
					entry = DropboxUtil.getApi().metadata(entry.path, METADATA_DIR, null, true, null);
				} catch (DropboxException e) {
					return null;
				}
			}
			entries = new FeLogicFile[entry.contents.size()];
			int nIndex = 0;
			for (Entry e : entry.contents) {
				entries[nIndex] = new DropboxLogicFile(e);
				nIndex++;
			}
			return entries;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return DropboxDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

		public DropboxAPI.Entry getRawEntry() {
			return entry;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			if (entry != null) {
				try {
					Entry parent = DropboxUtil.getApi().metadata(entry.parentPath(), METADATA_DIR, null, true, null);
					return new DropboxLogicFile(parent);
				} catch (DropboxException e) {
					return null;
				}

			}
			return null;
		}

		private String getUploadUrl() {

			String path = null;
			if (entry == null) {
				if (parentEntry == null)
					return null;
				path = parentEntry.path + "/" + name;
			} else {
				path = entry.path;
			}
			Session session = DropboxUtil.getApi().getSession();

			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			String target = "/files_put/" + session.getAccessType() + path;
			boolean OVERWRITE = true;
			String[] params = new String[] { "overwrite", String.valueOf(OVERWRITE), "parent_rev", "", "locale",
				session.getLocale().toString() };

			return RESTUtility.buildURL(session.getContentServer(), 1, target, params);
		}

		@Override
		public FeLogicFile getFile(FeLogicFile from, String nfile) {
			if (from instanceof DropboxLogicFile) {
				DropboxLogicFile folder = (DropboxLogicFile) from;
				return new DropboxLogicFile(folder.getRawEntry(), nfile);
			}
			return null;
		}

		@Override
		public long length() {
			return getSize();
		}
	}

	@Override
	public List<String> getContentsNames() {
		if (currentFolder == null) {
			return null;
		}
		List<String> contentsNames = new ArrayList<String>(currentFolder.contents.size());
		for (Entry entry : currentFolder.contents) {
			contentsNames.add(entry.fileName());
		}
		return contentsNames;
	}

	@Override
	public String getName(int index) {
		return currentFolder == null ? null : currentFolder.contents.get(index).fileName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
		CheckedTextView ctv_select_btn = null;

		if (this.getListMode() == LegacyPageData.LIST_MODE) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
		}

		if (!ctv_select_btn.isChecked()) {
			setChecked(index, true);
			ctv_select_btn.toggle();
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		if (currentFolder == null) {
			return;
		}

		Entry e = currentFolder.contents.get(index);
		if (e.isDir) {
			mPageData.gotoDirGeneric(e.path, getHandleMode());
		} else {
			FileOperator.open_cloud_file(getWritableLogicFile(index), getLister());
			return;
		}

	}

	@Override
	public String getPath(int index) {
		return currentFolder == null ? null : currentFolder.contents.get(index).path;
	}

	@Override
	public String getReadablePath() {
		return currentFolder == null ? null : currentFolder.path;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullpath) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		// Returns null when no folder is loaded or index is past the end of its contents.
		return (currentFolder != null && currentFolder.contents.size() > index) ? new DropboxLogicFile(index) : null;

	}

	@Override
	public FeLogicFile getWritableLogicFile(Object currentPathObjs) {
		return (DropboxLogicFile) currentPathObjs;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return (currentFolder != null) ? new DropboxLogicFile(currentFolder) : null;

	}

	@Override
	public void setForceReload() {
		forceRefresh = true;
	}

	/**
	 * Removes only the first entry whose file name matches, through the base class's removeShown.
	 */
	public void removeFromCurrentFolder(String currentFileName) {
		List<Entry> entries = currentFolder.contents;
		if (entries == null || entries.size() == 0)
			return;

		// Remove the first entry with this name.
		for (Entry e : entries) {
			if (currentFileName.equals(e.fileName())) {
				removeShown(entries, e);
				// Stopping right after the removal keeps the for-each loop from advancing over a
				// list it has just changed, which would throw ConcurrentModificationException.
				break;
			}
		}

	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if (currentFolder != null) {
			Set<Object> datas = new HashSet<Object>();
			Set<Integer> selectedset = getMulResult();
			Iterator<Integer> it = selectedset.iterator();
			while (it.hasNext()) {
				Integer i = it.next();
				datas.add(new DropboxLogicFile(currentFolder.contents.get(i)));
			}
			return datas;
		}

		return null;

	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return (currentFolder != null) ? new DropboxLogicFile(currentFolder.contents.get(index)) : null;
	}

	@Override
	public boolean performCopy(final FeLogicFile srcFile, final FeLogicFile destDir, final CopyProgressTask worker) {

		if (!(destDir instanceof DropboxLogicFile)) {
			return false;
		}

		final AtomicBoolean crashed = new AtomicBoolean(false);
		final SyncTask syncTask = new SyncTask();
		syncTask.setRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					DropboxUtil.getApi().putFileOverwrite(destDir.getPath() + "/" + srcFile.getName(),
						new CopyMonitorInputStream(srcFile.getInputStream(), syncTask), srcFile.length(),
						new ProgressUpdater(worker));
				} catch (Exception e) {
					crashed.set(true);
				}
				// The upload runs on the sync task's runnable while this thread blocks in waitFor
				// below. The wait ends only here, after the result flag has been set.
				syncTask.goOn(); // You must ensure it's called. Else thread will be suspended.
			}
		});
		syncTask.waitFor();
		return !crashed.get();
	}

	@Override
	public boolean InternalCopy(Set<?> items, FeLogicFile destDir, CopyProgressTask worker) {
		return internalCopyImpl(items, destDir, worker, false);
	}

	/**
	 * For each item it advances the main progress and performs a server-side copy or move. When
	 * the error text reports an existing target, the user is asked unless apply-to-all is set,
	 * skipped items are passed over, and otherwise the target is deleted and the operation retried
	 * once. Any other error skips the item, so the result can still be true.
	 */
	private boolean internalCopyImpl(Set<?> items, FeLogicFile destDir, CopyProgressTask worker, boolean cut) {
		worker.enableSubProgress(1);
		for (Object o : items) {
			worker.incrementProgressBy(1);
			worker.setSubProgress(0);
			FeLogicFile file = getWritableLogicFile(o);
			worker.setMessage(file.getName() + " -> " + destDir.getHumanReadablePath());
			try {
				if (cut) {
					DropboxUtil.getApi().move(file.getPath(), destDir.getPath() + "/" + file.getName());
				} else {
					DropboxUtil.getApi().copy(file.getPath(), destDir.getPath() + "/" + file.getName());
				}
				worker.setSubProgress(1);

			} catch (DropboxException e) {
				// A name conflict is recognised only by the exception's text.
				if (e.toString().contains("already exists")) {
					if (worker.isApply2All() == false) {
						worker.ask4Overwrite(destDir.getPath() + "/" + file.getName());
						if (worker.isSkip()) {
							continue;
						}
					} else if (worker.isSkip()) {
						continue;
					}
					// Builds a placeholder under the destination's raw entry, so delete removes
					// destination path plus "/" plus name.
					FeLogicFile targetExist = destDir.getFile(destDir, file.getName());
					if (targetExist.delete() == false)
						return false;
					else {
						try {
							if (cut) {
								DropboxUtil.getApi().move(file.getPath(), destDir.getPath() + "/" + file.getName());
							} else {
								DropboxUtil.getApi().copy(file.getPath(), destDir.getPath() + "/" + file.getName());
							}
							worker.setSubProgress(1);
							continue;
						} catch (DropboxException e1) {
							return false;		
						}				
					}
				}
				else
				continue;
			}

		}

		return true;
	}

	@Override
	public boolean InternalCut(Set<?> items, FeLogicFile destDir, CopyProgressTask worker) {
		return internalCopyImpl(items, destDir, worker, true);
	}


	@Override
	public List<FeLogicFile> getSearchResults() {
		return searchResult;
	}

	@Override
	public void performSearch(String key, FeAsyncTask task) {
		List<Entry> result;
		try {
			result = DropboxUtil.getApi().search(currentFolder.path, key, 0, false);
		} catch (DropboxException e) {
			cleanResult();
			return;
		}
		cleanResult();
		searchResult = new ArrayList<FeLogicFile>();
		for (Entry e : result) {
			searchResult.add(new DropboxLogicFile(e));
		}

	}

	@Override
	public String getFileLink(int which) {
		if (currentFolder == null || currentFolder.contents.size() <= which) {
			return null;
		}
		DropboxAPI<AndroidAuthSession> api = DropboxUtil.getApi();

		try {
			DropboxLink link = api.share(currentFolder.contents.get(which).path);
			return link.url;
		} catch (DropboxException e) {
			return null;
		}
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		return (getCurrentPathLogicFile() != null) ? getCurrentPathLogicFile().listFiles() : null;
	}


}
