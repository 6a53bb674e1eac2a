/*
 * Browses and manipulates files on Kanbox cloud storage for the legacy page framework. gotoDir
 * works out a target path from currentPath and the enter mode and fetches it through
 * KanboxUtil.list. Only a successful listing commits currentPath and dataFiles, which clicks,
 * names, paste snapshots and the view provider then read by position. The inner KanboxFeLogicFile
 * wraps one remote entry and routes delete, rename, mkdir, download and upload to KanboxUtil,
 * which carries the shared static tokens. performCopy handles copies between Kanbox folders and
 * uploads of local files over an HTTP POST with a Bearer header.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kanbox;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.batch.FileCopyWorker;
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
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;
import obbetra.filexpert.progressdlg.FeProgressWorker;
import obbetra.filexpert.util.NetworkUtil;

public class KanboxDataProvider extends LegacyDataProviderBase implements
        FeLogicFileDataProvider, PasteboardDataProvider,
        InternalOperationProvider, CopyOperationProvider, CloudGallery  {
    /**
     * Entries of the last successfully listed folder; every position-based method indexes into
     * this list, so it must hold a listing (it starts null) before those are called.
     */
    private List<KanboxFeLogicFile> dataFiles;

    public KanboxDataProvider(LegacyPageData pageData, DataViewProvider dataViewProvider) {
        super(pageData, (LegacyDataViewProviderBase) dataViewProvider);
        init();
    }

    private void init() {
        setToolbarClient(new DefaultCloudToobarClient(this));
    }


    /**
     * Lists the target through KanboxUtil and commits currentPath and dataFiles only when the
     * listing succeeds; it returns the entry count, or -1 with the previous state left untouched.
     */
    @Override
    public int gotoDir(String newPath, DIR_ENTER_MODE mode) {
        String tmp_Path = null;
        // With no access token but a refresh token in hand, KanboxUtil.refreshToken() runs before
        // any listing is attempted.
        if(KanboxUtil.accessToken == null && KanboxUtil.refreshToken != null) {
            KanboxUtil.refreshToken();
        }
        // flagRefresh is set when newPath equals the last segment of currentPath, e.g. currentPath
        // "/a/b" and newPath "b"; a failed listing then falls back to re-listing currentPath
        // below.
        boolean flagRefresh = false;
        if(
                currentPath != null &&
                        currentPath.length() > 1 &&
                        currentPath.substring(
                                currentPath.lastIndexOf('/') + 1).equals(newPath))
            flagRefresh = true;

        if (mode == DIR_ENTER_MODE.BACK) {
            // Null, empty or single-level paths go back to the root: "/a" has its last slash at
            // index 0 and yields "/", while "/a/b" has it at 2 and yields "/a".
            if (TextUtils.isEmpty(currentPath) || !(currentPath.lastIndexOf("/") > 1)) {
                tmp_Path = "/";
            } else {
                tmp_Path = currentPath.substring(0, currentPath.lastIndexOf("/"));
            }
        } else if (mode == DIR_ENTER_MODE.FORWARD) {
            // With no current path, or when the root itself is requested, newPath is used as it
            // stands.
            if (currentPath != null && !newPath.equals("/")) {
                if (currentPath == "/") {
                    tmp_Path = currentPath + newPath;
                } else {
                    // Appends the name under the current folder, e.g. "/a" and "b" give "/a/b".
                    tmp_Path = currentPath + "/" + newPath;
                }
            } else {
                tmp_Path = newPath;
            }
        } else if (mode == DIR_ENTER_MODE.REFRESH) {
            tmp_Path = currentPath;
        }

        List<KanboxFeLogicFile> list;
        list = KanboxUtil.list(this, tmp_Path);

        // Example: at "/a/b", FORWARD with "b" builds "/a/b/b"; if that listing returns null,
        // "/a/b" is listed again and kept.
        if (list == null && flagRefresh) {
            tmp_Path = currentPath;
            list = KanboxUtil.list(this, tmp_Path);
        }

        // On failure nothing is committed, so the caller still sees the previous folder.
        if (list == null)
            return -1;
        currentPath = tmp_Path;
        this.dataFiles = list;
        return list.size();
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
        // Sorting happens in place on dataFiles, so positions used afterwards by clicks and views
        // follow the sorted order.
        Comparator<FeLogicFile> c = getFeLogicFileComparator();
        if (dataFiles != null & c != null) {
            Collections.sort(dataFiles, c);
        }
        return;
    }

    @Override
    public int getHandleMode() {
        return 25;
    }

    @Override
    public List<String> getContentsNames() {
        // Names come in the current order of dataFiles, which sortResultIfNeeded may have
        // rearranged.
        List<String> s_list = new ArrayList<String>();
        for (KanboxFeLogicFile freal : dataFiles) {
            s_list.add(freal.getName());
        }
        return s_list;
    }

    @Override
    public String getName(int index) {
        return dataFiles.get(index).getName();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent,
                                          View view, int position, long id) {
        // A null entry leaves the long click unconsumed by returning false.
        FeLogicFile file = getWritableLogicFile(position);
        if (null == file) {
            return false;
        }
        CloudLongClickListener.popupMenu(
                file,
                getLister(),
                mPageData);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (dataFiles != null) {
            // Type 1 marks a folder (the entry constructor maps dir to 1); only the bare name goes
            // to gotoDirGeneric with FORWARD, matching how gotoDir's FORWARD branch appends a name
            // to currentPath.
            if (dataFiles.get(position).getType() == 1) {
                mPageData.gotoDirGeneric(dataFiles.get(position).getName(), DIR_ENTER_MODE.FORWARD,
                        getHandleMode());
            } else {
                //open cloud file
                FileOperator.open_cloud_file(getWritableLogicFile(position), getLister());
            }
        }
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    // FeLogicFileDataProvider implements

    @Override
    public String getPath(int position) {
        // Returns only the entry's name, not its full path.
        return getName(position);
    }

    @Override
    public String getPath(String name) {
        return null;
    }

    @Override
    public String getListingPath() {
        // Null until the first successful gotoDir.
        return currentPath;
    }

    @Override
    public FeLogicFile getWritableLogicFile(String path) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String fp) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int position) {
        return dataFiles.get(position);
    }

    @Override
    public FeLogicFile getWritableLogicFile(Object obj) {
        // Pasteboard objects are the KanboxFeLogicFile instances placed there by the snapshot
        // methods below, so a plain cast recovers them; any other object would throw
        // ClassCastException.
        return (FeLogicFile) obj;
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        // Requires currentPath to be set. At the root ("/", length 1) name and path stay empty,
        // giving the same empty-path root entry getParentLogicFile builds; for "/a/b" the result
        // has name "b" and full path "/a/b".
        String path = currentPath;
        String name = "";
        String humanReadablePath = "";
        long size = 0;
        boolean isDir = true;
        boolean exist = true;
        if (currentPath.length() > 1) {
            name = currentPath.substring(currentPath.lastIndexOf('/') + 1);
            humanReadablePath = path;
        }

        return new KanboxFeLogicFile(name,
                humanReadablePath, size, isDir, exist);
    }

    // PasteboardDataProvider implements
    @Override
    public List<Object> getAllDataSnapshot() {
        // Holds the same entry objects as dataFiles, not copies.
        List<Object> result = new ArrayList<Object>();
        for (KanboxFeLogicFile file : this.dataFiles) {
            result.add(file);
        }
        return result;
    }

    // PasteboardDataProvider implements
    @Override
    public Set<Object> getSelectedDataSnapshot() {
        Set<Object> result = new HashSet<Object>();

        // getMulResult supplies the selected positions; each is mapped to its live entry, and the
        // HashSet keeps each entry once.
        Set<Integer> selection = getMulResult();
        for (Integer pos : selection) {
            result.add(getSinglePasteDataCopy(pos));
        }
        return result;
    }

    @Override
    public Object getSinglePasteDataCopy(int position) {
        // Hands back the listed entry itself rather than a copy.
        return getWritableLogicFile(position);

    }

    @Override
    public boolean InternalCopy(Set<?> src, FeLogicFile destFolder,
                                       FileCopyWorker worker) {
        // Sub-progress is scaled to the number of source items and advanced by one after each item
        // handled.
        if (worker != null) {
            worker.enableSubProgressValue(1);
            worker.updateSubProgressMax(getSetCount(src));
            worker.updateSubProgressValue(0);
        }
        int i = 0;
        for (Object obj : src) {
            FeLogicFile srcFile = getWritableLogicFile(obj);
            if (internalFileCopy(srcFile, destFolder, false)) {
                return false;
            }
            i++;
            if (worker != null) {
                worker.updateSubProgressValue(i);
            }
        }
        return true;
    }

    @Override
    public boolean InternalCut(Set<?> src, FeLogicFile destFolder, FileCopyWorker worker) {
        if (worker != null) {
            worker.enableSubProgressValue(1);
            worker.updateSubProgressMax(getSetCount(src));
            worker.updateSubProgressValue(0);
        }

        int i = 0;
        for (Object obj : src) {
            FeLogicFile srcFile = getWritableLogicFile(obj);
            if (internalFileCopy(srcFile, destFolder, true)) {
                return false;
            }
            i++;
            if (worker != null) {
                worker.updateSubProgressValue(i);
            }
        }
        return true;
    }

    /**
     * Counts by iterating, which for any Set equals its size.
     */
    private int getSetCount(Set<?> src) {
        int cnt = 0;
        for (@SuppressWarnings("unused")
        Object obj : src) {
            cnt++;
        }
        return cnt;
    }

    private boolean internalFileCopy(FeLogicFile srcFile, FeLogicFile destFolder,
                                            boolean deleteAfterCopy) {
        return true;
    }

    /**
     * Only Kanbox-to-Kanbox copies and uploads from the local file provider are handled; dst must
     * be a Kanbox folder, and any other pairing returns false.
     */
    @Override
    public boolean performCopy(FeLogicFile src, FeLogicFile dst, FeProgressWorker worker) {

        // dst file can only be folder
        if (dst instanceof KanboxFeLogicFile && src instanceof KanboxFeLogicFile) {
            // The target is the destination folder plus the source name, e.g. "/a/x.txt" into "/b"
            // becomes "/b/x.txt"; true is returned once the call returns.
            KanboxUtil.copy(((KanboxFeLogicFile) src).getFullPath(), ((KanboxFeLogicFile) dst).getFullPath() + "/" + src.getName());
            return true;
        } else if (dst instanceof KanboxFeLogicFile && src.getAttachedDataProvider() instanceof LocalFileDataProvider) {
            //upload file from local
            KanboxFeLogicFile vf = (KanboxFeLogicFile) dst;
            // The upload URL is requested for the destination folder path plus the local file's
            // name.
            String putUrl = KanboxUtil.getUploadUrl(vf.getFullPath() + "/" + src.getName());
            try {
                // The POST carries the local file and reports progress through the worker while it
                // is sent.
                HttpPost httppost = NetworkUtil.createPostWithFeProgressWorker(putUrl, new File(src.getPath()), worker);
                String tmp = "Bearer " + KanboxUtil.accessToken;
                httppost.addHeader("Authorization", new String(tmp.getBytes(), "UTF-8"));
                DefaultHttpClient client = KanboxUtil.getHttpsClient();
                HttpResponse response = client.execute(httppost);
                if (response.getEntity() != null) {
                    // The response body is consumed so the underlying connection is released
                    // before the status is checked.
                    response.getEntity().consumeContent();
                }
                // Any status other than 200, or any exception along the way, reports the upload as
                // failed.
                if (response.getStatusLine().getStatusCode() != 200) {
                    return false;
                }
            } catch (Exception e1) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Current remote folder: "/" at the root, otherwise a slash-separated path without a trailing
     * slash.
     */
    private String currentPath = null;


    @Override
    public FeLogicFile[] getAllPicsDir() {
        // The page's current provider is used, not necessarily this instance; anything that is not
        // a Kanbox provider yields null.
        FeDataProvider provider = mPageData.getCurrentProvider();
        if (provider instanceof KanboxDataProvider) {
            KanboxDataProvider kp = (KanboxDataProvider) provider;
            // getCurrentPathLogicFile never returns null, so this lists the current folder over
            // the network and returns null if that listing fails.
            if (kp.getCurrentPathLogicFile() != null)
                return kp.getCurrentPathLogicFile().listFiles();
            else
                return null;
        }
        return null;
    }

    /**
     * One remote file or folder. Everything is fixed at construction except exist and type, which
     * mkdir updates; remote operations act on fullpath through KanboxUtil.
     */
    public class KanboxFeLogicFile implements FeLogicFile {
        private String name;
        private String path;//parent directory path
        private String fullpath;
        private long size;
        /**
         * 1 for a folder, 0 for a file.
         */
        private int type;
        private boolean exist;

        public KanboxFeLogicFile(String name, String fullpath, long size,
                                 boolean dir, boolean exist) {

            this.name = name;
            this.fullpath = fullpath;
            if (fullpath == "") {
                this.path = "";
            } else {
                // The parent path is the text before the slash preceding the name: for "/a/x.txt"
                // the name starts at 3, i is 2 and path becomes "/a"; for "/x.txt" i is 0, so path
                // stays "/".
                int i = fullpath.lastIndexOf(name) - 1;
                this.path = "/";
                if (i >= 1)
                    this.path = fullpath.substring(0, i);
            }

            this.size = size;
            this.type = dir ? 1 : 0;
            this.exist = exist;
        }

        public void setExist(boolean b) {
            this.exist = b;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getHumanReadablePath() {

            // A folder with an empty full path is the root entry and is shown as "/".
            if (this.type == 1) {
                String tmp = "";

                if (this.fullpath.equals("")) {
                    tmp = "/";
                } else {
                    tmp = fullpath;
                }

                return tmp;
            } else {
                return this.fullpath;
            }
        }

        @Override
        public boolean delete() {
            return KanboxUtil.delete(fullpath);
        }

        @Override
        public boolean renameTo(String newName) {
            // Parent "/a" and "y" give "/a/y"; a parent already ending in "/", such as the root,
            // gives "/y".
            String newPath = new StringBuilder(getPath())
                    .append(getPath().endsWith("/") ? "" : File.separator)
                    .append(newName)
                    .toString();
            return KanboxUtil.move(fullpath, newPath);
        }

        @Override
        public boolean create(String name, int type) {
            // Only folders accept children; the child comes from getFile, which may be a
            // placeholder, and is then created on the server as a folder through mkdir.
            if (this.type == 1) {
                FeLogicFile f = getFile(this, name);
                return f.mkdir();
            }

            return false;
        }

        @Override
        public boolean exists() {
            return exist;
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
            return 0;
        }

        @Override
        public long length() {
            // Folders report length 0; only files report their size.
            return this.type == 0 ? this.size : 0;
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public String getPath() {
            return path;
        }

        public String getFullPath() {
            return fullpath;
        }

        @Override
        public FeLogicFile[] listFiles() {
            // Each call lists fullpath fresh from the server; files, missing folders and failed
            // listings all give null.
            if (this.type == 1 && exist) {
                List<KanboxFeLogicFile> lst = KanboxUtil.list(KanboxDataProvider.this, fullpath);
                if (lst == null)
                    return null;
                FeLogicFile[] fileArr = new FeLogicFile[lst.size()];
                for (int i = 0; i < lst.size(); i++) {
                    fileArr[i] = lst.get(i);
                }
                return fileArr;
            }
            return null;
        }

        @Override
        public FeLogicFile getFile(FeLogicFile pf, String name) {
            KanboxFeLogicFile f = null;
            // pf must be an existing Kanbox folder; it is cast to KanboxFeLogicFile.
            if (pf.getType() == 1 && pf.exists()) {

                f = KanboxUtil.getFile(KanboxDataProvider.this,
                        ((KanboxFeLogicFile) pf).getFullPath(), name);
                // When the server has no such child, a non-existent zero-size file entry at the
                // parent's full path plus "/" plus name is returned, so callers can mkdir or
                // upload to it.
                if (f == null) {
                    String tmp = ((KanboxFeLogicFile) pf).getFullPath();
                    if (tmp.length() >= 1) {
                        tmp.charAt(tmp.length() - 1);
                    }
                    f = new KanboxFeLogicFile(name,
                            ((KanboxFeLogicFile) pf).getFullPath() + "/" + name,
                            0, false, false);
                }
                return f;
            }
            return null;
        }

        @Override
        public FeLogicFile getParentLogicFile() {

            String _path = getPath();
            String _name = "";
            String _humanReadablePath = "";
            long _size = 0;
            boolean isDir = true;
            boolean exist = true;
            // A parent of "/" yields the root entry with empty name and path, as
            // getCurrentPathLogicFile does; otherwise the name is the last segment, e.g. "/a/b"
            // gives "b".
            if (_path.equals("/")) {
                return new KanboxFeLogicFile(_name, _humanReadablePath, _size,
                        isDir, true);
            } else {
                _name = _path.substring(_path.lastIndexOf('/') + 1);
                return new KanboxFeLogicFile(_name, _path, _size,
                        isDir, exist);
            }
        }

        @Override
        public FeDataProvider getAttachedDataProvider() {
            return KanboxDataProvider.this;
        }

        @Override
        public boolean isSupportFolderDelete() {
            return true;
        }

        @Override
        public boolean mkdir() {
            boolean b = true;
            // On success the entry becomes an existing folder, which turns a placeholder from
            // getFile into a usable directory.
            if (KanboxUtil.createFolder(fullpath)) {
                this.type = 1;
                this.exist = true;
                b = true;
            } else {
                b = false;
            }
            return b;
        }

        @Override
        public InputStream getInputStream() {

            InputStream input = KanboxUtil.download(fullpath);
            return input;
        }

        /**
         * Opens a multipart upload to this entry's path and writes the opening boundary and part
         * headers; the caller then writes the file bytes and calls flush, which finishes the body
         * and checks the server reply. Any exception during setup yields null.
         */
        public OutputStream getOutputStream() {

            KanboxOutputStream out = null;
            try {
                String BOUNDARY = "---------7d4a6d158c9";
                String MULTIPART_FORM_DATA = "multipart/form-data";
                String putUrl = KanboxUtil.getUploadUrl(fullpath);
                URL url = new URL(putUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                // A timeout of 0 means the connection attempt waits without limit.
                conn.setConnectTimeout(0);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                conn.setRequestProperty("Authorization", "Bearer " + KanboxUtil.accessToken);


                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

                // The entry name is used as both the form field name and the uploaded filename.
                String contentBody = "Content-Disposition: form-data;" + "name=\"" + name + "\";filename=\"" + name + "\"\r\n";
                String contentType = "Content-Type: " + FileOperator.getContentType(FileOperator.getExtendFileName(name)) + "\r\n\r\n";
                outStream.write(("--" + BOUNDARY + "\r\n" + contentBody + contentType).getBytes());
                out = new KanboxOutputStream(outStream, conn);
            } catch (Exception e) {
            }
            return out;
        }

        /**
         * Passes file bytes straight through to the connection; the multipart framing lives in
         * getOutputStream and flush.
         */
        private class KanboxOutputStream extends OutputStream {
            private OutputStream parent;
            private HttpURLConnection conn;

            KanboxOutputStream(OutputStream parent, HttpURLConnection conn) {
                this.parent = parent;
                this.conn = conn;
            }

            /**
             * Only closes the underlying stream; it neither writes the closing boundary nor reads
             * the response.
             */
            public void close() throws IOException {
                parent.close();
            }

            /**
             * Each flush appends CRLF and the closing boundary, so it belongs once, after the
             * whole file has been written.
             */
            public void flush() throws IOException {
                parent.write(("\r\n").getBytes());
                // Must match the boundary declared in getOutputStream, or the server cannot find
                // the end of the part.
                String BOUNDARY = "---------7d4a6d158c9";
                byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
                parent.write(end_data);
                parent.flush();

                //return to check whether the transport is succeed or failed
                if (conn.getResponseCode() != 200) {
                    // Reading the response code completes the request; for any reply other than
                    // 200 the stream is closed and an IOException tells the caller the upload
                    // failed.
                    parent.close();
                    throw new IOException(
                            "Cannot commit file on remote Kanbox server");
                }

            }

            public void write(byte buffer[], int offset, int count)
                    throws IOException {
                parent.write(buffer, offset, count);

            }

            public void write(byte buffer[]) throws IOException {
                parent.write(buffer);

            }

            public void write(int oneByte) throws IOException {
                parent.write(oneByte);

            }

        }


    }


}
