/*
 * Presents a Box account's folder tree as a browsable page in the file manager. gotoDir fetches
 * one folder level through BoxSynchronous, using the auth token for the server uuid. It wraps each
 * subfolder and file as a BoxnetFeLogicFile and caches them in dataFiles, which the list, click,
 * selection and gallery methods then read by position. Navigation state is the current folder, the
 * last listed path, and a stack of folder ids used for going back. The inner BoxnetFeLogicFile
 * performs downloads, multipart uploads, deletes, renames, folder creation and listings directly
 * against the service. Copy and cut run server-side, and folder copies are rebuilt recursively.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.boxnet;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.box.androidlib.Box;
import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.Utils.BoxConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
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
import java.util.Stack;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.batch.FileCopyWorker;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.InternalOperationProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudGallery;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr;

public class BoxnetDataProvider extends LegacyDataProviderBase implements
        FeLogicFileDataProvider, PasteboardDataProvider,
        InternalOperationProvider, CloudGallery {

    /**
     * Listing options passed unchanged to every getAccountTree call, both in gotoDir and in
     * BoxnetFeLogicFile.listFiles.
     */
    private static String[] list_params = { "onelevel", "simple" };
    /**
     * Entries of the folder listed by the last successful gotoDir: subfolders first, then files,
     * in server order until sortResultIfNeeded reorders them. It stays null until a listing
     * succeeds, and adapter positions index into it.
     */
    private List<BoxnetFeLogicFile> dataFiles;
    /**
     * Folder returned by the last successful listing; a REFRESH re-lists its id and
     * getCurrentPathLogicFile wraps it.
     */
    private BoxFolder currentFolder;

    /**
     * Resolved lazily on the first gotoDir from NetworkServerDataProvider's last server, then
     * kept; every auth token lookup in this file uses it.
     */
    private String uuid = null;

    /**
     * Path string given to the last successful gotoDir; a later call with the same string is
     * treated as a refresh.
     */
    private String path = null;

    // ids of the folders entered before the current one, used for going back
    private Stack<Long> pathWay;

    /**
     * Casts viewProvider to LegacyDataViewProviderBase, so a view provider of another kind fails
     * with ClassCastException.
     */
    public BoxnetDataProvider(LegacyPageData host,
            DataViewProvider viewProvider) {
        super(host, (LegacyDataViewProviderBase) viewProvider);
        init();
    }

    private void init() {
        // Installs the shared cloud toolbar client bound to this provider.
        setToolbarClient(new DefaultCloudToobarClient(this));
    }

    @Override
    public int gotoDir(String dirName, DIR_ENTER_MODE enterMode) {
        // Id 0 is used whenever no other id is found: for "/", for a forward name that matches no
        // cached folder, and for back or refresh with nothing stored.
        long target_id = 0;
        // The uuid is resolved only once; with no last server the call fails with -1 and no state
        // changes.
        if (uuid == null) {
            NetworkServerMgr.networkServer server = NetworkServerDataProvider.getLastServer();
            if (server == null)
                return -1;
            uuid = server.uuid;
        }
        // Guards against a server record whose own uuid is null.
        if (uuid == null) {
            return -1;
        }
        // Re-entering the listed path becomes a refresh, so the current folder id is reused and
        // nothing is pushed on the back stack.
        if (dirName.equals(path))
            enterMode = DIR_ENTER_MODE.REFRESH;
        // Going back pops the id pushed when the current folder was entered; with an empty stack
        // target_id stays 0.
        if (enterMode == DIR_ENTER_MODE.BACK) {
            if (!pathWay.isEmpty())
                target_id = pathWay.pop();
        } else if (enterMode == DIR_ENTER_MODE.REFRESH) {
            // A refresh before any successful listing has no current folder and falls back to id
            // 0.
            if (currentFolder != null) {
                target_id = currentFolder.getId();
            }
        } else {
            // The forward id is found by matching the last path segment against cached folder
            // entries (type 1), so only a child of the listed folder resolves. Example: after
            // listing "/a", gotoDir("/a/b") finds cached folder "b" and pushes the id of "/a".
            if (!dirName.equals("/")) {
                if (dataFiles != null) {
                    String folder_name = DirTreeHelper.getNameFromPath(dirName);
                    for (BoxnetFeLogicFile file : dataFiles) {
                        if (file.getType() == 1) {
                            if (folder_name.equals(file.getName())) {
                                target_id = file.getId();
                                // The current id is pushed only after a match, so a failed lookup
                                // leaves the back stack unchanged.
                                if (currentFolder != null)
                                    pathWay.push(currentFolder.getId());
                                break;
                            }
                        }
                    }
                }
            } else {
                // Entering the root is where the back stack is first created.
                if (pathWay == null)
                    pathWay = new Stack<Long>();
            }
        }
        try {
            // Blocking network fetch of one folder level. On IOException, the cached list, current
            // folder and path keep their old values, because they are replaced only after this
            // returns.
            BoxFolder folder = BoxSynchronous.getInstance4FE()
                    .getAccountTree(BoxnetUtil.getAuthToken(uuid), target_id,
                            list_params).getFolder();
            // Once the list exists it is cleared and refilled instead of being replaced.
            if (dataFiles == null)
                dataFiles = new ArrayList<BoxnetFeLogicFile>();
            else
                dataFiles.clear();
            currentFolder = folder;
            // Folders are added before files; each child's path is dirName extended by processPath
            // in FORWARD mode.
            List<BoxFolder> folders = (List<BoxFolder>) folder.getFoldersInFolder();
            for (BoxFolder f : folders) {
                dataFiles.add(new BoxnetFeLogicFile(f, processPath(
                        f.getFolderName(), dirName, DIR_ENTER_MODE.FORWARD)));
            }
            List<BoxFile> files = (List<BoxFile>) folder.getFilesInFolder();
            for (BoxFile f : files) {
                dataFiles.add(new BoxnetFeLogicFile(f, processPath(
                        f.getFileName(), dirName, DIR_ENTER_MODE.FORWARD)));
            }
            // The path is recorded only after a successful fetch. The result is the entry count (0
            // for an empty folder), and -1 signals failure.
            path = dirName;
            return dataFiles.size();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        // Returns true because gotoDir and the file operations make blocking network calls.
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
        // Sorts dataFiles in place with the base class comparator; without one, the server order
        // is kept.
        Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
        if (comparator != null)
            Collections.sort(dataFiles, comparator);
    }

    @Override
    public int getHandleMode() {
        // Constant that onItemClick passes to gotoDirGeneric when a folder is entered.
        return 21;
    }

    @Override
    public List<String> getContentsNames() {
        // Builds a new list of names in dataFiles order, so it reflects any sort already applied.
        List<String> names = new ArrayList<String>();
        for (BoxnetFeLogicFile file : dataFiles) {
            names.add(file.getName());
        }
        return names;
    }

    @Override
    public String getName(int pos) {
        return dataFiles.get(pos).getName();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Returns true to consume the event once the cloud popup menu is shown for the entry.
        FeLogicFile file = getWritableLogicFile(position);
        if (file == null)
            return false;
        CloudLongClickListener.popupMenu(file, getLister(), mPageData);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Type 1 entries are folders and are navigated through the page with this provider's
        // handle mode; other entries are opened as cloud files.
        if (dataFiles.get(pos).getType() == 1)
            mPageData.gotoDirGeneric(dataFiles.get(pos).getPath(),
                    DIR_ENTER_MODE.FORWARD, getHandleMode());
        else
            FileOperator.open_cloud_file(getWritableLogicFile(pos), getLister());
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    @Override
    public String getPath(int pos) {
        // Returns just the entry name, not a path built from the listed folder.
        return getName(pos);
    }

    @Override
    public String getPath(String str) {
        // Lookups by path string are not supported here and return null, as do the two
        // getWritableLogicFile variants taking a path.
        return null;
    }

    @Override
    public String getListingPath() {
        // Prefers the path the server reports for the current folder, and falls back to the last
        // gotoDir path when that is null or no listing has succeeded.
        if (currentFolder != null) {
            String path = currentFolder.getPath();
            if (path != null)
                return path;
        }
        return path;
    }

    @Override
    public FeLogicFile getWritableLogicFile(String path) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String path) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int pos) {
        return dataFiles.get(pos);
    }

    @Override
    public FeLogicFile getWritableLogicFile(Object obj) {
        // The object must already be a FeLogicFile, as the snapshot methods supply; anything else
        // throws ClassCastException.
        return (FeLogicFile) obj;
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        if (currentFolder == null)
            return null;
        // Builds a fresh wrapper of the current folder on each call, using the gotoDir path string
        // as its path.
        return new BoxnetFeLogicFile(currentFolder, path);
    }

    @Override
    public List<Object> getAllDataSnapshot() {
        // Copies only the list; the entries are the same objects held in dataFiles.
        List<Object> ret = new ArrayList<Object>();
        for (BoxnetFeLogicFile file : dataFiles)
            ret.add(file);
        return ret;
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        Set<Object> ret = new HashSet<Object>();
        // Maps each selected position from getMulResult to its cached entry, so the set holds the
        // same objects as dataFiles.
        Set<Integer> origins = getMulResult();
        for (Integer integer : origins)
            ret.add(getSinglePasteDataCopy(integer));
        return ret;
    }

    @Override
    public Object getSinglePasteDataCopy(int pos) {
        return getWritableLogicFile(pos);
    }

    @Override
    public boolean InternalCopy(Set<?> copy_list, FeLogicFile dest,
            FileCopyWorker worker) {
        // Sizes a sub-progress bar to the set, then copies items one at a time on the server. It
        // stops at the first failure and returns false, and earlier items stay copied. Example:
        // with three items and the second failing, progress goes 0, 1, then false is returned.
        if (worker != null) {
            worker.enableSubProgressValue(1);
            worker.updateSubProgressMax(getSetCount(copy_list));
            worker.updateSubProgressValue(0);
        }
        int count = 0;
        for (Object object : copy_list) {
            FeLogicFile src = getWritableLogicFile(object);
            if (!internalFileCopy(src, dest, false))
                return false;
            count ++;
            if (worker != null) {
                worker.updateSubProgressValue(count);
            }
        }
        return true;
    }

    @Override
    public boolean InternalCut(Set<?> cut_list, FeLogicFile dest,
            FileCopyWorker worker) {
        // Same flow as InternalCopy, but each item is moved instead of copied; items moved before
        // a failure stay moved.
        if (worker != null) {
            worker.enableSubProgressValue(1);
            worker.updateSubProgressMax(getSetCount(cut_list));
            worker.updateSubProgressValue(0);
        }
        int count = 0;
        for (Object object : cut_list) {
            FeLogicFile src = getWritableLogicFile(object);
            if (!internalFileCopy(src, dest, true))
                return false;
            count ++;
            if (worker != null) {
                worker.updateSubProgressValue(count);
            }
        }
        return true;
    }

    private int getSetCount(Set<?> set) {
        // Counts elements by iterating the set once.
        int i = 0;
        for (Object object : set) {
            i++;
        }
        return i;
    }

    private boolean internalFileCopy(FeLogicFile src, FeLogicFile dest,
            boolean cut) {
        // Both src and dest must be BoxnetFeLogicFile instances. A cut is one server move of the
        // file or whole folder into dest's id, and a file copy is one server copy. A folder copy
        // is rebuilt: the folder is created under dest, its files are copied into it, then its
        // subfolders are created and copied recursively.
        BoxnetFeLogicFile bsrc = (BoxnetFeLogicFile) src;
        BoxnetFeLogicFile bdest = (BoxnetFeLogicFile) dest;
        if (cut) {
            try {
                // Type 0 is a file; any other type is moved as a folder.
                if (src.getType() == 0) {
                    BoxSynchronous.getInstance4FE().move(
                            BoxnetUtil.getAuthToken(uuid), "file",
                            bsrc.getId(), bdest.getId());
                } else {
                    BoxSynchronous.getInstance4FE().move(
                            BoxnetUtil.getAuthToken(uuid),
                            "folder", bsrc.getId(), bdest.getId());
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        } else {
            if (src.getType() == 0) {
                try {
                    BoxSynchronous.getInstance4FE().copy(
                            BoxnetUtil.getAuthToken(uuid), "file",
                            bsrc.getId(), bdest.getId());
                    return true;
                } catch (IOException e) {
                    return false;
                }
            } else {
                // create also succeeds when a folder with that name already exists, so copying
                // onto an existing folder merges into it.
                if (!dest.create(bsrc.getName(), 1))
                    return false;
                // getFile lists dest over the network again to find the new folder, so each
                // recursion level adds listing requests.
                FeLogicFile newFolder = dest.getFile(dest, bsrc.getName());
                FeLogicFile[] subfiles = bsrc.listFiles();
                // Fails when the new folder cannot be found or the source folder cannot be listed.
                if (newFolder == null || subfiles == null)
                    return false;
                boolean containsFolder = false;
                // The first pass copies only files and notes whether subfolders exist, so the
                // second pass runs only when needed.
                if (subfiles.length > 0) {
                    for (FeLogicFile file : subfiles) {
                        if (file.getType() == 0) {
                            if (!internalFileCopy(file, newFolder, cut))
                                return false;
                        } else {
                            containsFolder = true;
                        }
                    }
                }
                if (containsFolder) {
                    for (FeLogicFile file : subfiles) {
                        if (file.getType() == 1) {
                            // The recursive call below runs create again for this name, finds the
                            // folder already present, and proceeds to copy its contents.
                            if (!newFolder.create(file.getName(), 1))
                                return false;
                            if (!internalFileCopy(file, newFolder, cut))
                                return false;
                        }
                    }
                }
                return true;
            }
        }
    }

    /**
     * Wraps one remote folder (type 1), one file (type 0), or a not-yet-existing placeholder, and
     * runs each operation through the enclosing provider's uuid token.
     */
    private class BoxnetFeLogicFile implements FeLogicFile {

        private String name;
        /**
         * The public constructors set exactly one of rawFolder and rawFile; the placeholder
         * constructor sets only rawFile.
         */
        private BoxFolder rawFolder;
        private BoxFile rawFile;
        /**
         * False marks a placeholder from getFile; it selects "upload" over "overwrite" in
         * getOutputStream and lets mkdir use the stored parent id.
         */
        private boolean exist;
        private String path;
        /**
         * 1 for a folder, 0 for a file; a successful mkdir switches it to 1.
         */
        private int type;

        public BoxnetFeLogicFile(BoxFolder folder, String path) {
            type = 1;
            name = folder.getFolderName();
            rawFolder = folder;
            exist = true;
            this.path = path;
        }

        public BoxnetFeLogicFile(BoxFile file, String path) {
            type = 0;
            name = file.getFileName();
            rawFile = file;
            exist = true;
            this.path = path;
        }

        /**
         * Builds a local BoxFile through the Box library's registered class without contacting the
         * server, storing the name and parent folder id for a later upload or mkdir. If
         * instantiation fails, it returns early with rawFile, name and path left null, type 0 and
         * exist false.
         */
        private BoxnetFeLogicFile(String name, BoxnetFeLogicFile parent) {
            // this is a indicator of new file
            try {
                rawFile = (BoxFile) Box.getBoxFileClass().newInstance();
            } catch (InstantiationException e) {
                return;
            } catch (IllegalAccessException e) {
                return;
            }
            rawFile.setFileName(name);
            rawFile.setFolderId(parent.getId());
            // The path is the parent's path extended with the name in FORWARD mode.
            path = processPath(name, parent.getPath(), DIR_ENTER_MODE.FORWARD);
            this.name = name;
            exist = false;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }

        @Override
        public InputStream getInputStream() {
            // Builds the download URL from BoxConfig's scheme, authority and path, then appends
            // the auth token and the file id, so it uses rawFile. It returns a buffered body
            // stream only for HTTP 200; other codes or I/O errors give null.
            BufferedInputStream mInput = null;
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(BoxConfig.getInstance().getDownloadUrlScheme());
            builder.authority(BoxConfig.getInstance().getDownloadUrlAuthority());
            builder.path(BoxConfig.getInstance().getDownloadUrlPath());
            builder.appendPath(BoxnetUtil.getAuthToken(uuid));
            builder.appendPath(String.valueOf(rawFile.getId()));
            try {
                URL url = new URL(builder.build().toString());
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(false);
                conn.connect();
                int responseCode = conn.getResponseCode();
                InputStream in = conn.getInputStream();
                if (responseCode == 200) {
                    mInput = new BufferedInputStream(in);
                }
            } catch (IOException e) {
                return null;
            }
            return mInput;
        }

        @Override
        public OutputStream getOutputStream() {
            // Opens a multipart POST addressed by the parent folder id and a file_name query
            // parameter, then writes the opening boundary and part headers. The caller writes the
            // raw bytes, calls flush once to finish the body and commit, then closes. Folder
            // entries (no rawFile) and any exception give null.
            BoxnetOutputStream mOutStream = null;
            if (rawFile != null) {
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(BoxConfig.getInstance().getUploadUrlScheme());
                builder.authority(BoxConfig.getInstance().getUploadUrlAuthority());
                builder.path(BoxConfig.getInstance().getUploadUrlPath());
                // A placeholder is sent as a new upload; an existing file is overwritten in place.
                if (!exist)
                    builder.appendPath("upload");
                else
                    builder.appendPath("overwrite");
                builder.appendPath(BoxnetUtil.getAuthToken(uuid));
                builder.appendPath(String.valueOf(rawFile.getFolderId()));
                builder.appendQueryParameter("file_name", name);
                try {
                    // The same boundary literal is repeated in BoxnetOutputStream.flush; both must
                    // stay identical so the closing delimiter matches the opening one.
                    final String BOUNDARY = "---------7d4a6d158c9";
                    final String MULTIPART_FORM_DATA = "multipart/form-data";
                    URL url = new URL(builder.build().toString());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // A connect timeout of 0 waits without limit.
                    conn.setConnectTimeout(0);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                    OutputStream mWriter = new BufferedOutputStream(new DataOutputStream(conn.getOutputStream()));
                    String disposition = "Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + name + "\"\r\n";
                    // The part content type is looked up from the file name's extension.
                    String type = "Content-Type: " + FileOperator.getContentType(FileOperator.getExtendFileName(name)) + "\r\n\r\n";
                    mWriter.write(("--" + BOUNDARY + "\r\n" + disposition + type).getBytes());
                    mOutStream = new BoxnetOutputStream(mWriter, conn);
                } catch (Exception e) {
                    return null;
                }
            }
            return mOutStream;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getHumanReadablePath() {
            return path;
        }

        @Override
        public boolean delete() {
            // Deletes by server id, as a file for type 0 and as a folder for type 1. It returns
            // false on IOException or when the matching raw object is missing, and the cached
            // listing is not updated.
            if (type == 0 && rawFile != null) {
                try {
                    BoxSynchronous.getInstance4FE()
                            .delete(BoxnetUtil.getAuthToken(uuid),
                            "file", rawFile.getId());
                } catch (IOException e) {
                    return false;
                }
                return true;
            } else if (type == 1 && rawFolder != null) {
                try {
                    BoxSynchronous.getInstance4FE()
                            .delete(BoxnetUtil.getAuthToken(uuid),
                            "folder", rawFolder.getId());
                }
                catch (IOException e) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean renameTo(String name) {
            // Renames on the server by id only; the local name field keeps the old value until the
            // folder is listed again.
            if (type == 0 && rawFile != null) {
                try {
                    BoxSynchronous.getInstance4FE()
                            .rename(BoxnetUtil.getAuthToken(uuid),
                                    "file", rawFile.getId(), name);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            } else if (type == 1 && rawFolder != null) {
                try {
                    BoxSynchronous.getInstance4FE().rename(
                            BoxnetUtil.getAuthToken(uuid),
                            "folder", rawFolder.getId(), name);
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }
            return false;

        }

        @Override
        public boolean create(String name, int mode) {
            // Only folder entries create children, always as folders, since mode is not read. The
            // name is looked up over the network: an existing folder counts as success, an
            // existing file as failure, and otherwise the returned placeholder's mkdir creates it.
            if (type == 1) {
                FeLogicFile file = getFile(this, name);
                if (file == null)
                    return false;
                if (file.exists())
                    return file.getType() == 1;
                return file.mkdir();
            }
            return false;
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
            return length();
        }

        @Override
        public long lastModified() {
            // Every entry reports a modification time of 0.
            return 0;
        }

        @Override
        public long length() {
            // Sizes come from the raw object of the last listing and are not refreshed.
            if (type == 0 && rawFile != null)
                return rawFile.getSize();
            else if (type == 1 && rawFolder != null)
                return rawFolder.getSize();
            return 0;
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        @Override
        public boolean mkdir() {
            // A placeholder creates the folder under its stored parent id; an existing folder
            // entry creates a subfolder with its own name inside itself. Example: placeholder
            // "docs" under folder id 5 calls createFolder(token, 5, "docs", false). An existing
            // file keeps pId at -1 and returns false.
            long pId = -1;
            if (!exist && type == 0 && rawFile != null) {
                pId = rawFile.getFolderId();
            }
            if (type == 1 && rawFolder != null) {
                pId = rawFolder.getId();
            }
            if (pId != -1) {
                try {
                    BoxSynchronous.getInstance4FE().createFolder(
                            BoxnetUtil.getAuthToken(uuid), pId, name, false);
                } catch (IOException e) {
                    return false;
                }
                // Success switches the type to folder, but rawFolder stays unset and exist is
                // unchanged.
                type = 1;
                return true;
            }
            return false;
        }

        @Override
        public String getPath() {
            return getHumanReadablePath();
        }

        @Override
        public FeLogicFile[] listFiles() {
            // Fetches the children fresh on each call, folders then files, with paths built from
            // this entry's path. It returns null for files, for a folder without rawFolder, or on
            // IOException.
            if (type == 1 && rawFolder != null) {
                try {
                    BoxFolder folder = BoxSynchronous.getInstance4FE()
                            .getAccountTree(BoxnetUtil.getAuthToken(uuid),
                                    rawFolder.getId(), list_params).getFolder();
                    List<BoxFolder> folders = (List<BoxFolder>) folder.getFoldersInFolder();
                    List<BoxFile> files = (List<BoxFile>) folder.getFilesInFolder();
                    // The array is sized to both counts, so the two loops fill it exactly.
                    FeLogicFile[] results = new FeLogicFile[folders.size() + files.size()];
                    int i = 0;
                    for (BoxFolder f : folders) {
                        results[i] = new BoxnetFeLogicFile(f, processPath(
                                f.getFolderName(), getPath(),
                                DIR_ENTER_MODE.FORWARD));
                        i++;
                    }
                    for (BoxFile f : files) {
                        results[i] = new BoxnetFeLogicFile(f, processPath(
                                f.getFileName(), getPath(),
                                DIR_ENTER_MODE.FORWARD));
                        i++;
                    }
                    return results;
                } catch (IOException e) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Lists dir over the network on every call. It returns the listed entry with a matching
         * name, or a non-existing placeholder, or null when dir is a file or cannot be listed.
         */
        @Override
        public FeLogicFile getFile(FeLogicFile dir, String name) {
            // This local variable shadows the field and is never changed, so the placeholder built
            // below is marked as non-existing.
            boolean exist = false;
            if (dir.getType() == 0)
                return null;
            // The cast requires dir to be a BoxnetFeLogicFile; only dir is used, not this entry.
            BoxnetFeLogicFile parent = (BoxnetFeLogicFile) dir;
            FeLogicFile[] files = dir.listFiles();
            if (files == null)
                return null;
            if (files.length > 0) {
                for (FeLogicFile file : files) {
                    // The first exact, case-sensitive name match is returned.
                    if (file.getName().equals(name)) {
                        return file;
                    }
                }
            }
            BoxnetFeLogicFile ret = new BoxnetFeLogicFile(name, parent);
            ret.setExist(exist);
            return ret;
        }

        @Override
        public FeLogicFile getParentLogicFile() {
            // No parent is available from these entries, so null is returned.
            return null;
        }

        @Override
        public FeDataProvider getAttachedDataProvider() {
            return BoxnetDataProvider.this;
        }

        public long getId() {
            // Prefers the folder id, then the file id, and returns -1 when neither is set, as
            // after a failed placeholder construction.
            if (rawFolder != null)
                return rawFolder.getId();
            else if (rawFile != null)
                return rawFile.getId();
            return -1;
        }

        /**
         * Passes writes straight to the buffered connection stream; flush finishes the multipart
         * body and commits the upload by reading the response code.
         */
        private class BoxnetOutputStream extends OutputStream {

            private OutputStream parent;
            private HttpURLConnection conn;

            BoxnetOutputStream(OutputStream parent, HttpURLConnection conn) {
                this.parent = parent;
                this.conn = conn;
            }

            @Override
            public void close() throws IOException {
                // Only closes the underlying stream without writing the closing boundary, so flush
                // has to come first for the body to be complete.
                parent.close();
            }

            @Override
            public void flush() throws IOException {
                // Each call appends a CRLF and the closing boundary, so it belongs once, after all
                // file bytes are written. getResponseCode then sends the request and waits; a
                // non-200 reply closes the stream and throws IOException.
                parent.write("\r\n".getBytes());
                final String BOUNDARY = "---------7d4a6d158c9";
                byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
                parent.write(end_data);
                parent.flush();
                if (conn.getResponseCode() != 200) {
                    parent.close();
                    throw new IOException(
                            "Cannot commit file on remote Boxnet server");
                }
            }

            @Override
            public void write(byte[] buffer, int offset, int count)
                    throws IOException {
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
        public boolean isSupportFolderDelete() {
            // Reports folder deletion as supported, matching delete's folder branch.
            return true;
        }
    }

    @Override
    public FeLogicFile[] getAllPicsDir() {
        // Uses the page's current provider rather than this instance, and only when it is a Box
        // provider. It returns a fresh network listing of that provider's current folder, or null
        // otherwise.
        FeDataProvider provider = mPageData.getCurrentProvider();
        if (provider instanceof BoxnetDataProvider) {
            BoxnetDataProvider boxnetProvider = (BoxnetDataProvider) provider;
            if (boxnetProvider.getCurrentPathLogicFile() != null)
                return boxnetProvider.getCurrentPathLogicFile().listFiles();
        }
        return null;
    }

}
