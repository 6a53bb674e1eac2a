/*
 * Presents one OneDrive item as a NetFileSystem by wrapping a cached ScanResult row whose fields
 * are reused: Artist is the path, SourceUrl the item id, Genre the parent id, Rating the account
 * id, Starred the directory flag, Album the MIME type or "folder", Duration the size and FileSize
 * the modified time. The path constructor either builds and stores the root row, registering the
 * account's tokens with OneDriveApi, or finds a cached row by path and account. When no cached row
 * exists, it builds one that is not saved. Server operations such as copy, move, delete, upload,
 * download and folder creation go through OneDriveApi, and fillEntry maps each JSON item response
 * onto a row. listChildren serves a folder's children from the cache and fetches and stores them
 * only when none are cached.
 */
package obbetra.filexpert.model.implement.net.onedrive;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;
import obbetra.filexpert.orm.dao.Favorite;
import obbetra.filexpert.orm.dao.ScanResult;
import obbetra.filexpert.orm.dao.base.OneDriveAccountDao;
import obbetra.filexpert.orm.dao.base.OneDriveFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

public class OneDriveFile implements NetFileSystem {

    private ScanResult entry;

    /**
     * Shared application context, used only to decode cached thumbnails.
     */
    private static Context appContext = FeApplication.getInstance();

    public OneDriveFile(String url, int rating) {

        // Only the exact path "/" is treated as the root; any other path goes through the cache
        // lookup.
        if ("/".equals(url)) {
            entry = createRootEntry(rating);
        } else {
            entry = findOrCreateEntry(url, rating);
        }

    }

    public OneDriveFile(ScanResult entryGot) {
        entry = entryGot;
    }

    private ScanResult createRootEntry(int rating) {

        ScanResult result = new ScanResult();
        // The root gets the fixed record id 0 and the item id "root", which listChildren also uses
        // to request the top level.
        result.setRecordId(0L);
        result.setSourceUrl("root");
        result.setRating(rating);
        result.setStarred(true);
        result.setAlbum("folder");
        // The title comes from the account table's name for this account id.
        result.setTitle(DaoManager.getTrashDao().getAccountName(rating));
        result.setArtist("/");
        result.setGenre("");
        result.setDuration(0L);
        // FileSize doubles as the modified time, so the root's time is the moment it was built.
        result.setFileSize(DateUtils.currentTimeMillis());
        DaoManager.getRecordDao().insertOrReplace(result);
        Favorite token = (Favorite) DaoManager.getTrashDao().createQueryBuilder()
                .where(OneDriveAccountDao.Properties.Id.eq(rating)).unique();
        // Registers the stored access and refresh tokens under the account id, so later
        // OneDriveApi calls that take only the account id can authenticate; the root has to be
        // built before them.
        OneDriveApi.putAccount(rating, new DropboxToken(token.getPath(), token.getType()));
        return result;
    }

    private ScanResult findOrCreateEntry(String url, int permission) {

        ScanResult result;
        List<ScanResult> matchedList = DaoManager.getRecordDao().createQueryBuilder()
                .where(OneDriveFileDao.Properties.Artist.eq(url)
                        , OneDriveFileDao.Properties.Rating.eq(permission)).list();
        // If several rows match, the first returned one is used.
        if (matchedList != null && matchedList.size() >= 1) {
            result = matchedList.get(0);
        } else {
            // The new row is not inserted here. It has no item id, and its size is 0 until an
            // upload or folder creation fills it in.
            result = new ScanResult();
            result.setRating(permission);
            result.setStarred(false);
            result.setFileSize(DateUtils.currentTimeMillis());
            result.setAlbum(FileUtils.getMimeType(url));
            result.setTitle(FileUtils.getFileName(url));
            result.setArtist(url);
            result.setDuration(0L);
            String parent = FileUtils.getParentPath(url);
            // The parent is matched by path alone, not by account. When no row matches, the parent
            // id falls back to "root".
            ScanResult temp = (ScanResult) DaoManager.getRecordDao().createQueryBuilder()
                    .where(OneDriveFileDao.Properties.Artist.eq(parent)).unique();
            result.setGenre(temp != null ? temp.getSourceUrl() : "root");
        }
        return result;
    }

