/*
 * Presents a Google Drive account as a browsable folder list from one cached listing.
 * forceRefreshDataSet fetches every item of the account into dataSet, keyed by id, and each folder
 * view is built by filtering that map on parent id into currentFiles. gotoDir drives the flow: it
 * exchanges a pending auth code for a token when none is held, reloads the cache when it is
 * missing or flagged stale, updates the readable path, then rebuilds currentFiles. Positions from
 * the list view index currentFiles, so sorting or edits change which file a position means. The
 * inner GDriveLogicFile wraps one item and writes deletions and uploads back into the same two
 * collections, while creates reload everything.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.gdrive;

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
import java.util.Iterator;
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
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.CopyOperationProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.progressdlg.FeProgressWorker;
import obbetra.filexpert.util.NetworkUtil;

/**
 * Fills the provider, paste, copy and gallery roles over the shared snapshot held in dataSet and
 * currentFiles.
 */
public class GDriveDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider, CopyOperationProvider, CloudGallery{
	// 有变更后是否需要刷新
	private boolean refreshData = false;
	/**
	 * Every item of the account keyed by id, plus a synthetic root entry added after each reload;
	 * null until the first successful load.
	 */
	private Map<String, GDriveLogicFile> dataSet;
	/**
	 * Children of currentId in display order; list positions index this list.
	 */
	private List<GDriveLogicFile> currentFiles;
	private GDriveAttr attr;
	/**
	 * Id of the listed folder; "root" is replaced by the real root id once attributes are known.
	 */
	private String currentId;
	/**
	 * Slash-separated folder names kept in step with navigation by updateReadablePath.
	 */
	private String readblePath;
	
	public GDriveDataProvider(LegacyPageData pageData, DataViewProvider dataView) {
		super(pageData, (LegacyDataViewProviderBase) dataView);
		init();
	}
	
    private void init(){
      this.setToolbarClient(new DefaultCloudToobarClient(this));
    }
    
    /**
     * 返回-1表示未处理，否则返回当前目录下的文件数<br>
     * 
     */
	@Override
	public int gotoDir(String id, DIR_ENTER_MODE a) {
		int processRet = -1;
	    // With no token, the auth code left by GDriveAuthActivity is exchanged, and the tokens are
	    // saved under the server id that activity last saw.
	    if(GDriveUtil.token == null){
	    	if(!GDriveUtil.getToken("authorization_code")) return processRet;
	    	FeApp.getSettings().setGdriveCredentials(GDriveAuthActivity.lastServerUuid, GDriveUtil.token, GDriveUtil.refresh_token);
	    }
	    // The full listing is fetched only on the first visit or after a deferred refresh; all
	    // other navigation works from the cache.
	    if (dataSet == null || refreshData) {
	    	refreshData = false;// 重置
	    	if (!forceRefreshDataSet(true))
	    		return processRet;
	    }
	    // Must run before currentId changes, because updateReadablePath compares the new id with
	    // the folder still listed.
	    updateReadablePath(id, a);
	    // If attributes failed to load, currentId stays the literal "root" and the filter matches
	    // items whose parent id is "root".
	    if (id.equals("root") && attr != null) {
	    	currentId = attr.rootFolderId;
	    } else {
	    	currentId = id;
	    }
	    if (currentFiles == null) {
	    	currentFiles = new ArrayList<GDriveLogicFile>();
	    }
	    currentFiles.clear();
	    listFolderChildren(currentId, currentFiles);
	    // An empty folder returns 0, which callers can tell apart from -1 for failure.
	    processRet = currentFiles.size();
		return processRet;
	}

