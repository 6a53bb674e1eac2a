/*
 * Exposes a Google Drive account as a browsable file provider by fetching the account's whole file
 * list, following next-page links, into a map keyed by Drive id. Each folder listing is then
 * derived from that map by picking the entries whose parent ids contain the folder's id. gotoDir
 * first ensures a token, reloads the map when it is absent or flagged stale, updates the readable
 * path and fills currentFiles, which every position-based getter, selection snapshot and click
 * handler indexes into. The inner logic-file class wraps one Drive resource: its delete edits the
 * map and the listing directly, while create and mkdir reload the whole map. performCopy either
 * posts a Drive copy or uploads a file from another provider, reporting byte progress through
 * ProgressUpdater.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.gdrive;

import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import multipart.ProgressListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.CopyOperationProvider;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudLongClickListener;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.ProgressDlg.FeProgressWorker;
import obbetra.filexpert.util.NetworkUtil;

/**
 * A data provider which will provide data from GDrive
 * 
 */
public class GDriveDataProvider extends FeDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider, CopyOperationProvider {

	/**
	 * Account info from GDriveUtil.getAttr, used for its rootFolderId; null when it could not be
	 * fetched, in which case the literal "root" is kept as an id.
	 */
	private GDriveAttr attr;

	/**
	 * Every file of the account keyed by Drive id, plus a virtual root entry keyed by the real
	 * root id; null until the first successful load.
	 */
	private Map<String, GDriveLogicFile> dataSet;

	/**
	 * Children of currentId; position arguments throughout the provider index into this list,
	 * which is cleared and refilled rather than replaced.
	 */
	private List<GDriveLogicFile> currentFiles;
	private String currentId; // the current folder id under which to list files
	private String readblePath; // a human readable path

	/**
	 * Set by forceRefreshDataSet(false) so that the next gotoDir reloads the map before listing.
	 */
	private boolean refreshData = false;

	public GDriveDataProvider(FileLister last, DataViewProvider viewProvider,
			int tabId) {
		super(last, viewProvider, tabId);
	}

	/**
	 * Returns the number of entries in the new folder, or -1 when no token can be obtained or the
	 * file list cannot be loaded; the token is secured first because every later request sends it.
	 */
	@Override
	public int gotoDir(String targetDir, DIR_ENTER_MODE mode) {
		// check authorization
		if (GDriveUtil.token == null) {
			if (!GDriveUtil.getToken("authorization_code")) {
				return -1; // cannot get authorization
			} else {
				// The freshly issued token and refresh token are stored in the settings with
				// lastServerUuid.
				getLister().mSettings.setGdriveCredentials(
						GDriveAuthActivity.lastServerUuid, GDriveUtil.token,
						GDriveUtil.refresh_token);
			}
		}
		// The flag is cleared before loading, so a failed reload is not retried on the next call
		// unless dataSet is still null.
		if (dataSet == null || refreshData) {
			refreshData = false;
			if (!forceRefreshDataSet(true)) {
				return -1;
			}
		}
		// Runs before currentId changes, because the FORWARD branch compares the target with the
		// folder listed so far.
		updateReadablePath(targetDir, mode);
		// Mapping "root" to the account's real root id keeps currentId a real Drive id, because
		// children list their parents by that id. Without account info it stays "root".
		if (targetDir.equals("root") && attr != null) {
			currentId = attr.rootFolderId;
		} else {
			currentId = targetDir;
		}
		if (currentFiles == null) {
			currentFiles = new ArrayList<GDriveLogicFile>();
		}
		currentFiles.clear();
		listFolderChildren(currentId, currentFiles);
		return currentFiles.size();
	}

	/**
	 * Scans every map value, so each listing costs a pass over the whole account; the given list
	 * is cleared first, and a null list is ignored. A file with parents [A, B] appears under both
	 * A and B. dataSet must already be loaded.
	 */
	public void listFolderChildren(String folderId,
			List<GDriveLogicFile> children) {
		if (children != null) {
			children.clear();
			Collection<GDriveLogicFile> all = dataSet.values();
			if (all != null && all.size() > 0) {
				for (GDriveLogicFile f : all) {
					if (f.isSonOfParent(folderId)) {
						children.add(f);
					}
				}
			}
		}
	}