    @Override
    public String getRoot() {
        return OneDriveApi.getContentUrl(entry.getArtist());
    }

    @Override
    public String[] getSegments() {
        return OneDriveApi.authHeaders(entry.getRating());
    }

    @Override
    public Bundle getProperties(String property) {

        // Each call fills only the requested key. An unknown property gives an empty bundle, and
        // "operation_permission" is always "111".
        Bundle bundle = new Bundle();
        switch (property){
            case "operation_permission":
                bundle.putString(property, "111");
                break;
            case "parent_id":
                bundle.putString(property, entry.getGenre());
                break;
            case "file_id":
                bundle.putString(property, entry.getSourceUrl());
                break;
            case "account_id":
                bundle.putInt(property, entry.getRating());
                break;
        }
        return bundle;
    }

    @Override
    public NetFileSystem openFile(String toFolderPath, ProgressListener listener) {

        int rating = entry.getRating();
        // Copies this item into the folder at toFolderPath on the server, and a null response
        // returns null.
        JSONObject result = OneDriveApi.copyItem(entry.getArtist(),entry.getTitle(), toFolderPath, rating);
        if (result != null) {
            ScanResult copy = new ScanResult();
            String parent = toFolderPath;
            try {
                // The destination folder must be cached for this account exactly once. No match or
                // several matches throw, and the catch turns that into null even though the server
                // copy may have taken place.
                ScanResult temp = (ScanResult) DaoManager.getRecordDao().createQueryBuilder()
                        .where(OneDriveFileDao.Properties.Artist.eq(parent)
                                ,OneDriveFileDao.Properties.Rating.eq(entry.getRating())).uniqueOrThrow();
                String parentId = temp.getSourceUrl();
                fillEntry(result, copy, parent, parentId, rating);
                // The copy's row is built from the server response but is not saved to the cache
                // here.
                return new OneDriveFile(copy);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private void fillEntry(JSONObject result, ScanResult target,
                           String parent, String parentId, int rating) {


        JSONObject folder = result.optJSONObject("folder");
        JSONObject file = result.optJSONObject("file");
        // Whichever facet the response carries sets the type. If it carries neither, the target
        // keeps its earlier Album and Starred values.
        if (folder != null) {
            target.setAlbum("folder");
            target.setStarred(true);

        }
        if (file != null) {
            target.setAlbum(file.optString("mimeType"));
            target.setStarred(false);
        }
        String name = result.optString("name");
        target.setTitle(name);
        // The full path is the parent path, given a trailing separator by FileUtils, followed by
        // the item name.
        target.setArtist(FileUtils.withTrailingSeparator(parent).concat(name));

        target.setDuration(result.optLong("size"));
        target.setSourceUrl(result.optString("id"));
        String timeStr = result.optString("lastModifiedDateTime");
        // The server timestamp is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss into milliseconds
        // and stored in FileSize, which getModifiedTime returns.
        long modifiedTime = DateUtils.parseTimeOrNow(timeStr,"yyyy-MM-dd'T'HH:mm:ss");
        target.setFileSize(modifiedTime);
        target.setGenre(parentId);
        target.setRating(rating);

    }

    @Override
    public InputStream openInputStream() {
        return OneDriveApi.downloadFile(entry.getArtist(),entry.getRating());
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    @Override
    public int copyTo(FileInfo source, ProgressListener listener) {

        // Uploads the source stream to this entry's path under its title. A return of 1 means
        // success and is the only case that records the new size locally; the row is not
        // persisted.
        int result = OneDriveApi.uploadFile(entry.getTitle(),source.getSize2(), source.getMimeType()
                , entry.getRating(),entry.getArtist(), source.openInputStream(), listener);
        if(result == 1){
            entry.setDuration(source.getSize2());
        }
        return result;
    }

    @Override
    public String getName() {
        return entry.getTitle();
    }

    @Override
    public String getPath3() {
        return entry.getArtist();
    }

    @Override
    public long getModifiedTime() {
        return entry.getFileSize();
    }

    @Override
    public boolean canRead() {
        // Calls OneDriveApi.deleteItem with this item's id and account and returns its result.
        return OneDriveApi.deleteItem(entry.getSourceUrl(), entry.getRating());
    }

    @Override
    public boolean renameTo2(String newFullPath) {

        // Only a non-null move response updates the name and path, and only in memory;
        // OneDriveFileStore.setEntry writes the change to the cache.
        JSONObject response = OneDriveApi.moveItem(entry.getArtist(), newFullPath, entry.getRating());
        if (response != null) {
            entry.setTitle(FileUtils.getFileName(newFullPath));
            entry.setArtist(newFullPath);
            return true;
        }
        return false;
    }

    @Override
    public long getSize2() {
        return entry.getDuration();
    }

    @Override
    public boolean exists3() {
        // Checks the local cache only, by path and account, with no server request.
        long count = DaoManager.getRecordDao().createQueryBuilder()
                .where(OneDriveFileDao.Properties.Artist.eq(entry.getArtist())
                        , OneDriveFileDao.Properties.Rating.eq(entry.getRating())).count();
        return count > 0L ? true : false;
    }

    @Override
    public boolean isDirectory() {
        return entry.getStarred();
    }

    @Override
    public List listChildren(boolean bResolve) {

        // Children are matched by parent id and account, so the cached rows of a renamed folder
        // stay reachable only while its item id is unchanged.
        List<ScanResult> entries = DaoManager.getRecordDao().createQueryBuilder()
                .where(OneDriveFileDao.Properties.ParentId.eq(entry.getSourceUrl())
                        ,OneDriveFileDao.Properties.Rating.eq(entry.getRating())).list();
        ArrayList<FileInfo> result = new ArrayList<>();
        if (entries.size() > 0) {
            for (ScanResult e : entries) {
                result.add(new OneDriveFile(e));
            }
        } else {
            // Nothing cached yet: fetch the children from the server and cache them
            String xPath = "/".equals(entry.getArtist()) ? "root" : entry.getSourceUrl();
            JSONObject listing = OneDriveApi.requestJson(xPath, entry.getRating());
            if (listing != null) {
                JSONArray array = listing.optJSONArray("value");
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject attr = array.optJSONObject(i);
                    ScanResult child = new ScanResult();
                    String parent = entry.getArtist();
                    String parentId = entry.getSourceUrl();
                    fillEntry(attr, child, parent, parentId, entry.getRating());
                    result.add(new OneDriveFile(child));
                    entries.add(child);
                }
                // Every fetched child is stored in one batch, so the next call is answered from
                // the cache. A folder that is empty on the server stays uncached and is fetched
                // again each time.
                DaoManager.getRecordDao().insertOrReplaceAll(entries);
            }
        }
        return result;
    }

    @Override
    public int countChildren(boolean istrue) {

        // The flag is set before the request, and a successful folder response sets it to true
        // again through fillEntry.
        entry.setStarred(istrue);
        int rating = entry.getRating();
        // Creates a folder named after this entry's title under its parent id. The response then
        // overwrites the row, which is saved with its new item id. Returns 1 on success and 2 on
        // failure.
        JSONObject attri = OneDriveApi.createFolder(entry.getTitle(), entry.getGenre(), rating);

        if(attri!=null){
            fillEntry(attri, entry, FileUtils.getParentPath(entry.getArtist()), entry.getGenre(), rating);
            DaoManager.getRecordDao().insertOrReplace(entry);
            return 1;
        }
        return 2;
    }

    @Override
    public Bitmap getThumbnail(boolean bGet) {

        InputStream in = OneDriveApi.getThumbnail(entry.getSourceUrl(),entry.getRating());
        if (in != null) {
            Bitmap bmp = null;
            // The cache file name is built from the path, storage type, account id and the ".jpg"
            // suffix. If no cache file is available, the open stream is closed and null is
            // returned.
            File file = FileUtils2.getCacheFile(FileUtils.buildCacheName(entry.getArtist(),PermissionUtils.ONEDRIVE,entry.getRating(),".jpg"));
            if (file == null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            try {
                // A copy failure is only logged, and decoding still runs on whatever bytes reached
                // the file.
                FileUtils.copyStream(in, new BufferedOutputStream(new FileOutputStream(file)), 0, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bmp = ThumbnailLoader.loadBitmap(appContext, file.getPath(), 1);
            return bmp;
        }
        return null;
    }

    @Override
    public String getMimeType(){
        return entry.getAlbum();
    }
}