	/**
	 * 获取一个目录的所有子文件
	 * @param pid 目录的ID
	 * @param array 存放dataSet子集的存储区
	 */
	public void listFolderChildren(String pid, List<GDriveLogicFile> array) {
		if (array == null) {
			return;
		}
	    // Scans every cached item, so cost grows with the whole account rather than the folder; an
	    // item with several parents appears under each of them.
	    array.clear();
	    Collection<GDriveLogicFile> values = dataSet.values();
	    if (values == null || values.size() <= 0) return ;
	    Iterator<GDriveLogicFile> it = values.iterator();
	    while(it.hasNext()){
	      GDriveLogicFile file = (GDriveLogicFile)it.next();
	      if(file.isSonOfParent(pid)){
	        array.add(file);
	      }
	    }
	}

	/**
	 * 设置数据刷新标志。
	 * 当{@code immedate}为false的时候只设置刷新标志，下次调用原数据集会清除。
	 * @param immedate 数据是否需要立刻刷新
	 * @return 一般来说是true
	 */
	public boolean forceRefreshDataSet(boolean immedate){
		boolean ok = false;
		if (immedate) {
			// Pages past the first are followed inside parseRawData; a response of the wrong kind
			// leaves the old cache in place and returns false.
			JSONObject json = GDriveUtil.listAllUserFiles();
			String kind = "drive#fileList";
			if (json != null && GDriveUtil.verifyJsonIsValidKind(json, kind)) {
				Map<String, GDriveLogicFile> parsed = parseRawData(json);
				if (parsed == null)
					return false;
				dataSet = parsed;
				// The synthetic root entry is keyed by the real root id with type 1 and a null
				// parent, so its getParentLogicFile gives null and its listFiles filters by that
				// id.
				attr = GDriveUtil.getAttr();
				if (attr != null) {
					GDriveLogicFile file = new GDriveLogicFile("root",
							1, null);
					file.exist = true;// 设置存在
					file.id = attr.rootFolderId;
					dataSet.put(attr.rootFolderId, file);
				}
				// 如果要刷新就刷新currentFiles
				if (currentFiles != null) {
					// The rebuilt list is in map order, not sorted.
					currentFiles.clear();
					listFolderChildren(currentId, currentFiles);
				}
				ok = true;
			}
		} else {
			// Deferred mode only marks the cache stale; nothing is fetched until the next gotoDir.
			refreshData = true;
			ok = true;
		}
		return ok;
	}

	private void updateReadablePath(String newPathId, DIR_ENTER_MODE m) {
		// FORWARD into "root" resets the path to "/". FORWARD elsewhere appends the folder name,
		// unless that folder is the one already listed. BACK drops the last segment. Other modes
		// leave the path unchanged.
		if (newPathId.equals("root") && m == DIR_ENTER_MODE.FORWARD) {
			readblePath = "/";
		} else if (m == DIR_ENTER_MODE.FORWARD) {
			// Re-entering the folder already listed, as a refresh does, must not append its name a
			// second time.
			if (!newPathId.equals(currentId))
				readblePath = DirTreeHelper.appendPath(readblePath, dataSet.get(newPathId).getName());
		} else if (m == DIR_ENTER_MODE.BACK) {
			readblePath = DirTreeHelper.getPreviousDir(readblePath);
		}
	}
	
	
	public String getCurrentHumanReadablPath() {
		return readblePath;
	}

	/**
	 * 从JSONObject对象中解析所有的项
	 * @param json 需要解析的对象
	 * @return 对象中每一项的Map集合，key为文件ID，value为文件对象
	 */
    private Map<String, GDriveLogicFile> parseRawData(JSONObject json){
        if(json != null){
          Map<String, GDriveLogicFile> map = new HashMap<String, GDriveLogicFile>();
          // Each pass adds one page of items and follows the next link until none is left; an id
          // repeated across pages keeps the last item seen.
          while(json != null){
            JSONArray items = json.optJSONArray("items");
            // A page without an items array discards everything gathered so far.
            if(items == null) return null;
            for(int i=0; i<items.length(); i++){
              JSONObject jobj = items.optJSONObject(i);
              if(jobj == null) continue;
              GDriveLogicFile file = createGdriveLogicFileFromJsonData(jobj);
              map.put(file.getId(), file);
            }
            String url = GDriveUtil.getNextLinkIfAvailable(json);
            if(url == null) break;
            // If this fetch yields null, the whole result is null.
            json = NetworkUtil.getThenGetResultJson(url, GDriveUtil.getTokenHeaderArray(), true);
            if(json == null) return null;
          }
          return map;
        }
        return null;
     }
    
