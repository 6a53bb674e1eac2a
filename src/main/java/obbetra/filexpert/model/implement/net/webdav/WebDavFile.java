/*
 * Represents one file or folder of a WebDAV account as a WebDavFileEntity record and implements
 * NetFileSystem over it. Remote work goes to the account's WebDavClient from
 * WebDavClient.getAccount, and the task DAO's file rows serve as a local cache. A record comes
 * from a cached row, from a lookup by path and account, or, for "/", from a freshly saved root row
 * with id 0. listChildren serves children from cached rows by parent id and asks the server only
 * when none are cached, then saves what it got. Several operations act on the server under other
 * names: canRead deletes, countChildren creates, copyTo uploads, openFile copies and renameTo2
 * moves.
 */
package obbetra.filexpert.model.implement.net.webdav;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.util.DateParseException;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressInputStream;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.orm.dao.WebDavFileEntity;
import obbetra.filexpert.orm.dao.base.WebDavFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.manager.queries.WebDavFileQuery;

public class WebDavFile implements NetFileSystem {
    /**
     * The row every getter reads. Rename and upload change it in memory only; within this class
     * only newRootRecord and countChildren write it to the DAO.
     */
    private WebDavFileEntity record;

    public WebDavFile(WebDavFileEntity record) {
        this.record = record;
    }

    /**
     * For "/", a new root row is built and saved on every call. Any other path reuses the first
     * cached row with that path and account, or gets an unsaved record with no id.
     */
    public WebDavFile(String path, int accountId) {
        boolean isRootPath = "/".equals(path);
        if (isRootPath) {
            this.record = newRootRecord(accountId);
        } else {
            this.record = findOrCreateRecord(path, accountId);
        }
    }

    /**
     * Takes the folder's date from the status-200 properties, preferring creationdate over
     * getlastmodified. When neither is present, or WebDavClient.parseDate returns null, the
     * current time is used. Mime type and folder flag are set in every case.
     */
    private void applyFolderProperties(MultiStatusResponse responseInfo) {
        long modTime;
        DavPropertySet properties = responseInfo.getProperties(200);
        this.record.setMimeType("folder");
        this.record.setIsFolder(Boolean.valueOf(true));
        DavProperty createProp = properties.get("creationdate");
        String date = createProp != null ? (String) createProp.getValue() : null;
        if (date == null) {
            DavProperty modProp = properties.get("getlastmodified");
            date = modProp != null ? (String) modProp.getValue() : null;
        }
        if (date == null) {
            modTime = DateUtils.currentTimeMillis();
        } else {
            Date d = WebDavClient.parseDate(date);
            if (d == null) {
                modTime = DateUtils.currentTimeMillis();
            } else {
                modTime = d.getTime();
            }
        }
        this.record.setModifiedTime(Long.valueOf(modTime));
    }

