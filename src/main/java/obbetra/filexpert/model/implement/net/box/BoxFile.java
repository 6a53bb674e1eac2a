/*
 * Represents one Box file or folder for the file browser, backed by a cached ORMFile row and the
 * BoxApi calls for its account. Entries are found by path in the local cache
 * (DaoManager.getUploadDao), or built unsaved when absent; opening the root path also loads the
 * account's tokens into BoxApi. Listing reads cached children by parent file id and falls back to
 * a Box folder listing, whose items are converted by fillEntry and saved. Copy, rename, folder
 * creation and delete call Box first and change local state only when Box reports success.
 */
package obbetra.filexpert.model.implement.net.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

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
import obbetra.filexpert.orm.dao.BoxAc;
import obbetra.filexpert.orm.dao.ORMFile;
import obbetra.filexpert.orm.dao.base.BoxAccountDao;
import obbetra.filexpert.orm.dao.base.BoxFileDao;
import obbetra.filexpert.orm.manager.DaoManager;

public class BoxFile implements NetFileSystem {

    /**
     * Application context, used here only to decode thumbnails.
     */
    private static final Context context = FeApplication.getInstance();

    /**
     * Cached metadata for this item; every operation reads its file id, parent id, etag and
     * account id from here.
     */
    private ORMFile mFile;
    /**
     * Account row, set only by createRootEntry and countChildren; entries built from an ORMFile
     * leave it null.
     */
    private BoxAc mAccount;

    public BoxFile(String fullPath, int account) {
        // Path "/" is the account root and gets a synthesized entry; any other path is looked up
        // in the cache or built new.
        this.mFile = "/".equals(fullPath) ? createRootEntry(account) : findOrCreateEntry(fullPath, account);
    }

    public BoxFile(ORMFile file) {
        this.mFile = file;
    }


    /**
     * Builds and saves the root folder entry with Box folder id "0", and registers the account's
     * stored access and refresh tokens with BoxApi under the account id. The account row must
     * exist, because its tokens are read without a null check.
     */
    private ORMFile createRootEntry(int account) {
        ORMFile entry = new ORMFile();
        entry.setFileId("0");
        entry.setAccountId(account);
        entry.setIsFolder(true);
        entry.setMimeType("folder");
        entry.setId(DaoManager.getYandexDao().getRootId(account));
        entry.setPath("/");
        entry.setParentId("");
        entry.setSize(0L);
        entry.setLastModified(DateUtils.currentTimeMillis());
        mAccount = (BoxAc) DaoManager.getYandexDao().queryBuilder().where(BoxAccountDao.Properties.ID.eq(account)).unique();
        DaoManager.getUploadDao().save(entry);
        BoxApi.putAccount(account, new DropboxToken(mAccount.getAccessToken(), mAccount.getRefreshToken()));
        return entry;
    }


    /**
     * Returns the first cached row matching path and account. Otherwise returns a new, unsaved
     * file entry with no file id, whose parent id comes from the cached parent folder, or "0" when
     * that parent is not cached; for "/docs/a.txt" with "/docs" cached as id 123, the parent id is
     * 123.
     */
    private ORMFile findOrCreateEntry(String fullPath, int account) {
        final List<ORMFile> entries = DaoManager.getUploadDao().queryBuilder()
                .where(BoxFileDao.Properties.path.eq(fullPath), BoxFileDao.Properties.accountId.eq(account))
                .list();
        ORMFile entry = null;
        if (entries != null && entries.size() >= 1) {
            entry = entries.get(0);

        } else {
            entry = new ORMFile();
            entry.setAccountId(account);
            entry.setIsFolder(false);
            entry.setLastModified(DateUtils.currentTimeMillis());
            entry.setMimeType(FileUtils.getMimeType(fullPath));
            entry.setName(FileUtils.getFileName(fullPath));
            entry.setPath(fullPath);
            entry.setSize(0L);
            String pPath = FileUtils.getParentPath(fullPath);
            ORMFile pEntry = (ORMFile) DaoManager.getUploadDao().queryBuilder().where(BoxFileDao.Properties.path.eq(pPath), BoxFileDao.Properties.accountId.eq(account)).unique();
            entry.setFileId(null);
            entry.setParentId(pEntry != null ? pEntry.getFileId() : "0");
        }
        return entry;
    }

