/*
 * Presents a Box cloud account as a browsable listing in the file lister, and wraps Box files and
 * folders as FeLogicFile entries that can be read, uploaded, renamed, deleted, copied and moved.
 * gotoDir turns the requested path into a Box folder id, fetches one level of that folder through
 * BoxSynchronous and rebuilds dataFiles. The list-facing methods (names, clicks, snapshots) then
 * index into dataFiles by position. A stack of parent folder ids, the current BoxFolder and the
 * last path make up the shared navigation state. Every remote call uses an auth token looked up
 * from uuid, which the first gotoDir takes from the last network server, so a listing must run
 * before entries can reach the service.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.boxnet;

import android.net.Uri;
import android.util.Log;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import obbetra.filexpert.Batch.FileCopyWorker;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.InternalOperationProvider;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudGallery;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudLongClickListener;
import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;

/**
 * Keeps one folder listing at a time and serves it as a data source, a pasteboard source, a target
 * for copy and cut within the same account, and a source of picture folders for the cloud gallery.
 */
public class BoxnetDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider, InternalOperationProvider, CloudGallery {
    /**
     * Ids of the folders left when descending, with the most recent on top. BACK pops from it, and
     * an empty stack leads back to the root (id 0). It is created only when gotoDir is asked for
     * "/".
     */
    private Stack<Long> pathWay;
    /**
     * Entries of the current folder, folders first and then files, unless sortResultIfNeeded
     * reorders them. Positions given to getName, onItemClick and getWritableLogicFile index into
     * this list, so its order must match what the list view shows.
     */
    private List<BoxnetFeLogicFile> dataFiles;
    /**
     * Folder returned by the last successful listing. Its id is reused on REFRESH and pushed onto
     * pathWay before descending.
     */
    private BoxFolder currentFolder;
    /**
     * Target path of the last successful gotoDir; a new request for the same path is turned into a
     * refresh.
     */
    private String path = null;
    /**
     * Key used to look up the auth token for every request; it is set once, on the first gotoDir
     * that finds a server.
     */
    private String uuid = null;
    /**
     * Options passed to every account-tree request; gotoDir and listFiles send the same pair.
     */
    private static String[] list_params = new String[] { "onelevel", "simple" };