    /**
     * Fills tmpDir from one listing entry. An entry counts as a folder when it has no
     * getcontentlength or its href ends in "/"; for example "/dav/docs/" is trimmed to "/dav/docs"
     * and marked a folder even if a length is present. The name comes from displayname when
     * present, else from the trimmed href.
     */
    private void applyProperties(DavPropertySet properties, String responseHref, WebDavFileEntity tmpDir, long parentId, int accountId) {
        String displayName;
        boolean isDirectory;
        DavProperty lenProp = properties.get("getcontentlength");
        // entries without a content length are treated as folders
        if (lenProp == null) {
            isDirectory = true;
        } else {
            isDirectory = false;
        }
        if (responseHref.endsWith("/")) {
            responseHref = responseHref.substring(0, responseHref.length() - 1);
            isDirectory = true;
        }
        DavProperty dpty = properties.get("displayname");
        if (dpty == null) {
            displayName = FileUtils.getFileName(responseHref);
        } else {
            displayName = (String) dpty.getValue();
        }
        // Only a name taken from the href is decoded. A name that is exactly "%" is kept as is,
        // because URL decoding a lone "%" throws.
        if (dpty == null && !displayName.equals("%")) {
            displayName = decodeName(displayName);
        }
        // The child path is built from this record's own path plus the name, not from the server
        // href, so cached paths follow the local form.
        String path = FileUtils.ensureTrailingSlash(this.record.getPath()).concat(displayName);
        if (isDirectory) {
            tmpDir.setMimeType("folder");
            tmpDir.setSize(Long.valueOf(0L));
        } else {
            tmpDir.setMimeType(FileUtils.getMimeType(displayName));
            // A length that is not a decimal number throws NumberFormatException. That exception
            // is not caught here and propagates out of listChildren.
            String len = (String) lenProp.getValue();
            long size = Long.parseLong(len);
            tmpDir.setSize(Long.valueOf(size));
        }
        tmpDir.setName(displayName);
        tmpDir.setPath(path);
        tmpDir.setIsFolder(Boolean.valueOf(isDirectory));
        tmpDir.setParentId(Long.valueOf(parentId));
        tmpDir.setAccountId(Integer.valueOf(accountId));
        try {
            // Here getlastmodified is preferred over creationdate, the reverse of
            // applyFolderProperties. A missing date gives the current time, and a date DateUtil
            // cannot parse is caught and also gives the current time.
            DavProperty modProp = properties.get("getlastmodified");
            if (modProp == null) {
                modProp = properties.get("creationdate");
            }
            String date = modProp != null ? (String) modProp.getValue() : null;
            Date d = date != null ? DateUtil.parseDate(date) : new Date(DateUtils.currentTimeMillis());
            tmpDir.setModifiedTime(Long.valueOf(d.getTime()));
        } catch (DateParseException e) {
            e.printStackTrace();
            tmpDir.setModifiedTime(Long.valueOf(DateUtils.currentTimeMillis()));
        }
    }