    // useModifiedAt selects "modified_at" instead of "content_modified_at" as the modification time.
    private void fillEntry(boolean useModifiedAt, final JSONObject source, final ORMFile entry, String parentPath, String parentFileId, int accountId) {
        // Anything whose type is not "folder" is treated as a file and gets a MIME type derived
        // from its name.
        if ("folder".equals(source.optString("type"))) {
            entry.setMimeType("folder");
            entry.setIsFolder(true);
        } else {
            entry.setMimeType(FileUtils.getMimeType(source.optString("name")));
            entry.setIsFolder(false);
        }
        final String fileName = source.optString("name");
        entry.setName(fileName);
        // The path is built from the caller's parent path rather than from Box, so it is only as
        // correct as the parentPath passed in.
        entry.setPath(FileUtils.appendSeparator(parentPath).concat(fileName));
        entry.setFileId(source.optString("id"));
        // Timestamps are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.
        entry.setLastModified(DateUtils.parseTimeOrNow(source.optString(useModifiedAt ? "modified_at" : "content_modified_at"), "yyyy-MM-dd'T'HH:mm:ss"));
        entry.setParentId(parentFileId);
        entry.setEtag(source.optString("etag"));
        entry.setSize(0L);
        // The size field must be numeric, since Long.valueOf throws NumberFormatException on an
        // absent or non-numeric value.
        entry.setSize(Long.valueOf(source.optString("size")));
        entry.setAccountId(accountId);
    }

    @Override
    public int copyTo(FileInfo localFile, ProgressListener progressListener) {
        Log.e("abc", "upload====" + mFile.getParentId());
        // Uploads into this entry's parent folder id, so the entry must carry the destination
        // folder's id as parentId; findOrCreateEntry supplies it for new paths.
        return BoxApi.uploadFile(localFile.getMimeType(), localFile.openInputStream(), progressListener,
                mFile, localFile.getPath3(), mFile.getAccountId(), localFile.getName(), mFile.getParentId());
    }

