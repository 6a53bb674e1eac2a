/*
 * Wraps one private-cloud file or folder as a network file, backed by a cached entry row and by
 * static RemoteFileClient calls on its path. Constructors build the root entry, load a cached row
 * by path, or adopt a given row. Listing uses cached children when there are any and otherwise
 * fetches the remote JSON listing and stores the results. Upload, rename, create and copy change
 * the entry in memory only after the server reports success, and only some of them persist it.
 */
package obbetra.filexpert.model.implement.net.privatecloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileNameHelper;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.orm.dao.BoxFileVersion;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.player.proxy.ProxyHelper;
import obbetra.filexpert.util.PermissionUtils;

@SuppressWarnings({"unchecked", "rawtypes"})
public class PrivateCloudFile implements NetFileSystem {

    // This is the row that every getter reads. openFile and renameTo2 change its path in place.
    private BoxFileVersion entry;
    private static Context appContext = FeApplication.getInstance();

    // These are the extensions for which getThumbnail downloads a preview.
    private static ArrayList imageExtensions = new ArrayList() {
        {
            add("jpg");
            add("jpeg");
            add("gif");
            add("png");
        }
    };

    public PrivateCloudFile(String path, int accountId) {
        // For path "/", a new root entry is built and saved to the cache on every construction.
        // Any other path goes through the cache lookup.
        if ("/".equals(path)) {
            entry = createRootEntry(accountId);
        } else {
            entry = loadOrCreateEntry(path, accountId);
        }
    }

    public PrivateCloudFile(BoxFileVersion entry) {
        this.entry = entry;
    }

    private BoxFileVersion createRootEntry(int accountId) {
        BoxFileVersion root = new BoxFileVersion();
        // The root has id 0 and parent id -1, and its name is the device name.
        root.setId(0L);
        root.setAccountId(accountId);
        root.setIsFolder(true);
        root.setMimeType("folder");
        root.setName(DaoManager.getDeviceDao().getDeviceName());
        root.setPath("/");
        root.setParentId(-1L);
        root.setSize(0L);
        root.setLastModified(DateUtils.currentTimeMillis());
        DaoManager.getShareDao().save(root);
        return root;
    }

    private BoxFileVersion loadOrCreateEntry(String path, int accountId) {
        // When the path has no cached row, a placeholder file entry of size 0 is built but not
        // saved. Its parent id is taken from the first cached row at the parent path, or is -1 if
        // there is none.
        BoxFileVersion result = null;
        List list = DaoManager.getShareDao().findByPath(path, accountId);
        if (list == null || list.size() < 1) {
            result = new BoxFileVersion();
            result.setAccountId(accountId);
            result.setIsFolder(false);
            result.setLastModified(DateUtils.currentTimeMillis());
            result.setMimeType(FileUtils.getMimeType(path));
            result.setName(FileUtils.getFileName(path));
            result.setPath(path);
            result.setSize(0L);
            String parentPath = FileUtils.getParentPath(path);
            List parents = DaoManager.getShareDao().findByPath(parentPath, accountId);
            result.setParentId(parents.size() > 0 ? ((BoxFileVersion) parents.get(0)).getId() : -1L);
        } else {
            result = (BoxFileVersion) list.get(0);
        }
        return result;
    }