	@Override
	public boolean isNeedBackgroudRunning() {
		// Returns true because gotoDir may fetch the whole account over the network.
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		if (currentFiles != null && currentFiles.size() > 0) {
			// Sorting in place changes what positions mean to getName, getPath and
			// getWritableLogicFile, which all index currentFiles.
			Comparator<FeLogicFile> ss = getFeLogicFileComparator();
			Collections.sort(currentFiles, ss);
		}
	}
	
	@Override
	public int getHandleMode() {
		// The same value is passed to gotoDirGeneric by onItemClick and by
		// GDriveAuthActivity.startLogin.
		return 33;
	}

	@Override
	public List<String> getContentsNames() {
		if (currentFiles != null) {
			List<String> names = new ArrayList<String>();
			for (GDriveLogicFile file : currentFiles) {
				names.add(file.getName());
			}
			return names;
		}
		return null;
	}

	@Override
	public String getName(int pos) {
		return currentFiles != null ? currentFiles.get(pos).getName() : null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		FeLogicFile file = getWritableLogicFile(pos);
		if (file == null) return false;
		CloudLongClickListener.popupMenu(file, getLister(), mPageData);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		GDriveLogicFile file = (GDriveLogicFile) getWritableLogicFile(pos);
		// 如果点到的是目录，就进入该目录。否则打开该文件
		if (file.getType() == 1) {
			getLister().gotoDirGeneric(file.getId(), DIR_ENTER_MODE.FORWARD, getHandleMode());
		} else {
			// Any item whose type is not 1 is opened as a cloud file.
			FileOperator.open_cloud_file(getWritableLogicFile(pos), getLister());
		}
	}

    @Override
    public boolean isSingleInstance() {
        return false;
    }
    
    private GDriveLogicFile createGdriveLogicFileFromJsonData(JSONObject jobj) {
        // Only parent entries of kind drive#parentReference are kept; an item without a parents
        // array gets an empty list and appears in no folder listing.
        JSONArray jp = jobj.optJSONArray("parents");
        List<String> pids = new ArrayList<String>();
        for(int i=0; jp != null && i<jp.length(); i++){
            JSONObject jitem = jp.optJSONObject(i);
            String kind = "drive#parentReference";
            if(GDriveUtil.verifyJsonIsValidKind(jitem, kind)){
              pids.add(jitem.optString("id"));
            }
        }
        java.util.Date lastmt = null;
        // A missing or malformed modifiedByMeDate leaves lastmt null, which lastModified reports
        // as 0.
        try {
        	lastmt = FeUtil.parseRFC3339Date(jobj.optString("modifiedByMeDate"));
        } catch (IndexOutOfBoundsException e) {
        	
        } catch (ParseException e) {
        	
        }
        // optString gives an empty string and optLong gives 0 for missing fields, never null.
        GDriveLogicFile file = new GDriveLogicFile(
                jobj.optString("title"), GDriveUtil.getTypeFromJson(jobj),
                jobj.optLong("fileSize"),
                jobj.optString("downloadUrl"),
                jobj.optString("id"), pids,
                jobj.optString("md5Checksum"), jobj.optString("mimeType"), lastmt);
        return file;
    }
    
    public String getMimeType(int position) {
    	return currentFiles.get(position).getMimeType();
    }
    
    @Override
	public String getPath(int pos) {
    	// Paths in this provider are Drive ids, which getWritableLogicFileFromFullPath looks up in
    	// dataSet.
    	return currentFiles.get(pos).getId();
	}

	@Override
	public String getPath(String tname) {
		return null;
	}