	/**
	 * With immedate true, fetches and rebuilds the map and returns false if the response is
	 * missing, is not of kind drive#fileList, or any page fails; the old map is kept on failure.
	 * With false, it only flags a reload for the next gotoDir.
	 */
	public boolean forceRefreshDataSet(boolean immedate) {
		if (immedate) {
			JSONObject jData = GDriveUtil.listAllUserFiles();
			if (jData != null
					&& GDriveUtil.verifyJsonIsValidKind(jData, "drive#fileList")) {
				Map<String, GDriveLogicFile> parsed = parseRawData(jData);
				if (parsed == null) {
					return false;
				}
				dataSet = parsed;
				attr = GDriveUtil.getAttr();
				if (attr != null) {
					// The virtual root is named "root", typed as a folder and keyed by the real
					// root id, so getCurrentPathLogicFile and listFiles can resolve it; the
					// placeholder constructor marks it non-existing, hence exist is set true.
					GDriveLogicFile virtualRoot = new GDriveLogicFile("root",
							1, null);
					virtualRoot.exist = true;
					virtualRoot.id = attr.rootFolderId;
					dataSet.put(attr.rootFolderId, virtualRoot);
				}
				// The open listing is re-derived so it refers to the new map's entries.
				if (currentFiles != null) {
					currentFiles.clear();
					listFolderChildren(currentId, currentFiles);
				}
				return true;
			}
			return false;
		} else {
			refreshData = true;
			return true;
		}
	}

