/*
 * Presents a remote cloud drive folder as a browsable list: gotoDir fetches folder metadata
 * through the KDriverUtil API, wraps each child in the inner KDriveFeLogicFile and stores them in
 * dataFiles, which the name, path, click, link and snapshot methods then index by list position.
 * parentPath holds the current remote folder and is read when child wrappers are built, so gotoDir
 * updates it before creating them. Copies and moves between drive folders run on the server in
 * internalCopyImpl, while performCopy downloads drive files into a local folder or uploads local
 * files to the drive. KDriveFeLogicFile also offers rename, delete, folder creation, child lookup
 * and a streaming multipart upload whose flush sends the closing boundary and checks the HTTP
 * reply. Position-based methods expect a successful gotoDir to have filled dataFiles first.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.kdrive;

import android.text.TextUtils;
import android.util.Log;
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

import obbetra.filexpert.Batch.FileCopyWorker;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.CopyOperationProvider;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.InternalOperationProvider;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudFileLink;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudGallery;
import obbetra.filexpert.DataSourceProvider.providers.cloud.CloudLongClickListener;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.ProgressDlg.FeProgressWorker;
import obbetra.filexpert.R;

/**
 * 金山快盘
 */
public class KDriveDataProvider extends FeDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider, CopyOperationProvider,
		InternalOperationProvider, CloudFileLink,CloudGallery {
	/**
	 * Metadata of the folder most recently listed by gotoDir; its files list is what fills
	 * dataFiles.
	 */
	private SybedorFile currentFolder;
	/**
	 * Null until the first successful gotoDir, then cleared and refilled in place on each listing,
	 * so any list position held elsewhere refers to the latest listing.
	 */
	private List<KDriveFeLogicFile> dataFiles;
	/**
	 * Set to the listed folder by gotoDir and to the tapped entry by the click handlers;
	 * getCurrentPathLogicFile returns it.
	 */
	private KDriveFeLogicFile curFile;
	/**
	 * The two-argument KDriveFeLogicFile constructor reads this to build each child's path, so it
	 * must hold the folder being listed when the wrappers are created.
	 */
	String parentPath = "";//这里是当前的完整路径
	/**
	 * getListingPath shows the drive's title string while this is "0".
	 */
	private String  folderId = "0";
	/**
	 * Reset to null before every metadata call so that a failed call can be told apart from the
	 * previous result.
	 */
	private SybedorFile sybedorFile = null;
	public KDriveDataProvider(FileLister lister, DataViewProvider viewProvider,
			int tab) {
		super(lister, viewProvider, tab);     
	}

	@Override
	public int gotoDir(String fullPath, DIR_ENTER_MODE method) {
		// BACK trims the last path segment: "/a/b" has its last slash at index 2, giving "/a";
		// "/a" has it at index 0, which is not above 1, so the path becomes "/". FORWARD and
		// REFRESH take fullPath, and any other mode keeps the current path.
		if (method == DIR_ENTER_MODE.BACK) {
			if ((!TextUtils.isEmpty(parentPath)) 
					&& (parentPath.lastIndexOf("/")) > 1) {
				parentPath = parentPath.substring(0,
						parentPath.lastIndexOf("/"));
			} else {
				parentPath = "/";
			}
		} else if (method == DIR_ENTER_MODE.FORWARD) {
			parentPath = fullPath;
		} else if (method == DIR_ENTER_MODE.REFRESH) {
			parentPath = fullPath;
		}

		sybedorFile = null;
		try {
			sybedorFile = KDriverUtil.api.metadata(parentPath,
					true);
		} catch (SybedorIOException e1) {
			e1.printStackTrace();
		} catch (SybedorServerException e1) {
			e1.printStackTrace();
		} catch (SybedorAuthExpiredException e1) {
			e1.printStackTrace();
		}

		// Any API failure above is only logged and leaves sybedorFile unassigned. This check turns
		// that into the -1 result.
		if (sybedorFile == null) {
			return -1;
		}
		// The folder itself uses the one-argument constructor, so its path is kept as the server
		// returned it.
		currentFolder = sybedorFile;
		curFile = new KDriveFeLogicFile(currentFolder);
		if(dataFiles == null){
			dataFiles = new ArrayList<KDriveFeLogicFile>();
        }else{
        	dataFiles.clear();
        }
		// Each child's path is rewritten from parentPath, e.g. parentPath "/docs" and name "a.txt"
		// give "/docs/a.txt", while root "/" gives "/a.txt".
		for (SybedorFile kfile : currentFolder.files) {
			dataFiles.add(new KDriveFeLogicFile(kfile, currentFolder));
		}
		int fileCount = dataFiles.size();
		System.out.println("文件数：："+fileCount);
		// An empty folder returns 0 and any other folder its entry count; -1 is reserved for a
		// failed fetch.
		return fileCount < 1 ? 0 : dataFiles.size();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		// Listing calls the network, so the caller is told to run gotoDir off the UI thread.
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts dataFiles in place, so positions used after this point refer to the sorted order.
		Comparator<FeLogicFile> cmp = this.getFeLogicFileComparator();
		if (cmp != null) {
		       Collections.sort(dataFiles, cmp);
		}
	}

	@Override
	public int getHandleMode() {
		 // onItemClick passes this value to gotoDirGeneric when it enters a folder.
		 return 28;
	}
    
	@Override
	public List<String> getContentsNames() {
		// Names come out in dataFiles order, which keeps them aligned with list positions;
		// dataFiles must already be filled.
		List<String> s = new ArrayList<String>(dataFiles.size());
		
		for (KDriveFeLogicFile kf : dataFiles) s.add(kf.name);
		System.out.println("s:"+s.toString());
		return s;
	}
	
	@Override
	public String getName(int position) {
		return dataFiles == null ? null : dataFiles.get(position).name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int location, long id) {

		// Records the pressed entry before the menu opens, so getCurrentPathLogicFile reflects it
		// while the menu acts.
		curFile = dataFiles.get(location);
		FeLogicFile lockObject = getWritableLogicFile(location);
		if (lockObject == null) {
			return false;
		} else {
			CloudLongClickListener.popupMenu(lockObject,getLister());
			return true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location,long id) {
		// type 1 is a folder
		if (dataFiles.get(location).getType() == 1) {
			curFile = dataFiles.get(location);
			
			// The path was built from parentPath when the entry was listed, so FORWARD navigation
			// lands in that child folder.
			String dirPath = dataFiles.get(location).getPath();
			Log.e("dataFiles===dirPath", dirPath);
			getLister().gotoDirGeneric(dirPath, DIR_ENTER_MODE.FORWARD,
					getHandleMode());
		} else {
			// Non-folders are opened through FileOperator using the wrapper at this position.
			FileOperator.open_cloud_file(getWritableLogicFile(location), getLister());
		}
	}

	// begin isSingleInstance
	@Override
	public boolean isSingleInstance() {
		return false;
	}

	// end isSingleInstance
	// begin getPath
	@Override
	public String getPath(int position) {
		return dataFiles.get(position).getPath();
	}

	@Override
	public String getPath(String parent) {
		return null;
	}

	// end getPath
	// begin getListingPath
	@Override
	public String getListingPath() {
		return folderId.equals("0") ? getLister().getString(R.string.kdrive):null;
	}
	// end getListingPath
	
	// begin InternalCopy
	@Override
	public boolean InternalCopy(Set<?> selectedLogicFiles,
			FeLogicFile targetDir, FileCopyWorker copyWorker) {
		// Shares internalCopyImpl with InternalCut; false selects a server-side copy.
		return internalCopyImpl(selectedLogicFiles, targetDir, copyWorker,
				false);
	}
	// end InternalCopy
	
	// begin InternalCut
	@Override
	public boolean InternalCut(Set<?> selectedLogicFiles,FeLogicFile targetDir, FileCopyWorker copyWorker) {
		// true selects a server-side move, so the source disappears from its folder.
		return  internalCopyImpl(selectedLogicFiles, targetDir, copyWorker,true);
	}
	// end InternalCut

	public String choose_path(String inPath){
		// Produces a prefix that a child name can be appended to: "/docs" becomes "/docs/", while
		// root "/" stays "/" so that no double slash appears.
		String path = inPath;
		if(!path.equals("/") ){
			path += "/";
		}
		return path;
	}

	private  boolean internalCopyImpl(Set<?> inSelectedItems,
			FeLogicFile target, FileCopyWorker copyWorker, boolean isMove) {
		boolean result = true;
		// Each item's sub-progress is set to 0 when it starts and to 1 once the server call
		// succeeds.
		copyWorker.enableSubProgressValue(1);
		for (Object oSelectedFeLogicFile : inSelectedItems) {
			copyWorker.updateProgressValue();
			copyWorker.updateSubProgressValue(0);
			// Entries come from this provider's snapshots, and getWritableLogicFile(Object) casts
			// them to KDriveFeLogicFile.
			FeLogicFile sourceFile = getWritableLogicFile(oSelectedFeLogicFile);
			copyWorker.updateProgressText(sourceFile.getName() + " -> "
					+ target.getHumanReadablePath());
			
			
			try {
				if(isMove){
				// The destination is the target folder path plus the source name, e.g. target
				// "/docs" and "a.txt" give "/docs/a.txt"; target must be a KDriveFeLogicFile for
				// the cast to hold.
				KDriverUtil.getApiInstance().move(sourceFile.getPath(),
						choose_path(((KDriveFeLogicFile) target).getDistPath()) + sourceFile.getName());
				}else{
				KDriverUtil
						.getApiInstance()
						.copy(sourceFile.getPath(),
								choose_path(((KDriveFeLogicFile) target).getDistPath())
										+ sourceFile.getName());
				}
				copyWorker.updateSubProgressValue(1);

			} catch (SybedorException ex) {
				// other errors stop the batch, only name conflicts are handled
				if (ex.toString().contains("already exists")) {
					// With apply_2_all set, the user's earlier choice is reused without asking
					// again; if skip is false the existing item is overwritten.
					if (copyWorker.apply_2_all) {
						if (copyWorker.skip)
							continue;// 略过
					} else {
						copyWorker.alertUserAndWait(target.getPath() + "/"
								+ sourceFile.getName());
						if (copyWorker.skip){
							continue;// 略过
						}
					}
					// getFile returns the existing entry with this name, which is then deleted on
					// the server before the single retry below.
					FeLogicFile f = target.getFile(target,sourceFile.getName());
					if (f.delete()) {
						try {
							if(isMove){
								KDriverUtil
								.getApiInstance()
								.move(sourceFile.getPath(),
										choose_path(((KDriveFeLogicFile) target).getDistPath()) + sourceFile.getName());
							}else{
							KDriverUtil
									.getApiInstance()
									.copy(sourceFile.getPath(),
											choose_path(((KDriveFeLogicFile) target).getDistPath()) + sourceFile.getName());
							}
							
							copyWorker.updateSubProgressValue(1);

						} catch (SybedorException ex1) {
							// A failed retry ends the batch; items already copied or moved stay
							// where they are.
							result = false;
							break;
						}
					} else {
						result = false;
						break;
					}
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A Sybedor source with a local target downloads the file; every other combination uploads
	 * sourceFile's local path to the cloud target.
	 */
	@Override
	public boolean performCopy(FeLogicFile sourceFile, FeLogicFile target,
			FeProgressWorker worker) {
		boolean result;
		if ((sourceFile instanceof KDriveFeLogicFile)
				&& target.getAttachedDataProvider() instanceof LocalFileDataProvider){
			try {     
				//new 目标文件
				File destF = new File(choose_path(target.getPath()) + sourceFile.getName());    
				// A name containing parts such as ".." could resolve outside the target folder;
				// that IOException is caught below and the copy returns false.
				if (!isInsideDir(new File(target.getPath()), destF)) {
					throw new IOException("Invalid file name: " + sourceFile.getName());
				}
				// If the file already exists, createNewFile returns false and the FileOutputStream
				// below truncates it.
				destF.createNewFile();//创建文件
				//为目标文件创建输出流
				OutputStream os = new FileOutputStream(destF);  
				try {
					//准备云端下载的地址字符串
					String path = sourceFile.getPath();   
					//下载文件
					KDriverUtil.getApiInstance()
							.downloadFile(path, os, null);
				} finally {
					// Closing in finally releases the local file even when the download throws.
					os.close();
				}
				result = true;
			} catch (SybedorIOException e) {
				e.printStackTrace();
				result = false;
			} catch (SybedorAuthExpiredException e) {
				e.printStackTrace();
				result = false;
			} catch (SybedorServerException e) {
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} 
		} else {// 上传到快盘
			try {
				// The source is read as a local file path, so this branch expects sourceFile to be
				// a local entry.
				String uploadFile = sourceFile.getPath();
				InputStream is = new FileInputStream(uploadFile);
				try {
					// The remote destination is the target folder path plus the source name, built
					// the same way as in the download branch.
					String encodedPath = choose_path(target.getPath()) + sourceFile.getName();
					KDriverUtil.getApiInstance().uploadFile(encodedPath, is,
							sourceFile.getSize(), true, null);
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = false;
			} catch (SybedorIOException e) {
				e.printStackTrace();
				result = false;
			} catch (SybedorServerException e) {
				e.printStackTrace();
				result = false;
			} catch (SybedorAuthExpiredException e) {
				e.printStackTrace();
				result = false;
			}

		}
		return result;
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Both sides are canonicalized, so ".." and symbolic links are resolved before the prefix
		// test.
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/sdcard/Downloads2/x" from matching base
		// "/sdcard/Download".
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	// end performCopy

	// begin getAllDataSnapshot
	@Override
	public List<Object> getAllDataSnapshot() {
		// A new list holding the same entry objects, so a later gotoDir clearing dataFiles does
		// not empty the snapshot.
		List<Object> clone = new ArrayList<Object>();
		for (KDriveFeLogicFile data : dataFiles) {
			clone.add(data);
		}
		return clone;
	}

	// end getAllDataSnapshot
	// begin getSelectedDataSnapshot
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> result = null;
		if (dataFiles != null) {
			result = new HashSet<Object>();
			// Selected positions from the base class index dataFiles, so they must come from the
			// current listing.
			Set<Integer> selection = this.getMulResult();
			System.out.println("selection == "+(selection != null?selection.toString():0));
			for (Integer pos : selection) {
				result.add(dataFiles.get(pos));
			}
		}
		return result;
	}
	// end getSelectedDataSnapshot
	
	// begin getSinglePasteDataCopy
	@Override
	public Object getSinglePasteDataCopy(int inItemPosition) {
		// Returns the live entry rather than a copy.
		return getWritableLogicFile(inItemPosition);
	}
	// end getSinglePasteDataCopy
	
	// begin getWritableLogicFile
	@Override
	public FeLogicFile getWritableLogicFile(String inFullPathFileName) {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(
			String inFullPathFileName) {
	       return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int inItemPostion) {
		return dataFiles != null ? dataFiles.get(inItemPostion) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Any object that is not a KDriveFeLogicFile causes a ClassCastException here.
		return (KDriveFeLogicFile) obj;
	}

	// end getWritableLogicFile
	
    // begin getCurrentPathLogicFile
	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		if(this.curFile != null){
			// The root entry is marked as a folder, so getType reports 1 and listFiles lists its
			// children; this changes the shared SybedorFile object.
			if(this.curFile.sybedorFile.path.equals("/")){
				this.curFile.sybedorFile.type = "folder";
			}
			return this.curFile;
		}
		return null;
	}
	// end getCurrentPathLogicFile
	
	@Override
	public FeLogicFile[] getAllPicsDir() {
		// Uses the provider FileLister reports as current, which is not necessarily this instance.
		FeDataProvider nowProvider = FileLister.getCurrentProvider();
		if(nowProvider instanceof KDriveDataProvider){
			KDriveDataProvider pp = (KDriveDataProvider)nowProvider;
			if(pp.getCurrentPathLogicFile() != null){
				return ((KDriveDataProvider)nowProvider).getCurrentPathLogicFile().listFiles();
			}else{
				return null;
			}
		}
		return null;
	}
	
    // begin getFileLink
	@Override
	public String getFileLink(int inItemPosition) {
		KDriveFeLogicFile f = dataFiles.get(inItemPosition);
		// Links are requested only for files; folders and failed requests return null.
		if(f.sybedorFile.type.equals("file")){
		     try {
				// The share path is rebuilt from parentPath plus the entry name, which matches the
				// entry's path while the listing that produced it is still current.
				SybedorPublicLink kpLink = KDriverUtil.getApiInstance().shares(  choose_path(parentPath)+ f.name, null, null);
				return kpLink.url;
			} catch (SybedorException e) {
				e.printStackTrace();
		}
		}
		 
		return null;
	}
	// end getFileLink

	@Override
	public List<FeLogicFile> getSearchResults() {
		return searchResult;
	}

	@Override
	public void endSearch() {

	}

	@Override
	public void cleanResult() {
		// After cleaning, searchResult is null, so getSearchResults returns null until a new
		// search fills it.
		if (this.searchResult != null) {
			searchResult.clear();
			this.searchResult = null;
		}
	}

	/**
	 * Sybedor does not support reading through an input stream.
	 */
	private class KDriveFeLogicFile implements FeLogicFile {
		private SybedorFile sybedorFile;
		/**
		 * false only for placeholders built by getFile; exists reports this flag without asking
		 * the server.
		 */
		private boolean exist;
		private String name;
		/**
		 * Used only while sybedorFile is null, to form the placeholder's path and the folder it is
		 * created in.
		 */
		private SybedorFile parentKfile;

		public KDriveFeLogicFile(SybedorFile kf, SybedorFile parent) {
			sybedorFile = kf;
			exist = true;
			name = sybedorFile.name;
			parentKfile = parent;
			// This overwrites the path field of the object passed in, so kf must be a child of the
			// folder at parentPath.
			sybedorFile.path = choose_path(parentPath) + name;
		}
 
		public KDriveFeLogicFile(SybedorFile kf) {
			sybedorFile = kf;
			exist = true;
			name = sybedorFile.name;
			// The path is left as is; listFiles sets it on each child before calling this.
			parentKfile = null;
		}

		/**
		 * Placeholder for a child that does not exist yet; sybedorFile is null, so the path comes
		 * from parent.path plus name.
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
			SybedorURL url = null;
			try {
				 // Asks for an upload URL for the folder that will hold this entry; only
				 // SybedorIOException is caught, and a failure gives null.
				 url = KDriverUtil.getApiInstance().getUploadUrl(
						choose_path(sybedorFile != null ? sybedorFile.parentPath() : parentKfile.path), true);
			} catch (SybedorIOException e) {
				e.printStackTrace();
			}
			return url != null ? url.toString() : null;

		}

		/**
		 * Returns null when no upload URL is available or the connection fails; otherwise the
		 * stream already contains the multipart part header, so the caller writes only the file
		 * bytes, then calls flush to commit and close to finish.
		 */
		@Override
		public OutputStream getOutputStream() {
			String BOUNDARY = "---------7d4a6d158c9";
			String MULTIPART_FORM_DATA = "multipart/form-data";
			KDriveOutputStream outStm = null;
			try {
				String urlString = this.getUploadUrl();
				if (urlString != null) {
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// A connect timeout of 0 means HttpURLConnection waits without limit.
					conn.setConnectTimeout(0);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type",
							MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
					conn.connect();

					DataOutputStream out = new DataOutputStream(
							conn.getOutputStream());

					StringBuffer buffer = new StringBuffer();
					buffer.append("--").append(BOUNDARY).append("\r\n");

					// The entry name is used as both the form field name and the file name.
					String contentDisposition = "Content-Disposition: form-data;"
							+ "name=\"" + name + "\";filename=\"" + name + "\"" + "\r\n";
					String contentType = "Content-Type: "
							+ FileOperator.getContentType(FileOperator
									.getExtendFileName(name)) + "\r\n\r\n";
					buffer.append(contentDisposition).append(contentType);

					// getBytes uses the platform default charset, so non-ASCII names are encoded
					// with it.
					out.write(buffer.toString().getBytes());
					outStm = new KDriveOutputStream(out, conn);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return outStm;
		}

		/**
		 * Forwards every write to the connection's body stream; flush is the commit step, so
		 * callers must flush before close to send the closing boundary and read the server's
		 * reply.
		 */
		private class KDriveOutputStream extends OutputStream {
			private OutputStream parent;
			private HttpURLConnection conn;

			KDriveOutputStream(OutputStream stm, HttpURLConnection conn) {
				parent = stm;
				this.conn = conn;
			}

			@Override
			public void close() throws IOException {
				parent.close();
			}

			@Override
			public void flush() throws IOException {
				// finishes the multipart body and commits the upload
				parent.write("\r\n".getBytes());

				// Must equal the boundary that getOutputStream declares in the Content-Type
				// header, or the server cannot find the end of the body.
				String BOUNDARY = "---------7d4a6d158c9";
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				parent.write(end_data);

				parent.flush();

				// getResponseCode blocks until the server answers; any code other than 200 closes
				// the stream and throws.
				int resultCode = conn.getResponseCode();
				if (resultCode != HttpURLConnection.HTTP_OK) {
					parent.close();
					throw new IOException(
							"Cannot commit file on remote drop box server");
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
		public String getName() {
			return name;
		}

		/**
		 * A placeholder has no remote file and reports success without calling the server. The
		 * remote path is the entry's own path.
		 */
		@Override
		public boolean delete() {
			boolean result = true;
			if(sybedorFile != null){
				try {
					KDriverUtil.getApiInstance().delete(sybedorFile.path);
				} catch (SybedorException e) {
					e.printStackTrace();
					result = false;
				}
			}
			return result;
		}

		/**
		 * Renames within the entry's own folder, and only updates name and sybedorFile if the
		 * move succeeds.
		 */
		@Override
		public boolean renameTo(String newName) {
			boolean result = false;
			if(sybedorFile != null){
				try {
					// e.g. "/docs/a.txt" renamed to "b.txt" moves to the parent path plus "b.txt",
					// "/docs/b.txt", if parentPath() returns "/docs".
					SybedorFile kf = KDriverUtil.getApiInstance().move(sybedorFile.path,choose_path(sybedorFile.parentPath())+newName);
					sybedorFile = kf;
					name = newName;
					result = true;
				} catch (SybedorException e) {
					result = false;
				}
			}
			return result;
		}

		@Override
		public boolean create(String name, int newObjectType) {
			boolean result = true;
			// type 1 is a folder
			if(newObjectType == 1){
				try {
					// getFile returns the existing child if the name is taken, otherwise a
					// placeholder whose path is this folder's path plus name, e.g. "/docs" and
					// "new" give "/docs/new".
					FeLogicFile kd = getFile(this,name);
					if (kd == null) {
						return false;
					}
					String pas = kd.getPath();
					KDriverUtil.getApiInstance()
							.createFolder(pas);
				} catch (SybedorException e) { 
					   result = false; 
				}
			}else{
				// Only folder creation (type 1) is supported; any other type returns false without
				// calling the server.
				result = false; 
			}
			 
			return result;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public int getType() {
			// Placeholders report 0 because they have no SybedorFile.
			return sybedorFile != null
					&& sybedorFile.type.equals("folder") ? 1
					: 0;
		}

		@Override
		public long getSize() {
			return sybedorFile != null ? sybedorFile.size : 0;
		}

		@Override
		public long lastModified() {
			// Converts the server's modification Date to epoch milliseconds; placeholders report
			// 0.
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
			// Only a placeholder with a parent creates anything; an existing entry returns true
			// without calling the server.
			if(!exist && parentKfile != null){
				try {
					  KDriverUtil.getApiInstance().createFolder(choose_path(parentKfile.path) + name);
				} catch (SybedorException e) {
					     result = false;
				}
			}
			return result;
		}
		public String getDistPath(){
			// Matches getPath; internalCopyImpl uses it to build destinations inside this folder.
			return  sybedorFile != null?sybedorFile.path:(parentKfile != null?(choose_path(parentKfile.path) + name):null);
		}
		@Override
		public String getPath() {
			return  sybedorFile != null?sybedorFile.path:(parentKfile != null?(choose_path(parentKfile.path) + name):null);
		}

		@Override
		public String getHumanReadablePath() { 
			// For a placeholder this is the parent folder's path and leaves out the new name.
			return  sybedorFile != null?sybedorFile.path:(parentKfile != null? parentKfile.path : null);
		}

		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] files = null;
			if (sybedorFile != null && sybedorFile.type.equals("folder")) {
				// Metadata without a child list is fetched again and replaces sybedorFile; a
				// failed fetch returns null.
				if (sybedorFile.files == null) {
					try {
						sybedorFile = KDriverUtil.getApiInstance()
								.metadata(sybedorFile.path, true);
					} catch (SybedorException e) {
						return files;
					}
				}
				files = new FeLogicFile[sybedorFile.files.size()];
				int index = 0;
				for (SybedorFile lf : sybedorFile.files) {

					// Child paths are built from this folder's own path, not from parentPath, so
					// listing works for folders other than the current one.
					lf.path = choose_path(sybedorFile.path) + lf.name;
					files[index] = new KDriveFeLogicFile(lf);
					index++;
				}
			} else if (sybedorFile != null
					&& sybedorFile.type.equals("file")) { // current Location is
															// a file
				files = new FeLogicFile[1];
				// A file lists as a one-element array containing a new wrapper of itself;
				// placeholders return null.
				files[0] = new KDriveFeLogicFile(sybedorFile);
			}
			return files;
		}

		public void setExist(boolean exist) {
			this.exist = exist;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String child) {
			FeLogicFile file = null;
			boolean exist=false;   
			FeLogicFile[] files = parent.listFiles();
			
			if (files != null && files.length > 0) {
				// Names are compared exactly, so matching is case-sensitive.
				for (FeLogicFile f : files)
					if (f.getName().equals(child))
						return f;
			}
			// not found: return a placeholder that does not exist yet
			try {    
				// The parent's metadata is fetched again so the placeholder's parentKfile carries
				// the parent's current path; errors return null.
				SybedorFile kd = KDriverUtil.getApiInstance().metadata(
						parent.getPath(), true);
				file = new KDriveFeLogicFile(kd, child);
				((KDriveFeLogicFile) file).setExist(exist);
			} catch (SybedorException e) {
				e.printStackTrace();
				file = null;
			}
			return file;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			if (sybedorFile == null) {
				return null;
			}
			try {
				// Fetches fresh metadata for the parent folder on each call; placeholders have no
				// parent to look up and get null.
				SybedorFile kf = KDriverUtil.getApiInstance().metadata(
						sybedorFile.parentPath(), true);
				return new KDriveFeLogicFile(kf);
			} catch (SybedorException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			// performCopy checks the target's attached provider to choose between download and
			// upload.
			return KDriveDataProvider.this;
		}
		@Override
		public boolean isSupportFolderDelete() {
			return true;
		} 
	}

}
