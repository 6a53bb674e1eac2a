/*
 * Turns a tap on the toolbar of a categorized file listing into an action on the selected items of
 * the wrapped data provider. onItemClick matches the menu id and usually records a statistics
 * click with a per-action code. It then hands the work to file, dialog, zip, bookmark or
 * navigation helpers, and single-item actions fetch their target through getCurrentId. Branches
 * that finish normally reach a shared tail that clears the selection and redraws the toolbar.
 * Branches that return early skip it and leave the selection as it was.
 */
package obbetra.filexpert.toolbar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.valvolio.java.dialog.FeAlertDialog;
import com.valvolio.java.task.FeAsyncTask;
import com.valvolio.mediaserver.ControlPointClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.Bookmark.Bookmark;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderProvider;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderUtil;
import obbetra.filexpert.dataprovider.clss.music.MusicDataProvider;
import obbetra.filexpert.dataprovider.fav.FavDataProvider;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.dataprovider.safebox.imagesafe.SafeBoxDataPhotosProvider;
import obbetra.filexpert.dataprovider.safebox.musicsafe.SafeBoxDataMusicsProvider;
import obbetra.filexpert.dataprovider.safebox.videosafe.SafeBoxDataVideosProvider;
import obbetra.filexpert.dialog.RenameDlg;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.plugin.PluginDetector;
import obbetra.filexpert.plugin.PluginManager;
import obbetra.filexpert.popupmenu.Listeners.UnknowFileOpenListener;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.task.SilentInstallProgressTask;
import obbetra.filexpert.task.ZipProgressTask;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.FormatChecker;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.Shortcut;
import obbetra.filexpert.util.ShowFileDetail;

public class DefaultClassToolbarClient extends AbstractLegacyToolbarClient {

	/**
	 * Holds the provider with its declared base type so its page data and handle mode can be
	 * reached; the same object is passed to the superclass constructor.
	 */
	private LegacyDataProviderBase provider;
	
	public DefaultClassToolbarClient(LegacyDataProviderBase provider) {
		super(provider);
		this.provider = provider;
	}

	@Override
	public int getSelectedToolbarId() {
		// Single and full selection show the same menu resource.
		return R.menu.toolbar_class;
	}

	@Override
	public int getAllSelectedToolbarId() {
		return R.menu.toolbar_class;
	}

