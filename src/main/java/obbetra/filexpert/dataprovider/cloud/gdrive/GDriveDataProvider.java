/*
 * Presents a Google Drive account as a browsable file list by fetching the whole account listing
 * at once and caching every entry in dataSet, keyed by Drive id. Navigation goes through gotoDir,
 * which gets a token if needed, refreshes the cache and filters it into currentFiles, the children
 * of currentFolderId that adapter positions index into. Folder membership comes from each entry's
 * parent ids, and a Drive id serves as each entry's path. The inner GDriveLogicFile wraps one
 * entry and issues its delete, rename, create and copy requests, updating the shared cache where
 * it can. Copying into Drive is a server-side copy for Drive sources and an upload with progress
 * for all others.
 */
package obbetra.filexpert.dataprovider.cloud.gdrive;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import valvolio.java.multipart.ProgressListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.holoeverywhere.widget.CheckedTextView;
import org.json.JSONArray;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class GDriveDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider, CopyOperationProvider, CloudGallery {

	/**
	 * One Drive entry, either loaded from a listing or a placeholder for a name not yet created;
	 * it reads and changes the enclosing provider's dataSet and currentFiles.
	 */
	private class GDriveLogicFile implements FeLogicFile {

		private String fname;
		private int type;
		private String url;
		private String id;
		private long size;
		private String mimeType;
		private List<String> parentIds;
		private String md5;
		private Date lastMt;
		/**
		 * False only for placeholders made by the three-argument constructor; it gates streams,
		 * deletion, listing and copies.
		 */
		private boolean exist;

		public GDriveLogicFile(String fname, int type, long size, String downloadUrl, String id, List<String> parentIds, String md5, String mimeType, Date lastMt) {
			this.fname = fname;
			this.type = type;
			this.url = downloadUrl;
			this.id = id;
			this.size = size;
			this.parentIds = parentIds;
			this.md5 = md5;
			this.mimeType = mimeType;
			this.lastMt = lastMt;
			this.exist = true;
		}

		public String getMimeType() {
			return mimeType;
		}

		/**
		 * Placeholder for an entry not yet created, with one parent; id and url stay null.
		 */
		public GDriveLogicFile(String fname, int type, String parentId) {
			this.exist = false;
			this.fname = fname;
			this.type = type;
			parentIds = new ArrayList<String>();
			parentIds.add(parentId);
		}

		@Override
		public InputStream getInputStream() {
			InputStream result = null;
			// Only existing entries of type 0 with a download URL are fetched, using an
			// authenticated HTTPS GET; any non-2xx status or network error gives null, and the
			// caller owns the returned body stream.
			if (exist && type == 0) {
				if (type == 0) {
					if (url != null) {
						HttpClient client = NetworkUtil.getHttpsClient();
						HttpGet request = new HttpGet(url);
						GDriveUtil.addAuth2HttpRequest(request);
						try {
							HttpResponse response = client.execute(request);
							int code = response.getStatusLine().getStatusCode();
							if (code >= 200 && code < 300)
								result = response.getEntity().getContent();
						} catch (ClientProtocolException e) {
						} catch (IOException e) {
						}
					}
				}
			}
			return result;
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
		public String getHumanReadablePath() {
			return getName();
		}

		@Override
		public boolean delete() {
			boolean ok = false;
			// The remote delete runs first; the cache and the visible list are trimmed only once
			// it succeeds.
			if (exist && GDriveUtil.DeleteFile(id)) {
				if (dataSet.containsKey(id)) {
					dataSet.remove(id);
				}
				if (currentFiles.contains(this)) {
					removeShown(currentFiles, this);
				}
				ok = true;
			}
			return ok;
		}

		@Override
		public boolean renameTo(String newName) {
			boolean ok = false;
			// The local name changes only after the server accepts the rename.
			if (GDriveUtil.renameFile(id, newName)) {
				fname = newName;
				ok = true;
			} else {
				ok = false;
			}
			return ok;
		}

		@Override
		public boolean create(String name, int type) {
			boolean result = false;
			// The new entry is created with this entry's id as its parent.
			if (type == FeLogicFile.TYPE_DIR) {
				result = GDriveUtil.createFolder(name, id);
			} else {
				result = GDriveUtil.createEmptyFile(name, id);
			}
			// After a successful create the whole account listing is reloaded so the new entry
			// reaches dataSet; a listing of the wrong kind turns the result false, while a null
			// listing or failed parse keeps it true and leaves the cache as it was.
			if (result) {
				JSONObject json = GDriveUtil.listAllUserFiles();
				if (json != null) {
					if (!GDriveUtil.verifyJsonIsValidKind(json, "drive#fileList")) {
						result = false;
					} else {
						Map<String, GDriveLogicFile> parsed = parseRawData(json);
						if (parsed != null) {
							dataSet = parsed;
						}
					}
				}
			}
			return result;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public long getSize() {
			return size;
		}

		@Override
		public long lastModified() {
			return lastMt != null ? lastMt.getTime() : 0;
		}

		@Override
		public long length() {
			return size;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean mkdir() {
			// Creates the folder only for a placeholder of type 1, under its first parent; exist
			// is not changed afterwards.
			return !exist && type == 1 && GDriveUtil.createFolder(fname, parentIds.get(0));
		}

		@Override
		public String getPath() {
			return getId();
		}

		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] files = null;
			if (!exist) {
				files = null;
			} else if (type != 1) {
				files = null;
			} else {
				List<GDriveLogicFile> children = new ArrayList<GDriveLogicFile>();
				// Children are found by scanning the whole cache for entries that list this id
				// among their parents, and each is then looked up again by id.
				listFolderChildren(id, children);
				if (children != null && children.size() > 0) {
					files = new FeLogicFile[children.size()];
					for (int index = 0; index < children.size(); index++) {
						files[index] = dataSet.get(children.get(index).getId());
					}
					// A single null lookup gives null rather than a one-slot array.
					if (files.length == 1 && files[0] == null) {
						files = null;
					}
				}
			}
			return files;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			FeLogicFile file = null;
			if (parent.exists() && parent.getType() == FeLogicFile.TYPE_DIR && parent instanceof GDriveLogicFile) {
				GDriveLogicFile gf = (GDriveLogicFile) parent;
				FeLogicFile[] children = gf.listFiles();
				if (children != null && children.length > 0) {
					for (FeLogicFile child : children) {
						if (child != null && child.getName().equals(name)) {
							file = child;
							break;
						}
					}
				}
				// No child with that name yields a nonexistent type-0 placeholder under the
				// parent; a parent that is not an existing Drive folder gives null.
				if (file == null) {
					file = new GDriveLogicFile(name, 0, gf.getId());
				}
			}
			return file;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			// Follows only the first parent; a null id, the literal "root" or an id absent from dataSet
			// gives null.
			FeLogicFile file = null;
			if (parentIds.size() > 0) {
				String pid = parentIds.get(0);
				if (pid != null && !pid.equals("root") && dataSet.containsKey(pid)) {
					file = dataSet.get(pid);
				}
			}
			return file;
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
			return id;
		}

		public String getMD5() {
			return md5;
		}

		/**
		 * pid joins the local parent list before the request and stays there even if the post
		 * fails; the request sends the full list together with the current name.
		 */
		private boolean addParent(String pid, String accessUrl) {
			boolean ok = false;
			if (exist) {
				if (parentIds == null) {
					parentIds = new ArrayList<String>();
				}
				if (!parentIds.contains(pid)) {
					parentIds.add(pid);
				}
				JSONObject fileResource = GDriveUtil.createFileResource(fname, parentIds);
				if (fileResource != null) {
					JSONObject resultJson = NetworkUtil.postJsonThenGetResultJson(accessUrl, GDriveUtil.getTokenHeaderArray(), fileResource, true);
					if (resultJson != null) {
						ok = true;
					}
				}
			}
			return ok;
		}

		// FXME 此处实际完成的是copy功能，而不是文件夹描述添加
		public boolean addParentUsingCopy(String pid) {
			// The copy is posted with pid as its only parent. The reply is not parsed, so no entry
			// for the result is added to dataSet.
			if (!exist) {
				return false;
			}
			List<String> copyParents = new ArrayList<String>();
			copyParents.add(pid);
			JSONObject fileResource = GDriveUtil.createFileResource(fname, copyParents);
			return fileResource != null && NetworkUtil.postJsonThenGetResultJson(GDriveUtil.DRIVE_URI_V2 + "/files/" + id + "/copy", GDriveUtil.getTokenHeaderArray(), fileResource, true) != null;
		}

		public boolean addParentUsingUpdate(String pid) {
			// Sends the widened parent list to the file's own resource URL rather than to its copy
			// endpoint.
			return addParent(pid, GDriveUtil.DRIVE_URI_V2 + "/files/" + id);
		}

		/**
		 * Used by listFolderChildren and performCopy; a file with several parents counts as a
		 * child of each.
		 */
		public boolean isSonOfParent(String id) {
			return parentIds.contains(id);
		}
	}

	/**
	 * Account details from the last successful refresh; when null, the literal "root" is kept as
	 * the folder id and no root entry is added.
	 */
	private GDriveAttr attr;

	/**
	 * Every file from the last full listing keyed by Drive id, plus a synthetic entry for the
	 * account root; replaced as a whole on each successful refresh.
	 */
	private Map<String, GDriveLogicFile> dataSet;
	/**
	 * Children of currentFolderId in display order; adapter positions index straight into it, so
	 * it must be loaded before the position-based getters run.
	 */
	private List<GDriveLogicFile> currentFiles;
	private String currentFolderId;
	private String readablePath;

	/**
	 * Folder titles by id, filled in onItemClick before navigation so updateReadablePath can name
	 * the folder; being static, it is shared by every provider instance.
	 */
	private static ConcurrentMap<String, String> sFolderNames = new ConcurrentHashMap<String, String>();

	public GDriveDataProvider(LegacyPageData pd, DataViewProvider vp) {
		super(pd, (LegacyDataViewProviderBase) vp);
		initialize();
	}

	private void initialize() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	@Override
	public int gotoDir(String id, DIR_ENTER_MODE mode) {
		int result = -1;
		// Without a token, one is requested with the authorization-code grant and saved to
		// settings with the refresh token; if that fails, -1 is returned and nothing is loaded.
		if (GDriveUtil.token == null) {
			if (GDriveUtil.getToken("authorization_code")) {
				FeApp.getSettings().setGdriveCredentials(GDriveAuthActivity.serverUuid, GDriveUtil.token, GDriveUtil.refresh_token);
			} else {
				return result;
			}
		}
		updateReadablePath(id, mode);
		// On success the result is the entry count of the new folder, for example 3 for a folder
		// with three children; a failed refresh gives -1.
		if (forceRefreshDataSet(id)) {
			result = currentFiles.size();
		} else {
			result = -1;
		}
		return result;
	}

	public void listFolderChildren(String id, List<GDriveLogicFile> array) {
		if (array != null) {
			// The list is cleared first, so it ends up holding only matches; a null list is
			// ignored.
			array.clear();
			Collection<GDriveLogicFile> allFiles = dataSet.values();
			if (allFiles != null && allFiles.size() > 0) {
				for (GDriveLogicFile file : allFiles) {
					if (file.isSonOfParent(id)) {
						array.add(file);
					}
				}
			}
		}
	}

	public boolean forceRefreshDataSet(String id) {
		boolean result = false;
		JSONObject json = GDriveUtil.listAllUserFiles();
		// A listing that is null or of the wrong kind leaves every field unchanged and returns
		// false.
		if (json != null && GDriveUtil.verifyJsonIsValidKind(json, "drive#fileList")) {
			Map<String, GDriveLogicFile> parsed = parseRawData(json);
			if (parsed == null) {
				return false;
			}
			dataSet = parsed;
			attr = GDriveUtil.getAttr();
			// id must be non-null. The alias "root" becomes the account's real root id when
			// account details are available.
			if (id.equals("root") && attr != null) {
				currentFolderId = attr.rootFolderId;
			} else {
				currentFolderId = id;
			}
			if (attr != null) {
				// Synthetic root entry with a single null parent, so getParentLogicFile returns
				// null for it.
				GDriveLogicFile rootFile = new GDriveLogicFile("root", 1, null);
				rootFile.exist = true;
				rootFile.id = attr.rootFolderId;
				dataSet.put(attr.rootFolderId, rootFile);
			}
			currentFiles = new ArrayList<GDriveLogicFile>();
			listFolderChildren(currentFolderId, currentFiles);
			result = true;
		}
		return result;
	}

	private void updateReadablePath(String newPathId, DIR_ENTER_MODE mode) {
		// Only forward moves change the path; other modes leave readablePath as it was. Going
		// forward into a folder appends the title remembered for its id to the current view's
		// readable path.
		if (mode == DIR_ENTER_MODE.FORWARD) {
			if (newPathId.equals("root")) {
				readablePath = "/";
			} else {
				readablePath = DirTreeHelper.appendPath(mPageData.getCurrentProvider().getViewProvider().getReadablePath(), sFolderNames.get(newPathId));
			}
		}
	}

	public String getCurrentHumanReadablPath() {
		return readablePath;
	}

	/**
	 * Follows next-page links and merges all pages into one map keyed by id; a later duplicate id
	 * replaces the earlier entry. Returns null if any page lacks an items array or a next page
	 * cannot be fetched.
	 */
	private Map<String, GDriveLogicFile> parseRawData(JSONObject raw) {
		String link;
		if (raw != null) {
			final Map<String, GDriveLogicFile> files = new HashMap<String, GDriveLogicFile>();
			while (raw != null) {
				JSONArray fileItems = raw.optJSONArray("items");
				if (fileItems == null) {
					return null;
				}
				for (int i = 0; i < fileItems.length(); i++) {
					JSONObject jFile = fileItems.optJSONObject(i);
					if (jFile != null) {
						GDriveLogicFile gFile = createGdriveLogicFileFromJsonData(jFile);
						files.put(gFile.getId(), gFile);
					}
				}
				// An absent or empty next link ends the loop; otherwise the next page is fetched
				// with the same token headers.
				link = GDriveUtil.getNextLinkIfAvailable(raw);
				if (link == null || link.length() == 0) {
					break;
				}
				raw = NetworkUtil.getThenGetResultJson(link, GDriveUtil.getTokenHeaderArray(), true);
				if (raw == null) {
					return null;
				}
			}
			return files;
		}
		return null;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		if (currentFiles != null && currentFiles.size() > 0) {
			Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
			// Order mode 1 sorts with the comparator reversed; any other value sorts in the
			// comparator's own order.
			if (getOrderMode() == 1) {
				Collections.sort(currentFiles, new ReverseComparator(comparator));
			} else {
				Collections.sort(currentFiles, comparator);
			}
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.GDRIVE_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		if (currentFiles != null) {
			ArrayList<String> list = new ArrayList<String>();
			for (GDriveLogicFile file : currentFiles) {
				list.add(file.getName());
			}
			return list;
		} else {
			return null;
		}
	}

	@Override
	public String getName(int pos) {
		return currentFiles != null ? currentFiles.get(pos).getName() : null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		CheckedTextView ctv_select_btn;
		// List mode uses one checkbox id, every other mode another.
		if (getListMode() == LegacyPageData.LIST_MODE) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
		}
		// A long click only ever selects, so an already checked item stays checked. Returning true
		// marks the event as consumed.
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GDriveLogicFile file = (GDriveLogicFile) getWritableLogicFile(position);
		// The title is recorded before navigating because updateReadablePath looks it up by id.
		if (file.getType() == FeLogicFile.TYPE_DIR) {
			sFolderNames.put(file.getId(), file.getName());
			getLister().gotoDirGeneric(file.getId(), DIR_ENTER_MODE.FORWARD, getHandleMode());
		} else {
			FileOperator.open_cloud_file(getWritableLogicFile(position), getLister());
		}
	}

	private GDriveLogicFile createGdriveLogicFileFromJsonData(JSONObject jFile) {
		JSONArray parents = jFile.optJSONArray("parents");
		List<String> pids = new ArrayList<String>();
		// Only parent entries whose kind is drive#parentReference contribute ids.
		for (int i = 0; parents != null && i < parents.length(); i++) {
			JSONObject parent = parents.optJSONObject(i);
			if (GDriveUtil.verifyJsonIsValidKind(parent, "drive#parentReference")) {
				pids.add(parent.optString("id"));
			}
		}
		Date lastmt = null;
		// A missing or unparseable modification date leaves lastmt null, which lastModified
		// reports as 0.
		try {
			lastmt = FeUtil.parseRFC3339Date(jFile.optString("modifiedByMeDate"));
		} catch (IndexOutOfBoundsException e) {
		} catch (ParseException e) {
		}
		// The org.json opt getters give an empty string or 0 for absent fields, so missing fields
		// never become nulls here.
		GDriveLogicFile file = new GDriveLogicFile(jFile.optString("title"), GDriveUtil.getTypeFromJson(jFile), jFile.optLong("fileSize"), jFile.optString("downloadUrl"),
				jFile.optString("id"), pids, jFile.optString("md5Checksum"), jFile.optString("mimeType"), lastmt);
		return file;

	}

	public String getMimeType(int position) {
		return currentFiles.get(position).getMimeType();
	}

	@Override
	public String getPath(int pos) {
		return currentFiles.get(pos).getId();
	}

	@Override
	public String getReadablePath() {
		// Returns the open folder's Drive id; the name-based path comes from
		// getCurrentHumanReadablPath.
		return currentFolderId;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		// Paths in this provider are Drive ids, so the lookup goes straight to the cache; unknown
		// ids give null.
		return dataSet.get(path);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int pos) {
		return currentFiles.get(pos);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object object) {
		return (object instanceof FeLogicFile) ? (FeLogicFile) object : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// The literal "root" resolves through the account's root id; null when no folder is set or
		// the account info is missing.
		return currentFolderId != null && !currentFolderId.equals("root") ? dataSet.get(currentFolderId) : "root".equals(currentFolderId) && attr != null ? dataSet.get(attr.rootFolderId) : null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Selected positions from getMulResult map to entries of the current listing; null before
		// the first load.
		if (currentFiles != null) {
			Set<Object> set = new HashSet<Object>();
			Set<Integer> selection = getMulResult();
			for (Integer i : selection) {
				set.add(currentFiles.get(i));
			}
			return set;
		} else {
			return null;
		}
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return currentFiles.get(position);
	}

	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile destDir, CopyProgressTask cpt) {
		boolean ok = false;

		// Drive to Drive becomes a server-side copy; a Drive source with a non-Drive destination
		// does nothing and returns false.
		if (srcFile.getAttachedDataProvider() instanceof GDriveDataProvider) {
			if (destDir.getAttachedDataProvider() instanceof GDriveDataProvider) {
				GDriveLogicFile src = ((GDriveLogicFile) srcFile);
				GDriveLogicFile dst = ((GDriveLogicFile) destDir);
				ok = src.addParentUsingCopy(dst.getId());
			}
		} else {
			// Any other source is uploaded into destDir, which must be a GDriveLogicFile; the
			// returned resource is cached and shown at once if its parents include the open
			// folder.
			JSONObject fileJson = GDriveUtil.uploadFile2Drive(srcFile, ((GDriveLogicFile) destDir).getId(), new ProgressUpdater(cpt));
			if (fileJson != null) {
				GDriveLogicFile newFile = createGdriveLogicFileFromJsonData(fileJson);
				dataSet.put(newFile.getId(), newFile);
				if (newFile.isSonOfParent(currentFolderId)) {
					currentFiles.add(newFile);
				}
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Relays upload byte counts to the copy task's sub-progress; a null task makes every call do
	 * nothing.
	 */
	public class ProgressUpdater implements ProgressListener {

		private CopyProgressTask worker;

		@Override
		public void onTransffered(long subTransffered) {
			if (worker != null) {
				// Progress counts are narrowed to int.
				worker.setSubProgress((int) subTransffered);
			}
		}

		public ProgressUpdater(CopyProgressTask worker) {
			this.worker = worker;
			// Starts with a zero maximum and zero progress until setTotal is called with the real
			// size.
			setTotal(0);
		}

		public void setTotal(long total) {
			if (worker != null) {
				worker.setSubMax((int) total);
				worker.setSubProgress(0);
			}
		}
	}

	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Works on the page's current provider, which need not be this instance, and lists the
		// folder that provider has open; any other provider type gives null.
		FeDataProvider p = mPageData.getCurrentProvider();
		if (p instanceof GDriveDataProvider) {
			GDriveDataProvider pp = (GDriveDataProvider) p;
			if (pp.getCurrentPathLogicFile() != null) {
				return pp.getCurrentPathLogicFile().listFiles();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
