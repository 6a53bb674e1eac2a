/*
 * Lists SugarSync folders through SugarSyncUtil and exposes each entry as an FeLogicFile for
 * browsing, selection, the pasteboard and copying. gotoDir replaces currentFiles with the contents
 * of either the user's root, fetched from token.userUrl with a UserInfoXmlHandler, or a collection
 * URL. The name, path, view and snapshot methods all index that same list, so a position is only
 * valid for the latest listing. Clicking a folder records it as currentPathFile and asks the
 * lister to enter its contents URL. The inner SugarSyncLogicFile keeps one entry's URLs and sends
 * delete, rename, create, mkdir and download to SugarSyncUtil or FileDownloadAPI, while
 * performCopy uploads a file from another provider into a SugarSync folder.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync;

import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.CopyOperationProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.CloudLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.DefaultCloudToobarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util.FileDownloadAPI;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util.FileUploadAPI;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.util.SaxHandlers.UserInfoXmlHandler;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class SugarSyncDataProvider extends LegacyDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider,
		CopyOperationProvider {
	/**
	 * A value of -1 means no type has been assigned yet; the first constructor call sets it, and
	 * every later instance reuses it because the field is static.
	 */
	public static int TYPE_SUGARSYNC_SYNC_FOLDER = -1;

	/**
	 * Set by each gotoDir; null before the first listing and after a failed request.
	 */
	private List<FeLogicFile> currentFiles;
	/**
	 * Set only by onItemClick, so getListingPath and getCurrentPathLogicFile return null until a
	 * folder has been clicked.
	 */
	private FeLogicFile currentPathFile;

	public SugarSyncDataProvider(LegacyPageData pageData,
			DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		
		if (TYPE_SUGARSYNC_SYNC_FOLDER == -1) {
			TYPE_SUGARSYNC_SYNC_FOLDER = this.getNextUsableLogicFileTypeValue();
		}
		
		init();
	}

	private void init() {
		this.setToolbarClient(new DefaultCloudToobarClient(this));
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// -1 tells the caller that the listing request failed.
		int ret = -1;

		// clean list
		if (currentFiles != null) {
			// Clearing first means the old entries are gone even when the new request fails and
			// currentFiles becomes null.
			currentFiles.clear();
		}

		// Both "/" and "root" in any letter case, for example "ROOT", lead to the user's root.
		if (path.equals("/") /* root dir */
				|| path.equalsIgnoreCase/* user alias */("root")) {
			// Only the root request passes a UserInfoXmlHandler; folder requests pass null.
			currentFiles = SugarSyncUtil.getCollectionContents(
					SugarSyncUtil.token.userUrl/* get root */, this,
					new UserInfoXmlHandler(this));

			if (currentFiles == null) {
				// something wrong when get sugarsync user info
				return ret;
			}
		} else {
			currentFiles = SugarSyncUtil.getCollectionContents(path,
					this, null);

			if (currentFiles == null) {
				// something wrong when request path content
				return ret;
			}
		}

		// For example, a folder holding 3 subfolders and 2 files returns 5.
		ret /* # of folders and files */= currentFiles.size();

		return ret;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {
		if (currentFiles /* no reference, no need sort */!= null
				&& currentFiles.size() > 0) {
			// Sorting happens in place, so positions used later refer to the sorted order.
			Comparator<FeLogicFile> c = this.getFeLogicFileComparator();
			Collections.sort(currentFiles, c);
		}
	}

	@Override
	public int getHandleMode() {
		// The same mode is passed by onItemClick, so entering a folder keeps this provider.
		return 26;
	}

	@Override
	public List<String> getContentsNames() {
		if (currentFiles != null) {
			List<String> list = new ArrayList<String>();

			for (FeLogicFile ff : currentFiles) {
				list.add(ff.getName());
			}

			return list;
		}

		return null;
	}

	@Override
	public String getName(int position) {
		// Throws IndexOutOfBoundsException when position is outside the current listing.
		return (currentFiles != null ? currentFiles.get(position).getName()
				: null);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		FeLogicFile feLogicFile = this.getWritableLogicFile(position);

		// A null entry means nothing has been listed, so the long click is not consumed.
		if (feLogicFile == null) {
			return false;
		}
		CloudLongClickListener.popupMenu(feLogicFile, this.getLister(),
				mPageData);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		SugarSyncLogicFile logicFile = (SugarSyncLogicFile) currentFiles
				.get(position);

		// Files (type 0) are ignored on click; only regular folders and sync folders are entered.
		if (logicFile.getType()/* is folder now */== 1
				|| logicFile.getType()/* is  sync folder */ == TYPE_SUGARSYNC_SYNC_FOLDER) {
			// normal folder
			currentPathFile = logicFile;
			// The contents URL becomes the path, so the next gotoDir takes the non-root branch and
			// fetches that URL.
			getLister().gotoDirGeneric(logicFile.contentsUrl,
					DIR_ENTER_MODE.FORWARD, getHandleMode());
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	/***********************************************************************
	 * LogicFile Interface part
	 ***********************************************************************/
	// folder
	public FeLogicFile createSugarSyncLogicFile(String contentsUrl,
			String refUrl, String name) {
		return new SugarSyncLogicFile(contentsUrl, refUrl, name);
	}

	// folder
	public FeLogicFile createSugarSyncLogicFile(String contentsUrl,
			String refUrl, String name, int type) {
		return new SugarSyncLogicFile(contentsUrl, refUrl, name, type);
	}

	// file
	public FeLogicFile createSugarSyncLogicFile(String dataUrl, String refUrl,
			String fname, long size) {
		return new SugarSyncLogicFile(dataUrl, refUrl, fname, size);
	}

	/**
	 * An inner, non-static class, so each entry can reach the provider's currentFiles and return
	 * the provider itself as its data provider.
	 */
	private class SugarSyncLogicFile implements FeLogicFile {
		private String contentsUrl;
		private String refUrl;
		private String dataUrl;
		private String fname;
		/**
		 * Set only on entries that do not exist yet; mkdir creates the folder under this
		 * reference.
		 */
		private String parentRefUrl;
		private boolean exist;
		/**
		 * 0 marks a file, 1 a regular folder, and TYPE_SUGARSYNC_SYNC_FOLDER a sync folder.
		 */
		private int type;
		private long size;

		// existing folder
		public SugarSyncLogicFile(String contentsUrl, String refUrl, String name) {
			type = 1;
			this.contentsUrl = contentsUrl;
			this.refUrl = refUrl;
			this.fname = name;
			exist = true;
		}

		// existing folder of the given type
		public SugarSyncLogicFile(String contentsUrl, String refUrl,
				String name, int type) {
			this.type = type;
			this.contentsUrl = contentsUrl;
			this.refUrl = refUrl;
			this.fname = name;
			exist = true;
		}

		// file
		public SugarSyncLogicFile(String dataUrl, String refUrl, String fname,
				long size) {
			this.type = 0;
			this.dataUrl = dataUrl;
			this.refUrl = refUrl;
			this.fname = fname;
			this.size = size;
			this.exist = true;
		}

		// non-exist file
		private SugarSyncLogicFile(String parentRefUrl, String name) {
			this.parentRefUrl = parentRefUrl;
			this.fname = name;
			this.type = 0;
			this.exist = false;
		}

		@Override
		public InputStream getInputStream() {
			// Only existing files are downloaded; folders, placeholder entries and IOExceptions
			// all return null.
			if (exist && type == 0) {
				try {
					return FileDownloadAPI
							.downloadFileData(dataUrl,
									SugarSyncUtil.token.accessToken);
				} catch (IOException e) {
					// download failed, fall through to null
				}
			}

			return null;
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public String getName() {
			return fname;
		}

		@Override
		public String getHumanReadablePath() {
			return fname;
		}

		@Override
		public boolean delete() {
			boolean success = false;
			// Sync folders and any other type fall through and return false without a request.
			switch (type) {
			case 0: // file
				success = SugarSyncUtil.deleteFile(refUrl, true);
				break;
			case 1: // folder
				success = SugarSyncUtil.deleteFolder(refUrl, true);
			}

			return success;
		}

		@Override
		public boolean renameTo(String newName) {
			// Files and folders pass their type along so changeName can tell them apart; sync
			// folders return false.
			switch (type) {
			case 1: // folder
			case 0: // file
				return SugarSyncUtil.changeName(refUrl, newName, type);

			default:
				return false;
			}
		}

		@Override
		public boolean create(String name, int mode) {
			boolean success = false;

			// only existing normal folders accept new entries, the sync root folder does not
			if (type == 1 && type != TYPE_SUGARSYNC_SYNC_FOLDER && exist) {
				// Mode 1 makes a folder and mode 0 an empty file; any other mode returns false.
				if (mode == 1) {
					// create a folder
					success = SugarSyncUtil.createFolder(refUrl, name);
				} else if (mode == 0) {
					// create a file
					success = SugarSyncUtil.createEmptyFile(refUrl, name);
				}
			}

			return success;
		}

		@Override
		public boolean exists() {
			return exist;
		}

		@Override
		public boolean isSupported() {
			return false;
		}

		@Override
		public boolean mkdir() {
			// Starts as true, so an existing regular folder reports success without any request.
			boolean success = true;

			if (!exist) {
				// crate a folder
				success = SugarSyncUtil.createFolder(parentRefUrl, this.fname);
			} else if (type != 1) {
				// already exist and is a file
				success = false;
			}

			return success;
		}

		@Override
		public String getPath() {

			// For example, a folder returns its contentsUrl, a file returns its refUrl because its
			// contentsUrl is null, and a placeholder returns null.
			return exist ? (contentsUrl != null ? contentsUrl
					: refUrl) :/* not exist */null;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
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
		public FeLogicFile[] listFiles() {
			// Sync folders are listed too, since only type 0 is excluded; each call makes a new
			// network request.
			if (exist && type != 0 /* folder */) {
				// download dir content
				List<FeLogicFile> list = SugarSyncUtil
						.getCollectionContents(this.contentsUrl,
								SugarSyncDataProvider.this, null);

				return list != null ? list.toArray(new FeLogicFile[list.size()])
						: null;
			}

			return null;
		}

		public String getRefUrl() {
			return this.refUrl;
		}

		@Override
		public long lastModified() {
			// No modification time is kept, so every entry reports 0.
			return 0;
		}

		@Override
		public long length() {
			return this.size;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile parent, String name) {
			// When parent is this entry, the lookup searches the provider's current listing
			// instead of sending a request; the match ignores letter case, so "Notes.txt" finds
			// "notes.txt".
			if (parent.equals(this)/* is parent */) {
				// check exist
				for (FeLogicFile f : currentFiles) {
					if (f.getName().equalsIgnoreCase(name)) {
						return f;
					}
				}

			} else {
				// slow searching
				FeLogicFile[] subFiles = parent.listFiles();

				if (subFiles != null && subFiles.length > 0) {
					for (FeLogicFile f : subFiles) {
						if (f.getName().equalsIgnoreCase(name)) {
							return f;
						}
					}

				}
			}

			// When nothing matches, a non-existing entry is returned whose parent reference is
			// this entry's refUrl, so calling mkdir on it creates that folder.
			return new SugarSyncLogicFile(this.refUrl, name);
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return SugarSyncDataProvider.this;
		}


		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}
	}

	/***********************************************************************
	 * LogicFile Interface(Exclude CopyOperationProvider's related methods) End
	 * part
	 ***********************************************************************/

	@Override
	public String getPath(int index) {
		// Folders give their contents URL and files their reference URL, following
		// SugarSyncLogicFile.getPath.
		return (currentFiles != null ? currentFiles.get(index).getPath() : null);
	}

	@Override
	public String getPath(String subFileName) {
		return null;
	}

	@Override
	public String getListingPath() {
		return currentPathFile != null ? currentPathFile.getPath() : null;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		if (currentFiles != null) {
			List<Object> list = new ArrayList<Object>();
			for (FeLogicFile f : currentFiles) {
				list.add(f);
			}

			return list;
		}

		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if (currentFiles != null) {
			Set<Object> set = new HashSet<Object>();
			// Selected positions index into currentFiles, so they must come from the current
			// listing.
			Set<Integer> selection /* selected current position */= getMulResult();
			for (int pos : selection) {
				set.add(currentFiles.get(pos));
			}

			return set;
		}

		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return (Object) getWritableLogicFile(index);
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
	public FeLogicFile getWritableLogicFile(int index) {
		return currentFiles != null ? (FeLogicFile) currentFiles.get(index)
				: null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object data) {
		// Anything that is not an FeLogicFile maps to null.
		return (data instanceof FeLogicFile ? (FeLogicFile) data : null);
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return currentPathFile;
	}

	@Override
	public boolean performCopy(FeLogicFile sourceFeLogicFile,
			FeLogicFile targetFeLogicFile, FeProgressWorker progWorker) {
		boolean success = false;
		// only copies from other providers into a SugarSync folder
		if (targetFeLogicFile.getAttachedDataProvider() instanceof SugarSyncDataProvider
				&& !(sourceFeLogicFile.getAttachedDataProvider() instanceof SugarSyncDataProvider)) {

			SugarSyncLogicFile targetSFF = (SugarSyncLogicFile) targetFeLogicFile;

			// upload file to a sugarsync folder
			HttpResponse res = FileUploadAPI.uploadFile(targetSFF.getRefUrl(),
					SugarSyncUtil.token.accessToken, sourceFeLogicFile,
					progWorker);

			success = SugarSyncUtil.verifyResponseIfSuccess(res);
		}

		return success;
	}
}