    @Override
    public Bitmap getThumbnail(boolean small) {
        // No stream from Box means no thumbnail.
        final InputStream stream = BoxApi.getThumbnail(mFile.getFileId(), mFile.getAccountId());
        if (stream == null) {
            return null;
        }
        // The thumbnail is written to a .jpg file keyed by path and account, then decoded from
        // disk as a MINI_KIND thumbnail; a failed copy is logged and decoding is still attempted.
        final File diskFile = FileUtils2.createFile(FileUtils.getThumbnailPath(mFile.getPath(), 12544, mFile.getAccountId(), ".jpg"));
        if (diskFile != null) {
            try {
                FileUtils.copyStream(stream, new BufferedOutputStream(new FileOutputStream(diskFile)), 0, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
           return ThumbnailLoader.decodeThumbnail(context, diskFile.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        // When no disk file could be created, the download stream is closed and null is returned.
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Bundle getProperties(String type) {
        Bundle bundle = new Bundle();
        // Unknown property names return an empty bundle; account_id is stored as an int, the
        // others as strings.
        switch (type) {
            case "operation_permission":
                bundle.putString(type, "111");
                break;
            case "parent_id":
                bundle.putString(type, mFile.getParentId());
                break;
            case "file_id":
                bundle.putString(type, mFile.getFileId());
                break;
            case "account_id":
                bundle.putInt(type, mFile.getAccountId());
                break;

        }
        return bundle;
    }

    @Override
    public String getName() {
        return mFile.getName();
    }


    // Copies the item into the folder stored at destPath.
    @Override
    public NetFileSystem openFile(String destPath, ProgressListener progressListener) {
        // The destination is matched by path within this account. An uncached destination falls
        // back to Box folder id "0".
        final ORMFile parentDesFile = (ORMFile) DaoManager.getUploadDao().queryBuilder().where(BoxFileDao.Properties.path.eq(destPath), BoxFileDao.Properties.accountId.eq(mFile.getAccountId())).unique();
        String parentDesId = parentDesFile != null ? parentDesFile.getFileId() : "0";
        Log.e("abc", "NetFileInfo copy====mFile.getFileId()===" + mFile.getFileId() + "===parentDesId====" + parentDesId);
        JSONObject info = BoxApi.copyItem(mFile.getIsFolder(), mFile.getFileId(), parentDesId, mFile.getAccountId());
        if (info != null) {
            Log.e("abc", "====copy=====" + info.toString());
            ORMFile yandexFileDestFile = new ORMFile();
            // The copy's entry is filled from Box's response, with destPath as its parent path,
            // and is returned without being saved to the cache.
            fillEntry(true, info, yandexFileDestFile, destPath, parentDesId, mFile.getAccountId());
            return new BoxFile(yandexFileDestFile);
        }
        return null;
    }

    @Override
    public String getPath3() {
        return mFile.getPath();
    }

    @Override
    public boolean renameTo2(String targetFullPath) {
        // Both parents are the text before the last slash. For "/docs/a.txt" renamed to
        // "/pics/b.txt", tp is "/pics" and parentPath is "/docs", so the item is moved, while
        // "/docs/b.txt" is renamed in place; a top-level path such as "/a.txt" yields an empty
        // parent.
        final String tp = targetFullPath.substring(0, targetFullPath.lastIndexOf("/"));
        Log.e("abc", "查询路径是" + tp);
        int lastIndex = mFile.getPath().lastIndexOf("/");
        String parentPath=mFile.getPath().substring(0,lastIndex);
        final String targetName = FileUtils.getFileName(targetFullPath);
        if (!tp.equals(parentPath)) {
            final ORMFile pFile = (ORMFile) DaoManager.getUploadDao().queryBuilder()
                    .where(BoxFileDao.Properties.path.eq(tp), BoxFileDao.Properties.accountId.eq(mFile.getAccountId()))
                    .unique();
            // A move copies into the target folder (id "0" when that folder is not cached) and
            // renames the copy only if the name changes. It then deletes the source on Box and its
            // cache row; the result is whether that source deletion succeeded.
            String softCopyId = pFile != null ? pFile.getFileId() : "0";
            JSONObject copied = BoxApi.copyItem(mFile.getIsFolder(), mFile.getFileId(), softCopyId, mFile.getAccountId());
            if (copied != null && (targetName.equals(mFile.getName())
                    || BoxApi.updateItem(targetName, mFile.getIsFolder(), copied.optString("id"), copied.optString("etag"), mFile.getAccountId()))) {
                //需先删除源文件
                boolean deleteSrc = BoxApi.deleteItem(mFile.getIsFolder(), mFile.getEtag(), mFile.getFileId(), mFile.getAccountId());
                if (deleteSrc) {
                    //删除成功就要删除本地数据库相关文件信息
                    DaoManager.getUploadDao().delete(mFile);
                }
                return deleteSrc;
            }
        } else {
            //直接重命名
            Log.e("abc", "重命名文件夹");
            // An in-place rename updates the in-memory entry's name and path after Box accepts the
            // new name.
            if (BoxApi.updateItem(targetName, mFile.getIsFolder(), mFile.getFileId(), mFile.getEtag(), mFile.getAccountId())) {
                mFile.setName(targetName);
                mFile.setPath(targetFullPath);
                return true;
            }
        }

        return false;
    }

    @Override
    public List listChildren(boolean flag) {
        // Cached children are keyed by the parent's Box file id, so any cached child makes this
        // return the cache without contacting Box.
        final List<ORMFile> entries = DaoManager.getUploadDao().queryBuilder().where(BoxFileDao.Properties.parentId.eq(mFile.getFileId()), BoxFileDao.Properties.accountId.eq(mFile.getAccountId())).list();
        List children = new ArrayList();
        if (entries.size() > 0) {
            for (ORMFile file : entries) {
                children.add(new BoxFile(file));
            }
        } else {
            // The root is listed by Box folder id "0"; a null response or a total_count of 0 gives
            // an empty list.
            JSONObject result = BoxApi.listFolderItems("/".equals(mFile.getPath()) ? "0" : mFile.getFileId(), mFile.getAccountId());
            if (result != null) {
                JSONArray entry = result.optJSONArray("entries");
                if (result.optInt("total_count") != 0) {
                    for (int i = 0, length = entry.length(); i < length; ++i) {
                        JSONObject info = entry.optJSONObject(i);
                        ORMFile entry0 = new ORMFile();
                        // Listed items take content_modified_at as their time and this entry's
                        // path and file id as their parent, and all are saved together after the
                        // loop.
                        fillEntry(false, info, entry0, mFile.getPath(), mFile.getFileId(), mFile.getAccountId());
                        children.add(new BoxFile(entry0));
                        entries.add(entry0);
                    }
                    DaoManager.getUploadDao().saveAll(entries);
                }
            }
        }
        return children;
    }

    // Creates this entry on Box as a folder; returns 1 on success and 2 on failure.
    @Override
    public int countChildren(boolean isDirectory) {
        // The account row for this entry's account must exist, because its access token is passed
        // to createFolder along with the entry's name and parent id.
        mFile.setIsFolder(isDirectory);
        final int accountId = mFile.getAccountId();
        mAccount = (BoxAc) DaoManager.getYandexDao().queryBuilder().where(BoxAccountDao.Properties.ID.eq(accountId)).unique();
        final JSONObject dir = BoxApi.createFolder(mAccount.getAccessToken(), mFile.getName(), mFile.getParentId(), accountId);
        if (dir != null) {
            // On success the entry is refilled from the response using modified_at and then saved.
            fillEntry(true, dir, mFile, FileUtils.getParentPath(mFile.getPath()), mFile.getParentId(), mFile.getAccountId());
            DaoManager.getUploadDao().save(mFile);
            Log.e("abc","====create===parentPath==="+mFile.getPath()+"===fieldId=="+mFile.getParentId());
            return 1;
        }
        return 2;
    }

    @Override
    public long getModifiedTime() {
        return mFile.getLastModified();
    }

    @Override
    public long getSize2() {
        return mFile.getSize();
    }

    @Override
    public String getMimeType() {
        return mFile.getMimeType();
    }

    @Override
    public boolean isDirectory() {
        return mFile.getIsFolder();
    }

    @Override
    public InputStream openInputStream() {
        // Streams the content from Box by file id.
        return BoxApi.downloadFile(mFile.getFileId(), mFile.getAccountId());
    }

    @Override
    public OutputStream openOutputStream() {
        // No writable stream is offered; uploads go through copyTo.
        return null;
    }

    // Deletes the item on Box and drops it from the local cache.
    @Override
    public boolean canRead() {
        Log.e("abc", "删除文件");
        boolean result = BoxApi.deleteItem(mFile.getIsFolder(), mFile.getEtag(), mFile.getFileId(), mFile.getAccountId());
        if (result) {
            // Cache cleanup reaches two levels: rows whose parent is this folder, and rows whose
            // parent is one of those children. The item's own row is deleted last.
            if (mFile.getIsFolder() && mFile.getFileId() != null) {
                List<ORMFile> yandexFiles = DaoManager.getUploadDao().queryBuilder().where(BoxFileDao.Properties.accountId.eq(mFile.getAccountId()), BoxFileDao.Properties.parentId.eq(mFile.getFileId()))
                        .list();
                if (yandexFiles != null && yandexFiles.size() > 0) {
                    for (ORMFile yandexFile : yandexFiles) {
                        DaoManager.getUploadDao().queryBuilder().where(BoxFileDao.Properties.accountId.eq(mFile.getAccountId()), BoxFileDao.Properties.parentId.eq(yandexFile.getFileId()))
                                .buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
                        DaoManager.getUploadDao().delete(yandexFile);
                    }
                }
            }
            DaoManager.getUploadDao().delete(mFile);
        }
        return result;
    }

    @Override
    public boolean exists3() {
        Log.e("abc", "----exists-----" + mFile.toString());
        // Answers from the local cache only, by path and account, without asking Box.
        List<ORMFile> yandexFiles = DaoManager.getUploadDao().queryBuilder().where(
                BoxFileDao.Properties.path.eq(mFile.getPath()), BoxFileDao.Properties.accountId.eq(mFile.getAccountId())
        ).list();
        if (yandexFiles == null || yandexFiles.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getRoot() {
        // Returns the download URL for the file id; getSegments returns the authorization headers
        // BoxApi builds for the account.
        return BoxApi.getDownloadUrl(mFile.getFileId());

    }

    @Override
    public String[] getSegments() {
        return BoxApi.getAuthHeaders(mFile.getAccountId());
    }


}