	@Override
	public String getListingPath() {
		// Once attributes are known and root has been visited, this is the real root id rather
		// than "root".
		return currentId;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String tname) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fp) {
		return dataSet.get(fp);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int pos) {
		return currentFiles.get(pos);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		return (obj instanceof FeLogicFile) ? (FeLogicFile) obj : null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		// "root" is treated as an alias of the real root id; the result is null before any
		// listing, or for root before attributes are known.
		return (currentId==null || currentId.equals("root")) ? (currentId != null && attr != null ? dataSet.get(attr.rootFolderId) : null) : dataSet.get(currentId);
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		if (currentFiles != null) {
			// A new list holding the same file objects, so a later clear of currentFiles does not
			// empty it.
			List<Object> snapshots = new ArrayList<Object>();
			for (FeLogicFile file : currentFiles) {
				snapshots.add(file);
			}
			return snapshots;
		}
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if (currentFiles != null) {
			Set<Object> snapshots = new HashSet<Object>();
			// Selected positions are mapped through currentFiles, so they must refer to the
			// current listing.
			Set<Integer> mulResult = getMulResult();
			for (Integer integer : mulResult) {
				snapshots.add(currentFiles.get(integer.intValue()));
			}
			return snapshots;
		}
		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int pos) {
		return currentFiles.get(pos);
	}

	/**
	 * 复制一个文件到别的目录 
	 * @param src 要复制的文件对象
	 * @param dest 复制到的目录对象
	 * @return 成功返回true
	 */
	@Override
	public boolean performCopy(FeLogicFile src, FeLogicFile dest, FeProgressWorker worker) {
		boolean ok = false;
		// GDrive to GDrive goes through the server-side copy endpoint with dest as the only parent,
		// and leaves dataSet untouched. Any other source is uploaded, and the returned resource is
		// added to dataSet, and to currentFiles when it lands in the current folder.
		if (src.getAttachedDataProvider() instanceof GDriveDataProvider) {
			if (dest.getAttachedDataProvider() instanceof GDriveDataProvider) {
				// Both casts rest on the provider checks above; a GDrive source with any other
				// destination returns false.
				ok = ((GDriveLogicFile)src).addParentUsingCopy(((GDriveLogicFile)dest).getId());
			}
		} else {
			// 外部文件复制进云端，需要用multipart上传
			JSONObject json = GDriveUtil.uploadFile2Drive(src, ((GDriveLogicFile)dest).getId(), new ProgressUpdater(worker));
			if (json != null) {
				GDriveLogicFile file = createGdriveLogicFileFromJsonData(json);
		        dataSet.put(file.getId(), file);
		        // A file uploaded into the listed folder is appended at the end, unsorted.
		        if (file.isSonOfParent(currentId))
		        	currentFiles.add(file);
		        ok = true;
			}
		}
		return ok;
	}
	
    /* (non-Javadoc)
     * @see obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery#getAllPicsDir()
     */
	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Reads the page's current provider, not necessarily this instance, and returns the
		// children of its current folder, or null when there is none.
		FeDataProvider provider = mPageData.getCurrentProvider();
		if (provider instanceof GDriveDataProvider) {
			GDriveDataProvider dp = (GDriveDataProvider) provider;
			if (dp.getCurrentPathLogicFile() != null) {
				return dp.getCurrentPathLogicFile().listFiles();
			}
		}
		return null;
	}
    
	/**
	 * Wraps one Drive item; as an inner class it reads and edits the enclosing provider's dataSet
	 * and currentFiles, and it treats type 1 as a folder.
	 */
	private class GDriveLogicFile implements FeLogicFile{
		private String fname;
		private int type;
		private String url;
		private String id;
		private List<String> parentIds;
		private String md5;
		private String mimeType;
	    private long size;
	    private Date lastMt;
	    private boolean exist;// 在遞歸子文件時用到
		public GDriveLogicFile(String name, int type,
				long size, String url, String id, List<String> pid,
				String md5, String mime, Date lmt) {
			this.fname = name;
			this.type = type;
			this.url = url;
			this.id = id;
			this.size = size;
			this.parentIds = pid;
			this.md5 = md5;
			this.mimeType = mime;
			this.lastMt = lmt;
			exist = true;// 设置存在
		}
		/**
		 * Placeholder for an item not yet on Drive: id stays null and exist false, so delete,
		 * listFiles and getInputStream do nothing, and mkdir creates it under its single parent.
		 */
		public GDriveLogicFile(String name, int type, String parentId) {
			// 初始设置此文件不存在
			exist = false;
			fname = name;
			this.type = type;
			parentIds = new ArrayList<String>();
			parentIds.add(parentId);
		}
		public String getMimeType() {
			return mimeType;
		}
		@Override
		public InputStream getInputStream() {
			InputStream ret = null;
			// Streams only existing regular files that have a download URL. Any request failure or
			// error status returns null.
			if (exist && type == 0) {
				if (type == 0 && url != null) {
					// The returned stream reads straight from the response body, so the caller has
					// to read and close it.
					HttpClient client = NetworkUtil.getHttpsClient();
					HttpGet get = new HttpGet(url);
					GDriveUtil.addAuth2HttpRequest(get);
		            try{
		    			HttpResponse response = client.execute(get);
		    			int code = response.getStatusLine().getStatusCode();
		    			if (code >= 200 && code < 300)
		    				ret = response.getEntity().getContent();
		              }catch(ClientProtocolException e){
		              }catch(IOException e){
		              }
		        }
			}
			return ret;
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
			// Both caches change only after the server delete succeeds; children of a deleted
			// folder stay in dataSet until the next reload.
			if (exist && GDriveUtil.DeleteFile(id)) {
				if (dataSet.containsKey(id))
					dataSet.remove(id);
				if (currentFiles.contains(this))
					currentFiles.remove(this);
				ok = true;
			}
			return ok;
		}
		@Override
		public boolean renameTo(String newName) {
			boolean ok = false;
			// Only the local name changes, and since dataSet holds this same object, listings show
			// the new name without a reload.
			if (GDriveUtil.renameFile(id, newName)) {
				fname = newName;
				ok = true;
			}
			return ok;
		}
		
		@Override
		public boolean create(String name, int type) {
			// The item is created under this item's id, then the whole account is reloaded so it
			// appears; a failed reload does not change ok.
			boolean ok = type == 1 ? GDriveUtil.createFolder(name, id) : GDriveUtil.createEmptyFile(name, id);
			if (ok) {
				forceRefreshDataSet(true);
			}
			return ok;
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
			// Only a placeholder folder is created, under its first parent; this object keeps
			// exist false, and the new folder shows up as a separate entry after the reload.
			if (!exist && getType() == 1) {
				if (GDriveUtil.createFolder(fname, parentIds.get(0))) {
					forceRefreshDataSet(true);
					return true;
				}
			}
			return false;
		}
		@Override
		public String getPath() {
			return this.getId();
		}
		/**
		 * 列舉當前Logic File對象代表的目錄下的子文件
		 * @return
		 */
		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] ret = null;
			if (!exist) {
				return ret;// 文件都不存在怎么列目录？
			} else if (type != 1) {
				return ret;// 此对象不是目录
			}
	        List<GDriveLogicFile> children = new ArrayList<GDriveLogicFile>();
	        // Children come from the provider's cache, filtered by this id, with no new request.
	        listFolderChildren(this.getId(), children);
	        if (children == null || children.size() <= 0) {
	        	return ret;
	        }
	        ret = new FeLogicFile[children.size()];
	        for (int i = 0; i < children.size(); i++) {
				ret[i] = dataSet.get(children.get(i).getId());
			}
	        if (ret.length == 1 && ret[0] == null) {
	        	ret = null;
	        }
			return ret;
		}
		
		/**
		 * 得到当前文件的子文件对象，传入的name可能不存在<br>
		 * 
		 */
		@Override
		public FeLogicFile getFile(FeLogicFile dir, String name) {
			FeLogicFile ret = null;
			// Works on dir, not on this object; a non-folder, a missing folder or a file from
			// another provider gives null.
			if (!dir.exists() || dir.getType() != 1 || !(dir instanceof GDriveLogicFile)) {
				return ret;
			}
			FeLogicFile[] children = ((GDriveLogicFile)dir).listFiles();
			if (children != null && children.length > 0) {
				for (FeLogicFile subFile : children) {
					if (subFile != null && subFile.getName().equals(name))
						return subFile;
				}
			}
			// An unmatched name gives a type 0 placeholder under dir with no id and exist false.
			return new GDriveLogicFile(name, 0, ((GDriveLogicFile)dir).getId());
		}
		
		/**
		 * 返回当前对象在逻辑上的父级对象
		 * @return
		 */
		@Override
		public FeLogicFile getParentLogicFile() {
			FeLogicFile ret = null;
			// Only the first parent counts; "root", a null id and ids missing from the cache all
			// give null.
			if (parentIds.size() > 0) {
				String pid = parentIds.get(0);
				if (pid != null && !pid.equals("root") && dataSet.containsKey(pid))
					ret = dataSet.get(pid);
			}
			return ret;
		}
		@Override
		public FeDataProvider getAttachedDataProvider() {
			return GDriveDataProvider.this;
		}
		
        /**
         * For some situation, OS may not support directly delete folder by
         * parent interface call. So just point out if need recursive operation.
         * @return
         */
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
		
		private boolean addParent(String pid, String accessUrl) {
			// pid joins this item's own parent list before the request is sent, so the local list
			// keeps it even if the request fails.
			boolean ok = false;
			if (!exist)
				return ok;

			if (parentIds == null) {
				parentIds = new ArrayList<String>();
			}
			if (!parentIds.contains(pid)) {
				parentIds.add(pid);
			}
			JSONObject json = GDriveUtil.createFileResource(fname, parentIds);
			if (json != null) {
				json = NetworkUtil.postJsonThenGetResultJson(accessUrl, GDriveUtil.getTokenHeaderArray(), json, true);
				if (json != null) {
					ok = true;
				}
			}
			return ok;
		}
		
		public boolean addParentUsingCopy(String pid) {
			// Asks the copy endpoint for a new file named like this one with pid as its only
			// parent; this item's parents and the cache stay unchanged.
			String url = "https://www.googleapis.com/drive/v2/files/" + id + "/copy";
			if (!exist)
				return false;
			List<String> copyParents = new ArrayList<String>();
			copyParents.add(pid);
			JSONObject json = GDriveUtil.createFileResource(fname, copyParents);
			return json != null && NetworkUtil.postJsonThenGetResultJson(url, GDriveUtil.getTokenHeaderArray(), json, true) != null;
		}
		
		public boolean addParentUsingUpdate(String pid) {
			// Sends this item's full parent list, with pid added, to its own file resource through
			// addParent.
			String url = "https://www.googleapis.com/drive/v2/files/" + id;
			return addParent(pid, url);
		}
		
		public boolean isSonOfParent(String pid) {
			return parentIds.contains(pid);
		}
	}

	/**
	 * Forwards byte counts from the multipart upload to the worker's sub-progress bar; with a null
	 * worker every call does nothing.
	 */
	public class ProgressUpdater implements ProgressListener {
		private FeProgressWorker worker;
		
		public ProgressUpdater(FeProgressWorker worker) {
			this.worker = worker;
			// Resets the sub-bar to max 0 and value 0 before any total is set.
			this.setTotal(0);
		}
		
		public void setTotal(long total) {
			if (worker != null) {
				// The long total is narrowed to int, so only sizes up to Integer.MAX_VALUE bytes
				// pass unchanged; the same holds for transferred counts.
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