	@Override
	public void onItemClick(int id) {
		// The handle mode is read once and tags each statistics record below.
		int curMode = provider.getHandleMode();
		FileLister lister = provider.getLister();
		if (id == R.id.toolbar_class_delete) {
			StatisticsHelper.recordActionIdClick(curMode, 3, 1);
			// Download entries are deleted through the downloader helper and return at once,
			// skipping the shared tail; other providers start the general delete flow.
			if (this.provider instanceof FileDownloaderProvider) {
				FileDownloaderProvider fileDownloaderProvider = (FileDownloaderProvider)mProvider;
				FileDownloaderUtil.delete(fileDownloaderProvider, getCurrentId());
				return;
			}
			FileOperator.deleteProcessFirstStep(mProvider);
		}
		else if (id == R.id.toolbar_class_copy) {		
			StatisticsHelper.recordActionIdClick(curMode, 1, 1);
			// Returns without the shared tail, so the selection is not cleared by this handler.
			FileOperator.CopyCutProcess(mProvider, false);
			return;
		}
		else if (id == R.id.toolbar_apk_install) {
			StatisticsHelper.recordActionIdClick(curMode, 39, 1);
			// The setting chooses between the background silent installer over the selected files
			// and the generic batch execute flow.
			if (FeApp.getSettings().isSlientInstallApk()) {
				new SilentInstallProgressTask(mProvider.getLister(), FileOperator.getSelecteFiles(mProvider)).execute();
			} else {
				FileOperator.batchExecuteProcess(mProvider);
			}		
		}
		else if (id == R.id.toolbar_class_favorite) {
			StatisticsHelper.recordActionIdClick(curMode, 21, 1);
			FileOperator.addFileToFavour(mProvider);
			mProvider.deselectAll();
			mProvider.getLister().refresh();
		}
		else if (id == R.id.toolbar_class_selectall) {
			// Acts as a toggle: with 5 of 5 items selected it deselects all, with 3 of 5 it
			// selects all. The return skips the tail, whose deselectAll would undo the new
			// selection.
			if(mProvider.getMulResult().size() == mProvider.getDataCount())
				mProvider.deselectAll();
			else
				mProvider.selectAll();
			mProvider.getLister().refresh();
			return;
		}
		else if (id == R.id.toolbar_class_cancel) {
			mProvider.deselectAll();
			mProvider.getLister().refresh();
		}
		else if (id == R.id.toolbar_class_quicksend) {		
			StatisticsHelper.recordActionIdClick(curMode, 22, 1);
			// Checks run in order: first-use intro, sign-in, network, provider type and then a
			// non-empty selection. Each failure shows its dialog or toast and returns before
			// anything is sent.
			if (FeApp.getSettings().isQkFirstUse()) {
				FeDialog.isShowQkFirstDialog(provider.mPageData, mProvider.getLister());
				return;
			} 
			else if (!FeLoginProcess.isUserSignIn(mProvider.getLister())) {
				FeDialog.showLoginDialog(provider.mPageData, mProvider.getLister());
				return;
			} 
			else {
				if (!NetworkUtil.isConnectedToNetwork(mProvider.getLister())) {
					NetworkUtil.showNetworkWarningIfPossibile(mProvider.getLister(), 
							mProvider.getLister().getString(R.string.network_no_connection), null, null);
					return;
				}
				if (!(mProvider instanceof PasteboardDataProvider)) {
					FeUtil.showToastSafeWay(R.string.operate_failed);
					return;
				}
				
				PasteboardDataProvider pasteProvider = (PasteboardDataProvider)mProvider;
				Set<Object> objs = pasteProvider.getSelectedDataSnapshot();
				if (objs == null || objs.size() <= 0) {
					FeUtil.showToastSafeWay(R.string.operate_failed);
					return;
				}
				
				// Only plain files (type 0) can be quick-sent
				List<FeLogicFile> files = new ArrayList<FeLogicFile>();
				for (Object object : objs) {
					if (((FeLogicFile) object).getType() == 0)
						files.add((FeLogicFile) object);
				}
				
				// Example: 3 selected items with 1 folder give a warning toast and a send page for
				// the 2 files; if all are folders, the warning shows and nothing is sent.
				if (files.size() < objs.size())
					FeUtil.showToastSafeWay(R.string.qk_folder_warning);
				if (files.size() == 0)
					return;
				
				try {
					// Selection is cleared before the send page is pushed. On failure the list is
					// also refreshed, and the return skips the toolbar refresh.
					mProvider.deselectAll();
					mProvider.mPageData.getFragment().
						pushPageData(new QkHandleSendPageData(files, 0));
					
				} catch (Exception e) {					
					mProvider.deselectAll();
					mProvider.getLister().refresh();
					return;
				}
			}
		}
		else if(id == R.id.toolbar_class_add_safebox){
			StatisticsHelper.recordActionIdClick(curMode, 38, 1);
			// Safebox actions need plugin 1; without it only the install prompt is shown.
			if (!PluginManager.hasPlugin(1)) {
				PluginDetector.showNeedPluginDialog(mProvider.getLister(), 1);
			} else {
				// Passes true where the copy action passes false, then pastes at once into the
				// target that gotoDirGeneric returns for the chosen handle mode.
				FileOperator.CopyCutProcess(mProvider, true);
				// Paste into the safebox section matching the current category
				if (mProvider instanceof SafeBoxDataMusicsProvider) {
					FileOperator.PasteProcess(mProvider.mPageData.gotoDirGeneric("", 43));
				} else if (mProvider instanceof SafeBoxDataPhotosProvider) {
					FileOperator.PasteProcess(mProvider.mPageData.gotoDirGeneric("", 42));
				} else if (mProvider instanceof SafeBoxDataVideosProvider) {
					FileOperator.PasteProcess(mProvider.mPageData.gotoDirGeneric("", 44));
				} else {
					FileOperator.PasteProcess(mProvider.mPageData.gotoDirGeneric("", 45));
				}
			}
		}
		else if (id == R.id.toolbar_class_rename) {
			StatisticsHelper.recordActionIdClick(curMode, 4, 1);
			// Single-item actions cast the provider to FeLogicFileDataProvider and look up the
			// item by getCurrentId, so the provider must be of that type.
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			new RenameDlg(lister, file);
		}
		else if (id == R.id.toolbar_class_detail) {
			StatisticsHelper.recordActionIdClick(curMode, 7, 1);
			if (this.provider instanceof FileDownloaderProvider) {
				FileDownloaderProvider fileDownloaderProvider = (FileDownloaderProvider)mProvider;
				FileDownloaderUtil.showDetail(fileDownloaderProvider, getCurrentId());
				return;
			} else {
				ShowFileDetail.showDetail(mProvider, lister);
			}
		}
		else if (id == R.id.toolbar_class_zip) {
			StatisticsHelper.recordActionIdClick(curMode, 8, 1);
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			// The file is looked up before the count check but used only for a single selection.
			// More than one selected item goes to the batch zipper. Otherwise the provider's
			// zip/unzip call returns a path: an empty string shows the not-yet-supported error
			// dialog, and any other path is opened.
			if (mProvider.getMulResult().size() > 1) {
				ZipProgressTask.WorkMan.batchZip( lister, FileLister.getInstance()
												.getCurrentFragment(), mProvider );
			} else {
				String srcPath = mProvider.mPageData.zipUnzipClassProvider(file, "UTF8");
				if (srcPath.equals(""))
					new FeAlertDialog.Builder(lister).setType(1)
							.setTitle(R.string.error)
							.setMessage(R.string.next_version_support)
							.show();
				else
					lister.gotoDirGeneric(srcPath, DIR_ENTER_MODE.FORWARD, 0);
			}
		} else if (id == R.id.toolbar_class_batch_each_zip) {
			StatisticsHelper.recordActionIdClick(curMode, 48, 1);
			// Each selected item is zipped on its own by the batch helper.
			ZipProgressTask.WorkMan.bacthEachZip(lister, FileLister.getInstance().getCurrentFragment(), mProvider);
		} else if (id == R.id.toolbar_class_create_shortcut) {
			StatisticsHelper.recordActionIdClick(curMode, 20, 1);
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			Shortcut.createFolderShortcut(lister, file);
		}

		else if (id == R.id.toolbar_class_send) {
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			FileOperateToolbarClient.SendPopup.showMenu(lister, file);
		}
		else if (id == R.id.toolbar_class_search_handler) {
			StatisticsHelper.recordActionIdClick(curMode, 17, 1);
			FormatChecker.startFindHandler(FileOperator.getExtendFileName(
				((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId())),
				lister
			);
		}
		else if (id == R.id.toolbar_class_openwith) {
			StatisticsHelper.recordActionIdClick(curMode, 19, 1);
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			UnknowFileOpenListener.showMenu(lister, file);
		}else if (id == R.id.toolbar_class_open_in_new_tab) {
			StatisticsHelper.recordActionIdClick(curMode, 35, 1);
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			// The new directory tab opens on the folder holding the item, with mode 0, and becomes
			// the current tab.
			Bundle bundle = new Bundle();  
			bundle.putInt("mode", 0);
	    	bundle.putString("path",file.getParentLogicFile().getPath());
			
			int tabId = FileLister.getInstance().addNewTab
						( FileLister.TabType.DIR, new Intent().putExtras( bundle ) );
			FileLister.getInstance().setCurrentTabById( tabId );
		}else if(id == R.id.toolbar_class_dlna_play){
			StatisticsHelper.recordActionIdClick(curMode, 10, 1);
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			ControlPointClient.binderServer(lister, file);
		}else if (id == R.id.toolbar_class_open_location){
			StatisticsHelper.recordActionIdClick(curMode, 34, 1);
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			String path;
			// Plain files (type 0) open their parent folder, and anything else opens its own path.
			// Music entries always navigate with handle mode 0, while others use the mode of the
			// provider the file is attached to.
			if(file.getType() == 0){
				path = file.getParentLogicFile().getPath();
			}else{
				path = file.getPath();
			}
			if(file.getAttachedDataProvider() instanceof MusicDataProvider) {
				provider.mPageData.gotoDirGeneric(path, 0);
			} else { 
				provider.mPageData.gotoDirGeneric(path, file.getAttachedDataProvider().getHandleMode());
			}
		} else if (id == R.id.toolbar_class_set_as_wallpaper){
			StatisticsHelper.recordActionIdClick(curMode, 16, 1);
			FeLogicFile file = ((FeLogicFileDataProvider)provider).getWritableLogicFile(getCurrentId());
			File target = new File(file.getPath());
			// Setting the wallpaper runs in the task's background step with its dialog shown, and
			// onPostExecute turns the boolean result into a success or failure toast.
			new FeAsyncTask<File, Void, Boolean>(lister){
				@Override
				protected Boolean doInBackground(File... files) {		
					return FeUtil.setSystemWallpaper(files[0], getActivity());
				}
				@Override
				protected void onPostExecute(Boolean result){
					super.onPostExecute(result);
					if(result){
						FeUtil.showToastSafeWay(R.string.operate_ok);
					} else {
						FeUtil.showToastSafeWay(R.string.operate_failed);
					}
				}
			}.setShowDialog(true).execute(target);
		}
		else if (id == R.id.toolbar_class_unzip) {
			StatisticsHelper.recordActionIdClick(curMode, 9, 1);
			// Decompression is handed to the lister with a File built from the item's path.
			String paths =
				((FeLogicFileDataProvider)this.provider).getWritableLogicFile(getCurrentId()).getPath().toString();
			File files =  new File(paths);
			lister.decompressProcess(files);
		} else if (id == R.id.toolbar_fav_delete) {
			// Only favorites handle this id; for other providers it falls through to the shared
			// tail.
			if (mProvider instanceof FavDataProvider) {
				StatisticsHelper.recordActionIdClick(curMode, 40, 1);
				// Removal waits for confirmation, and the return skips the tail, so the selection
				// stays in place until the user answers.
				new FeAlertDialog.Builder(mProvider.getLister())
					.setTitle(R.string.warning)
					.setMessage(R.string.alert_remove_bookmar_msg)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Set<Integer> indexs = mProvider.getMulResult();
							if (indexs == null || indexs.isEmpty())
								return;
							
							// Each selected index is mapped to a bookmark, indices with no
							// bookmark are skipped, and the whole list is removed in one call
							// before the selection is cleared and the list refreshed.
							List<Bookmark> bms = new ArrayList<Bookmark>(indexs.size());	
							Iterator<Integer> ite = indexs.iterator();
							while(ite.hasNext()) {
								Bookmark fb = FeBookmarkMgr.getBookmark(ite.next());
								if (fb != null)
									bms.add(fb);
							}
							FeBookmarkMgr.remove(bms);
							
							mProvider.deselectAll();							
							mProvider.getLister().refresh();
						}
					})
					.show();
				return;
			}
		} else if (id == R.id.toolbar_class_copy_download_file_url) {
			// The cast has no type check, so this id only works on a downloader provider.
			FileDownloaderProvider fileDownloaderProvider = (FileDownloaderProvider)mProvider;
			FileDownloaderUtil.copUrl(fileDownloaderProvider, getCurrentId());
		}
		
		/* 取消选择状态 */
		mProvider.deselectAll();
		/* 强制刷新一下Toolbar */
		provider.mPageData.refreshToolbar();
	}

}