    private void fillEntryFromJson(JSONObject jsonObject, BoxFileVersion entry, String parentPath, long parentId, int accountId) {
        String name;
        // The server's Name is URL-decoded as UTF-8, falling back to the raw text if that charset
        // is refused.
        try {
            name = URLDecoder.decode(jsonObject.optString("Name"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = jsonObject.optString("Name");
        }
        entry.setName(name);
        if (jsonObject.optBoolean("IsDir")) {
            entry.setIsFolder(true);
            entry.setMimeType("folder");
        } else {
            entry.setIsFolder(false);
            entry.setMimeType(FileUtils.getMimeType(name));
        }
        // The path is the parent's path prefix followed by the name. A missing Size or Time reads
        // as 0 through optLong.
        entry.setPath(FileUtils.getPathPrefix(parentPath).concat(name));
        entry.setSize(jsonObject.optLong("Size"));
        entry.setLastModified(jsonObject.optLong("Time"));
        entry.setParentId(parentId);
        entry.setAccountId(accountId);
    }


    @Override
    public int copyTo(FileInfo src, ProgressListener listener) {
        // A result of 1 means success, and only then does the entry take the source's size. The
        // entry is not saved here.
        int result =  RemoteFileClient.upload(entry.getPath(), src.openInputStream(), src.getSize2(), listener);
        if(result == 1){ //success
            entry.setSize(src.getSize2());
        }
        return result;
    }

    @Override
    public Bitmap getThumbnail(boolean b) {
    	Bitmap bitmap = null;
        // Only names with one of the listed extensions get a thumbnail. Any other name, or a
        // failed download, returns null.
        if (imageExtensions.contains(FileNameHelper.getExtension(entry.getName()))) {
	        // The whole file is downloaded into a cache file with a .jpg suffix and then decoded
	        // with a sample size of 1.
	        File imageFile = FileUtils2.createCacheFile(FileUtils.buildCachePath(entry.getPath(), PermissionUtils.PRIVATE_CLOUD, entry.getAccountId(), ".jpg"));
	        boolean result = false;
			try {
				result = RemoteFileClient.download(entry.getPath(), new FileOutputStream(imageFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
	        if(result){
	        	bitmap = ThumbnailLoader.decodeSampled(appContext, imageFile.getPath(), 1);
	        }
        }
        return bitmap;
    }

    @Override
    public Bundle getProperties(String s) {
        Bundle bundle = new Bundle();
        // Unknown keys return an empty bundle, and operation_permission is always the fixed string
        // "111".
        switch (s) {
            case "parent_id":
                bundle.putLong(s, entry.getParentId());
                break;
            case "file_id":
                bundle.putLong(s, entry.getId());
                break;
            case "account_id":
                bundle.putInt(s, entry.getAccountId());
                break;
            case "operation_permission":
                bundle.putString(s, "111");
                break;
            default:
                break;
        }        
        return bundle;
    }

    @Override
    public String getName() {
        return entry.getName();
    }

    @Override
    public NetFileSystem openFile(String subPath, ProgressListener listener) {
    	// Copies the remote item into folder subPath. On success this object's own entry is moved
    	// to subPath plus its name and shared with the returned object, so both report the new
    	// path. Any failure returns null.
    	if (RemoteFileClient.copyEntry(entry.getPath(), subPath)){
			try{
	        	// If subPath has no cached row, the parent id becomes -1.
	        	List parents = DaoManager.getShareDao().findByPath(subPath, entry.getAccountId());
	        	entry.setParentId(parents.size() > 0 ? ((BoxFileVersion) parents.get(0)).getId() : -1L);
	        	entry.setPath(subPath.concat(entry.getName()));
				NetFileSystem netFile = new PrivateCloudFile(entry);
				return netFile;
			}catch(Exception ex){
			}
    	}
    	return null;
    }

    @Override
    public String getPath3() {
        return entry.getPath();
    }

    @Override
    public List listChildren(boolean filtered) {
		// Cached children are used when there are any. The remote listing is fetched only when the
		// cache has none for this entry's id.
		List storeList = DaoManager.getShareDao().findByParentId(entry.getId(), entry.getAccountId());
		List result = new ArrayList();
        if (storeList.size() > 0) {
            for(Object o : storeList){
            	result.add(new PrivateCloudFile((BoxFileVersion)o));
            }
        } else {

    		JSONObject jsonObject = RemoteFileClient.listFiles(entry.getPath());
    		if (jsonObject != null) {
    			JSONArray array = jsonObject.optJSONArray("Data");
    	        // A null response or a missing Data array yields an empty list.
    	        int size = array != null ? array.length() : 0;
    	        for (int i = 0; i < size; i++) {
    	            JSONObject childObject = (JSONObject) array.optJSONObject(i);
    	            BoxFileVersion entry = new BoxFileVersion();
    	            // Each child gets this entry's path, id and account id as its parent, and all
    	            // new rows are then saved in one call.
    	            fillEntryFromJson(childObject, entry, this.entry.getPath(), this.entry.getId(), this.entry.getAccountId());
    	            result.add(new PrivateCloudFile(entry));
    	            storeList.add(entry);
    	        }		
    	        DaoManager.getShareDao().saveAll(storeList);
    		}
		}

        return result;
    }

    @Override
    public boolean renameTo2(String newPath) {
    	boolean result = false;
    	// On remote success, the name and path are updated in memory only, without saving.
    	if (RemoteFileClient.renameEntry(entry.getPath(), newPath)){
    		entry.setName(FileUtils.getFileName(newPath));
    		entry.setPath(newPath);
    		result = true;
    	}
    	return result;
    }

    @Override
    public int countChildren(boolean isFolder) {
        // Creates the entry on the server as a folder or a file, as the flag says, and saves it to
        // the cache only when the result is 1.
        entry.setIsFolder(isFolder);
        int result = RemoteFileClient.createEntry(entry.getPath(), !isFolder);
        if (result == 1) { //操作成功
        	DaoManager.getShareDao().save(entry);
        }
        return result;
    }

    @Override
    public long getModifiedTime() {
        return entry.getLastModified();
    }

    @Override
    public long getSize2() {
        return entry.getSize();
    }

    @Override
    public String getMimeType() {
        return entry.getMimeType();
    }

    @Override
    public boolean isDirectory() {
        return entry.getIsFolder();
    }

    @Override
    public InputStream openInputStream() {
        return RemoteFileClient.openDownloadStream(entry.getPath());
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    @Override
    public boolean canRead() {
        return RemoteFileClient.deleteEntry(entry.getPath());
    }

    @Override
    public boolean exists3() {
        // Existence is judged from cached rows alone, by path and account, with no server call.
        return DaoManager.getShareDao().countByPath(entry.getPath(), entry.getAccountId()) > 0;
    }

    @Override
    public String getRoot() {
        // Builds a URL from the local proxy's base address followed by the entry path.
        return ProxyHelper.getLocalUrl() + entry.getPath();
    }

    @Override
    public String[] getSegments() {
        // Always returns an empty array.
        return new String[0];
    }
}