    /**
     * URL-decodes with UTF-8, so "a%20b" becomes "a b" and a "+" becomes a space. A malformed
     * escape throws IllegalArgumentException, which is not caught here.
     */
    private String decodeName(String encoded) {
        try {
            return URLDecoder.decode(encoded, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return encoded;
        }
    }

    /**
     * Returns the first cached row for path and account. Otherwise it returns a new, unsaved
     * record treated as a 0-byte non-folder dated now, whose parent id is that of the first row
     * found at the parent path, or 0 when there is none. Since 0 is also the root row's id, such
     * records sit under the root.
     */
    private WebDavFileEntity findOrCreateRecord(String path, int accountId) {
        List<WebDavFileEntity> fileList = DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.path.eq(path), WebDavFileDao.Properties.accountId.eq(accountId)).list();
        WebDavFileEntity record;
        if (fileList == null || fileList.size() < 1) {
            WebDavFileEntity newRecord = new WebDavFileEntity();
            newRecord.setAccountId(Integer.valueOf(accountId));
            newRecord.setIsFolder(Boolean.valueOf(false));
            newRecord.setModifiedTime(Long.valueOf(DateUtils.currentTimeMillis()));
            newRecord.setMimeType(FileUtils.getMimeType(path));
            newRecord.setName(FileUtils.getFileName(path));
            newRecord.setPath(path);
            newRecord.setSize(Long.valueOf(0L));
            String parentPath = FileUtils.getParentPath(path);
            List<WebDavFileEntity> list = DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.path.eq(parentPath)).list();
            if (list != null && list.size() > 0) {
                WebDavFileEntity parent = list.get(0);
                newRecord.setParentId(Long.valueOf(parent != null ? parent.getId().longValue() : 0L));
            } else {
                newRecord.setParentId(Long.valueOf(0L));
            }
            record = newRecord;
        } else {
            record = fileList.get(0);
        }
        return record;
    }

    /**
     * The root row gets the fixed id 0 and parent id -1, so children fetched by listChildren are
     * cached with parent id 0 and found again under the root. Its name is the account name from
     * the search DAO.
     */
    private WebDavFileEntity newRootRecord(int accountId) {
        WebDavFileEntity record = new WebDavFileEntity();
        record.setId(Long.valueOf(0L));
        record.setAccountId(Integer.valueOf(accountId));
        record.setIsFolder(Boolean.valueOf(true));
        record.setMimeType("folder");
        String displayName = DaoManager.getSearchDao().getAccountName(accountId);
        record.setName(displayName);
        record.setPath("/");
        record.setParentId(Long.valueOf(-1L));
        record.setSize(Long.valueOf(0L));
        record.setModifiedTime(Long.valueOf(DateUtils.currentTimeMillis()));
        DaoManager.getTaskDao().save(record);
        return record;
    }

    /**
     * Deletes this item on the server, passing the folder flag, and returns the client's result;
     * the cached row is left as it is.
     */
    @Override
    public boolean canRead() {
        int id = this.record.getAccountId().intValue();
        WebDavClient client = WebDavClient.getAccount(id);
        String path = this.record.getPath();
        boolean isFolder = this.record.getIsFolder().booleanValue();
        boolean rs = client.delete(path, isFolder);
        return rs;
    }

    /**
     * Uploads the content of p to this record's path, with the stream wrapped in
     * ProgressInputStream so pl is told of the bytes read. Returns 1 on success, after copying p's
     * size into the record, and 2 on failure.
     */
    @Override
    public int copyTo(FileInfo p, ProgressListener pl) {
        InputStream is = p.openInputStream();
        int pickCount = 0;
        is = new ProgressInputStream(is, pl);
        int id = this.record.getAccountId().intValue();
        WebDavClient client = WebDavClient.getAccount(id);
        String path = this.record.getPath();
        boolean rs = client.uploadStream(path, is);
        try {
            // The stream is closed whatever the upload result, and a failure to close is only
            // logged.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (rs) {
            this.record.setSize(Long.valueOf(p.getSize2()));
        }
        if (rs) {
            pickCount = 1;
        }
        return pickCount == 0 ? 2 : 1;
    }

    /**
     * Looks only at the local cache: true when a row with this path and account exists, with no
     * server call.
     */
    @Override
    public boolean exists3() {
        boolean exist = false;
        boolean found = DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.path.eq(this.record.getPath()), WebDavFileDao.Properties.accountId.eq(this.record.getAccountId())).count() > 0L;
        if (found) {
            exist = true;
        }
        return exist;
    }

    /**
     * Creates this item on the server, a folder via makeDirectory or a file via uploadFile, then
     * lists the new URL to find its own entry and save this record into the cache. Returns 1 when
     * both creation and listing succeed, even if no entry matched and nothing was saved, and 2
     * otherwise.
     */
    @Override
    public int countChildren(boolean isDirectory) {
        int id = this.record.getAccountId().intValue();
        WebDavClient client = WebDavClient.getAccount(id);
        String path = this.record.getPath();
        boolean rs = isDirectory ? client.makeDirectory(path) : client.uploadFile(path);
        if (rs) {
            String url = client.buildUrl(path, isDirectory);
            MultiStatusResponse[] infos = client.listResources(url);
            if (infos != null) {
                // The path is decoded only when it does not end in a lone "%" or "%/", which
                // URLDecoder would reject as an incomplete escape.
                if (path.contains("%") && !path.endsWith("%") && !path.endsWith("%/")) {
                    path = decodeName(path);
                }
                String name = client.resolveUrl(path);
                for (MultiStatusResponse res : infos) {
                    String responseHref = res.getHref();
                    // Server hrefs for folders end in "/", so the slash is added to name once to
                    // let the two compare equal.
                    if (isDirectory && responseHref.endsWith("/") && !name.endsWith("/")) {
                        name = name + "/";
                    }
                    // Relative hrefs are made absolute, and both sides are decoded before the
                    // comparison, so an encoded href can still match the decoded name.
                    if (!responseHref.startsWith("http")) {
                        responseHref = client.resolveUrl(responseHref);
                    }
                    if (responseHref.contains("%")) {
                        responseHref = decodeName(responseHref);
                    }
                    if (name.equals(responseHref)) {
                        if (isDirectory) {
                            // Only a folder takes the server's date; a new file keeps the values
                            // its record already had.
                            applyFolderProperties(res);
                        }
                        WebDavFileQuery fileHelper = DaoManager.getTaskDao();
                        // Saving here puts the newly created item into the cache under the parent
                        // id its record carries.
                        fileHelper.save(this.record);
                        break;
                    }
                }
                rs = true;
            } else {
                rs = false;
            }
        }
        return rs ? 1 : 2;
    }

    /**
     * Returns the client's download stream for this path and leaves closing it to the caller.
     */
    @Override
    public InputStream openInputStream() {
        int accountId = this.record.getAccountId().intValue();
        WebDavClient client = WebDavClient.getAccount(accountId);
        String path = this.record.getPath();
        return client.download(path);
    }

    /**
     * Copies this item on the server into folder fileid under the same name, and returns a
     * WebDavFile for the copy, or null when the copy fails. The copy's record is not saved. Its
     * parent id is that of the cached row at fileid in this account, or 0 when there is none.
     */
    @Override
    public NetFileSystem openFile(String fileid, ProgressListener pl) {
        WebDavClient client = WebDavClient.getAccount(this.record.getAccountId().intValue());
        WebDavFile file = null;
        String des = FileUtils.ensureTrailingSlash(fileid).concat(this.record.getName());
        boolean rs = client.copy(this.record.getPath(), des, this.record.getIsFolder().booleanValue());
        if (rs) {
            WebDavFileEntity temp = new WebDavFileEntity();
            temp.setIsFolder(this.record.getIsFolder());
            temp.setPath(des);
            temp.setSize(this.record.getSize());
            temp.setName(this.record.getName());
            temp.setMimeType(this.record.getMimeType());
            List<WebDavFileEntity> parents = DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.path.eq(fileid), WebDavFileDao.Properties.accountId.eq(this.record.getAccountId())).list();
            temp.setParentId(Long.valueOf(parents != null && parents.size() > 0 ? parents.get(0).getId().longValue() : 0L));
            temp.setAccountId(this.record.getAccountId());
            temp.setModifiedTime(Long.valueOf(DateUtils.currentTimeMillis()));
            file = new WebDavFile(temp);
        }
        return file;
    }

    @Override
    public OutputStream openOutputStream() {
        return null;
    }

    /**
     * The flag is not read. Cached children with this record's id as parent are returned without a
     * server call, and only when there are none is the folder listed remotely and the result
     * cached. So an empty folder is fetched from the server on every call, and a changed folder
     * shows old entries until its cached children are deleted.
     */
    @Override
    public List listChildren(boolean flag) {
        String n;
        int accountId = this.record.getAccountId().intValue();
        // A record built unsaved has no id: its children are fetched but not cached.
        Long recordId = this.record.getId();
        List<WebDavFileEntity> list = recordId != null ? DaoManager.getTaskDao().queryBuilder().where(WebDavFileDao.Properties.parentId.eq(recordId), WebDavFileDao.Properties.accountId.eq(Integer.valueOf(accountId))).list() : new ArrayList<WebDavFileEntity>();
        List<FileInfo> filedInfos = new ArrayList<>();
        if (list.size() > 0) {
            for (WebDavFileEntity f : list) {
                WebDavFile webDavFile = new WebDavFile(f);
                filedInfos.add(webDavFile);
            }
        } else {
            WebDavClient client = WebDavClient.getAccount(accountId);
            String path = this.record.getPath();
            String uri = client.buildUrl(path, true);
            Log.e("getList", uri);
            MultiStatusResponse[] infos = client.listResources(uri);
            boolean selfFound = false;
            if (infos != null) {
                // The request URI is decoded the same way as the hrefs, so the folder's own entry
                // can be recognised.
                if (uri.contains("%")) {
                    n = decodeName(uri);
                } else {
                    n = uri;
                }
                for (MultiStatusResponse messageAndInfo : infos) {
                    WebDavFileEntity temp = new WebDavFileEntity();
                    String responseHref = messageAndInfo.getHref();
                    DavPropertySet infoSet = messageAndInfo.getProperties(200);
                    // the listing contains the folder itself; skip that entry once
                    if (!selfFound) {
                        String href;
                        if (responseHref.startsWith("http")) {
                            href = responseHref;
                        } else {
                            href = client.resolveUrl(responseHref);
                        }
                        if (href.contains("%")) {
                            href = decodeName(href);
                        }
                        if (href.equals(n)) {
                            selfFound = true;
                            continue;
                        }
                    }
                    // Entries with no status-200 properties are skipped and are neither listed nor
                    // cached.
                    if (!infoSet.isEmpty()) {
                        // -1 is passed as the parent id only for an unsaved record, whose children
                        // are not saved below.
                        applyProperties(infoSet, responseHref, temp, recordId != null ? recordId.longValue() : -1L, this.record.getAccountId().intValue());
                        WebDavFile webDavFile2 = new WebDavFile(temp);
                        filedInfos.add(webDavFile2);
                        // The cache query returned nothing, so list now holds only the fetched
                        // entries that saveAll writes.
                        list.add(temp);
                    }
                }
                if (recordId != null) {
                    WebDavFileQuery fileHelper = DaoManager.getTaskDao();
                    fileHelper.saveAll(list);
                }
            }
        }
        return filedInfos;
    }

    @Override
    public String getPath3() {
        return this.record.getPath();
    }

    @Override
    public long getModifiedTime() {
        return this.record.getModifiedTime();
    }

    @Override
    public long getSize2() {
        return this.record.getSize();
    }

    @Override
    public String getMimeType() {
        return this.record.getMimeType();
    }

    @Override
    public String getName() {
        return this.record.getName();
    }

    @Override
    public boolean isDirectory() {
        return this.record.getIsFolder();
    }

    /**
     * Moves the item on the server and, on success, changes the record's name and path in memory
     * only; WebDavFileStore.renameItem then calls setEntry to move the cached row.
     */
    @Override
    public boolean renameTo2(String path) {
        boolean rs = false;
        int id = this.record.getAccountId().intValue();
        WebDavClient client = WebDavClient.getAccount(id);
        String old = this.record.getPath();
        boolean isFolder = this.record.getIsFolder().booleanValue();
        boolean result = client.move(old, path, isFolder);
        if (result) {
            String name = FileUtils.getFileName(path);
            this.record.setName(name);
            this.record.setPath(path);
            rs = true;
        }
        return rs;
    }

    /**
     * Gives the full URL of this path as resolved by the account's client.
     */
    @Override
    public String getRoot() {
        WebDavClient client = WebDavClient.getAccount(this.record.getAccountId().intValue());
        return client.resolveUrl(this.record.getPath());
    }

    @Override
    public String[] getSegments() {
        return null;
    }

    @Override
    public Bitmap getThumbnail(boolean isSmall) {
        return null;
    }

    /**
     * Answers only three keys; any other key gives an empty Bundle. Parent and account ids are
     * unboxed, so a record lacking either throws NullPointerException; the root reports parent id
     * -1.
     */
    @Override
    public Bundle getProperties(String key) {
        Bundle bundle = new Bundle();
        switch (key) {
            case "operation_permission":
                bundle.putString(key, "111");
                break;
            case "parent_id":
                bundle.putLong(key, this.record.getParentId());
                break;
            case "account_id":
                bundle.putInt(key, this.record.getAccountId());
                break;
            default:
                break;
        }
        return bundle;
    }
}
