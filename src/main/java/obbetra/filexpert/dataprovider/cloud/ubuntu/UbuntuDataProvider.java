/*
 * Browsing and file operations over an Ubuntu One account for one pager page. Navigation lists the
 * volumes at "/" or a directory's nodes elsewhere, wraps each in an UbuntuLFeLogicFile and stores
 * them in uFileList, which the position-based getters, click handlers and selection snapshot index
 * into. Each listing is also cached per path behind a soft reference in a static map shared by all
 * instances. A static forceRefresh flag, set after a successful rename, create, mkdir or upload
 * and after every cut, makes the next navigation query the service again. Copy handles
 * cloud-to-local downloads and local-to-cloud uploads, while cut moves nodes inside the service.
 */
package obbetra.filexpert.dataprovider.cloud.ubuntu;

import android.view.View;
import android.widget.AdapterView;

import com.valvolio.java.L;
import com.ubuntuone.api.files.U1FileAPI;
import com.ubuntuone.api.files.model.U1Directory;
import com.ubuntuone.api.files.model.U1File;
import com.ubuntuone.api.files.model.U1Node;
import com.ubuntuone.api.files.model.U1Volume;
import com.ubuntuone.api.files.request.U1DownloadListener;
import com.ubuntuone.api.files.request.U1UploadListener;
import com.ubuntuone.api.files.util.U1CancelTrigger;
import com.ubuntuone.api.files.util.U1Failure;
import com.ubuntuone.api.files.util.U1RequestListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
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
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class UbuntuDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider,
		PasteboardDataProvider, CloudGallery, CopyOperationProvider, InternalOperationProvider, CloudDataProvider {
	/**
	 * Folder entries keyed by their path, stored when a directory row is clicked and read by
	 * gotoDir to set currentFile. It is static, so every provider instance sees the same entries.
	 * A path never reached by a click, such as "/", leaves currentFile null.
	 */
	private static ConcurrentMap<String, FeLogicFile> sCachedFolders = new ConcurrentHashMap<>();
	/**
	 * Per-path listings shared by all instances and created lazily by the three-argument gotoDir.
	 * Soft references let the garbage collector drop a listing; shouldForceReload notices the
	 * cleared referent and forces a new query.
	 */
	private static Map<String, SoftReference<List<FeLogicFile>>> historyFiles = null;
	/**
	 * Static, so a refresh requested by any instance affects the next navigation of every
	 * instance. Only a successful listing in gotoDir clears it.
	 */
	private static boolean forceRefresh = false;
	private FeLogicFile currentFile;
	/**
	 * The listing shown now. Adapter positions index straight into it. gotoDir replaces it as a
	 * whole, and it is the same list object that historyFiles caches.
	 */
	private List<FeLogicFile> uFileList;
	/**
	 * Compared case-insensitively with a node's kind, and used as the type tag stored on each
	 * UbuntuMode.
	 */
	private String file_type = "file";
	private String dir_type = "directory";
	private List<U1Volume> volumeList = null;
	private List<UbuntuMode> uModeList = null;

	private LegacyPageData pageData;

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	/**
	 * Background work is only needed when the cached listing for the page's target path can't be
	 * reused.
	 */
	@Override
	public boolean isNeedBackgroudRunning(boolean callFromPullToRefresh) {
		return shouldForceReload(pageData.getGotoPath(), callFromPullToRefresh);
	}

	public UbuntuDataProvider(LegacyPageData pPageData, DataViewProvider pProvider) {
		super(pPageData, (LegacyDataViewProviderBase) pProvider);
		// init runs before pageData is assigned, so nothing called from init may read pageData.
		init();
		pageData = pPageData;
	}

	private void init() {
		setToolbarClient(new DefaultCloudToobarClient(this));
	}

	/**
	 * Returns the number of entries for pPath, either from a fresh query or from the cache. The
	 * cached branch relies on shouldForceReload having just confirmed that the soft reference
	 * still holds a list.
	 */
	@Override
	public int gotoDir(String pPath, DIR_ENTER_MODE pMode, boolean callFromPullToRefresh) {
		if (null == historyFiles) {
			// Must exist before the two-argument overload stores the new listing into it.
			historyFiles = new HashMap<>();
		}

		int historySize;
		if (shouldForceReload(pPath, callFromPullToRefresh)) {
			historySize = gotoDir(pPath, pMode);
		} else {
			uFileList = historyFiles.get(pPath).get();
			historySize = uFileList.size();
		}

		return historySize;
	}

	// A cached listing is reused unless a refresh is requested or its soft reference was cleared.
	private boolean shouldForceReload(String pPath, boolean callFromPullToRefresh) {
		if (null != historyFiles && !callFromPullToRefresh && !forceRefresh && null != historyFiles && historyFiles
				.containsKey(pPath)) {
			// The stale key is removed so containsKey fails on later calls too, and the path keeps
			// reloading until a successful listing stores a new list.
			if (historyFiles.get(pPath).get() == null) {
				historyFiles.remove(pPath);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * "/" lists volumes; any other path is passed as the resource path to listDirectory. The
	 * result is the entry count, or -1 when there is no API instance, the request failed, or the
	 * root has no volumes.
	 */
	@Override
	public int gotoDir(String pPath, DIR_ENTER_MODE mode) {
		// Null for the root and for any path that was not entered by clicking a folder row.
		currentFile = sCachedFolders.get(pPath);
		int result = -1;
		List<FeLogicFile> tempFileList = new ArrayList<>();
		if (pPath.equals("/")) {
			volumeList = getU1VolumeList(UbuntuUtil.getApiInstance());

			// An empty volume list also returns -1 and caches nothing, so the next visit to "/"
			// queries again.
			if (volumeList == null || volumeList.size() <= 0)
				return result;

			for (U1Volume v : volumeList) {
				tempFileList.add(new UbuntuLFeLogicFile(v));
			}

		} else {
			uModeList = getUbuntuModeList(UbuntuUtil.getApiInstance(), pPath);

			// Only a null list, meaning no API instance or a failed request, returns -1 here. An
			// empty directory is cached and reported as 0 entries.
			if (uModeList == null || uModeList.size() < 0)
				return result;
			for (UbuntuMode um : uModeList) {
				tempFileList.add(new UbuntuLFeLogicFile(um));
			}

		}

		uFileList = tempFileList;
		// Caching and clearing forceRefresh happen only here, after a successful listing, so a
		// failed listing leaves a requested refresh pending.
		historyFiles.put(pPath, new SoftReference<>(uFileList));
		forceRefresh = false;

		return (null == uFileList) ? -1 : uFileList.size();
	}

	/**
	 * Collects volumes delivered through onSuccess. The returned list holds whatever arrived
	 * before getVolumes returned. Both failure callbacks leave the list as it is, so a failure
	 * still yields a list, often an empty one, and never null once an API instance exists.
	 */
	private List<U1Volume> getU1VolumeList(U1FileAPI api) {
		if (api == null) {
			return null;
		}
		final List<U1Volume> list = new ArrayList<>();
		api.getVolumes(new U1RequestListener.U1VolumeRequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onUbuntuOneFailure(U1Failure failure) {
				L.d("UBUNTUO_ONT_LOG", "U1File=getVolumes=onUbuntuOneFailure=");
			}

			@Override
			public void onSuccess(U1Volume u1Volume) {
				L.d("UBUNTUO_ONT_LOG", "U1File=getVolumes=onSuccess=");
				list.add(u1Volume);
			}

			@Override
			public void onFailure(U1Failure failure) {
				// Only statuses above 400, such as 401, count as a lost login. The shared api
				// field and the saved refresh token for UbuntuUtil.uuid are then cleared, and 400
				// or lower is ignored.
				if (failure != null && failure.getStatusCode() > 400) {
					FeUtil.showToastSafeWay(R.string.ubuntu_login_failed);
					UbuntuUtil.api = null;
					FeApp.getSettings().setUbuntuRefToken(UbuntuUtil.uuid, null);
				}
			}

		});
		return list;
	}

	/**
	 * Returns null when either failure callback fires, so callers can tell a failed request from
	 * an empty directory, which gives an empty list. Nodes that are not live are skipped.
	 */
	private List<UbuntuMode> getUbuntuModeList(U1FileAPI api, String resourcePath) {
		if (api == null) {

			return null;
		}
		final List<UbuntuMode> list = new ArrayList<>();
		// One-element array because the anonymous listener can only capture effectively final
		// locals. The same pattern holds the flags in performCopy and InternalCut.
		final boolean[] listFailed = {false};
		api.listDirectory(resourcePath, new U1RequestListener.U1NodeRequestListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {

			}


			@Override
			public void onUbuntuOneFailure(U1Failure failure) {
				listFailed[0] = true;
			}

			@Override
			public void onSuccess(U1Node u1Node) {
				if (u1Node.getIsLive()) {
					// A kind such as "DIRECTORY" matches dir_type ignoring case. Any other kind is
					// treated as a file and cast to U1File.
					if (u1Node.getKind().toString().equalsIgnoreCase(dir_type)) {
						UbuntuMode um = new UbuntuMode();
						um.setU1Dir((U1Directory) u1Node);
						um.setType(dir_type);
						list.add(um);
					} else {
						UbuntuMode um = new UbuntuMode();
						um.setU1File((U1File) u1Node);
						um.setType(file_type);
						list.add(um);
					}
				}
			}

			@Override
			public void onFailure(U1Failure failure) {
				listFailed[0] = true;
			}
		});
		return listFailed[0] ? null : list;
	}

	/**
	 * Removes only the first entry whose name equals fname, through the base class's removeShown.
	 * A null or empty listing returns at once.
	 */
	public void removeFromCurrent(String fname) {
		List<FeLogicFile> tmpuFileList = uFileList;
		if (tmpuFileList == null || tmpuFileList.size() == 0)
			return;

		FeLogicFile target;

		for (FeLogicFile e : tmpuFileList) {
			if (fname.equals(e.getName())) {
				target = e;
				removeShown(tmpuFileList, target);
				break;
			}
		}
	}

	@Override
	public void setForceReload() {
		forceRefresh = true;
	}

	/**
	 * Order mode 1 wraps the comparator to reverse it, and any other mode sorts ascending. The
	 * sort works in place, so the list cached in historyFiles is reordered too.
	 */
	@Override
	public void sortResultIfNeeded() {
		if (uFileList != null && uFileList.size() > 0) {
			Comparator<FeLogicFile> comp = getFeLogicFileComparator();
			if (getOrderMode() == 1) {
				Collections.sort(uFileList, new LegacyDataProviderBase.ReverseComparator(comp));
			} else {
				Collections.sort(uFileList, comp);

			}
		}
	}

	@Override
	public int getHandleMode() {
		return Mode.UBUNTU_ONE_MODE;
	}

	/**
	 * Gives null rather than an empty list when there are no entries.
	 */
	@Override
	public List<String> getContentsNames() {
		if (uFileList != null && uFileList.size() > 0) {
			List<String> strList = new LinkedList<>();
			for (FeLogicFile f : uFileList) {
				strList.add(f.getName());
			}
			return strList;
		} else {
			return null;
		}
	}

	@Override
	public String getName(int pPosition) {
		return uFileList != null && uFileList.size() > 0 ? uFileList.get(pPosition).getName() : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int pPosition) {
		return uFileList != null && uFileList.size() > 0 ? uFileList.get(pPosition) : null;
	}

	/**
	 * The checkbox id depends on whether the page is in list mode. A long click only ever checks
	 * an item, and returning true consumes the event.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> pParent, View pV, int pPosition, long pId) {
		CheckedTextView ctv;
		if (getListMode() == LegacyPageData.LIST_MODE) {
			ctv = (CheckedTextView) pV.findViewById(R.id.ctv_sel);
		} else {
			ctv = (CheckedTextView) pV.findViewById(R.id.ctv_select);
		}

		if (!ctv.isChecked()) {
			setChecked(pPosition, true);
			ctv.toggle();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View pV, int pPosition, long pId) {

		// Only directory rows navigate. The entry is cached under its path first so the gotoDir
		// triggered next finds it and sets currentFile.
		if (uFileList != null && uFileList.size() > 0 && uFileList.get(pPosition).getType() == FeLogicFile.TYPE_DIR) {
			sCachedFolders.put(uFileList.get(pPosition).getPath(), uFileList.get(pPosition));
			getLister().gotoDirGeneric(uFileList.get(pPosition).getPath(), DIR_ENTER_MODE.FORWARD, this.getHandleMode());
		}

	}

	@Override
	public String getPath(int pPosition) {
		return uFileList.get(pPosition).getPath();
	}

	@Override
	public String getReadablePath() {
		// Null at the root, where no folder entry was cached.
		return currentFile != null ? currentFile.getPath() : null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String pFullPath) {
		return null;
	}

	/**
	 * A volume, directory or file node, or a placeholder for a child that doesn't exist yet. type
	 * 1 marks volumes and directories and 0 marks files. resourcePath is what API calls use and
	 * what getPath returns, while path is the node's own path.
	 */
	public class UbuntuLFeLogicFile implements FeLogicFile {
		/**
		 * The operation flags are set inside listener callbacks and read right after the request
		 * call returns.
		 */
		private boolean exist, delete_flag = false, create_flag = false, rename_flag = false;
		private long size = 0, lastModified = 0;
		private String name;
		private String path;
		private int type;
		private String resourcePath;

		public UbuntuLFeLogicFile(U1Volume v) {
			exist = true;
			// Drops the first two characters of the volume path, for example "~/Docs" becomes
			// "Docs".
			name = v.getPath().substring(2, v.getPath().length());
			type = 1;
			resourcePath = v.getNodePath();
			// Every volume gets "/" as its path, which renameTo uses to derive the parent.
			path = "/";
		}

		/**
		 * Placeholder for a child that doesn't exist yet: resourcePath is the parent's path, and
		 * mkdir appends name to it. type stays 0 and path stays null.
		 */
		public UbuntuLFeLogicFile(String resourcePath_, String name) {
			exist = false;
			this.name = name;
			resourcePath = resourcePath_;
		}

		public UbuntuLFeLogicFile(UbuntuMode um) {
			exist = true;
			if (um.getType().equals(dir_type)) {
				type = 1;
				name = um.getU1Dir().getName();
				resourcePath = um.getU1Dir().getResourcePath();
				path = um.getU1Dir().getPath();
			} else {
				type = 0;
				name = um.getU1File().getName();
				// A missing size is recorded as 0.
				size = um.getU1File().getSize() == null ? 0 : um.getU1File().getSize();
				resourcePath = um.getU1File().getResourcePath();
				path = um.getU1File().getPath();
			}
		}

		@Override
		public InputStream getInputStream() {
			return null;
		}

		@Override
		public OutputStream getOutputStream() {
			return null;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getHumanReadablePath() {
			return (null != resourcePath) ? resourcePath : null;
		}

		/**
		 * Without a resourcePath no request is made and false is returned. After a successful
		 * delete the entry is also removed, by name, from the provider's current listing.
		 * onFailure shows the not_support toast.
		 */
		@Override
		public boolean delete() {
			if (resourcePath == null) {
				return false;
			} else {
				UbuntuUtil.getApiInstance().deleteNode(resourcePath, new U1RequestListener.U1NodeRequestListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onUbuntuOneFailure(U1Failure failure) {
					}

					@Override
					public void onSuccess(U1Node delete_node) {
						delete_flag = true;

					}

					@Override
					public void onFailure(U1Failure failure) {
						FeUtil.showToastSafeWay(R.string.not_support);
						L.d("UBUNTUO_ONT_LOG", "onFailure=" + failure.toString());
					}
				});
				if (delete_flag == true) {
					removeFromCurrent(name);
				}
				return delete_flag;
			}

		}

		@Override
		public boolean renameTo(String pNewName) {
			// The parent prefix comes from path: "/a/b/old.txt" with "new.txt" gives
			// "/a/b/new.txt". A volume's path of "/" gives "/new.txt".
			String othname = path.substring(0, path.lastIndexOf("/") + 1);
			String otherPath = othname + pNewName;
			UbuntuUtil.getApiInstance().moveNode(resourcePath, otherPath, new U1RequestListener.U1NodeRequestListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onUbuntuOneFailure(U1Failure failure) {
				}

				@Override
				public void onSuccess(U1Node renamed_node) {
					rename_flag = true;
				}

				@Override
				public void onFailure(U1Failure failure) {
					L.d("UBUNTUO_ONT_LOG", "onFailure=" + failure.toString());
				}
			});
			if (rename_flag == true)
				setForceReload();
			return rename_flag;
		}

		/**
		 * Requests a directory at resourcePath + "/" + pName, for example "/vol/docs" with "new"
		 * gives "/vol/docs/new". Success forces a reload.
		 */
		@Override
		public boolean create(String pName, int pType) {
			if (resourcePath == null) {
				return false;
			} else {
				String path = resourcePath + "/" + pName;

				UbuntuUtil.getApiInstance().makeDirectory(path, new U1RequestListener.U1NodeRequestListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onUbuntuOneFailure(U1Failure failure) {
					}

					@Override
					public void onSuccess(U1Node created_node) {
						create_flag = true;
					}

					@Override
					public void onFailure(U1Failure failure) {

					}
				});

				if (create_flag == true)
					setForceReload();
				return create_flag;
			}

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
			return size;
		}

		@Override
		public long lastModified() {
			return lastModified;
		}

		@Override
		public long length() {
			return getSize();
		}

		@Override
		public boolean isSupported() {
			return true;
		}

		/**
		 * Existing entries return true without a request. A placeholder creates resourcePath/name,
		 * and false comes back only when it has no parent resourcePath.
		 */
		@Override
		public boolean mkdir() {
			if (!exist) {
				if (resourcePath != null) {
					UbuntuUtil.getApiInstance().makeDirectory(resourcePath + "/" + name,
							new U1RequestListener.U1NodeRequestListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onFinish() {

								}

								@Override
								public void onUbuntuOneFailure(U1Failure failure) {
								}

								@Override
								public void onSuccess(U1Node created_node) {
									create_flag = true;
								}

								@Override
								public void onFailure(U1Failure failure) {

								}
							});
					if (create_flag == true) {
						// The entry now addresses the new child, so getPath and listFiles reach
						// the created directory.
						resourcePath = resourcePath + "/" + name;
						type = 1;
						exist = true;
						setForceReload();
					}
				} else {
					return false;
				}
			}
			return true;
		}

		@Override
		public String getPath() {
			// Placeholders report null even though they hold their parent's path.
			return (exist && null != resourcePath) ? resourcePath : null;
		}

		/**
		 * A file returns an array holding itself. A directory queries the service on each call,
		 * with no cache. Null is returned for a placeholder, a failed listing or an empty
		 * directory.
		 */
		@Override
		public FeLogicFile[] listFiles() {
			FeLogicFile[] r = null;

			if (!exist) {
				return r;
			}

			if (type == 0) {
				r = new FeLogicFile[1];
				r[0] = this;
			} else {
				List<UbuntuMode> uList = getUbuntuModeList(UbuntuUtil.getApiInstance(), resourcePath);

				if (uList == null || uList.size() <= 0) {
					return r;
				}

				r = new FeLogicFile[uList.size()];
				for (int i = 0; i < r.length; i++) {
					r[i] = new UbuntuLFeLogicFile(uList.get(i));
				}

			}

			return r;
		}

		@Override
		public FeLogicFile getFile(FeLogicFile pParent, String pName) {
			FeLogicFile r;
			// A name found in the parent's listing wins. Otherwise a placeholder is built under
			// the parent's path, or under currentFile's if the parent has none.
			FeLogicFile[] files = pParent.listFiles();
			if (files != null && files.length > 0) {
				for (FeLogicFile f : files) {
					if (f.getName().equals(pName)) {
						r = f;
						return r;
					}
				}
			}

			// For example, if the parent's getPath is null and currentFile is set, the placeholder
			// is built under currentFile's path.
			if (currentFile == null || pParent.getPath() != null) {
				r = new UbuntuLFeLogicFile(pParent.getPath(), pName);
			} else {

				r = new UbuntuLFeLogicFile(currentFile.getPath(), pName);
			}

			return r;
		}

		@Override
		public FeLogicFile getParentLogicFile() {
			return null;
		}

		@Override
		public boolean isSupportFolderDelete() {
			return true;
		}

		@Override
		public FeDataProvider getAttachedDataProvider() {
			return UbuntuDataProvider.this;
		}

		/**
		 * Prefers the node's path and falls back to resourcePath. InternalCut uses it as the
		 * destination prefix.
		 */
		public String getUbuntuFilePath() {
			return path != null ? path : resourcePath != null ? resourcePath : null;
		}

	}

	/**
	 * Throws ClassCastException for any object that isn't an UbuntuLFeLogicFile.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object pObj) {
		return (UbuntuLFeLogicFile) pObj;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return currentFile != null ? currentFile : null;
	}

	/**
	 * Reads the page's current provider from mPageData rather than using this instance. Returns
	 * null when that provider isn't an Ubuntu provider or is at the root.
	 */
	@Override
	public FeLogicFile[] getAllPicsDir() {
		FeDataProvider provider = mPageData.getCurrentProvider();
		if (provider instanceof UbuntuDataProvider) {
			UbuntuDataProvider ubuntuDataProvider = (UbuntuDataProvider) provider;
			if (ubuntuDataProvider.getCurrentPathLogicFile() != null)
				return ubuntuDataProvider.getCurrentPathLogicFile().listFiles();
		}
		return null;
	}

	/**
	 * Maps each selected index from getMulResult to its entry. The indices are used without a
	 * range check, and the result is null only when there is no listing.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if (uFileList != null) {
			Set<Object> fileSnapShot = new HashSet<>();
			Set<Integer> mulfiles = getMulResult();
			for (Integer i : mulfiles) {
				fileSnapShot.add(uFileList.get(i));
			}
			return fileSnapShot;
		}
		return null;
	}

	/**
	 * Returns the listed entry itself through the position-based getter.
	 */
	@Override
	public Object getSinglePasteDataCopy(int index) {
		return getWritableLogicFile(index);
	}

	@Override
	public boolean performCopy(FeLogicFile srcFile, FeLogicFile destFolder, CopyProgressTask worker) {

		// Only cloud-to-local downloads and local-to-cloud uploads are handled. Any other pairing
		// does nothing. false is returned only when an upload reports a failure.
		final boolean[] uploadFailed = {false};
		if (srcFile.getAttachedDataProvider() instanceof UbuntuDataProvider
				&& destFolder.getAttachedDataProvider() instanceof LocalFileDataProviderBase) {
			// The local target is the folder path plus the name, for example "/sdcard/Download"
			// and "a.txt" give "/sdcard/Download/a.txt". The empty download listener means no
			// reload is requested.
			String destPath = destFolder.getPath() + "/" + srcFile.getName();
			String ubuntuFilePath = srcFile.getPath();
			UbuntuUtil.getApiInstance().downloadFile(ubuntuFilePath, destPath, new U1DownloadListener() {


				@Override
				public void onSuccess() {
				}
			}, new U1CancelTrigger() {
				@Override
				public void onCancel() {
					super.onCancel();
				}
			});

		} else if (destFolder.getAttachedDataProvider() instanceof UbuntuDataProvider
				&& srcFile.getAttachedDataProvider() instanceof LocalFileDataProviderBase) {
			String sFile = srcFile.getPath();
			String tFile = destFolder.getPath() + "/" + srcFile.getName();
			// The content type is looked up from the source name's extension.
			String tfileType = FileOperator.getContentType(FileOperator.getExtendFileName(srcFile.getName()));
			UbuntuUtil.getApiInstance().uploadFile(sFile, tfileType, tFile, true, true, new U1UploadListener() {
				@Override
				public void onSuccess(U1Node uploaded_node) {
					// Forces the next navigation to list again so the uploaded file shows up.
					setForceReload();
				}

				@Override
				public void onFailure(U1Failure failure) {
					super.onFailure(failure);
					uploadFailed[0] = true;
					L.d("UBUNTUO_ONT_LOG", "onFailure=" + failure.toString());
				}

				@Override
				public void onUbuntuOneFailure(U1Failure failure) {
					super.onUbuntuOneFailure(failure);
					uploadFailed[0] = true;
					L.d("UBUNTUO_ONT_LOG", "onUbuntuOneFailure=" + failure.toString());
				}
			}, new U1CancelTrigger() {
				@Override
				public void onCancel() {
					super.onCancel();
				}
			});
		}
		// Reflects only failure callbacks that ran before this line, and downloads never set the
		// flag.
		return !uploadFailed[0];
	}

	/**
	 * Copying inside the service isn't offered: a note is shown and false returned.
	 */
	@Override
	public boolean InternalCopy(Set<?> src, FeLogicFile dest, CopyProgressTask worker) {
		FeUtil.showToastSafeWay(R.string.ubuntu_copy_note);
		return false;
	}

	@Override
	public boolean InternalCut(Set<?> src, FeLogicFile dest, CopyProgressTask worker) {
		// For an Ubuntu destination the node path from getUbuntuFilePath is used, and for any
		// other destination its getPath.
		String dName = dest.getPath();
		if (dest.getAttachedDataProvider() instanceof UbuntuDataProvider) {
			UbuntuLFeLogicFile uDestFile = (UbuntuLFeLogicFile) dest;
			dName = uDestFile.getUbuntuFilePath();
		}

		FeLogicFile lSrcFile;
		final boolean[] moveFailed = {false};

		// Each item advances the main progress by one and its sub-progress goes from 0 to 1. A
		// failure marks the result but doesn't stop the loop.
		for (Object srcObj : src) {
			worker.incrementProgressBy(1);
			worker.setSubProgress(0);

			// Goes through getWritableLogicFile(Object), so every element of src must be an
			// UbuntuLFeLogicFile.
			lSrcFile = getWritableLogicFile(srcObj);
			worker.setMessage(lSrcFile.getName() + " -> " + dest.getHumanReadablePath());

			// Moves to dName + "/" + name, for example "/vol/docs" with "a.txt" gives
			// "/vol/docs/a.txt".
			UbuntuUtil.getApiInstance().moveNode(
					lSrcFile.getPath(),
					dName + "/" + lSrcFile.getName(),
					new U1RequestListener.U1NodeRequestListener() {

						@Override
						public void onUbuntuOneFailure(U1Failure failure) {
							moveFailed[0] = true;
						}

						@Override
						public void onSuccess(U1Node node) {
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onFailure(U1Failure failure) {
							moveFailed[0] = true;
						}

					});

			worker.setSubProgress(1);
		}

		// Set after every cut, whether the moves succeeded or not.
		setForceReload();
		return !moveFailed[0];
	}

}
