/*
 * Presents a Dropbox account as a browsable folder list through the Dropbox client library.
 * gotoDir fetches a folder's metadata and stores it in currentFolder, and the listing, click,
 * snapshot and link methods index into it by position. A per-path hash map lets repeat visits ask
 * the server whether a folder changed. The inner DropboxLogicFile wraps one remote entry, or a
 * parent entry plus a name for an entry not yet created, and maps file operations onto API calls;
 * uploads go out as a hand-built multipart POST with an OAuth header. Copies from other sources
 * run on a worker thread that feeds a monitored input stream and a progress listener, while copies
 * and moves inside the account use server-side calls and retry once after deleting a conflicting
 * target.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.dropbox;

import android.view.View;
import android.widget.AdapterView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DropboxLink;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.batch.FileCopyWorker;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.CopyOperationProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.InternalOperationProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudFileLink;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class DropboxDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		CopyOperationProvider, InternalOperationProvider, CloudFileLink,
		CloudGallery {
	/**
	 * Passed as the file-limit argument of every metadata call in this class.
	 */
	private static int METADATA_DIR = 0;

	/**
	 * The adapter must be a LegacyDataViewProviderBase, or the cast throws ClassCastException;
	 * init then attaches the search and toolbar clients.
	 */
	public DropboxDataProvider(LegacyPageData lpageData,
			DataViewProvider arrayAdapter) {
		super(lpageData, (LegacyDataViewProviderBase) arrayAdapter);
		init();
	}

	/**
	 * Returns the child count of the folder now held in currentFolder, or -1 when there is no API
	 * session or a lookup fails. For example, a second visit to "/Photos" sends the stored hash;
	 * if the server answers 304 and currentFolder is already "/Photos", the cached entry is reused
	 * and no listing is sent again.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		DropboxAPI<AndroidAuthSession> api = DropboxUtil.getApi();
		if (api == null)
			return -1;

		// Created on first use, it keeps one content hash per folder path for the life of the
		// provider.
		if (hashMap == null)
			hashMap = new HashMap<String, String>();
		Entry new_entry = null;
		try {
			// The stored hash (null on a first visit) lets the server answer 304 NOT_MODIFIED
			// instead of resending the listing; true asks for the children as well.
			new_entry = api.metadata(path, METADATA_DIR, hashMap.get(path),
					true, null);
		} catch (DropboxException e) {
			// A failure that isn't a server reply, such as a network error, ends the call with -1
			// and leaves currentFolder as it was.
			if (!(e instanceof DropboxServerException)) // just server exception...
				return -1;
			DropboxServerException s_e = (DropboxServerException)e;
			switch(s_e.error) {
			case DropboxServerException._304_NOT_MODIFIED:
				// A 304 only says the folder is unchanged since the stored hash, but the listing
				// itself lives only in currentFolder; when currentFolder is another folder, the
				// listing is fetched again without a hash so that a full entry comes back.
				if (currentFolder != null)
					if (path.equals(currentFolder.path)) {
						new_entry = currentFolder;
					} else {
						try {
							new_entry = api.metadata(path, METADATA_DIR, null, true, null);
						} catch(DropboxException de) {
							return -1;
						}
					}
				break;
			default:
				return -1;
			}
		}
		// The hash is stored only when the server sent one, so a response without a hash keeps the
		// earlier value.
		if (new_entry.hash != null)
			hashMap.put(path, new_entry.hash);
		// currentFolder changes only after a successful lookup, and the position-based methods
		// below all read from it.
		currentFolder = new_entry;
		return currentFolder.contents.size();
	}

	/**
	 * Wraps either an existing entry (exist true) or a child that doesn't exist yet, described by
	 * its parent entry and a name; methods check which of entry and parentEntry is set to choose
	 * the remote path.
	 */
	private class DropboxLogicFile implements FeLogicFile {
		private boolean exist = false;
		private DropboxAPI.Entry entry;
		private DropboxAPI.Entry parentEntry;
		private String name;

		public DropboxLogicFile(Entry file) {
			entry = file;
			exist = true;
			name = entry.fileName();
			parentEntry = null;
		}

		/**
		 * The index refers to currentFolder.contents, so it must come from the current listing; an
		 * index out of range throws.
		 */
		public DropboxLogicFile(int index) {
			entry = currentFolder.contents.get(index);
			exist = true;
			name = entry.fileName();
			parentEntry = null;
		}

		/**
		 * exist stays false and entry stays null, so uploads, mkdir, delete and getPath build the
		 * path as the parent path plus "/" plus name.
		 */
		private DropboxLogicFile(Entry parent, String name) {
			entry = null;
			this.name = name;
			parentEntry = parent;
		}
		@Override
		public InputStream getInputStream() {
			// Folders and placeholders have no content to read, so they yield null.
			if (!exist || entry.isDir)
				return null;

			try {
				// Passing entry.rev downloads the revision this entry was listed with; an API
				// error is printed and null is returned.
				return DropboxUtil
						.getApi().getFileStream(entry.path, entry.rev);
			} catch (DropboxException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Opens a POST to the upload URL, writes the multipart part header, and returns a stream
		 * through which the caller writes the file body. flush must then send the closing boundary
		 * and read the response before close releases the connection. Null is returned when there
		 * is no upload URL or any step throws, and in the second case the connection is
		 * disconnected.
		 */
		@Override
		public OutputStream getOutputStream() {
			DropboxOutputStream d_os = null;
			HttpURLConnection conn = null;
			try {
				String BOUNDARY = "---------7d4a6d158c9";
				String MULTIPART_FORM_DATA = "multipart/form-data";
				String urlString = getUploadUrl();
				if (urlString == null)
					return null;
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url
						.openConnection();

				// A timeout of 0 makes connecting wait without limit.
				conn.setConnectTimeout(0);

				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
						+ "; boundary=" + BOUNDARY);

				// Signing has to come before the body stream is opened below, because request
				// headers can't be added once the body is being written.
				sign(conn);

				DataOutputStream outStream = new DataOutputStream(
						conn.getOutputStream());

				// multipart part header; the file body follows through the returned stream
				StringBuilder sb = new StringBuilder();
				// The file name serves as both the form field name and the file name, the content
				// type is derived from the file extension, and the blank line ends the part
				// headers.
				sb.append("Content-Disposition: form-data;");
				sb.append("name=\"" + name + "\";");
				sb.append("filename=\"" + name + "\"\r\n");

				sb.append("Content-Type: "
						+ FileOperator.getContentType(FileOperator
								.getExtendFileName(name)) + "\r\n\r\n");
				// The opening boundary comes before the part header; it must match the boundary
				// given in Content-Type and the one written by flush.
				String strBuf = "--" + BOUNDARY + "\r\n" + sb.toString();
				outStream.write(strBuf.getBytes());
				d_os = new DropboxOutputStream(outStream, conn);

			} catch (Exception e) {
				if (conn != null)
					conn.disconnect();
			}

			return (OutputStream) d_os;
		}

		/**
		 * The target is the existing entry's path or, for a placeholder, the parent path plus "/"
		 * plus name, and null when neither is set. For example, parent "/Docs" and name "a.txt"
		 * give "/files_put/<access type>/Docs/a.txt" on the content server, API version 1, with
		 * overwrite=true and the session locale.
		 */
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
			// Adding a leading slash joins the path to "/files_put/<access type>" with exactly one
			// separator.
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			String target = "/files_put/" + session.getAccessType() + path;
			String[] params = new String[] { "overwrite", String.valueOf(true),
					"parent_rev", "", "locale",
					session.getLocale().toString() };

			return RESTUtility.buildURL(session.getContentServer(),
					1, target, params);
		}

		/**
		 * With PLAINTEXT the signature is just the URL-encoded consumer secret and token secret
		 * joined by "&"; without a token pair no oauth_token is sent and the signature ends in a
		 * bare "&".
		 */
		private String buildOAuthHeader(AppKeyPair appKeyPair,
				AccessTokenPair signingTokenPair) {
			StringBuilder buf = new StringBuilder();
			buf.append("OAuth oauth_version=\"1.0\"");
			buf.append(", oauth_signature_method=\"PLAINTEXT\"");

			buf.append(", oauth_consumer_key=\"").append(encode(appKeyPair.key))
					.append("\"");
			String sig;

			if (signingTokenPair != null) {
				buf.append(", oauth_token=\"")
						.append(encode(signingTokenPair.key)).append("\"");
				sig = encode(appKeyPair.secret) + "&"
						+ encode(signingTokenPair.secret);
			} else {
				sig = encode(appKeyPair.secret) + "&";
			}

			buf.append(", oauth_signature=\"").append(sig).append("\"");

			return buf.toString();
		}

		/**
		 * Every Java platform must support UTF-8, so the checked exception is rethrown as an
		 * AssertionError instead of being handled.
		 */
		private String encode(String s) {
			try {
				return URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				AssertionError ae = new AssertionError("UTF-8 isn't available");

				ae.initCause(ex);
				throw ae;
			}
		}

		/**
		 * Reads both key pairs from the current session on each call and sets them as the
		 * Authorization header.
		 */
		public void sign(HttpURLConnection request) {
			Session s = DropboxUtil.getApi().getSession();
			request.addRequestProperty("Authorization", buildOAuthHeader(
					s.getAppKeyPair(), s.getAccessTokenPair()));
		}

		/**
		 * Passes body bytes to the connection's request stream; flush completes the multipart
		 * request and checks the HTTP status, and close releases the connection.
		 */
		private class DropboxOutputStream extends OutputStream {
			private OutputStream parent;
			private HttpURLConnection conn;
			DropboxOutputStream(OutputStream parent, HttpURLConnection conn) {
				this.parent = parent;
				this.conn = conn;
			}

			@Override
			public void close() throws IOException {
				// Closes only the request body stream. The terminating boundary is written by
				// flush, not here. The connection is released afterwards.
				try {
					parent.close();
				} finally {
					// The finally block disconnects even when closing the body stream throws.
					conn.disconnect();
				}
			}

			/**
			 * Writes the CRLF that ends the body and then the closing boundary; reading the
			 * response code sends the request and waits for the server. Any status other than 200
			 * closes the body stream and throws. Each call appends a closing boundary, so flush
			 * belongs once, after the whole body.
			 */
			@Override
			public void flush() throws IOException {

				parent.write("\r\n".getBytes());
				String BOUNDARY = "---------7d4a6d158c9";
				// end of the multipart request
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				parent.write(end_data);
				parent.flush();

				if (conn.getResponseCode() != 200) {
					parent.close();
					throw new IOException("Cannot commit file on remote drop box server");
				}

			}

			/**
			 * Writes go straight to the request stream with no buffering or counting.
			 */
			@Override
			public void write(byte[] buffer, int offset, int count)
					throws IOException {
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

		/**
		 * Gives the same path text that getPath gives.
		 */
		@Override
		public String getHumanReadablePath() {
			if (entry != null)
				return entry.path;
			if (parentEntry != null)
				return parentEntry.path + "/" + name;

			return null;
		}

		/**
		 * Deletes the entry or placeholder path on the server and returns false only on an API
		 * error; with neither set it returns true, since there is nothing to delete.
		 */
		@Override
		public boolean delete() {
			if (entry != null) {
				try {
					DropboxUtil.getApi().delete(entry.path);
				} catch (DropboxException e) {
					return false;
				}
				return true;
			}
			if (parentEntry != null) {
				try {
					DropboxUtil.getApi().delete(parentEntry.path +"/" + name);
				} catch (DropboxException e) {
					return false;
				}
				return true;
			}
			return true;
		}

		/**
		 * Only an existing entry can be renamed. The move keeps the parent folder and swaps the
		 * last path part, e.g. "/Docs/a.txt" becomes "/Docs/b.txt" for name "b.txt". On success
		 * entry and name take the new values; on failure both stay as they were.
		 */
		@Override
		public boolean renameTo(String name) {
			if (entry != null) {
				try {
					Entry new_entry = DropboxUtil.getApi().move(
							DirTreeHelper.getPreviousDir(entry.path)+"/" + this.name,
							DirTreeHelper.getPreviousDir(entry.path)+"/" + name);
					entry = new_entry;
					this.name = name;
				} catch (DropboxException e) {
					return false;
				}

				return true;
			}

			return false;
		}

		/**
		 * Type 1 means folder, matching getType, and creates a child folder under this entry; any
		 * other type, or a placeholder, returns false without a request.
		 */
		@Override
		public boolean create(String name, int type) {
			if (type == 1 && entry != null) {
				try {
					DropboxUtil.getApi().createFolder(entry.path + "/" + name);
				} catch (DropboxException e) {
					return false;
				}

				return true;
			}
			return false;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			// Gives 1 for folders and 0 for files and placeholders.
			return entry == null ? 0 : (entry.isDir ? 1 : 0);
		}

		@Override
		public long getSize() {
			return entry != null ? entry.bytes : 0;
		}

		@Override
		public long lastModified() {
			// The server's date text in entry.modified is parsed into epoch milliseconds.
			return entry != null ? RESTUtility.parseDate(entry.modified)
					.getTime() : 0;
		}

		@Override
		public long length() {
			return getSize();
		}

		@Override
		public boolean isSupported() {
			return true;
		}

		/**
		 * Only a placeholder with a parent triggers createFolder; every other case returns true
		 * without a request, and exist is not updated after creation.
		 */
		@Override
		public boolean mkdir() {
			if (!exist && parentEntry != null) {
				try {
					DropboxUtil.getApi().createFolder(
							parentEntry.path + "/" + name);
				} catch (DropboxException e) {
					return false;
				}

				return true;
			}

			return true;
		}

		@Override
		public String getPath() {
			return entry != null ? entry.path
					: (parentEntry != null ? parentEntry.path + "/" + name
							: null);
		}

		/**
		 * Uses the child list the entry already carries, or else fetches the folder's metadata
		 * with children and keeps that entry. Returns null for files, placeholders or a failed
		 * lookup.
		 */
		@Override
		public FeLogicFile[] listFiles() {
			if (entry == null || !entry.isDir)
				return null;

			if (entry.contents == null) {
				try {
					Entry new_entry = DropboxUtil.getApi().metadata(
							entry.path, METADATA_DIR, null, true, null);
					entry = new_entry;
				} catch (DropboxException e) {
					return null;
				}
			}
			FeLogicFile[] files = new FeLogicFile[entry.contents.size()];
			int index = 0;
			for (Entry e : entry.contents) {
				files[index++] = new DropboxLogicFile(e);
			}

			return files;
		}

		/**
		 * Builds a placeholder under the parent's raw entry without asking the server, so the
		 * result reports exists false even when that name is present; internalCopyImpl uses it to
		 * delete a conflicting target.
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			if (parent instanceof DropboxLogicFile) 
				return new DropboxLogicFile(((DropboxLogicFile)parent).getRawEntry(),name);
			return null;
		}

		/**
		 * Makes one metadata request for the parent path; returns null for a placeholder or when
		 * the request fails.
		 */
		@Override
		public FeLogicFile getParentLogicFile() {
			if (entry != null) {
				try {
					Entry new_entry = DropboxUtil.getApi().metadata(
							entry.parentPath(), METADATA_DIR, null, true, null);
					return new DropboxLogicFile(new_entry);
				} catch (DropboxException e) {
				}
			}
			return null;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return DropboxDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
		
		/**
		 * Null for placeholders.
		 */
		public Entry getRawEntry() {
			return entry;
		}
	}

	/**
	 * Filled by performSearch and replaced on each search.
	 */
	private List<FeLogicFile> searchResult;

	@Override
	public void sortResultIfNeeded() {

	}

	/**
	 * The same value is passed to gotoDirGeneric when a folder is opened by a click.
	 */
	@Override
	public int getHandleMode() {
		return 22;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	/**
	 * Names follow the order of currentFolder.contents, so name i matches position i in the other
	 * methods.
	 */
	@Override
	public List<String> getContentsNames() {
		if (currentFolder == null)
			return null;
		List<String> names = new ArrayList<String>(
				currentFolder.contents.size());
		for (Entry e : currentFolder.contents) {
			names.add(e.fileName());
		}

		return names;
	}

	@Override
	public String getName(int position) {
		return currentFolder == null ? null : currentFolder.contents
				.get(position).fileName();
	}

	/**
	 * Builds a logic file for the pressed position and shows the cloud menu; returns false only
	 * before any folder has loaded.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index,
			long id) {
		FeLogicFile lc = getWritableLogicFile(index);
		if (lc == null)
			return false;
		CloudLongClickListener.popupMenu(lc, getLister(), mPageData);
		return true;
	}

	/**
	 * A folder is entered forward through the page data with this provider's handle mode; a file
	 * opens through the cloud file opener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (currentFolder == null)
			return;
		Entry e = currentFolder.contents.get(position);
		if (e.isDir) {
			mPageData.gotoDirGeneric(e.path, DIR_ENTER_MODE.FORWARD,
					getHandleMode());
		} else {
			FileOperator.open_cloud_file(getWritableLogicFile(position),
					getLister());
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public String getPath(int index) {
		return currentFolder == null ? null : currentFolder.contents.get(index).path;
	}

	/**
	 * Lookups by name or by full path aren't supported here and return null.
	 */
	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getListingPath() {
		return currentFolder == null ? null : currentFolder.path;
	}

	private void init() {
		setSearchClient(new DefaultSearchClient(this));
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		return null;
	}

	/**
	 * Maps each folder path to the last content hash the server returned for it.
	 */
	private Map<String, String> hashMap;
	/**
	 * The last listing loaded by gotoDir, with children; null until the first successful call.
	 */
	private Entry currentFolder;

	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		return currentFolder == null ? null : new DropboxLogicFile(index);
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return currentFolder == null ? null : new DropboxLogicFile(
				currentFolder);
	}

	/**
	 * The snapshots made below are already DropboxLogicFile objects, so the cast returns them; any
	 * other object type throws ClassCastException.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object dataSnapshot) {
		return (DropboxLogicFile) dataSnapshot;
	}

	/**
	 * Each snapshot wraps its entry directly, so it keeps its meaning after currentFolder changes.
	 */
	@Override
	public List<Object> getAllDataSnapshot() {
		if (currentFolder != null) {
			List<Object> snap = new ArrayList<Object>();

			for (Entry e : currentFolder.contents) {
				snap.add(new DropboxLogicFile(e));
			}

			return snap;
		}
		return null;
	}

	/**
	 * getMulResult gives the selected positions in currentFolder.contents, and each becomes a
	 * wrapper around that entry.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if (currentFolder != null) {
			Set<Object> snap = new HashSet<Object>();
			Set<Integer> nums = getMulResult();
			for (Integer i : nums) {
				snap.add(new DropboxLogicFile(currentFolder.contents.get(i)));
			}

			return snap;
		}

		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return currentFolder == null ? null : new DropboxLogicFile(
				currentFolder.contents.get(index));
	}

	/**
	 * Uploads srcFile into destDir on a separate thread while the calling thread waits. The call
	 * returns true once the upload has ended without an exception and false once it threw. Only a
	 * DropboxLogicFile destination is accepted.
	 */
	@Override
	public boolean performCopy(final FeLogicFile srcFile,
			final FeLogicFile destDir, FeProgressWorker worker) {
		if (!(destDir instanceof DropboxLogicFile))
			return false;

		final FeProgressWorker worker_ref = worker;
		final FeLogicFile destDir_ref = destDir;
		final FeLogicFile srcFile_ref = srcFile;
		// flag goes to CopyMonitorInputStream and is set when the upload closes the source stream;
		// crashed records any exception thrown on the upload thread.
		final AtomicBoolean flag = new AtomicBoolean(false);
		final AtomicBoolean crashed = new AtomicBoolean(false);
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// The target is the destination path plus "/" plus the source name;
					// putFileOverwrite replaces any existing file there, and ProgressUpdater
					// passes bytes sent to the worker.
					DropboxUtil
							.getApi()
							.putFileOverwrite(
									destDir_ref.getPath() + "/"
											+ srcFile_ref.getName(),
									new CopyMonitorInputStream(srcFile_ref
											.getInputStream(), flag),
									srcFile_ref.length(),
									new ProgressUpdater(worker_ref));
				} catch (Exception e) {
					crashed.set(true);
				}
			}
		};

		// The loop ends only when the upload thread has ended, so crashed is read after it is set.
		t.start();
		// wait until the upload ends or fails
		while (t.isAlive())
			;
		
		return !crashed.get();
	}

	@Override
	public boolean InternalCopy(Set<?> snaps, FeLogicFile file,
			FileCopyWorker worker) {

		return internalCopyImpl(snaps, file, worker, false);
	}

	@Override
	public boolean InternalCut(Set<?> snaps, FeLogicFile file,
			FileCopyWorker worker) {

		return internalCopyImpl(snaps, file, worker, true);
	}

	/**
	 * When move_or_copy is true items are moved, otherwise copied, on the server, each to file's
	 * path plus "/" plus its name. Each item advances the main progress and takes the sub progress
	 * from 0 to 1. On an "already exists" error, apply_2_all reuses the earlier skip choice or
	 * else the user is asked; unless skipping, the target is deleted and the call retried once.
	 * Returns false only when that delete or retry fails.
	 */
	private boolean internalCopyImpl(Set<?> snaps, FeLogicFile file,
			FileCopyWorker worker, boolean move_or_copy) {
		worker.enableSubProgressValue(1);
		for (Object o : snaps) {
			worker.updateProgressValue();
			worker.updateSubProgressValue(0);
			FeLogicFile f = getWritableLogicFile(o);
			worker.updateProgressText(f.getName() + " -> "
					+ file.getHumanReadablePath());
			try {
				if (move_or_copy) {
					DropboxUtil.getApi().move(f.getPath(),
							file.getPath() + "/" + f.getName());
				} else {
					DropboxUtil.getApi().copy(f.getPath(),
							file.getPath() + "/" + f.getName());
				}
				worker.updateSubProgressValue(1);
			} catch (DropboxException e) {
				String err_s = e.toString();
				// Errors whose text doesn't mention an existing target skip this item and move on,
				// so the method can still return true.
				if (!err_s.contains("already exists"))
					continue;
				// overwrite? or skip?
				if (worker.apply_2_all) {
					if (worker.skip)
						continue;
				} else {
					worker.alertUserAndWait(file.getPath() + "/" + f.getName());
					if (worker.skip)
						continue;
				}

				// A placeholder for the conflicting target, so its delete removes file's path plus
				// "/" plus the item's name.
				FeLogicFile deleting = file.getFile(file, f.getName());
				if (!deleting.delete()) {
					return false;
				}
				// retry...
				try {
					if (move_or_copy) {
						DropboxUtil.getApi().move(f.getPath(),
								file.getPath() + "/" + f.getName());
					} else {
						DropboxUtil.getApi().copy(f.getPath(),
								file.getPath() + "/" + f.getName());
					}
					worker.updateSubProgressValue(1);
				} catch (DropboxException e1) {
					return false;
				}

			}
		}

		return true;
	}

	@Override
	public List<FeLogicFile> getSearchResults() {
		return searchResult;
	}

	/**
	 * Searches under the current folder's path, excluding deleted entries; cleanResult runs on
	 * both the error and success paths before any new list is built. currentFolder must be set
	 * first.
	 */
	@Override
	public void performSearch(String target, BackgroudTask task) {
		List<Entry> new_entry = null;
		try {
			new_entry = DropboxUtil.getApi().search(currentFolder.path,
					target, 0, false);
		} catch (DropboxException e) {

			cleanResult();
			return;
		}

		cleanResult();
		searchResult = new ArrayList<FeLogicFile>();
		for (Entry e : new_entry) {
			DropboxLogicFile df = new DropboxLogicFile(e);
			searchResult.add(df);
		}
	}

	/**
	 * Shares the entry at the index and returns its URL; null when no folder is loaded, the index
	 * is past the listing, or sharing fails. A negative index throws.
	 */
	@Override
	public String getFileLink(int index) {
		DropboxLink l = null;
		String s = null;
		if (currentFolder != null && currentFolder.contents.size() > index) {
			DropboxAPI<AndroidAuthSession> api = DropboxUtil.getApi();
			try {
				l = api.share(currentFolder.contents.get(index).path);
				s = l.url;
			} catch (DropboxException e) {

			}
		}

		return s;
	}

	/**
	 * The gallery source is the current folder's children, taken from the list gotoDir fetched
	 * with the folder.
	 */
	@Override
	public FeLogicFile[] getAllPicsDir() {
		return getCurrentPathLogicFile() != null ? getCurrentPathLogicFile()
				.listFiles() : null;
	}

	/**
	 * Forwards every call to the wrapped stream; only close adds behavior by setting the shared
	 * flag after closing, while setClosed sets the flag without closing anything.
	 */
	public class CopyMonitorInputStream extends InputStream {
		private InputStream is;
		private AtomicBoolean isClosed;
		public CopyMonitorInputStream(InputStream is, AtomicBoolean closeFlag) {
			this.is = is;
			this.isClosed = closeFlag;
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
			isClosed.set(true);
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
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			return is.read(buffer,offset,length);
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
			isClosed.set(true);
		}
	}

	/**
	 * Enables sub progress when created; the first callback sets the maximum to total and every
	 * callback sets the value to the bytes sent, both narrowed to int. For example, total
	 * 5,000,000 with 2,500,000 sent shows half.
	 */
	private class ProgressUpdater extends ProgressListener {
		private FeProgressWorker worker;
		private boolean setTotal = false;

		public ProgressUpdater(FeProgressWorker w) {
			worker = w;
			if (worker != null) {
				worker.enableSubProgressValue(1);
			}
		}

		@Override
		public void onProgress(long bytes, long total) {
			if (worker != null) {
				if (!setTotal) {
					worker.updateSubProgressMax((int) total);
					setTotal = true;
				}
				worker.updateSubProgressValue((int) bytes);
			}
		}
	}


}
