/*
 * Lists, navigates and edits a cloud drive's folder tree through the Sybedor API for one
 * file-manager page. gotoDir fetches a folder's metadata, wraps each child in the inner
 * KDriveFeLogicFile and stores them in dataFiles. The indices of dataFiles are the list positions
 * used by the click, name, path and selection methods. parentPath is shared state: gotoDir updates
 * it before each fetch, and each child wrapper built with a parent takes its own path from it.
 * Cloud-to-cloud copies use server copy and move calls, while copies to or from local storage
 * stream file contents through download and upload calls.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kdrive;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.sybedor.openapi.exception.SybedorAuthExpiredException;
import com.sybedor.openapi.exception.SybedorException;
import com.sybedor.openapi.exception.SybedorIOException;
import com.sybedor.openapi.exception.SybedorServerException;
import com.sybedor.openapi.model.SybedorFile;
import com.sybedor.openapi.model.SybedorPublicLink;
import com.sybedor.openapi.model.SybedorURL;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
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
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudFileLink;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileDataProvider;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class KDriveDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider,
        PasteboardDataProvider, CopyOperationProvider, InternalOperationProvider, CloudFileLink, CloudGallery {

    /**
     * Path of the folder currently listed. gotoDir sets it, the two-argument entry constructor
     * builds child paths from it, and getFileLink builds share paths from it.
     */
    String parentPath = "";

    /**
     * Compared with "0" in getListingPath to decide whether the listing title is the string
     * resource.
     */
    private String folderId = "0";

    /**
     * Entries of the current folder, in list-position order. It stays null until the first
     * successful gotoDir, then the same list is cleared and refilled on each later success.
     */
    private List<KDriveFeLogicFile> dataFiles;

    /**
     * Holds the latest metadata result. It is reset to null before each fetch, so a failed fetch
     * is detected by the null check.
     */
    private SybedorFile sybedorFile = null;

    /**
     * The listed folder after gotoDir, or the entry last clicked or long-clicked.
     * getCurrentPathLogicFile returns it.
     */
    private KDriveFeLogicFile curFile;

    private SybedorFile currentFolder;

    public KDriveDataProvider(LegacyPageData pageData, DataViewProvider viewProvider) {
        super(pageData, (LegacyDataViewProviderBase) viewProvider);
        // Installs the toolbar client once the base class has stored the page data and view
        // provider.
        init();
    }

    private void init() {
        setToolbarClient(new DefaultCloudToobarClient(this));
    }

    @Override
    public int gotoDir(String filepath, DIR_ENTER_MODE dir_enter_mode) {

        // BACK strips the last path segment. For example "/a/b" has its last slash at 2 and
        // becomes "/a", while "/a" has it at 0, which is at most 1, so it becomes "/".
        if (dir_enter_mode == DIR_ENTER_MODE.BACK) {
            if (TextUtils.isEmpty(parentPath) || parentPath.lastIndexOf("/") <= 1) {
                parentPath = "/";
            }
            else {
                parentPath = parentPath.substring(0, parentPath.lastIndexOf("/"));
            }
        } else if (dir_enter_mode == DIR_ENTER_MODE.FORWARD) {
            // FORWARD and REFRESH both list the given path; any other mode re-lists parentPath
            // unchanged.
            parentPath = filepath;
        } else if (dir_enter_mode == DIR_ENTER_MODE.REFRESH) {
            parentPath = filepath;
        }

        sybedorFile = null;
        // Only the three caught exception types are handled here; each is printed and leaves
        // sybedorFile null.
        try {
            sybedorFile = KDriverUtil.api.metadata(parentPath, true);
        } catch (SybedorIOException e3) {
            e3.printStackTrace();
        } catch (SybedorServerException e3) {
            e3.printStackTrace();
        } catch (SybedorAuthExpiredException e3) {
            e3.printStackTrace();
        }

        if (sybedorFile != null) {
            // currentFolder and curFile are replaced only on success, so a failed fetch keeps the
            // previous listing in place.
            currentFolder = sybedorFile;

            curFile = new KDriveFeLogicFile(currentFolder);

            if (dataFiles == null) {
                dataFiles = new ArrayList<KDriveFeLogicFile>();
            } else {
                dataFiles.clear();
            }

            // Each child wrapper derives its path from parentPath, which was set above, so it must
            // be built after the mode handling.
            for (SybedorFile kfile : currentFolder.files) {
                dataFiles.add(new KDriveFeLogicFile(kfile, currentFolder));
            }

            int size = dataFiles.size();
            System.out.println("文件数：：" + size);

            // Both branches yield the entry count, so an empty folder returns 0 and only a failed
            // fetch returns -1.
            return size < 1 ? 0 : dataFiles.size();
        } else {
            return -1;
        }
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
        // Sorts dataFiles in place, so list positions follow the sorted order. A null comparator
        // keeps the order the server returned.
        Comparator<FeLogicFile> cp = getFeLogicFileComparator();
        if (cp != null)
            Collections.sort(dataFiles, cp);
    }

    @Override
    public int getHandleMode() {
        return 28;
    }

    @Override
    public List<String> getContentsNames() {

        // Names come out in dataFiles order, matching list positions; dataFiles must already be
        // loaded.
        ArrayList<String> list = new ArrayList<String>(dataFiles.size());

        for (KDriveFeLogicFile kf : dataFiles) {
            list.add(kf.name);
        }
        System.out.println("s:" + list.toString());
        return list;
    }

    @Override
    public String getName(int position) {
        if (dataFiles == null)
            return null;
        return dataFiles.get(position).name;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        boolean ret = false;

        // curFile is set before the popup, so getCurrentPathLogicFile returns the long-clicked
        // entry while the menu is open.
        curFile = dataFiles.get(position);

        FeLogicFile curEntry = getWritableLogicFile(position);

        if (curEntry == null) {
            ret = false;
        } else {
            CloudLongClickListener.popupMenu(curEntry, getLister(), this.mPageData);
            ret = true;
        }

        // Returns true only when an entry exists at the position, which consumes the event.
        return ret; // consume click event
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Type 1 means folder. Entering a folder goes through the page's generic navigation with
        // FORWARD and this provider's handle mode, which leads back to gotoDir with the entry's
        // path.
        if (dataFiles.get(position).getType() == 1) {
            curFile = dataFiles.get(position);
            String dirPath = dataFiles.get(position).getPath();
            this.mPageData.gotoDirGeneric(dirPath, DIR_ENTER_MODE.FORWARD, getHandleMode());
        } else {

            // Any non-folder entry is handed to the cloud file opener with its wrapper.
            FileOperator.open_cloud_file(getWritableLogicFile(position), getLister());

        }
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    @Override
    public String getPath(int position) {
        return dataFiles.get(position).getPath();
    }

    @Override
    public String getPath(String filename) {
        return null;
    }

    @Override
    public String getListingPath() {

        // Returns the drive's display name while folderId is "0"; otherwise null.
        if (folderId.equals("0")) {
            return getLister().getString(R.string.kdrive);
        }

        return null;
    }

    @Override
    public boolean InternalCopy(Set<?> fileSet, FeLogicFile dest, FileCopyWorker worker) {
        return internalCopyImpl(fileSet, dest, worker, false);
    }

    @Override
    public boolean InternalCut(Set<?> fileSet, FeLogicFile dest, FileCopyWorker worker) {
        return internalCopyImpl(fileSet, dest, worker, true);
    }

    /**
     * Appends a trailing slash to the path unless it is the root "/".
     */
    public String choose_path(String str) {
        // For example "/docs" becomes "/docs/" while "/" stays "/", so appending a name gives
        // "/docs/x" or "/x".
        if (!str.equals("/")) {
            str = str + "/";
        }
        return str;
    }

    /**
     * Copies or moves each entry on the server into dest. When the target name already exists, the
     * user is asked unless apply_2_all is set. A skip decision moves on to the next file.
     * Otherwise the existing target is deleted and the operation is retried once. A failed delete
     * or retry, or any other error, stops the whole batch with false.
     */
    private boolean internalCopyImpl(Set<?> fileSet, FeLogicFile dest, FileCopyWorker worker, boolean move) {
        // Each file gets a sub-progress range of 0 to 1: it is set to 0 before the server call and
        // to 1 after success.
        worker.enableSubProgressValue(1);

        for (Object file : fileSet) {
            worker.updateProgressValue();

            worker.updateSubProgressValue(0);

            // Keys must be KDriveFeLogicFile objects, as getWritableLogicFile(Object) casts them
            // directly.
            FeLogicFile srcFile = getWritableLogicFile(file);

            worker.updateProgressText(srcFile.getName() + " -> " + dest.getHumanReadablePath());

            try {
                if (move) {
                    // The target is the destination folder's path plus the source name, so the
                    // entry keeps its name.
                    KDriverUtil.getApiInstance().move(srcFile.getPath(),
                            choose_path(((KDriveFeLogicFile) dest).getDistPath()) + srcFile.getName());
                } else {
                    KDriverUtil.getApiInstance().copy(srcFile.getPath(),
                            choose_path(((KDriveFeLogicFile) dest).getDistPath()) + srcFile.getName());
                }
                worker.updateSubProgressValue(1);

            } catch (SybedorException e5) {
                // file exists
                if (e5.toString().contains("already exists")) {
                    // With apply_2_all set, the earlier answer stored in worker.skip is reused
                    // without prompting again.
                    if (worker.apply_2_all) {
                        if (worker.skip)
                            continue;
                    } else {
                        // Blocks until the user answers; worker.skip then holds the decision for
                        // this file.
                        worker.alertUserAndWait(dest.getPath() + "/" + srcFile.getName());

                        if (worker.skip)
                            continue;
                    }

                    // getFile returns the existing entry with that name in dest. If the name is
                    // not listed it returns a placeholder, whose delete succeeds without a server
                    // call.
                    FeLogicFile df = dest.getFile(dest, srcFile.getName());

                    if (df.delete()) {

                        try {
                            // Repeats the same call once after the delete; a second failure ends
                            // the batch.
                            if (move) {
                                KDriverUtil.getApiInstance().move(srcFile.getPath(),
                                        choose_path(((KDriveFeLogicFile) dest).getDistPath()) + srcFile.getName());
                            } else {
                                KDriverUtil.getApiInstance().copy(srcFile.getPath(),
                                        choose_path(((KDriveFeLogicFile) dest).getDistPath()) + srcFile.getName());
                            }
                            worker.updateSubProgressValue(1);

                        } catch (SybedorException e) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean performCopy(FeLogicFile srcFile, FeLogicFile destDir, FeProgressWorker worker) {
        // The download branch runs only for a cloud source going into a local folder; every other
        // pair takes the upload branch below.
        if (srcFile instanceof KDriveFeLogicFile && destDir.getAttachedDataProvider() instanceof LocalFileDataProvider) { // 获取下载链接
            try {
                // For example a destination "/sdcard/dl" and a file "a.txt" give
                // "/sdcard/dl/a.txt". The file is created first, then opened for writing, which
                // truncates any existing content.
                File localFile = new File(choose_path(destDir.getPath()) + srcFile.getName());
                localFile.createNewFile();
                OutputStream os = new FileOutputStream(localFile);
                try {
                    String path = srcFile.getPath();
                    KDriverUtil.getApiInstance().downloadFile(path, os, null);
                } finally {
                    // The local stream is closed even when the download throws, and the exception
                    // still reaches the catches below.
                    os.close();
                }
                return true;
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only when a caught exception was printed; the partial local file is left as
            // it is.
            return false;
        } else {
            try {
                // In this branch srcFile's path is read as a local file path and streamed to the
                // cloud path built from destDir.
                String localFile = srcFile.getPath();
                InputStream is = new FileInputStream(localFile);
                try {
                    String path = choose_path(destDir.getPath()) + srcFile.getName();
                    // The declared length comes from srcFile.getSize(), which must match the bytes
                    // read from the stream.
                    KDriverUtil.getApiInstance().uploadFile(path, is, srcFile.getSize(), true, null);
                } finally {
                    try {
                        // A close failure is only printed, so a finished upload still returns
                        // true.
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (SybedorIOException e) {
                e.printStackTrace();
            } catch (SybedorServerException e) {
                e.printStackTrace();
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public List<Object> getAllDataSnapshot() {
        // A new list holding the same entry objects, not copies.
        List<Object> ret = new ArrayList<Object>();
        for (KDriveFeLogicFile f : dataFiles) {
            ret.add(f);
        }
        return ret;
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {

        if (dataFiles != null) {
            Set<Object> st = new HashSet<Object>();

            // getMulResult gives selected list positions, used directly as dataFiles indices.
            Set<Integer> mulResults = getMulResult();

            System.out.println("selection == " + (mulResults != null ? mulResults.toString() : 0));
            for (Integer index : mulResults) {

                st.add(dataFiles.get(index));
            }

            return st;
        }
        // No listing has been loaded yet.
        return null;

    }

    @Override
    public Object getSinglePasteDataCopy(int position) {
        // Returns the live entry from dataFiles, not a copy.
        return getWritableLogicFile(position);
    }

    @Override
    public FeLogicFile getWritableLogicFile(String filename) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String fullpath) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int position) {
        return dataFiles != null ? dataFiles.get(position) : null;

    }

    @Override
    public FeLogicFile getWritableLogicFile(Object key) {
        // Valid only for keys produced by this provider's snapshots; any other key type fails the
        // cast.
        return (KDriveFeLogicFile) key;

    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        if (curFile != null) {
            // The root's metadata type is forced to "folder", so getType reports 1 for it and
            // listFiles treats it as a folder.
            if (curFile.sybedorFile.path.equals("/")) {
                curFile.sybedorFile.type = "folder";
            }
            return curFile;
        }
        return null;
    }

    @Override
    public FeLogicFile[] getAllPicsDir() {
        // Works on the page's current provider rather than this one, and lists its current folder
        // only if that provider is a KDriveDataProvider.
        FeDataProvider p = mPageData.getCurrentProvider();

        if (p instanceof KDriveDataProvider) {
            KDriveDataProvider pp = (KDriveDataProvider) p;

            if (pp.getCurrentPathLogicFile() != null) {

                return pp.getCurrentPathLogicFile().listFiles();
            }

        }

        return null;
    }

    @Override
    public String getFileLink(int position) {

        KDriveFeLogicFile file = dataFiles.get(position);
        String str = null;
        SybedorPublicLink kpLink = null;
        // Only plain files get a link; folders and failed share calls return null. The share path
        // is parentPath plus the entry name.
        if (file.sybedorFile.type.equals("file")) {
            try {
                kpLink = KDriverUtil.getApiInstance().shares(choose_path(parentPath) + file.name, null, null);

                str = kpLink.url;
            } catch (SybedorException e2) {
                e2.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Wraps a SybedorFile for the generic file UI. With a null sybedorFile it stands for a
     * not-yet-existing entry named under parentKfile.
     */
    private class KDriveFeLogicFile implements FeLogicFile {

        /**
         * Null only for placeholders. In that case paths are built from parentKfile and name
         * instead.
         */
        private SybedorFile sybedorFile;

        private String name;

        /**
         * False only for placeholders built through getFile; mkdir acts only when this is false.
         */
        private boolean exist;

        private SybedorFile parentKfile;

        public KDriveFeLogicFile(SybedorFile file, SybedorFile parent) {
            sybedorFile = file;
            exist = true;
            name = sybedorFile.name;
            parentKfile = parent;
            // Overwrites the entry's path with the provider's current parentPath plus its name.
            sybedorFile.path = choose_path(parentPath) + name;
        }

        public KDriveFeLogicFile(SybedorFile file) {
            sybedorFile = file;
            exist = true;
            name = sybedorFile.name;
            // The one-argument form leaves the entry's path as it already is.
            parentKfile = null;
        }

        /**
         * Placeholder for an entry that does not exist yet. Its path is name appended under the
         * parent's path.
         */
        private KDriveFeLogicFile(SybedorFile parent, String name) {
            exist = false;
            sybedorFile = null;
            this.name = name;
            parentKfile = parent;
        }

        @Override
        public InputStream getInputStream() {
            return null;
        }

        private String getUploadUrl() {
            SybedorURL uploadUrl = null;
            try {
                // Asks for an upload URL for the folder that holds this entry: the parent path of
                // a real entry, or the parent folder's path for a placeholder.
                uploadUrl = KDriverUtil.getApiInstance().getUploadUrl(choose_path(sybedorFile != null ? sybedorFile.parentPath() : parentKfile.path), true);
            } catch (SybedorIOException e1) {
                e1.printStackTrace();
            }
            return uploadUrl != null ? uploadUrl.toString() : null;
        }

        @Override
        public OutputStream getOutputStream() {
            // Returns null when no upload URL is available or opening the connection fails.
            KDriveOutputStream out = null;
            try {
                final String BOUNDARY = "---------7d4a6d158c9";
                final String MULTIPART_FORM_DATA = "multipart/form-data";

                String urlString = getUploadUrl();
                if (urlString != null) {
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A connect timeout of 0 means no timeout under HttpURLConnection rules.
                    conn.setConnectTimeout(0);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");

                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);

                    conn.connect();

                    DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                    // The part header uses the entry name both as the form field name and as the
                    // filename.
                    String p1 = "Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + name + "\"\r\n";
                    String p2 = "Content-Type: "
                            + FileOperator.getContentType(FileOperator.getExtendFileName(name))
                            + "\r\n\r\n";

                    // Only the opening boundary and part headers are written here; the body comes
                    // from the caller's writes and the closing boundary from flush.
                    final String preamble = "--" + BOUNDARY + "\r\n" + p1 + p2;

                    outStream.write(preamble.getBytes());

                    out = new KDriveOutputStream(outStream, conn);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return out;
        }

        /**
         * Passes body bytes to the connection's stream and finishes the multipart request in
         * flush.
         */
        private class KDriveOutputStream extends OutputStream {

            private OutputStream parent;

            private HttpURLConnection conn;

            KDriveOutputStream(OutputStream parent, HttpURLConnection conn) {
                this.parent = parent;
                this.conn = conn;
            }

            @Override
            public void close() throws IOException {
                // Only closes the stream; it neither writes the closing boundary nor reads the
                // response, so flush must come first to commit the upload.
                parent.close();
            }

            @Override
            public void flush() throws IOException {
                // Each call appends a line break and the closing delimiter, so flush belongs after
                // the last body write.
                parent.write("\r\n".getBytes());

                final String BOUNDARY = "---------7d4a6d158c9";
                byte[] endData = ("--" + BOUNDARY + "--\r\n").getBytes();
                parent.write(endData);
                parent.flush();

                // Reading the response code completes the request; any status other than 200
                // closes the stream and throws.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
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

        /**
         * Deletes by this entry's own path. A placeholder reports success without contacting the
         * server.
         */
        @Override
        public boolean delete() {

            // Starts as true, so a placeholder counts as deleted without any server call.
            boolean ret = true;

            if (sybedorFile != null) {

                try {
                    // Deletes by this entry's own path; only a server exception turns the result
                    // false.
                    KDriverUtil.getApiInstance().delete(sybedorFile.path);
                } catch (SybedorException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }

            return ret;
        }

        @Override
        public boolean renameTo(String newName) {
            boolean ret = false;

            if (sybedorFile != null) {
                try {
                    // Both old and new paths are taken from the entry's own folder. On success the
                    // server's returned metadata replaces sybedorFile.
                    SybedorFile kf = KDriverUtil.getApiInstance().move(sybedorFile.path,
                            choose_path(sybedorFile.parentPath()) + newName);

                    // After a successful move, name and metadata both describe the renamed entry.
                    sybedorFile = kf;
                    name = newName;

                    ret = true;

                } catch (SybedorException e) {
                    ret = false;
                }
            }

            return ret;
        }

        @Override
        public boolean create(String name, int type) {
            boolean ret = true;
            // Only type 1 (folder) is supported; other types return false without a server call.
            if (type == 1) {
                try {
                    // The folder path comes from getFile: the existing child's path if the name is
                    // listed, otherwise this folder's path plus the name.
                    FeLogicFile kd = getFile(this, name);
                    if (kd == null) {
                        return false;
                    }

                    String pas = kd.getPath();

                    KDriverUtil.getApiInstance().createFolder(pas);

                } catch (SybedorException e) {
                    ret = false;
                }
            } else {
                ret = false;
            }

            return ret;
        }

        @Override
        public boolean exists() {
            return exist;
        }

        @Override
        public int getType() {
            // Returns 1 only for metadata typed "folder"; files and placeholders give 0.
            return sybedorFile != null && sybedorFile.type.equals("folder") ? 1 : 0;
        }

        @Override
        public long getSize() {
            return sybedorFile != null ? sybedorFile.size : 0;
        }

        @Override
        public long lastModified() {
            // Milliseconds since the epoch from the entry's modify time; placeholders give 0.
            return sybedorFile != null ? sybedorFile.modify_time.getTime() : 0;
        }

        @Override
        public long length() {
            return getSize();
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean mkdir() {
            boolean result = true;

            // Creates the folder only for a placeholder with a parent; an existing entry returns
            // true without a server call.
            if (!exist && parentKfile != null) {
                try {
                    KDriverUtil.getApiInstance().createFolder(choose_path(parentKfile.path) + name);
                } catch (SybedorException e) {
                    result = false;
                }
            }

            return result;
        }

        public String getDistPath() {
            // Same path rule as getPath: for example a placeholder "b" under parent "/docs" gives
            // "/docs/b".
            return sybedorFile != null ? sybedorFile.path : parentKfile != null ? choose_path(parentKfile.path) + name : null;
        }

        @Override
        public String getPath() {
            return sybedorFile != null ? sybedorFile.path : parentKfile != null ? choose_path(parentKfile.path) + name : null;
        }

        @Override
        public String getHumanReadablePath() {
            // For a placeholder this is the parent folder's path without the name, which
            // internalCopyImpl shows as the copy destination.
            return sybedorFile != null ? sybedorFile.path : parentKfile != null ? parentKfile.path : null;
        }

        @Override
        public FeLogicFile[] listFiles() {
            FeLogicFile[] ret = null;

            if (sybedorFile != null
                    && sybedorFile.type.equals("folder")) {

                // Children are fetched lazily. The fetched metadata replaces sybedorFile, so later
                // calls reuse its file list.
                if (sybedorFile.files == null) {
                    try {
                        SybedorFile kf = KDriverUtil.getApiInstance().metadata(sybedorFile.path, true);
                        sybedorFile = kf;
                    } catch (SybedorException e) {
                        return ret;
                    }
                }

                ret = new FeLogicFile[sybedorFile.files.size()];

                int index = 0;
                for (SybedorFile sybedorF : sybedorFile.files) {
                    // Each child's path is set from this folder's path before wrapping; the
                    // one-argument constructor keeps it.
                    sybedorF.path = choose_path(sybedorFile.path) + sybedorF.name;

                    ret[index++] = new KDriveFeLogicFile(sybedorF);
                }
            } else if (sybedorFile != null && sybedorFile.type.equals("file")) {
                FeLogicFile[] fls = new FeLogicFile[1];
                fls[0] = new KDriveFeLogicFile(sybedorFile);
                ret = fls;
            }

            return ret;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }

        @Override
        public FeLogicFile getFile(FeLogicFile parent, String name) {
            FeLogicFile dpf = null;

            // The name match is exact and case-sensitive and returns the first match.
            FeLogicFile[] this_dirs = parent.listFiles();

            if (this_dirs != null && this_dirs.length > 0) {
                for (FeLogicFile ff : this_dirs) {
                    if (ff.getName().equals(name)) {
                        dpf = ff;

                        return dpf;
                    }
                }
            }

            try {
                // No match: this folder's metadata becomes the parent of a placeholder. For
                // example parent "/docs" and name "a.txt" give a placeholder whose getPath is
                // "/docs/a.txt".
                SybedorFile kf = KDriverUtil.getApiInstance().metadata(parent.getPath(), true);

                KDriveFeLogicFile kd = new KDriveFeLogicFile(kf, name);
                kd.setExist(false);

                dpf = kd;
            } catch (SybedorException e) {
                // A failed metadata call yields null, which callers such as create check for.
                dpf = null;
                e.printStackTrace();
            }

            return dpf;
        }

        @Override
        public FeLogicFile getParentLogicFile() {
            SybedorFile kf;
            if (sybedorFile != null) {
                try {
                    // Fetches the parent folder's metadata fresh on each call; placeholders and
                    // fetch errors give null.
                    kf = KDriverUtil.getApiInstance().metadata(sybedorFile.parentPath(), true);

                    return new KDriveFeLogicFile(kf);

                } catch (SybedorException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public FeDataProvider getAttachedDataProvider() {
            return KDriveDataProvider.this;
        }

        @Override
        public boolean isSupportFolderDelete() {
            return true;
        }
    }

}
