/*
 * Shows a remote drive, reached through the Sybedor API client, as a browsable file list, and
 * supports upload, download, copy, move, delete, rename, folder creation and share links for its
 * entries. The inner KDriveFeLogicFile wraps one remote entry, or a placeholder name under a
 * parent, and turns each file operation into an API call on its path. gotoDir fetches a folder's
 * metadata, wraps its children into dataFiles and caches that list per path in static
 * soft-referenced maps. Later visits reuse the cached list until setForceReload or a
 * pull-to-refresh forces a new fetch. Clicks, selection snapshots and paste operations all index
 * into dataFiles, so they depend on the most recent gotoDir. Folder paths are joined to names
 * through choose_path, which adds a slash to every folder path except root.
 */
package obbetra.filexpert.dataprovider.cloud.kdrive;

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
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.CloudDataProvider;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.InternalOperationProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudFileLink;
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.FileOperator;

/**
 * Per-instance fields (dataFiles, curFile, parentPath, forceRefresh) describe the folder entered
 * last. The two history maps are static, so every instance of this provider shares them.
 */
public class KDriveDataProvider extends LegacyDataProviderBase implements
        FeLogicFileDataProvider, PasteboardDataProvider, CopyOperationProvider,
        InternalOperationProvider, CloudFileLink, CloudGallery, CloudDataProvider {

    /**
     * Wraps one SybedorFile. With exist false, it is a placeholder for a name that does not exist
     * yet under parentKfile, and sybedorFile is null.
     */
    private class KDriveFeLogicFile implements FeLogicFile {
        private String name;
        /**
         * Null only for placeholders. listFiles and renameTo replace it with the object the API
         * returns.
         */
        private SybedorFile sybedorFile;
        /**
         * Used to build a placeholder's path. It is null for entries made with the one-argument
         * constructor.
         */
        private SybedorFile parentKfile;
        private boolean exist;

        /**
         * Passes written bytes straight into the multipart request body. flush writes the closing
         * boundary and reads the HTTP status, so it belongs after all file bytes and before close;
         * calling it again would append another closing boundary.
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
                // Only the request stream is closed. The response is checked in flush, so closing
                // without flushing never sends the closing boundary.
                this.parent.close();
            }

            @Override
            public void flush() throws IOException {
                // The CRLF ends the file part, and the boundary followed by "--" ends the
                // multipart body. This boundary must match the one in the Content-Type header set
                // by getOutputStream.
                this.parent.write("\r\n".getBytes());
                final String BOUNDARY = "---------7d4a6d158c9";
                byte[] end_data = (("--" + BOUNDARY + "--\r\n").getBytes());
                this.parent.write(end_data);
                this.parent.flush();
                // getResponseCode makes the connection finish sending the request and read the
                // status. Any code other than 200 closes the stream and throws, so the caller sees
                // the upload as failed.
                if (this.conn.getResponseCode() != 200) {
                    this.parent.close();
                    throw new IOException(
                            "Cannot commit file on remote drop box server");
                }
            }

            @Override
            public void write(byte[] buffer, int offset, int count)
                    throws IOException {
                this.parent.write(buffer, offset, count);
            }

            @Override
            public void write(byte[] buffer) throws IOException {
                this.parent.write(buffer);
            }

            @Override
            public void write(int b) throws IOException {
                this.parent.write(b);
            }
        }

        /**
         * Sets the wrapped SybedorFile's path in place from the provider's current parentPath, not
         * from parentFile, which is only stored. For example, parentPath "/docs" and name "a.txt"
         * give "/docs/a.txt", and root "/" gives "/a.txt". gotoDir sets parentPath before it calls
         * this for each child.
         */
        public KDriveFeLogicFile(SybedorFile file,SybedorFile parentFile) {
            this.sybedorFile = file;
            this.exist = true;
            this.name = file.name;
           
            this.parentKfile=parentFile;
            sybedorFile.path=choose_path(parentPath)+name;
        }
        
        /**
         * Keeps whatever path the SybedorFile already carries, so callers such as listFiles set it
         * first.
         */
        public KDriveFeLogicFile(SybedorFile file) {
            this.sybedorFile = file;
            this.exist = true;
            this.name = file.name;
            this.parentKfile=null;
        }

        /**
         * Placeholder for a child that does not exist yet. getPath() derives its path from
         * choose_path(parent.path) + name.
         */
        private KDriveFeLogicFile(SybedorFile parent, String name) {
            this.exist = false;
            this.sybedorFile = null;
            this.name = name;
            this.parentKfile = parent;

        }

        @Override
        public InputStream getInputStream() {
            // Remote content is not streamed through this method; performCopy downloads it with
            // downloadFile instead.
            return null;
        }

        /**
         * Asks for an upload URL for this entry's own folder. Returns null when the API call fails.
         */
        private String getUploadUrl() {
            SybedorURL url = null;
            try {
                // An existing entry names its folder through parentPath(), and a placeholder uses
                // its parent's path. Both resolve to the folder the file will land in. Only
                // SybedorIOException is caught here.
                url = KDriverUtil.getApiInstance().getUploadUrl(
                        choose_path(sybedorFile != null ? sybedorFile.parentPath() : parentKfile.path), true);
            } catch (SybedorIOException e) {
                e.printStackTrace();
            }
            return url != null ? url.toString() : null;
        }

        @Override
        public OutputStream getOutputStream() {
            // Stays null when no upload URL is available or opening the connection fails, so
            // callers must check for null before writing.
            KDriveOutputStream stream = null;
            try {
                final String BOUNDARY = "---------7d4a6d158c9";
                String CHARSET = "UTF-8";
                String MULTIPART_FORM_DATA = "multipart/form-data";
                String urlString = getUploadUrl();
                if (urlString != null) {
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    // A timeout of zero means HttpURLConnection waits without limit while
                    // connecting.
                    conn.setConnectTimeout(0);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", CHARSET);
                    // The boundary here must match the one KDriveOutputStream.flush writes at the
                    // end of the body.
                    conn.setRequestProperty(
                            "Content-Type",
                            (MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY));
                    conn.connect();
                    DataOutputStream outStream = new DataOutputStream(
                            conn.getOutputStream());
                    // The entry's name serves as both the form field name and the filename. The
                    // part's content type comes from FileOperator, based on the name's extension.
                    String dispositionLine = "Content-Disposition: form-data;name=\"" + name
                            + "\";filename=\"" + name + "\"\r\n";
                    String typeLine = "Content-Type: "
                            + FileOperator.getContentType(FileOperator
                                    .getExtendFileName(name)) + "\r\n\r\n";
                    // Writes the opening boundary and the part headers, which end in a blank line.
                    // The caller's bytes that follow become the file body.
                    outStream.write(new String(("--" + BOUNDARY + "\r\n") + dispositionLine
                            + typeLine).getBytes());

                    stream = new KDriveOutputStream(outStream, conn);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return stream;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean delete() {
            // A placeholder has nothing remote to delete and reports success. After a remote
            // delete, the entry is also dropped by name from the provider's current list. On an
            // API error the list is left unchanged and false is returned.
            if (sybedorFile != null) {
                try {
                    KDriverUtil.getApiInstance().delete(sybedorFile.path);
                } catch (SybedorException e) {
                    e.printStackTrace();
                    return false;
                }
                removeFromCurrent(sybedorFile.name);
            }
            return true;
        }

        @Override
        public boolean renameTo(String newName) {
            // Renames by moving the entry to its own parent folder under newName. It then takes
            // the SybedorFile the API returns and marks the provider for reload. Placeholders and
            // API errors return false without reporting the exception.
            if (sybedorFile != null) {
                try {
                    SybedorFile kf = KDriverUtil.getApiInstance().move(
                            sybedorFile.path,
                            choose_path(sybedorFile.parentPath()) + newName);
                    sybedorFile = kf;
                    this.name = newName;
                    setForceReload();
                    return true;
                } catch (SybedorException e) {
                }
            }
            return false;
        }

        @Override
        public boolean create(String name, int mode) {
            // Only directories are supported; any other mode returns false. getFile yields the
            // existing child when the name is taken, or a placeholder whose path is this folder's
            // path plus the name. For example, "/docs" and "new" give "/docs/new".
            if (mode == FeLogicFile.TYPE_DIR) {
                try {
                    FeLogicFile kd = getFile(this,
                            name);
                    if (kd == null) {
                        return false;
                    }
                    String folderPath = kd.getPath();
                    KDriverUtil.getApiInstance()
                            .createFolder(folderPath);
                    setForceReload();
                } catch (SybedorException e) {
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
            // Placeholders and entries with a null type count as files. Only the type "folder"
            // makes a directory.
            return sybedorFile != null
                    && sybedorFile.type != null
                    && sybedorFile.type
                            .equals("folder") ? FeLogicFile.TYPE_DIR
                    : FeLogicFile.TYPE_FILE;
        }

        @Override
        public long getSize() {
            return sybedorFile != null ? sybedorFile.size : 0;
        }

        @Override
        public long lastModified() {
            // modify_time is turned into epoch milliseconds; placeholders report 0.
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
            // Only a placeholder with a known parent creates a folder, at the parent's path plus
            // the name. An existing entry returns true without any API call. exist stays false
            // even after the folder is created.
            if (!exist) {
                if (parentKfile != null) {
                    try {
                        KDriverUtil
                                .getApiInstance()
                                .createFolder(
                                        choose_path(parentKfile.path) + name);
                    } catch (SybedorException e) {
                        return false;
                    }
                }
                KDriveDataProvider.this.setForceReload();
            }
            return true;
        }

        @Override
        public String getPath() {
            // Existing entries return their stored path. Placeholders derive one from the parent,
            // so parent "/docs" and name "b" give "/docs/b". With neither, the result is null.
            return sybedorFile != null ? sybedorFile.path
                    : (parentKfile != null ? (choose_path(parentKfile.path) + name)
                            : null);
        }

        /**
         * Gives the same result as getPath. internalCopyImpl calls it on the destination to build
         * each target path.
         */
        public String getDistPath() {
            return sybedorFile != null ? sybedorFile.path
                    : (parentKfile != null ? (choose_path(parentKfile.path) + name)
                            : null);
        }
        @Override
        public String getHumanReadablePath() {
            // Unlike getPath, a placeholder reports its parent's path here, without its own name.
            return sybedorFile != null ? sybedorFile.path
                    : (parentKfile != null ? parentKfile.path : null);
        }

        @Override
        public FeLogicFile[] listFiles() {
            // Children come from the cached files list. Only when that list is null does it fetch
            // metadata with children and replace sybedorFile. A file lists itself as a one-element
            // array. Placeholders, other types and API errors give null.
            FeLogicFile[] files = null;
            if (sybedorFile != null
                    && sybedorFile.type
                            .equals("folder")) {
                if (sybedorFile.files == null) {
                    try {
                        SybedorFile kf = KDriverUtil.getApiInstance()
                                .metadata(sybedorFile.path, true);
                        sybedorFile = kf;
                    } catch (SybedorException e) {
                        return files;
                    }
                }
                files = new FeLogicFile[sybedorFile.files.size()];
                int index = 0;
                for (SybedorFile sybedorF : sybedorFile.files) {
                	// Each child's path is rebuilt from this folder's path, so "/docs" and "x"
                	// give "/docs/x", whatever path the API supplied.
                	sybedorF.path = choose_path(sybedorFile.path)+sybedorF.name;
                    files[index++] = new KDriveFeLogicFile(sybedorF);
                }
            } else if (sybedorFile != null
                    && sybedorFile.type.equals("file")) {
                files = new FeLogicFile[] { new KDriveFeLogicFile(sybedorFile) };
            }
            return files;
        }

        @Override
        public FeLogicFile getFile(FeLogicFile parent, String name) {
            // Looks through the children of the parent argument, not this entry. When the name is
            // absent, it fetches the parent's metadata and returns a placeholder under it, so
            // callers get an entry whose exists() is false. Null comes back only when that
            // metadata call fails.
            FeLogicFile[] files = parent.listFiles();
            if (files != null && files.length > 0) {
                for (FeLogicFile file : files) {
                    if (file.getName().equals(name)) {
                        return file;
                    }
                }
            }
            try {
                SybedorFile kf = KDriverUtil.getApiInstance().metadata(parent.getPath(), true);
                KDriveFeLogicFile createdFile = new KDriveFeLogicFile(kf, name);
                return createdFile;
            } catch (SybedorException e) {
                e.printStackTrace();
            }
            
            return null;
        }

        @Override
        public FeLogicFile getParentLogicFile() {
            // Fetches the parent's metadata on every call. Placeholders and API failures return
            // null.
            if (sybedorFile != null) {
                SybedorFile kf;
                try {
                    kf = KDriverUtil.getApiInstance().metadata(
                            sybedorFile.parentPath(), true);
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

    /**
     * Static and keyed by folder path. The SoftReference lets the garbage collector reclaim a
     * cached list under memory pressure, and shouldForceReload then drops the stale key.
     */
    private static Map<String, SoftReference<List<KDriveFeLogicFile>>> historyFiles = null;
    /**
     * Folder entry for each cached path, restored as curFile when the cached list is reused.
     */
    private static Map<String, KDriveFeLogicFile> historyParentFiles = null;
    /**
     * Path of the folder entered last. The two-argument KDriveFeLogicFile constructor and
     * getFileLink build child paths from it.
     */
    String parentPath = "";
    /**
     * Current listing. Adapter positions, selections and sorting all refer to this list.
     */
    private List<KDriveFeLogicFile> dataFiles = new ArrayList<KDriveFeLogicFile>();
    private String folderId = "0";//根目录id为0
    private SybedorFile currentFolder;
    private SybedorFile sybedorFile = null;
    /**
     * Set by setForceReload after remote changes. It is cleared only when gotoDir caches a
     * non-empty listing.
     */
    private boolean forceRefresh = false;
    private KDriveFeLogicFile curFile;

    public KDriveDataProvider(LegacyPageData<?> pageData,
            DataViewProvider viewClient) {
        // The cast means viewClient must be a LegacyDataViewProviderBase, or construction fails
        // with ClassCastException.
        super(pageData, (LegacyDataViewProviderBase) viewClient);
        init();
    }

    private void init() {

        setToolbarClient(new DefaultCloudToobarClient(this));

    }

    @Override
    public int gotoDir(String currentPath, DIR_ENTER_MODE mode,
            boolean callFromPullToRefresh) {
            // Creates the shared maps lazily. Then it reuses the cached listing unless a reload is
            // due, returning the entry count; otherwise it falls through to the fetching gotoDir.
            if (historyFiles == null) {
                historyFiles = new HashMap<String, SoftReference<List<KDriveFeLogicFile>>>();
            }
            if (historyParentFiles == null) {
            	historyParentFiles = new HashMap<String, KDriveFeLogicFile>();
            }
            if (shouldForceReload(currentPath, callFromPullToRefresh) == false) {
            	parentPath = currentPath;
                if (historyFiles != null) {
                	// shouldForceReload has just confirmed that the soft reference for this path
                	// still holds a list.
                	dataFiles = historyFiles.get(currentPath).get();
                }
                
                if (historyParentFiles.size() > 0) {
                	// Restores the folder entry so that getCurrentPathLogicFile matches the reused
                	// list.
                	curFile = historyParentFiles.get(currentPath);
                }
    			return dataFiles.size();
            } else {
                return gotoDir(currentPath, mode);
            }
        
        
    }

    private boolean shouldForceReload(String currentPath,
            boolean callFromPullToRefresh) {
        // The result is false only when neither a pull-to-refresh nor a pending forced reload
        // applies and the cache still holds a live list for the path. A cleared reference is
        // removed, so the next check for that path is a plain miss.
        boolean shouldReload = true;
        if (historyFiles != null) {
            if ((!callFromPullToRefresh) && (!forceRefresh)) {
                if (historyFiles.containsKey(currentPath)) {
                    SoftReference<List<KDriveFeLogicFile>> cur_files = historyFiles
                            .get(currentPath);
                    if (cur_files.get() == null) {
                        historyFiles.remove(currentPath);
                    } else {
                        shouldReload = false;
                    }
                }
            }
        }
        return shouldReload;
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE mode) {
    	// parentPath must be set before the loop below, because each child's constructor reads it
    	// to set the child's path.
    	parentPath = path;
        sybedorFile = null;
        try {
            sybedorFile = KDriverUtil.getApiInstance().metadata(parentPath, true);
        } catch (SybedorIOException e) {
            e.printStackTrace();
        } catch (SybedorServerException e) {
            e.printStackTrace();
        } catch (SybedorAuthExpiredException e) {
            e.printStackTrace();
        }
        // All three API exceptions are only printed, so a null result is the sole failure signal,
        // and it returns -1.
        if (sybedorFile == null) {
            return -1;
        }
        currentFolder = sybedorFile;
        curFile = new KDriveFeLogicFile(currentFolder);
        // a fresh list, so the one cached for the previous path stays intact
        dataFiles = new ArrayList<KDriveFeLogicFile>();

        for (SybedorFile kfile : currentFolder.files) {
            dataFiles.add(new KDriveFeLogicFile(kfile ,currentFolder));
        }

        int dataFileCount = dataFiles.size();
        // Empty folders are not cached and leave forceRefresh as it is, so revisiting one fetches
        // again.
        if (dataFileCount >= 1) {
            historyFiles.put(path, new SoftReference<List<KDriveFeLogicFile>>(
            		dataFiles));
    		historyParentFiles.put(path, curFile);
            forceRefresh = false;
        }
        return dataFiles.size();
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }
    
    @Override
    public boolean isNeedBackgroudRunning(boolean callFromPullToRefresh) {
        // Background work is reported exactly when a reload is due for the page's goto path.
        return shouldForceReload(mPageData.getGotoPath(),
                callFromPullToRefresh);
    }
    
    public void removeFromCurrent(String fname) {
        // Hands the first entry whose name equals fname to removeShown and stops, so the loop
        // never continues over a list that may have changed.
        List<KDriveFeLogicFile> files = dataFiles;
        if (files == null || files.size() == 0) {
            return;
        }
        for (FeLogicFile e : files) {
            if (fname.equals(e.getName())) {
                removeShown(files, e);
                break;
            }
        }
    }

    @Override
    public void setForceReload() {
        forceRefresh = true;
    }

    @Override
    public void sortResultIfNeeded() {
        // Order mode 1 sorts through a ReverseComparator wrapped around the comparator. Without a
        // comparator the order stays as fetched.
        Comparator<FeLogicFile> c = getFeLogicFileComparator();
        if (c != null) {
            if (getOrderMode() == 1) {
                Collections.sort(dataFiles,
                        new ReverseComparator(c));
            } else {
                Collections.sort(dataFiles, c);
            }
        }
    }

    @Override
    public int getHandleMode() {
        return Mode.KDRIVE_MODE;
    }

    @Override
    public List<String> getContentsNames() {
        List<String> names = new ArrayList<String>(dataFiles.size());
        for (KDriveFeLogicFile kf : dataFiles) {
            names.add(kf.name);
        }
        return names;
    }

    @Override
    public String getName(int index) {
        // index must be within dataFiles.
        return dataFiles == null ? null : (dataFiles.get(index).name);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        CheckedTextView ctv_select_btn;
        // List mode uses the ctv_sel view and every other mode uses ctv_select. The handler only
        // ever selects, never deselects, and it consumes the event by returning true.
        if (getListMode() == LegacyPageData.LIST_MODE) {
            ctv_select_btn = (CheckedTextView) view
                    .findViewById(R.id.ctv_sel);
        } else {
            ctv_select_btn = (CheckedTextView) view
                    .findViewById(R.id.ctv_select);
        }
        if (ctv_select_btn.isChecked() == false) {
            setChecked(position, true);
            ctv_select_btn.toggle();
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Folders navigate through the page data using this provider's handle mode; files are
        // opened through FileOperator.open_cloud_file.
        if (dataFiles.get(position).getType() == FeLogicFile.TYPE_DIR) {
            String dirPath = dataFiles.get(position).getPath();
            mPageData.gotoDirGeneric(dirPath, getHandleMode());
        } else {
            FeLogicFile feFile = getWritableLogicFile(position);
            FileOperator.open_cloud_file(feFile, getLister());
        }
    }

    @Override
    public String getPath(int index) {
        return dataFiles.get(index).getPath();
    }

    @Override
    public String getReadablePath() {
        // Returns the localized drive name when folderId is "0", and null otherwise.
        return folderId.equals("0")?this.getLister().getString(R.string.kdrive):null;
    }

    @Override
    public boolean InternalCopy(Set<?> src, FeLogicFile dest, CopyProgressTask worker) {
        return internalCopyImpl(src, dest, worker, false);
    }

    @Override
    public boolean InternalCut(Set<?> src, FeLogicFile dest, CopyProgressTask worker) {
        return internalCopyImpl(src, dest, worker, true);
    }

	/**
	 * Adds a separator unless path is exactly root, so "/docs" becomes "/docs/" and "/" stays "/".
	 * path must not be null.
	 */
	public String choose_path(String path){
    	if(!path.equals("/")){
    		path=path+"/";
    	}
    	return path;
    }

    /**
     * Each source item advances the main progress by one, and its sub-progress goes from 0 to 1
     * when done. dest must be a KDriveFeLogicFile because of the casts below. A name conflict is
     * detected from the exception text "already exists". The existing target is then deleted and
     * the operation retried once. A failed delete or retry, or any other error, stops the whole
     * batch and returns false.
     */
    private boolean internalCopyImpl(Set<?> src, FeLogicFile dest,
            CopyProgressTask worker, boolean isCut) {
      //设置一级进度，一个文件一个文件来添加进度
        worker.enableSubProgress(1);
        boolean ok = true;
        for (Object item : src) {
            worker.incrementProgressBy(1);
            worker.setSubProgress(0);
            // getWritableLogicFile(Object) casts the item, so every element of src must be a
            // KDriveFeLogicFile.
            FeLogicFile srcFile = getWritableLogicFile(item);
            worker.setMessage(srcFile.getName() + " -> " + dest.getHumanReadablePath());
            try {
                if (isCut) {
                    // 处理移动
                    KDriverUtil.getApiInstance().move(srcFile.getPath(), choose_path(((KDriveFeLogicFile) dest).getDistPath())+
                    srcFile.getName());
                } else {
                    // 处理复制
                    KDriverUtil.getApiInstance().copy(srcFile.getPath(), choose_path(((KDriveFeLogicFile) dest).getDistPath())+
                    srcFile.getName());
                }
                worker.setSubProgress(1);
            } catch (SybedorException e) {
                // Only a conflict reported by the API leads to overwrite handling; any other API
                // error ends the batch below.
                if(e.toString().contains("already exists")){
                	
                    // 重名处理
                    if (worker.isApply2All()) {
                        if (!worker.isSkip()) {
                            // With apply-to-all and no skip, the existing target is fetched by
                            // name and deleted without asking, then the operation is retried once.
                            FeLogicFile f = dest.getFile(dest, srcFile.getName());
                            if (f.delete()) {
                                try {
                                    if (isCut) {
                                        KDriverUtil.getApiInstance().move(srcFile.getPath(), (choose_path(((KDriveFeLogicFile) dest).getDistPath())+
                                            srcFile.getName()));
                                    } else {
                                    	KDriverUtil.getApiInstance().copy(srcFile.getPath(), choose_path(((KDriveFeLogicFile) dest).getDistPath())+
                                            srcFile.getName());
                                    }
                                    worker.setSubProgress(1);
                                } catch (SybedorException e1) {
                                    ok = false;
                                    break;
                                }
                            } else {
                                ok = false;
                                break;
                            }
                        } else {
                            // Skip with apply-to-all leaves this item as it is and moves on to the
                            // next.
                            continue;
                        }
                    } else {
                        // Without apply-to-all the user is asked for each conflict. The path shown
                        // joins dest.getPath() and the name with "/".
                        worker.ask4Overwrite(dest.getPath() + "/"
                                + srcFile.getName());
                        // If the user skips, nothing is done and the loop moves on to the next
                        // item.
                        if (!worker.isSkip()) {
                            FeLogicFile f = dest.getFile(dest, srcFile.getName());
                            if (f.delete()) {
                                try {
                                    if (isCut) {
                                    	KDriverUtil.getApiInstance().move(srcFile.getPath(), (choose_path(((KDriveFeLogicFile) dest).getDistPath())+
                                            srcFile.getName()));
                                    } else {
                                    	KDriverUtil.getApiInstance().copy(srcFile.getPath(), choose_path(((KDriveFeLogicFile) dest).getDistPath())+
                                            srcFile.getName());
                                    }
                                    worker.setSubProgress(1);
                                } catch (SybedorException e1) {
                                    ok = false;
                                    break;
                                }
                            } else {
                                ok = false;
                                break;
                            }
                        }
                    	
                    }
                    
                } else {
                    ok = false;
                    break;
                }
            }
        }
        return ok;
    }

    @Override
    public boolean performCopy(FeLogicFile srcFile, FeLogicFile destDir,
            CopyProgressTask worker) {
        // Downloads when the source is a drive entry and the destination belongs to a local
        // provider. Every other pairing uploads, reading srcFile's path as a local file. Any API
        // or I/O error returns false.
        if ((srcFile instanceof KDriveFeLogicFile)
                && (destDir.getAttachedDataProvider() instanceof LocalFileDataProviderBase)) {
            try {
            	File file = new File(choose_path(destDir.getPath())+
                        srcFile.getName());
                // Rejects a name that, once canonicalized, would land outside destDir, such as one
                // containing "../".
                if (!isInsideFolder(new File(choose_path(destDir.getPath())), file)) {
                    return false;
                }
                // Creates an empty file if none exists; FileOutputStream then truncates any
                // existing content.
                file.createNewFile();
             
                OutputStream os = new FileOutputStream(file);
                try {
                    String path=srcFile.getPath();
                    KDriverUtil.getApiInstance().downloadFile(
                    		path, os,null);
                } finally {
                    // Closing in finally releases the local file even when the download throws.
                    os.close();
                }
            } catch (SybedorIOException e) {
                e.printStackTrace();
                return false;
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
                return false;
            } catch (SybedorServerException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            try {
            	
                String localFile = srcFile.getPath();
                InputStream is = new FileInputStream(localFile);
                try {
                    String path=choose_path(destDir.getPath())+srcFile.getName();

                    // The upload size comes from srcFile.getSize(), and the boolean argument is
                    // passed as true.
                    KDriverUtil.getApiInstance().uploadFile(path,
                            is, srcFile.getSize(), true, null);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // An upload changes the remote folder, so the next gotoDir fetches again. The
                // download branch does not set this.
                this.setForceReload();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (SybedorIOException e) {
                e.printStackTrace();
                return false;
            } catch (SybedorServerException e) {
                e.printStackTrace();
                return false;
            } catch (SybedorAuthExpiredException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // A separator is added to the base so that a sibling with a longer name is not matched.
        // For example, base "/sd/dl" becomes "/sd/dl/", so "/sd/dl2/x" is rejected and "/sd/dl/x"
        // passes. Canonical paths also resolve ".." and symbolic links.
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        if (dataFiles != null) {
            // Maps the positions from getMulResult to entries, so those positions must still be
            // valid for the current dataFiles. Null comes back only when dataFiles is null.
            Set<Object> set = new HashSet<Object>();
            Set<Integer> selection = getMulResult();
            for (Integer i : selection) {
                set.add(dataFiles.get(i));
            }
            return set;
        }
        return null;
    }

    @Override
    public Object getSinglePasteDataCopy(int index) {
        return getWritableLogicFile(index);
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String path) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int index) {
        return dataFiles != null ? dataFiles.get(index) : null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(Object obj) {
        // Any object that is not a KDriveFeLogicFile throws ClassCastException.
        return (KDriveFeLogicFile) obj;
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        if (curFile != null) {
            // the root folder must be treated as a folder
            if (this.curFile.sybedorFile.path.equals("/")) {
                this.curFile.sybedorFile.type = "folder";
            }
            return this.curFile;
        }    
        return null;
    }

    @Override
    public FeLogicFile[] getAllPicsDir() {
        // Lists the current folder of whichever provider the page is showing, which is not
        // necessarily this instance. It returns null unless that provider is a KDriveDataProvider
        // with a current folder.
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
    public String getFileLink(int index) {
        KDriveFeLogicFile file = dataFiles.get(index);
        String url = null;
        SybedorPublicLink kpLink;
        // Only files get a link; folders and API failures return null. The shared path joins
        // parentPath and the name, so "/docs" and "a.txt" give "/docs/a.txt". The two remaining
        // arguments are passed as null.
        if (file.sybedorFile.type.equals("file")) {
            try {
                kpLink = KDriverUtil.getApiInstance().shares(choose_path(parentPath)+
                		file.name, null, null);
                url = kpLink.url;
            } catch (SybedorException e1) {
                e1.printStackTrace();
            }
        }
        return url;
    }

}