	/**
	 * FORWARD into "root" resets the path to "/"; FORWARD elsewhere appends the name dataSet holds
	 * for the target id, so the target must be in the map; BACK drops the last segment; any other
	 * mode leaves the path unchanged.
	 */
	private void updateReadablePath(String targetDir, DIR_ENTER_MODE mode) {
		if (targetDir.equals("root") && mode == DIR_ENTER_MODE.FORWARD) {
			readblePath = "/";
		} else if (mode == DIR_ENTER_MODE.FORWARD) {
			// Skips the append when the target is the folder already listed, so entering the same
			// folder forward again does not double it, e.g. "/Docs" stays "/Docs".
			if (!targetDir.equals(currentId))
				readblePath = DirTreeHelper.appendPath(readblePath, dataSet
						.get(targetDir).getName());
		} else if (mode == DIR_ENTER_MODE.BACK) {
			readblePath = DirTreeHelper.getPreviousDir(readblePath);
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		// gotoDir may request a token and the full file list over the network.
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorting is done in place, so after it every position-based getter follows the sorted
		// order.
		if (currentFiles != null && currentFiles.size() > 0) {
			Comparator<FeLogicFile> c = getFeLogicFileComparator();
			Collections.sort(currentFiles, c);
		}
	}

	@Override
	public int getHandleMode() {
		return 33;
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public List<String> getContentsNames() {
		// Null before the first listing, otherwise names in listing order.
		List<String> result = null;
		if (currentFiles != null) {
			result = new ArrayList<String>();
			for (GDriveLogicFile f : currentFiles) {
				result.add(f.getName());
			}
		}
		return result;
	}

	@Override
	public String getName(int position) {
		return currentFiles != null ? currentFiles.get(position).getName()
				: null;
	}

	/**
	 * @return human readable path, calling this function after a successful
	 *         "goto" operation to a cloud disk is recommended.
	 */
	public String getCurrentHumanReadablPath() {
		return readblePath;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		FeLogicFile file = getWritableLogicFile(position);
		if (file == null)
			return false;
		CloudLongClickListener.popupMenu(file, getLister());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Only type 1 entries, which the view draws as folders, react to a click: the lister is
		// asked to enter the folder by its Drive id in FORWARD mode with this provider's handle
		// mode.
		GDriveLogicFile f = (GDriveLogicFile) getWritableLogicFile(position);
		if (f.getType() == 1) {
			getLister().gotoDirGeneric(f.getId(), DIR_ENTER_MODE.FORWARD,
					getHandleMode());
		}
	}

	/**
	 * Missing string fields become empty strings and a missing size becomes 0 through org.json's
	 * opt methods; only parent entries of kind drive#parentReference contribute ids. An unparsable
	 * modifiedByMeDate leaves the date null, so lastModified reports 0.
	 */
	private GDriveLogicFile createGdriveLogicFileFromJsonData(JSONObject jFile) {
		JSONArray jp = jFile.optJSONArray("parents");
		List<String> pids = new ArrayList<String>();
		for (int ii = 0; jp != null && ii < jp.length(); ii++) {
			JSONObject parent = jp.optJSONObject(ii);
			if (GDriveUtil.verifyJsonIsValidKind(parent,
					"drive#parentReference")) {
				pids.add(parent.optString("id"));
			}
		}
		Date lastmt = null;
		try {
			lastmt = FeUtil.parseRFC3339Date(jFile
					.optString("modifiedByMeDate"));
		} catch (IndexOutOfBoundsException | ParseException e) {
			// fail to get last modified time
		}
		GDriveLogicFile newFile = new GDriveLogicFile(
				jFile.optString("title"),
				GDriveUtil.getTypeFromJson(jFile),
				jFile.optLong("fileSize"),
				jFile.optString("downloadUrl"),
				jFile.optString("id"),
				pids,
				jFile.optString("md5Checksum"), 
				jFile.optString("mimeType"), lastmt);
		return newFile;
	}

	/**
	 * Collects the items of each page into one map and, while a next link exists, fetches the
	 * following page with the token header. Returns null, discarding everything gathered, if any
	 * page has no items array or a page fetch fails. A later duplicate id overwrites the earlier
	 * entry.
	 */
	private Map<String, GDriveLogicFile> parseRawData(JSONObject rawData) {
		if (rawData != null) {
			JSONObject jData = rawData;
			Map<String, GDriveLogicFile> result = new HashMap<String, GDriveLogicFile>();
			while (jData != null) {
				JSONArray items = jData.optJSONArray("items");
				if (items == null)
					return null;
				for (int i = 0; i < items.length(); i++) {
					JSONObject jFile = items.optJSONObject(i);
					if (jFile != null) {
						GDriveLogicFile file = createGdriveLogicFileFromJsonData(jFile);
						result.put(file.getId(), file);
					}
				}
				String nextLink = GDriveUtil.getNextLinkIfAvailable(jData);
				if (nextLink != null) {
					jData = NetworkUtil.getThenGetResultJson(nextLink,
							GDriveUtil.getTokenHeaderArray(), true);
					if (jData == null)
						return null;
				} else {
					break;
				}
			}
			return result;
		}
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String targetDir) {
		return null;
	}

	@Override
	public String getPath(int position) {
		// The Drive id is returned in place of a path; it is the form gotoDir accepts as
		// targetDir.
		return currentFiles.get(position).getId();
	}

	@Override
	public String getPath(String targetDir) {
		return null;
	}


	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		// The argument is looked up as a Drive id, not a slash path.
		return dataSet.get(fullPath);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return currentFiles.get(position);
	}

	@Override
	public String getListingPath() {
		return currentId;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		return obj instanceof FeLogicFile ? (FeLogicFile) obj : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// "root" survives in currentId only when attr was null at gotoDir, so that case yields
		// null; otherwise the mapped id finds the virtual root entry.
		return currentId == null ? null
				: (currentId.equals("root") ? (attr != null ? dataSet.get(attr.rootFolderId) : null)
						: dataSet.get(currentId));
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> result = null;
		if(currentFiles != null){
			// The list is new, but the entries are the live listing objects.
			result = new ArrayList<Object>();
			for(FeLogicFile f: currentFiles){
				result.add(f);
			}
		}
		return result;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> result = null;
		if(currentFiles != null){
			result = new HashSet<Object>();
			// Selected positions index currentFiles, so they must have been taken from the current
			// listing.
			Set<Integer> selection = getMulResult();
			for(Integer i :selection){
				result.add(currentFiles.get(i));
			}
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int i) {
		return currentFiles.get(i);
	}

	/**
	 * A Drive source is copied only when the destination also belongs to a Drive provider;
	 * otherwise that branch returns false without a request.
	 */
	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile destDir,
			FeProgressWorker worker) {
		boolean ok = false;
		if(srcFile.getAttachedDataProvider() instanceof GDriveDataProvider){
			//another gdrive file
			if(destDir.getAttachedDataProvider() instanceof GDriveDataProvider){
				GDriveLogicFile src = (GDriveLogicFile)srcFile;
				GDriveLogicFile dst = (GDriveLogicFile)destDir;
				// Between two Drive files the copy endpoint is posted with dst as the only parent;
				// the local caches are left as they are.
				ok = src.addParentUsingCopy(dst.getId());
			}
		}
		else{
			// A file from another provider is uploaded into destDir. The returned resource is
			// added to the map, and to the listing when it lands in the current folder, so it
			// shows up without a full refresh.
			JSONObject newFileJson = GDriveUtil.uploadFile2Drive(srcFile,
					((GDriveLogicFile) destDir).getId(), new ProgressUpdater(worker));
			if (newFileJson != null) {
				GDriveLogicFile f = createGdriveLogicFileFromJsonData(newFileJson);
				dataSet.put(f.getId(), f); //update inner dataset
				if (f.isSonOfParent(currentId)) {
					currentFiles.add(f);//update current file list
				}
				ok = true;
			}
		}
		return ok;
	}

	// implementations of LogicFile
	private class GDriveLogicFile implements FeLogicFile {

		private boolean exist;
		private String fname;
		private String url;
		private String id;
		private int type;
		private long size;
		private Date lastMt;
		private String md5;
		private List<String> parentIds;
		private String mimeType;

		public GDriveLogicFile(String name, int type, long size,
				String downloadUrl, String id, List<String> parentIds,
				String md5, String mimeType, Date lastMt) {
			this.fname = name;
			this.type = type;
			this.url = downloadUrl;
			this.id = id;
			this.size = size;
			this.parentIds = parentIds;
			this.md5 = md5;
			this.mimeType = mimeType;
			this.lastMt = lastMt;
			// Entries built from server data are marked existing.
			this.exist = true;
		}

		/*
		 * a file that does not exist yet under the given parent
		 */
		public GDriveLogicFile(String name, int type, String parentId) {
			// The placeholder has no id or download URL until it is created on the server and the
			// map is reloaded.
			this.exist = false;
			this.fname = name;
			this.type = type;
			this.parentIds = new ArrayList<String>();
			parentIds.add(parentId);
		}

		public String getMimeType() {
			return this.mimeType;
		}

		@Override
		public InputStream getInputStream() {
			InputStream data = null;
			// Only existing regular files with a download URL are fetched; the request carries the
			// auth header, and any non-2xx status or I/O error yields null.
			if (exist && type == 0
					&& type == 0 && url != null) {
				HttpClient client = NetworkUtil.getHttpsClient();
				HttpGet request = new HttpGet(url);
				GDriveUtil.addAuth2HttpRequest(request);
				try {
					HttpResponse response = client.execute(request);
					int code = response.getStatusLine().getStatusCode();
					if (code >= 200 && code < 300)
						data = response.getEntity().getContent();
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}
			}
			return data;
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public String getName() {
			return fname;
		}

		@Override
		public String getPath() {
			return null;
		}

		/**
		 * @return the file name as a human readable path
		 */
		@Override
		public String getHumanReadablePath() {
			return getName();
		}

		@Override
		public boolean delete() {
			// The server deletion must succeed before anything local changes; then only this entry
			// is dropped from the map and the listing.
			if (exist && GDriveUtil.DeleteFile(this.id)) {
				if (dataSet.containsKey(this.id)) {
					dataSet.remove(this.id);
				}
				if (currentFiles.contains(this)) {
					currentFiles.remove(this);
				}
				return true;
			}
			return false;
		}

		// can rename both file and folder
		@Override
		public boolean renameTo(String dstName) {
			if (GDriveUtil.renameFile(this.id, dstName)) {
				// The id does not change on rename, so the map key stays valid and only the cached
				// name is updated.
				this.fname = dstName;
				return true;
			}
			return false;
		}

		@Override
		public boolean create(String dirName, int type) {
			boolean ok;
			if (type == 1) {
				// The new child is created under this entry's id; on success the whole map is
				// reloaded instead of inserting the entry locally, and the server result is
				// returned even if that reload fails.
				ok = GDriveUtil.createFolder(dirName, this.id);
			} else {
				ok = GDriveUtil.createEmptyFile(dirName, this.id);
			}
			if (ok) {
				GDriveDataProvider.this.forceRefreshDataSet(true);
			}
			return ok;
		}

		@Override
		public boolean exists() {
			return this.exist;
		}

		@Override
		public int getType() {
			return this.type;
		}

		@Override
		public long getSize() {
			return this.size;
		}

		@Override
		public long lastModified() {
			return lastMt != null ? lastMt.getTime() : 0;
		}

		@Override
		public long length() {
			return this.size;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean mkdir() {
			// Acts only on a folder placeholder, creating it under its first parent id.
			if (!exist && type == 1) {
				if (GDriveUtil.createFolder(this.fname, this.parentIds.get(0))) {
					GDriveDataProvider.this.forceRefreshDataSet(true);
					return true;
				}
			}
			return false;
		}

		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] result = null;
			// Placeholders, non-folders and empty folders all yield null rather than an empty
			// array.
			if (!exist) {
				result = null;
			} else if (type != 1) {
				result = null;
			} else {// list children
				List<GDriveLogicFile> children = new ArrayList<GDriveLogicFile>();
				GDriveDataProvider.this.listFolderChildren(this.id, children);
				if (children != null && children.size() > 0) {
					result = new FeLogicFile[children.size()];
					for (int i = 0; i < children.size(); i++) {
						result[i] = GDriveDataProvider.this.dataSet
								.get(children.get(i).getId());
					}
					// A single child that is missing from the map collapses the result to null.
					if (result.length == 1 && result[0] == null) {
						result = null;
					}
				} else {
					result = null;
				}
			}
			return result;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile current, String fileName) {
			// return null if current is not an existing folder, a new
			// non-existing file if no child has the given name
			FeLogicFile result = null;
			if (current.exists() && current.getType() == 1
					&& current instanceof GDriveLogicFile) {
				GDriveLogicFile gf = (GDriveLogicFile) current;
				FeLogicFile[] children = gf.listFiles();
				if (children != null && children.length > 0) {
					for (FeLogicFile f : children) {
						if (f != null && f.getName().equals(fileName)) {
							return f;
						}
					}
				}
				// The placeholder is a regular file whose only parent is the folder's id.
				result = new GDriveLogicFile(fileName, 0,
						gf.getId());
			}
			return result;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			// we assume that there is only one parent
			FeLogicFile result = null;
			if (this.parentIds.size() > 0) {
				String pid = this.parentIds.get(0);
				// A "root" parent id or one absent from the map yields null, which ends upward
				// navigation.
				if (pid != null && !pid.equals("root") && dataSet.containsKey(pid)) {
					result = dataSet.get(pid);
				}
			}
			return result;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return GDriveDataProvider.this;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

		public String getId() {
			return this.id;
		}

		public String getMD5() {
			return this.md5;
		}

		/**
		 * Adds the new parent to the local list when absent, builds a resource from the title and
		 * full parent list, and posts it to postUrl; success means only that a JSON response came
		 * back.
		 */
		private boolean addParent(String newParentId, String postUrl) {
			boolean ok = false;
			if (exist) {
				if (parentIds == null) {
					parentIds = new ArrayList<String>();
				}
				if (!parentIds.contains(newParentId)) {
					parentIds.add(newParentId);
				}
				JSONObject fileJson = GDriveUtil.createFileResource(fname,
						parentIds);
				if (fileJson != null) {
					// file resource object is ok
					JSONObject response = NetworkUtil
							.postJsonThenGetResultJson(postUrl,
									GDriveUtil.getTokenHeaderArray(), fileJson,
									true);
					if (response != null) {
						ok = true;
					}
				}
			}
			return ok;
		}

		public boolean addParentUsingCopy(String parentId) {
			// posts a file resource whose only parent is the new one to the copy endpoint
			boolean ok = false;
			if (exist) {
				List<String> copyParents = new ArrayList<String>();
				copyParents.add(parentId);
				JSONObject fileJson = GDriveUtil.createFileResource(fname,
						copyParents);
				if (fileJson != null) {
					JSONObject response = NetworkUtil
							.postJsonThenGetResultJson("https://www.googleapis.com/drive/v2/files/" + id + "/"
									+ "copy", GDriveUtil.getTokenHeaderArray(), fileJson,
									true);
					// Success means only that the copy endpoint returned a JSON response; the new
					// copy's resource is not added to the map.
					ok = response != null;
				}
			}
			return ok;
		}

		public boolean addParentUsingUpdate(String parentId) {
			// posts the file resource with the new parent list to the file itself
			return addParent(parentId, "https://www.googleapis.com/drive/v2/files/" + id);
		}

		/**
		 * The virtual root's parent list holds only null, so it appears in no folder listing.
		 */
		public boolean isSonOfParent(String idParent) {
			return parentIds.contains(idParent);
		}
	}

	/**
	 * Feeds upload byte counts to the worker's sub-progress bar; a null worker makes every call a
	 * no-op. Counts are narrowed to int, so values past Integer.MAX_VALUE do not fit.
	 */
	public class ProgressUpdater implements ProgressListener {
		private FeProgressWorker worker;

		public ProgressUpdater(FeProgressWorker pg) {
			this.worker = pg;
			// The bar starts at a maximum of 0 until setTotal is called with the real size.
			setTotal(0);
		}

		public void setTotal(long total) {
			if (worker != null) {
				worker.updateSubProgressMax((int) total);
				worker.updateSubProgressValue(0);
			}
		}

		@Override
		public void onTransffered(long transfferedBytes) {
			if (worker != null) {
				worker.updateSubProgressValue((int) transfferedBytes);
			}
		}
	}
}