    /**
     * Returns the number of entries listed, or -1 when no server is known or the listing throws
     * IOException. On failure, dataFiles, currentFolder and path keep their previous values.
     */
    @Override
    public int gotoDir(String targetPath, DIR_ENTER_MODE enterNode) {
        // The server is read only while uuid is unset, so later calls keep the first account even
        // if the last server changes.
        if (uuid == null) { //ENTER INTO FIRST TIME
            NetworkServerMgr.networkServer server = NetworkServerDataProvider
                    .getLastServer();
            if(server == null) {
            	return -1;
            }
            uuid = server.uuid;
            Log.e("***", String.valueOf(uuid));
        }
        if (uuid == null) {
            return -1;
        }
        // Folder id 0 is the account root. It stays the choice whenever no branch below picks
        // another id, including a target name that matches no listed folder.
        long currentFolderId = 0L;
        // Asking for the path already shown overrides the requested mode; for example, a FORWARD
        // to the current path reloads that folder instead of descending.
        if (targetPath.equals(path)) {
            enterNode = DIR_ENTER_MODE.REFRESH;
        }
        // BACK returns to the parent id pushed on the way down; with an empty stack it falls back
        // to the root.
        if (enterNode == DIR_ENTER_MODE.BACK) {
            if (!pathWay.isEmpty()) { //path way is not empty.
                currentFolderId = pathWay.pop();
            } else {
                currentFolderId = 0L;
            }
        } else if (enterNode == DIR_ENTER_MODE.REFRESH) {
            // Refresh re-reads the current folder, or the root when no folder has been listed yet.
            if (currentFolder != null) {
                currentFolderId = currentFolder.getId();
            }
        } else if (targetPath.equals("/")) {
            if (pathWay == null) {
                pathWay = new Stack<Long>();
            }
        } else {
            // The target is found by its last path segment among the folders (type 1) of the
            // current listing, so only a direct child folder can be entered this way.
            if (dataFiles != null) {
                String name = DirTreeHelper.getNameFromPath(targetPath);
                for (BoxnetFeLogicFile file : dataFiles) {
                    if (file.getType() == 1
                            && name.equals(file.getName())) {
                        currentFolderId = file.getId();
                        // The current id is pushed before the listing is known to succeed, so a
                        // failed request still leaves that id on the stack.
                        if (currentFolder != null) {
                        	pathWay.push(currentFolder.getId());	
                        }            
                        break;
                    }
                }
            }
        }
        // The listing is a blocking network request; isNeedBackgroudRunning returns true for this
        // provider.
        try {
            BoxSynchronous box = BoxSynchronous.getInstance4FE();
            String authToken = BoxnetUtil.getAuthToken(uuid);
            BoxFolder folder = box.getAccountTree(authToken,
                    currentFolderId, list_params).getFolder();
            // The old entries are dropped only after the request succeeded, so a network failure
            // leaves the previous listing intact.
            if (dataFiles == null) {
                dataFiles = new ArrayList<BoxnetFeLogicFile>();
            } else {
                dataFiles.clear();
            }
            currentFolder = folder;
            List<BoxFolder> folders = (List<BoxFolder>) folder.getFoldersInFolder();
            List<BoxFile> files = (List<BoxFile>) folder.getFilesInFolder();
            // Each entry's path is built from the requested target path, not from the folder's
            // path on the server.
            for (BoxFolder f : folders) {
                dataFiles.add(new BoxnetFeLogicFile(f, processPath(f.getFolderName(), targetPath,
                        DIR_ENTER_MODE.FORWARD)));
            }
            for (BoxFile file : files) {
                dataFiles.add(new BoxnetFeLogicFile(file, processPath(file.getFileName(), targetPath,
                        DIR_ENTER_MODE.FORWARD)));
            }
        } catch (IOException e) {
            return -1;
        }
        path = targetPath;
        return dataFiles.size();
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
        // With no comparator the server's order, folders before files, is kept.
        Comparator<FeLogicFile> fileComparator = getFeLogicFileComparator();
        if (fileComparator != null) {
            Collections.sort(dataFiles, fileComparator);
        }
    }

    public BoxnetDataProvider(FileLister ctx, DataViewProvider asyncTask,
            int tabID) {
        super(ctx, asyncTask, tabID);
    }

    /**
     * Fixed mode code; onItemClick passes the same value to gotoDirGeneric when a folder is
     * opened.
     */
    @Override
    public int getHandleMode() {
        return 21;
    }

    @Override
    public List<String> getContentsNames() {
        List<String> names = new ArrayList<String>();
        for (BoxnetFeLogicFile file : dataFiles) {
            names.add(file.getName());
        }
        return names;
    }

    @Override
    public String getName(int position) {
        return dataFiles.get(position).getName();
    }

    /**
     * Shows the cloud context menu for the entry at pos and consumes the long click; it returns
     * false only when no entry object is found.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
            long id) {
        FeLogicFile fe = getWritableLogicFile(pos);
        if (fe == null) {
            return false;
        }
        CloudLongClickListener.popupMenu(fe, getLister());
        return true;
    }

    /**
     * Folders (type 1) are opened through the lister with FORWARD and the entry's path. Files are
     * handed to FileOperator, which opens cloud files.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (dataFiles.get(pos).getType() == 1) {
            getLister().gotoDirGeneric(dataFiles.get(pos).getPath(),
                    DIR_ENTER_MODE.FORWARD, getHandleMode());
        } else {
            FileOperator.open_cloud_file(getWritableLogicFile(pos), getLister());
        }
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    /**
     * Returns the bare entry name, the same value as getName, not a full path.
     */
    @Override
    public String getPath(int pos) {
        return getName(pos);
    }

    @Override
    public String getPath(String name) {
        return null;
    }

    /**
     * Prefers the folder's path as reported by the server and falls back to the last target path
     * when the folder or its path is missing.
     */
    @Override
    public String getListingPath() {
        if (currentFolder != null) {
        	String path = currentFolder.getPath();
        	if (path != null) {
        		return path;
        	}
        }
        return this.path;
    }

