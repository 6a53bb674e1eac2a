/*
 * Presents a Kanbox cloud folder as a browsable listing, with KanboxFeLogicFile wrapping each
 * remote entry and passing list, create, move, delete, download and upload to static KanboxUtil
 * calls. gotoDir fills dataFiles, the current listing read by the click, name, selection and sort
 * methods. Each fetched listing is also kept per path in a static map of soft references, so
 * revisiting a folder skips the network until the memory is reclaimed or setForceReload is called.
 * Operations that change the remote tree either remove the entry from dataFiles or set the reload
 * flag, so the next gotoDir fetches again. Uploads go either through a streamed multipart HTTPS
 * body from getOutputStream or through an HttpPost in performCopy.
 */
package obbetra.filexpert.dataprovider.cloud.kanbox;

import android.view.View;
import android.widget.AdapterView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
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
import obbetra.filexpert.dataprovider.cloud.CloudGallery;
import obbetra.filexpert.dataprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.CopyProgressTask;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

/**
 * Kanbox DataProvider Functions
 * 
 */
public class KanboxDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider,
        PasteboardDataProvider, InternalOperationProvider, CopyOperationProvider, CloudGallery, CloudDataProvider {
    /**
     * Inner class so each entry can reach the enclosing provider to flag reloads and prune the
     * shown list. type holds 1 for folders and 0 for files. fullpath is the remote path, and path
     * is its parent folder.
     */
    public class KanboxFeLogicFile implements FeLogicFile {
        /**
         * Writes pass straight through to the connection body. flush appends the closing boundary
         * and reads the server reply, so a caller must flush once after the last byte, before
         * close, for the upload to be committed.
         */
        private class KanboxOutputStream extends OutputStream {
            private OutputStream parent;
            private HttpURLConnection conn;

            KanboxOutputStream(final OutputStream s, final HttpURLConnection c) {
                parent = s;
                conn = c;
            }

            @Override
            public void close() throws IOException {
                // Close alone adds no end boundary and reads no response; that happens only in
                // flush.
                parent.close();
            }

            @Override
            public void flush() throws IOException {
                // Ends the file part with CRLF and then the closing delimiter, which is the header
                // boundary followed by two extra dashes. The boundary string here must stay
                // identical to the one in getOutputStream.
                parent.write("\r\n".getBytes());
                String BOUNDARY = "---------7d4a6d158c9";
                byte end_data[] = ("--" + BOUNDARY + "--\r\n").getBytes();
                parent.write(end_data);
                parent.flush();
                // getResponseCode completes the request and waits for the reply; any status other
                // than 200 closes the stream and is raised as an IOException.
                if (conn.getResponseCode() != 200) {
                    parent.close();
                    throw new IOException("Cannot commit file on remote Kanbox server");
                }
            }

            @Override
            public void write(final byte[] buffer, final int offset, final int count) throws IOException {

                parent.write(buffer, offset, count);

            }

            @Override
            public void write(final byte[] buffer) throws IOException {
                parent.write(buffer);
            }

            @Override
            public void write(final int b) throws IOException {
                parent.write(b);
            }
        }

        private String name;
        private String fullpath;
        private String path;

        private long size;
        private boolean exist;
        private int type;

        public KanboxFeLogicFile(final String name, final String fullpath, final long size, final boolean isFolder,
                final boolean exist) {
            this.name = name;
            this.fullpath = fullpath;
            if (fullpath == "") {
                this.path = "";
            } else {
                // The parent is the text before the separator that precedes the name. For
                // "/a/b.txt" with name "b.txt", temp is 2 and path is "/a". For "/b.txt", temp is
                // 0, so path stays "/". The root (empty fullpath) gets an empty path.
                int temp = fullpath.lastIndexOf(name) - 1;
                this.path = "/";
                if (temp >= 1)
                    this.path = fullpath.substring(0, temp);
            }

            this.size = size;
            this.type = isFolder ? 1 : 0;
            this.exist = exist;

        }

        /**
         * Creates a new directory inside this folder
         */
        @Override
        public boolean create(final String name, final int mode)

        {
            // Only a folder can create a child. getFile returns either the existing child or a
            // placeholder that does not exist yet, and mkdir then creates it remotely.
            if (type == 1) {
                FeLogicFile newDir = getFile(this, name);

                boolean r = newDir.mkdir();
                if (r) {
                    // Marks the provider so the next gotoDir skips the cached listing.
                    setForceReload();
                }
                return r;
            } else {
                return false;
            }

        }

        @Override
        public boolean delete() {
            if (KanboxUtil.delete(fullpath)) {
                // After a remote delete succeeds, only the matching entry is removed from the
                // shown list instead of forcing a full reload.
                removeFromCurrent(name);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean renameTo(final String newName) {
            // Keeps the entry in its parent folder and adds a separator unless the parent already
            // ends with '/'. Path "/a" with "c.txt" gives "/a/c.txt", and path "/" gives "/c.txt".
            String newPath = (getPath().endsWith("/") ? getPath() : getPath() + File.separator) + newName;
            boolean res = KanboxUtil.move(fullpath, newPath);
            if (res) {
                KanboxDataProvider.this.setForceReload();
            }
            return res;
        }

        @Override
        public boolean exists() {
            return exist;
        }

        @Override
        public String getHumanReadablePath() {
            String displayFullpath = fullpath;
            if (type == 1) {
                // The root's fullpath is the empty string, so it is shown as "/".
                return (fullpath.equals("") ? "/" : fullpath);
            } else
                return displayFullpath;
        }

        @Override
        public String getName() {
            return name;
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
        public long length() {
            // Folders report a length of 0, while getSize returns the stored size for either type.
            return type == 0 ? size : 0;
        }

        @Override
        public long lastModified() {
            // No timestamp is kept for remote entries, so 0 is reported.
            return 0;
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
            // Lists only folders that exist. A null from KanboxUtil.list is passed on as null;
            // otherwise the entries are copied into an array in server order.
            if (type == 1 && exist) {
                List<KanboxFeLogicFile> fileList = KanboxUtil.list(KanboxDataProvider.this, fullpath);
                if (fileList == null)
                    return null;
                FeLogicFile[] files = new FeLogicFile[fileList.size()];
                for (int i = 0; i < fileList.size(); i++)
                    files[i] = fileList.get(i);
                return files;
            }
            return null;
        }

        @Override
        public FeLogicFile getFile(final FeLogicFile parent, final String name) {
            KanboxFeLogicFile file;
            // Returns null unless parent is an existing folder. Otherwise it asks the server for
            // the named child; if none is returned, it builds a placeholder file with size 0 and
            // exists() false, which mkdir or getOutputStream can then create remotely.
            if (parent.getType() != FeLogicFile.TYPE_DIR || parent.exists() == false) {
                file = null;
            } else {
                file = KanboxUtil.getFile(KanboxDataProvider.this, ((KanboxFeLogicFile) parent).getFullPath(), name);
                if (file == null)// 不存在 需要新建
                {
                    String pathString = ((KanboxFeLogicFile) parent).getFullPath();
                    if (pathString.length() >= 1 && pathString.charAt(pathString.length() - 1) != '/') {

                    }
                    // The child path is the parent fullpath, then "/", then the name; under the
                    // root (fullpath "") the name "x" gives "/x".
                    file = new KanboxFeLogicFile(name, (((KanboxFeLogicFile) parent).getFullPath() + "/" + name), 0,
                            false, false);
                }
            }
            return file;
        }

        @Override
        public FeLogicFile getParentLogicFile() {
            // Builds the parent entry from this entry's path. A path of "/" gives the root, with
            // an empty name and fullpath. Otherwise the name is the last segment, so "/a/b" gives
            // name "b" and fullpath "/a/b".
            String path = getPath();
            String name = "";
            if (path.equals("/"))
                return new KanboxFeLogicFile(name, "", 0, true, true);

            name = path.substring(path.lastIndexOf('/') + 1);
            return new KanboxFeLogicFile(name, path, 0, true, true);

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
            // Folder Creation

            if (KanboxUtil.createFolder(fullpath)) {
                // On success this object turns into an existing folder in place, so it can serve
                // as a parent straight away.
                type = 1;
                exist = true;
                KanboxDataProvider.this.setForceReload();
                return true;
            } else
                return false;
        }

        public void setExist(final boolean b) {
            exist = b;

        }

        @Override
        public InputStream getInputStream() {
            // Opens a download stream for this entry's remote path through KanboxUtil.
            return KanboxUtil.download(fullpath);
        }

        @Override
        public OutputStream getOutputStream() {
            KanboxOutputStream getKanboxOutputStream = null;

            try {
                String BOUNDARY = "---------7d4a6d158c9";
                String MULTIPART_FORM_DATA = "multipart/form-data";
                // Opens a multipart POST to the upload URL for this path and writes the part
                // headers before returning, so the caller writes only file bytes. Any exception
                // leaves the result null.
                String uploadUrl = KanboxUtil.getUploadUrl(fullpath);
                URL url = new URL(uploadUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                // Allow Inputs & Outputs
                conn.setConnectTimeout(0);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                // The access token is read once, at the moment the stream is opened.
                conn.setRequestProperty("Authorization", "Bearer " + KanboxUtil.accessToken);

                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());

                // Both the form field name and the filename are the entry's name. The part's
                // Content-Type is looked up from the file extension.
                String attch = "Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + name + "\"\r\n";
                String ext = FileOperator.getExtendFileName(name);
                String contentType = "Content-Type: " + FileOperator.getContentType(ext) + "\r\n\r\n";

                // Writes the opening boundary and the part headers, ending with a blank line, so
                // the next bytes written form the file body.
                outStream.write(("--" + BOUNDARY + "\r\n" + attch + contentType).getBytes());
                getKanboxOutputStream = new KanboxOutputStream(outStream, conn);

            } catch (Exception e) {
            }

            return getKanboxOutputStream;
        }
    }

    /**
     * The listing shown now. It is the same list object stored in historyFiles for its path, so
     * changes to one show in the other.
     */
    private List<KanboxFeLogicFile> dataFiles;
    /**
     * Static, so every provider instance shares it and it outlives each of them. It is keyed by
     * path. Soft references let the garbage collector drop listings under memory pressure, which
     * shouldForceReload detects.
     */
    private static Map<String, SoftReference<List<KanboxFeLogicFile>>> historyFiles = null;

    /**
     * Set by setForceReload after remote changes; cleared only when the two-argument gotoDir
     * fetches successfully.
     */
    private boolean forceRefresh = false;

    private LegacyPageData pageData;

    public KanboxDataProvider(final LegacyPageData pd, final DataViewProvider dvp) {
        super(pd, (LegacyDataViewProviderBase) dvp);
        init();
        pageData = pd;
    }

    private void init() {
        this.setToolbarClient(new DefaultCloudToobarClient(this));
    }

    @Override
    public int gotoDir(final String path, final DIR_ENTER_MODE enter_mode, final boolean callFromPullToRefresh) {
        // The map is created lazily here, and the two-argument gotoDir writes into it, so it
        // depends on this having run first.
        if (historyFiles == null) {
            historyFiles = new HashMap<String, SoftReference<List<KanboxFeLogicFile>>>();
        }
        int r;
        if (!shouldForceReload(path, callFromPullToRefresh)) {

            // shouldForceReload has confirmed that the key exists with a live referent. If the
            // referent is cleared between that check and this get, the listing is fetched again.
            // The result is the number of entries.
            SoftReference<List<KanboxFeLogicFile>> list = historyFiles.get(path);
            dataFiles = list.get();
            r = dataFiles != null ? dataFiles.size() : gotoDir(path, enter_mode);
        } else {
            r = gotoDir(path, enter_mode);
        }
        return r;
    }

    private boolean shouldForceReload(final String path, final boolean callFromPullToRefresh) {
        // Returns false only when the call is not a pull-to-refresh, no reload is pending and the
        // path has a cached list that is still reachable. A cleared reference is removed from the
        // map along the way.
        boolean shouldForceReload = true;
        if (historyFiles != null && !callFromPullToRefresh && !forceRefresh) {
            if (historyFiles != null && historyFiles.containsKey(path)) {
                SoftReference<List<KanboxFeLogicFile>> curFiles = historyFiles.get(path);
                if (curFiles.get() == null) {
                    historyFiles.remove(path);
                } else {
                    shouldForceReload = false;
                }
            }
        }
        return shouldForceReload;
    }

    @Override
    public int gotoDir(final String gotoPath, final DIR_ENTER_MODE enterMode) {

        KanboxUtil.refreshToken();
        // A null listing returns -1 and leaves both the cache and forceRefresh unchanged, so the
        // next visit fetches again. A successful listing is cached under the exact path string and
        // clears the flag.
        dataFiles = KanboxUtil.list(this, gotoPath);

        if (dataFiles == null) {
            return -1;
        }
        historyFiles.put(gotoPath, new SoftReference<List<KanboxFeLogicFile>>(dataFiles));
        forceRefresh = false;
        return dataFiles.size();
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
        Comparator<FeLogicFile> c = getFeLogicFileComparator();
        // Nothing is sorted without both a comparator and a listing. Order mode 1 sorts with the
        // comparator reversed. The sort runs in place, so the cached list is reordered too.
        if (c == null | dataFiles == null) {
            return;
        }
        if (getOrderMode() == 1) {
            Collections.sort(dataFiles, new ReverseComparator(c));

        } else {
            Collections.sort(dataFiles, c);
        }
    }

    @Override
    public boolean isNeedBackgroudRunning(final boolean callFromPullToRefresh) {
        String path = pageData.getGotoPath();
        // Uses the same cache rule as gotoDir, with the page's target path, to decide whether a
        // background fetch is needed.
        return shouldForceReload(path, callFromPullToRefresh);
    }

    public void removeFromCurrent(final String fname) {
        List<KanboxFeLogicFile> current = dataFiles;
        // Does nothing for an empty or missing listing; only the first entry with a matching name
        // is passed to removeShown.
        if (current == null || current.size() == 0)
            return;
        for (FeLogicFile i : current) {
            if (fname.equals(i.getName())) {
                removeShown(current, i);
                break;
            }
        }

    }

    @Override
    public void setForceReload() {
        forceRefresh = true;

    }

    @Override
    public int getHandleMode() {
        return Mode.KANBOX_MODE;
    }

    @Override
    public List<String> getContentsNames() {
        // Names are returned in the current display order, after any sort.
        List<String> names = new ArrayList<String>();
        for (KanboxFeLogicFile f : dataFiles) {
            names.add(f.getName());
        }
        return names;
    }

    @Override
    public String getName(final int index) {
        return dataFiles.get(index).getName();
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        CheckedTextView ctv_select_btn;
        // The selection checkbox has a different view id in the list and grid layouts.
        if (this.getListMode() == LegacyPageData.LIST_MODE) {
            ctv_select_btn = (CheckedTextView) (view.findViewById(R.id.ctv_sel));
        } else {
            ctv_select_btn = (CheckedTextView) (view.findViewById(R.id.ctv_select));
        }

        // Long click only selects: an item that is already checked stays checked, and returning
        // true consumes the event.
        if (!ctv_select_btn.isChecked()) {
            this.setChecked(position, true);
            ctv_select_btn.toggle();
        }
        return true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        if (dataFiles == null)
            return;
        if (dataFiles.get(position).getType() == FeLogicFile.TYPE_DIR) {

            // Opening a folder appends its name to the current path and sends the page there in
            // this provider's mode. A file is opened through the cloud file opener.
            String gotoPath = DirTreeHelper.appendPath(getCurrentPath(), dataFiles.get(position).getName());

            mPageData.gotoDirGeneric(gotoPath, getHandleMode());
        } else {

            FileOperator.open_cloud_file(getWritableLogicFile(position), getLister());
        }
    }

    @Override
    public String getPath(final int index) {
        // Per-item paths are just the entry names, relative to the current folder.
        return getName(index);
    }

    @Override
    public String getReadablePath() {
        return getCurrentPath();
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(final String path) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(final int index) {
        return dataFiles.get(index);
    }

    @Override
    public FeLogicFile getWritableLogicFile(final Object pastedData) {
        // Paste data is the entry object itself, because getSinglePasteDataCopy returns the
        // listing's entry rather than a copy.
        return (FeLogicFile) pastedData;
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        String name = "";
        String fullpath = getCurrentPath();
        long size = 0;
        // A current path of length 1 or less, such as "/", becomes the empty-fullpath root form
        // that KanboxFeLogicFile uses. "/a/b" gives the name "b".
        if (fullpath.length() > 1) {
            name = getCurrentPath().substring(getCurrentPath().lastIndexOf('/') + 1);
        } else {
            fullpath = "";
        }
        return new KanboxFeLogicFile(name, fullpath, size, true, true);
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        Set<Object> result = new HashSet<Object>();
        // Each selected index is turned into its entry, so the set holds entries from the current
        // listing.
        Set<Integer> selection = getMulResult();
        Iterator<Integer> i = selection.iterator();
        while (i.hasNext()) {
            Integer index = i.next();
            result.add(getSinglePasteDataCopy(index));
        }

        return result;
    }

    @Override
    public Object getSinglePasteDataCopy(final int position) {
        return getWritableLogicFile(position);
    }

    @Override
    public boolean InternalCopy(final Set<?> src, final FeLogicFile dest, final CopyProgressTask worker) {
        if (worker != null) {
            // Sub-progress is sized to the number of source items and advances by one for each
            // item processed.
            worker.enableSubProgress(getSetCount(src));
            worker.setSubProgress(0);
        }
        int progress = 0;
        Iterator<?> it = src.iterator();
        while (it.hasNext()) {
            FeLogicFile srcFile = getWritableLogicFile(it.next());
            if (internalFileCopy(srcFile, dest, false)) {
                return false;
            }
            progress++;
            if (worker != null) {
                worker.setSubProgress(progress);
            }
        }
        return true;
    }

    @Override
    public boolean InternalCut(final Set<?> src, final FeLogicFile dest, final CopyProgressTask worker) {
        if (worker != null) {
            worker.enableSubProgress(getSetCount(src));
            worker.setSubProgress(0);
        }
        int progress = 0;
        Iterator<?> it = src.iterator();
        while (it.hasNext()) {
            FeLogicFile srcFile = getWritableLogicFile(it.next());
            // Cut follows the same loop as InternalCopy but passes true to delete after copying.
            if (internalFileCopy(srcFile, dest, true)) {
                return false;
            }
            progress++;
            if (worker != null) {
                worker.setSubProgress(progress);
            }
        }

        return true;
    }

    /**
     * Counts by iterating over the set.
     */
    private int getSetCount(final Set<?> sets) {
        int count = 0;
        for (@SuppressWarnings("unused")
		Object obj : sets) {
            count++;
        }
        return count;
    }

    private boolean internalFileCopy(final FeLogicFile file, final FeLogicFile fo, final boolean delAfterCopy) {
        return true;
    }

    @Override
    public boolean performCopy(final FeLogicFile source, final FeLogicFile target, final CopyProgressTask worker) {
        if (target instanceof KanboxFeLogicFile && source instanceof KanboxFeLogicFile) {
            // When both sides are Kanbox entries, the copy runs on the server, with the target
            // path built from the target folder, then "/", then the source name.
            KanboxUtil.copy(((KanboxFeLogicFile) source).getFullPath(), ((KanboxFeLogicFile) target).getFullPath()
                    + "/" + source.getName());
            return true;
        } else if (target instanceof KanboxFeLogicFile
                && source.getAttachedDataProvider() instanceof LocalFileDataProviderBase) {
            // Upload local file
            KanboxFeLogicFile vf = (KanboxFeLogicFile) target;
            // A local source is uploaded from its path, with progress reported through the worker
            // and the bearer token sent in the Authorization header.
            String uploadUrl = KanboxUtil.getUploadUrl(vf.getFullPath() + "/" + source.getName());
            try {
                HttpPost httppost = NetworkUtil.createPostWithFeProgressWorker(uploadUrl, new File(
                        source.getPath()), worker);
                final String value = "Bearer " + KanboxUtil.accessToken;
                httppost.addHeader("Authorization", new String(value.getBytes(), "UTF-8"));
                DefaultHttpClient mHttpClient = KanboxUtil.getHttpsClient();
                HttpResponse response = mHttpClient.execute(httppost);
                if (response.getEntity() != null) {
                    // The response body is consumed before the status is read so the connection
                    // can be released. Only a status of 200 counts as success.
                    response.getEntity().consumeContent();
                }
                if (response.getStatusLine().getStatusCode() != 200) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            // A successful upload flags a reload so the new file appears on the next gotoDir.
            setForceReload();
            return true;
        }
        // Any other pairing, such as Kanbox to local, returns false here.
        return false;
    }

    @Override
    public FeLogicFile[] getAllPicsDir() {
        // Lists the current folder of the page's active provider, but only when that provider is a
        // Kanbox one; any other provider gives null.
        FeDataProvider pp = mPageData.getCurrentProvider();
        if (pp instanceof KanboxDataProvider) {
            pp = (KanboxDataProvider) pp;

            if (((KanboxDataProvider) pp).getCurrentPathLogicFile() == null) {
                return null;
            } else {
                return ((KanboxDataProvider) pp).getCurrentPathLogicFile().listFiles();
            }
        } else {
            return null;
        }

    }
}