    @Override
    public FeLogicFile getWritableLogicFile(String name) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String FullPath) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int pos) {
        return dataFiles.get(pos);
    }

    /**
     * Snapshot items are the BoxnetFeLogicFile objects themselves, so a cast is enough to get the
     * entry back.
     */
    @Override
    public FeLogicFile getWritableLogicFile(Object item) {
        return (FeLogicFile) item;
    }

    /**
     * Builds a new wrapper on each call, pairing the current folder with the last target path;
     * returns null before the first successful listing.
     */
    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        if (currentFolder == null)
            return null;
        return new BoxnetFeLogicFile(currentFolder, this.path);
    }

    /**
     * Copies the references into a new list, so later clearing of dataFiles does not empty the
     * snapshot, but the entry objects are shared.
     */
    @Override
    public List<Object> getAllDataSnapshot() {
        List<Object> list = new ArrayList<Object>();
        for (BoxnetFeLogicFile file : dataFiles) {
            list.add(file);
        }
        return list;
    }

    /**
     * Maps each selected position from getMulResult to its entry object; a set holds each entry
     * once.
     */
    @Override
    public Set<Object> getSelectedDataSnapshot() {
        Set<Object> resultSet = new HashSet<Object>();
        Set<Integer> pos = getMulResult();
        for (Integer p : pos) {
            resultSet.add(getSinglePasteDataCopy(p));
        }
        return resultSet;
    }

    @Override
    public Object getSinglePasteDataCopy(int pos) {
        return getWritableLogicFile(pos);
    }

    /**
     * Server-side copy of each selected entry into dest, with sub-progress from 0 up to the item
     * count. It stops at the first failure and returns false; entries copied before that stay
     * copied.
     */
    @Override
    public boolean InternalCopy(Set<?> fileObjects, FeLogicFile dest, FileCopyWorker worker) {
        if (worker != null) {
            worker.enableSubProgressValue(1);
            worker.updateSubProgressMax(getSetCount(fileObjects));
            worker.updateSubProgressValue(0);
        }
        int cc = 0;
        Iterator<?> iter = fileObjects.iterator();
        while (iter.hasNext()) {
            FeLogicFile src = getWritableLogicFile(iter.next());
            if(internalFileCopy(src, dest, false) == false) {
                return false;
            } else {
                cc = cc + 1;
                if (worker != null) {
                    worker.updateSubProgressValue(cc);
                }
            }
        }
        return true;
    }

    /**
     * Same as InternalCopy, but each entry is moved with a single server call instead of being
     * copied.
     */
    @Override
    public boolean InternalCut(Set<?> fileObjects, FeLogicFile dest, FileCopyWorker worker) {
        if (worker != null) {
            worker.enableSubProgressValue(1);
            worker.updateSubProgressMax(getSetCount(fileObjects));
            worker.updateSubProgressValue(0);
        }
        int cc = 0;
        Iterator<?> iter = fileObjects.iterator();
        while (iter.hasNext()) {
            FeLogicFile src = getWritableLogicFile(iter.next());
            if(internalFileCopy(src, dest, true) == false) {
                return false;
            } else {
                cc = cc + 1;
                if (worker != null) {
                    worker.updateSubProgressValue(cc);
                }
            }
        }
        return true;
    }

    /**
     * Counts by iterating; for example, a set of three entries gives 3.
     */
    private int getSetCount(Set<?> sets) {
        int cc = 0;
        for(Object o: sets) {       
            cc = cc + 1;
        }
        return cc;
    }

    /**
     * Both arguments must be entries of this provider, because they are cast to reach their Box
     * ids. Copy mode copies files on the server and rebuilds folders entry by entry. Move mode
     * issues one move call for the whole entry.
     */
    private boolean internalFileCopy(FeLogicFile src, FeLogicFile dest, boolean delAfterCopy) {
        BoxnetFeLogicFile innerSrc = (BoxnetFeLogicFile)src;
        BoxnetFeLogicFile innerDest = (BoxnetFeLogicFile)dest;
        boolean returnValue = true;
        if (delAfterCopy == false) {
            // A file copy is a single server call that places the copy in the destination folder's
            // id.
            if (src.getType() == 0) {
                try {
                    BoxSynchronous box = BoxSynchronous.getInstance4FE();
                    String authToken = BoxnetUtil.getAuthToken(uuid);
                    box.copy(authToken, "file", innerSrc.getId(), innerDest.getId());
                } catch (IOException e) {
                    returnValue = false;
                }
            } else  {
                // For a folder, a folder of the same name is created (or reused) under dest,
                // looked up again to get a handle, and the source is listed over the network.
                returnValue = dest.create(innerSrc.getName(), 1);
                if (returnValue == true) {
                    FeLogicFile newFolder = dest.getFile(dest, innerSrc.getName());
                    FeLogicFile[] files = innerSrc.listFiles();
                    // A failed lookup or listing aborts the whole copy; files already copied
                    // remain.
                    if (newFolder == null || files == null) {
                        return false;
                    }
                    boolean haveDir = false;
                    // First pass: files are copied straight into the new folder.
                    if(files.length > 0) {
                        for(FeLogicFile ff: files) {
                            if (ff.getType() == 0) {
                                if (internalFileCopy(ff, newFolder, delAfterCopy) == false) {
                                    return false;
                                }
                            } else {
                                haveDir = true;
                            }
                        }
                    }
                    // Second pass: subfolders. The folder created here is found again by the
                    // recursive call's own create, which reuses an existing folder, so it is not
                    // duplicated.
                    if (haveDir == true) {
                        for(FeLogicFile ff: files) {
                            if (ff.getType() == 1) {
                                if (newFolder.create(ff
                                        .getName(),
                                1) == false) {
                                    return false;
                                } else {
                                    FeLogicFile newDest = newFolder;
                                    if (internalFileCopy(ff, newDest, delAfterCopy) == false) {
                                        return false;
                                    }   
                                }
                            }
                        }
                    }
                }
            }
        } else { // need delete after copy.
            // Moving a folder moves its whole subtree on the server, so no recursion is needed
            // here.
            try {
                BoxSynchronous box = BoxSynchronous.getInstance4FE();
                String authToken = BoxnetUtil.getAuthToken(uuid);
                if (innerSrc.getType() == 0) {
                    box.move(authToken, "file", innerSrc.getId(), innerDest.getId());
                } else {
                    box.move(authToken, "folder", innerSrc.getId(),
                            innerDest.getId());
                }
            } catch (IOException e) {
                returnValue = false;
            }
        }
        return returnValue;
    }

	/**
	 * Works on the provider currently shown in the lister, not necessarily this instance. It lists
	 * that provider's current folder over the network and returns null when the provider is of
	 * another kind or nothing is listed.
	 */
	@Override
	public FeLogicFile[] getAllPicsDir() {
		FeDataProvider pro = FileLister.getCurrentProvider();
		if (pro instanceof BoxnetDataProvider) {
			BoxnetDataProvider pp = (BoxnetDataProvider) pro;
			FeLogicFile pfl = pp.getCurrentPathLogicFile();
			if (pfl != null) {
				return pfl.listFiles();			
			} 
		}
		return null;
	}	
    
    /**
     * Wraps one Box entry: type 0 carries rawFile, type 1 carries rawFolder. exist is false only
     * for placeholders made by getFile for names not yet on the server.
     */
    private class BoxnetFeLogicFile implements FeLogicFile {
        private int type;
        private String name;
        private BoxFile rawFile;
        private BoxFolder rawFolder;
        private boolean exist;
        /**
         * Display path built by processPath when the entry was created, not read from the server.
         */
        private String path;

        public BoxnetFeLogicFile(BoxFile file, String thisPath) {
            type = 0;
            name = file.getFileName();
            rawFile = file;
            exist = true;
            path = thisPath;
        }

        public BoxnetFeLogicFile(BoxFolder folder, String thisPath) {
            type = 1;
            name = folder.getFolderName();
            rawFolder = folder;
            exist = true;
            path = thisPath;
        }

        /**
         * Placeholder for a name not yet in parent: a blank BoxFile is made through the library's
         * factory class and carries the name and the parent's folder id, which getOutputStream and
         * mkdir use. If reflection fails, the constructor returns with rawFile, name and path
         * unset.
         */
        private BoxnetFeLogicFile(String path, BoxnetFeLogicFile parent) {
            try {
                rawFile = (BoxFile) Box.getBoxFileClass().newInstance();
            } catch (InstantiationException e) {
                return;
            } catch (IllegalAccessException e) {
                return;
            }
            rawFile.setFileName(path); // In this case, path is file name :-|
            rawFile.setFolderId(parent.getId());
            // The path argument here is the child's name, joined onto the parent's path.
            this.path = processPath(path, parent.getPath(),
                    DIR_ENTER_MODE.FORWARD);
            name = path;
            exist = false;
        }

        public void setExist(boolean ex) {
            exist = ex;
        }

        /**
         * Builds the download URL from BoxConfig's scheme, host and base path, then appends the
         * auth token and the file id as path segments. It returns a buffered stream only for
         * status 200, and null for any other status or an IOException.
         */
        @Override
        public InputStream getInputStream() {
            BufferedInputStream result = null;
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(BoxConfig.getInstance().getDownloadUrlScheme());
            uriBuilder.authority(BoxConfig.getInstance()
                    .getDownloadUrlAuthority());
            uriBuilder.path(BoxConfig.getInstance().getDownloadUrlPath());
            uriBuilder.appendPath(BoxnetUtil.getAuthToken(uuid));
            uriBuilder.appendPath(String.valueOf(rawFile.getId()));
            int responseCode = 0;
            HttpURLConnection connection = null;
            try {
                URL connectUrl = new URL(uriBuilder.build().toString());
                connection = (HttpURLConnection) connectUrl
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                responseCode = connection.getResponseCode();
                InputStream inputStream = connection.getInputStream();
                if (responseCode == 200) {
                    result = new BufferedInputStream(inputStream);
                }
            } catch (IOException e) {
                return null;
            }
            return result;
        }

        /**
         * Starts a multipart POST to the upload URL and returns a stream for the file body.
         * Callers write the content, then must call flush to send the closing boundary and check
         * the server reply before calling close. Returns null when there is no raw file or the
         * connection fails.
         */
        @Override
        public OutputStream getOutputStream() {
            if (rawFile != null) {
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme(BoxConfig.getInstance().getUploadUrlScheme());
                uriBuilder.authority(BoxConfig.getInstance()
                        .getUploadUrlAuthority());
                uriBuilder.path(BoxConfig.getInstance().getUploadUrlPath());
                HttpURLConnection connection = null;
                // Placeholders go to the upload action and existing files to overwrite; both
                // target the folder id carried by rawFile, and the file name goes in the file_name
                // query parameter.
                if (exist == false) {
                    uriBuilder.appendPath("upload");
                } else {
                    uriBuilder.appendPath("overwrite");
                }
                uriBuilder.appendPath(BoxnetUtil.getAuthToken(uuid));
                uriBuilder.appendPath(String.valueOf(rawFile.getFolderId()));
                uriBuilder.appendQueryParameter("file_name", name);
                try {
                    // The same boundary text is written again by BoxnetOutputStream.flush to end
                    // the form, so both must stay equal.
                    final String BOUNDARY = "---------7d4a6d158c9";
                    final String MULTIPART_FORM_DATA = "multipart/form-data";
                    URL uploadUrl = new URL(uriBuilder.build().toString());
                    connection = (HttpURLConnection) uploadUrl
                            .openConnection();
                    connection.setConnectTimeout(0); // no timeout
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestProperty("Content-Type",
                            MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
                    DataOutputStream dataOut = new DataOutputStream(
                            (connection.getOutputStream()));
                    final String quote = "\"";
                    String fileInfo = "Content-Disposition: form-data;name=" + quote
                            + this.name + quote + ";filename=" + quote + this.name
                            + quote + "\r\n";
                    // The part's content type is chosen from the file name's extension.
                    String fileType = FileOperator
                            .getContentType(FileOperator.getExtendFileName(this.name));
                    String contentType = "Content-Type: " + fileType
                            + "\r\n\r\n";
                    // Only the opening boundary and part headers are sent here; the body follows
                    // through the returned stream.
                    dataOut.write(("--" + BOUNDARY + "\r\n" + fileInfo
                            + contentType).getBytes());
                    BufferedOutputStream result = new BufferedOutputStream(dataOut);
                    BoxnetOutputStream conn = new BoxnetOutputStream(result,
                            connection);
                    return conn;
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getHumanReadablePath() {
            return path;
        }

        /**
         * Deletes the file or folder on the server by id; placeholders without a raw object, and
         * any IOException, give false.
         */
        @Override
        public boolean delete() {
            if (type == 0 && rawFile != null) {
                try {
                    BoxSynchronous box = BoxSynchronous.getInstance4FE();
                    String authToken = BoxnetUtil.getAuthToken(uuid);
                    box.delete(authToken, "file", rawFile.getId());
                    } catch (IOException e) {
                        return false;
                    }
            } else if (type == 1
                    && rawFolder != null) {
                try {
                    BoxSynchronous box = BoxSynchronous.getInstance4FE();
                    String authToken = BoxnetUtil.getAuthToken(uuid);
                    box.delete(authToken, "folder", rawFolder.getId());
                } catch (IOException e) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * Renames on the server by id; the local name field is not updated, so this object keeps
         * showing the old name until the folder is listed again.
         */
        @Override
        public boolean renameTo(String newName) {
            if (type == 0 && rawFile != null) {
                try {
                    BoxSynchronous box = BoxSynchronous.getInstance4FE();
                    String authToken = BoxnetUtil.getAuthToken(uuid);
                    box.rename(authToken, "file", rawFile.getId(), newName);
                } catch (IOException e) {
                    return false;
                }
            } else if (type == 1
                    && rawFolder != null) {
                try {
                    BoxSynchronous box = BoxSynchronous.getInstance4FE();
                    String authToken = BoxnetUtil.getAuthToken(uuid);
                    box.rename(authToken, "folder", rawFolder.getId(), newName);
                } catch (IOException e) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * Only folders accept children. The type argument is never consulted: an existing folder
         * is reused, and a missing entry goes through mkdir.
         */
        @Override
        public boolean create(String path, int type) {
            // Files cannot hold children, so creating under one fails at once.
            if (this.type != 1) {
                return false;
            }
            FeLogicFile dir = getFile(this, path);
            if (dir == null) {
                return false;
            }
            // An existing entry counts as success only when it is a folder; a file with that name
            // gives false.
            if (dir.exists()) {
                return dir.getType() == 1;
            }
            // A placeholder from getFile creates itself as a folder inside its parent through
            // mkdir.
            return dir.mkdir();
        }

        @Override
        public boolean exists() {
            return exist;
        }

        @Override
        public int getType() {
            return type;
        }

        /**
         * Size and length are the same value: the Box size for files and folders, 0 for
         * placeholders without a raw object.
         */
        @Override
        public long getSize() {
            return length();
        }

        /**
         * No modification time is read from Box; 0 is always returned.
         */
        @Override
        public long lastModified() {
            return 0L;
        }

        @Override
        public long length() {
            if (type == 0 && rawFile != null) {
                return rawFile.getSize();
            } else if (type == 1
                    && rawFolder != null) {
                return rawFolder.getSize();
            }
            return 0L;
        }

        @Override
        public boolean isSupported() {
            return false;
        }

        /**
         * Creates a folder named after this entry. A placeholder uses its parent's folder id, and
         * an existing folder uses its own id; any other entry returns false without a request.
         */
        @Override
        public boolean mkdir() {
            long folderId = -1L;
            if (exist == false && type == 0
                    && rawFile != null) {
                folderId = rawFile.getFolderId();
            }
            if (type == 1 && rawFolder != null) {
                folderId = rawFolder.getId();
            }
            if (folderId != -1L) {
                try {
                    BoxSynchronous box = BoxSynchronous.getInstance4FE();
                    String authToken = BoxnetUtil.getAuthToken(uuid);
                    box.createFolder(authToken, folderId, name, false);
                } catch (IOException e) {    
                	return false;
                }
                // Only the type flips to folder; rawFolder is not filled in and exist is not
                // changed.
                type = 1;
                return true;
            }
            return false;
        }

        @Override
        public String getPath() {
            return getHumanReadablePath();
        }

        /**
         * Re-lists this folder over the network on every call, folders first, with child paths
         * built from this entry's path. Files, placeholders and IOException give null.
         */
        @Override
        public FeLogicFile[] listFiles() {

            if (type == 1 && rawFolder != null) {
                try {
                    BoxSynchronous box = BoxSynchronous.getInstance4FE();
                    String authToken = BoxnetUtil.getAuthToken(uuid);
                    BoxFolder folder = box.getAccountTree(authToken,
                            rawFolder.getId(), list_params).getFolder();
                    List<BoxFolder> folders = (List<BoxFolder>) folder.getFoldersInFolder();
                    List<BoxFile> files = (List<BoxFile>) folder.getFilesInFolder();
                    FeLogicFile[] feFiles = new FeLogicFile[folders.size()
                            + files.size()];
                    int index = 0;
                    for (BoxFolder f : folders) {
                        feFiles[index++] = new BoxnetFeLogicFile(f, processPath(f.getFolderName(),
                                getPath(), DIR_ENTER_MODE.FORWARD));
                    }
                    for (BoxFile file : files) {
                        feFiles[index++] = new BoxnetFeLogicFile(file, processPath(file.getFileName(),
                                getPath(), DIR_ENTER_MODE.FORWARD));
                    }
                    return feFiles;
                } catch (IOException e) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Lists the parent over the network on every call. The first entry whose name matches
         * exactly is returned, and folders come before files in that listing. With no match a
         * placeholder with exist false is returned; a file parent or a failed listing gives null.
         */
        @Override
        public FeLogicFile getFile(FeLogicFile parent, String path) {
        	if (parent.getType() == 0) {
                return null;
            }
            boolean exited = false;
            BoxnetFeLogicFile p = (BoxnetFeLogicFile) parent;
            FeLogicFile[] files = parent.listFiles();
            if (files == null) {
                return null;
            }
            if (files.length > 0) {
                for (FeLogicFile f : files) {
                    if (f.getName().equals(path)) {
                        return f;
                    }
                }
            } 
            BoxnetFeLogicFile dest = new BoxnetFeLogicFile(path, p);
            dest.setExist(exited);
            return dest;
        }

        @Override
        public FeLogicFile getParentLogicFile() {
            return null;
        }

        @Override
        public FeDataProvider getAttachedDataProvider() {
            return BoxnetDataProvider.this;
        }

        /**
         * Folder id when present, otherwise the file id (a placeholder's blank file included),
         * otherwise -1.
         */
        public long getId() {
            if (rawFolder != null) {
                return rawFolder.getId();
            } else if (rawFile != null) {
                return rawFile.getId();
            }
            return -1L;
        }

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

        /**
         * Wraps the buffered upload stream so that flush ends the multipart body and checks the
         * upload's result.
         */
        private class BoxnetOutputStream extends OutputStream {

            private OutputStream parent;
            private HttpURLConnection conn;

            BoxnetOutputStream(OutputStream parent, HttpURLConnection conn) {
                this.parent = parent;
                this.conn = conn;
            }

            /**
             * Only closes the stream; it does not end the form or read the reply, so an upload
             * closed without a flush is not checked.
             */
            @Override
            public void close() throws IOException {
                parent.close();
            }

            /**
             * Writes the line break after the body and the closing boundary, then reads the
             * response code. A non-200 status closes the stream and throws IOException. Calling
             * flush more than once writes the end marker again.
             */
            @Override
            public void flush() throws IOException {
                parent.write("\r\n".getBytes());
                final String BOUNDARY = "---------7d4a6d158c9";
                byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
                parent.write(end_data);
                parent.flush();
                // Finished, we check the result of upload
                int responseCode = conn.getResponseCode();
                if (responseCode != 200) {
                    parent.close();
                    throw new java.io.IOException(
                            "Cannot commit file on remote Boxnet server");
                }
            }

            /**
             * The write methods pass bytes straight through to the buffered multipart stream.
             */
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
    }
}
