/*
 * Drives the selection toolbar of a file-list screen, which is either an action-mode bar built
 * from a menu resource or a bottom grid view used for the paste menu. refresh(PageData) reads the
 * current page's toolbar id, moves onto the UI thread captured at construction, and then hides,
 * shows or re-prepares the bar. onPrepareActionMode re-inflates the menu named by mNewId and runs
 * a chain of setting methods that remove or hide items based on the current provider and its
 * selection. showToolbar must set mNewId before the action mode is started or invalidated, and
 * refresh sets multipleChoice before invalidating so the rebuilt menu honours it. Clicks from the
 * grid and from the action bar both end in the current page data's onItemClick with the menu item
 * id.
 */
package obbetra.filexpert.toolbar;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valvolio.downloader.DownloadMain;
import com.valvolio.downloader.OffLineData;

import java.util.Iterator;
import java.util.Set;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.GCloud.GCloudDataProvider;
import obbetra.filexpert.dataprovider.GCloud.type.item.TypeItemDataProvider;
import obbetra.filexpert.dataprovider.app.AppDataProvider;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.clss.MyDocFsDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.dataprovider.fav.FavDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.dataprovider.local.LocalRootFileDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.dataprovider.offline.OfflineDataProvider;
import obbetra.filexpert.dataprovider.safebox.SafeBoxProvider;
import obbetra.filexpert.dataprovider.tag.tagitem.TagItemDataProvider;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.menu.FeMenu;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.util.SysInfo;

public class Toolbar implements ActionMode.Callback{
	
	/**
	 * Set by refresh when more than one item is selected; onPrepareActionMode reads it to hide the
	 * radio groups or to drop the each_zip group.
	 */
	private boolean multipleChoice = false;
	protected FileLister mLister;
	/**
	 * Non-null only while the action bar is showing; it is cleared on finish and again in
	 * onDestroyActionMode, so a later showToolbar starts a fresh mode.
	 */
	ActionMode mActionMode;
	private BaseAdapter mAdapter;
	private GridView mGridView;
	
	/**
	 * Thread that built this object, taken to be the UI thread; refresh compares against it to
	 * decide whether to post its work.
	 */
	private Thread mUiThread;
	/**
	 * Last toolbar id applied, where 0 means hidden; showToolbar is skipped while the id stays the
	 * same.
	 */
	private int mCurrentId = 0;
	/**
	 * Menu resource that onPrepareActionMode inflates and that every setting method compares
	 * against to decide whether it applies.
	 */
	int mNewId;
	
	/**
	 * Menu model behind the bottom grid; its getData list feeds the grid adapter.
	 */
	private FeMenu mFeMenu;
	private MenuInflater mMenuInflater;
	
	public Toolbar(FileLister lister){
		mLister = lister;
		mUiThread = Thread.currentThread();
		mFeMenu = new FeMenu(lister);
		mMenuInflater = lister.getSupportMenuInflater();		
		
		// Each map in the menu data binds its "IconId" and "Title" entries to the image and text
		// views of one grid cell.
		mAdapter = new SimpleAdapter(lister, mFeMenu.getData(), R.layout.toolbar_item, new String[]{"IconId","Title"}, new int[]{R.id.toolbar_item_image, R.id.toolbar_item_text});
		mGridView = (GridView) lister.findViewById(R.id.toolbar);
		
		// Theme mode 1 gets the dark grid background; every other mode gets the normal one.
		if ( FeApp.getSettings().getFeThemeMode() != 1 ){
			mGridView.setBackgroundResource(R.drawable.img_toolbar_normal_bg);
		}else{
			mGridView.setBackgroundResource(R.drawable.img_toolbar_normal_bg_dark);
		}
		
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is mapped to a menu item id through mFeMenu, so the page sees
				// the same ids as action-bar clicks.
				mLister.getCurrentPageData().onItemClick(mFeMenu.getItem(position).getItemId());
			}
		});
	}
	
	/**
	 * Entry point for page data that want the toolbar brought in line with their current toolbar
	 * id.
	 */
	public void refresh(PageData pageData){
		// Updates from a page that is no longer current are dropped; any exception while reading
		// the current page is treated the same way.
		try{
			if (pageData != mLister.getCurrentPageData()){
				return;
			}
		}catch(Exception e){
			return;
		}
		// Read on the calling thread and captured as final, so a posted update uses the id as it
		// was at call time.
		final int id = pageData.getCurrentToolbarId();
		if (Thread.currentThread() != mUiThread){
			mLister.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					refresh(id);
				}
			});
		}else{
			refresh(id);
		}
	}
	
	/**
	 * An id of 0 hides everything; a repeated non-zero id skips showToolbar but still refreshes
	 * the title and menu. For example, two calls with the file menu id start the bar once, and the
	 * second only updates the count and invalidates.
	 */
	private void refresh(int id){
		
		if (id == 0){
			hideToolbar();
		}else if ( id != mCurrentId ){
			showToolbar(id);
		}
		
		mCurrentId = id;
		
		// Only an open action mode over a pasteboard provider with at least one selection gets a
		// count title, such as "3  selected".
		if ( null != mActionMode && mLister.getCurrentProvider() instanceof PasteboardDataProvider) {
			PasteboardDataProvider provider = (PasteboardDataProvider) mLister.getCurrentProvider();
			Set<Integer> selectedset = provider.getMulResult();
			if ( null != selectedset && selectedset.size() > 0 ){
				mActionMode.setTitle(new StringBuilder().append(selectedset.size()).append("  ").append(mLister.getString(R.string.selected)).toString());
				
				Menu menu = mActionMode.getMenu();
				// With two or more selections the radio groups are hidden, and multipleChoice
				// stays true for the next onPrepareActionMode.
				if (selectedset.size() > 1) {
					menu.setGroupVisible(R.id.radio_1, false);
					menu.setGroupVisible(R.id.radio_2, false);
					menu.setGroupVisible(R.id.radio_3, false);
					menu.setGroupVisible(R.id.radio_4, false);
					
					FileToolbarSetting(menu);
					serverToolbarSetting(menu);
					VFSToolbarSetting(menu);
					multipleChoice = true;
					gcloudToolbarSetting(menu);
				}else{
					menu.setGroupVisible(R.id.radio_1, true);
					menu.setGroupVisible(R.id.radio_2, true);
					menu.setGroupVisible(R.id.radio_3, true);
					menu.setGroupVisible(R.id.radio_4, true);
					multipleChoice = false;
					gcloudToolbarSetting(menu);
				}
				
				// Both methods check mNewId themselves, so they only touch the menu when it is the
				// downloader or offline menu.
				FileDownloaderToolbarSetting(menu);
				OfflineToolbarSetting(menu);
			}
		}
		// invalidate makes onPrepareActionMode rebuild the menu from mNewId and multipleChoice, so
		// those two fields decide what the rebuilt menu shows.
		if ( null != mActionMode ){
			mActionMode.invalidate();
		}
	}
	
	/**
	 * Finishing the mode triggers onDestroyActionMode, which deselects all and may refresh the
	 * page; the grid is hidden too.
	 */
	protected void hideToolbar() {
		if (mActionMode != null){
			mActionMode.finish();
			mActionMode = null;
		}
		
		mGridView.setVisibility(View.GONE);
	}
	
	/**
	 * Ends only the action mode and leaves the bottom grid as it is.
	 */
	protected void hidePasteToolbar() {
		if (mActionMode != null){
			mActionMode.finish();
			mActionMode = null;
		}
	}
	
	/**
	 * mNewId is stored first because onPrepareActionMode, reached from startActionMode or
	 * invalidate, inflates whatever it holds.
	 */
	protected void showToolbar(int id){
		mNewId = id;
		
		// The check uses the current page's id rather than the argument. The paste menu goes in
		// the grid, and any action mode is finished so only the grid remains.
		if (mLister.getCurrentPageData().getCurrentToolbarId() == R.menu.toolbar_paste) {
			showPasteToolbar(R.menu.toolbar_paste);
			hidePasteToolbar();
		} else {
			// An open mode is reused and rebuilt for the new id; a new one is started only when
			// none is open.
			if (mActionMode != null) {
				mActionMode.invalidate();
			} else {
				mActionMode = mLister.startActionMode(this);
			}
		}
	}
	
	/**
	 * Fills the grid from a menu resource through the platform inflater, so FeMenu must serve as
	 * an android.view.Menu.
	 */
	protected void showPasteToolbar(int id) {
		mFeMenu.clear();
		android.view.MenuInflater flater = mLister.getMenuInflater();
		flater.inflate(id, mFeMenu);
		mFeMenu.getData();
		mAdapter.notifyDataSetChanged();
		// One column per item keeps every paste action in a single row.
		mGridView.setNumColumns(mFeMenu.size());
		mGridView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true with an empty menu; items are added in onPrepareActionMode, which runs on every
	 * invalidate.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		return true;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		
		// Clearing first stops repeated invalidations from stacking duplicate items.
		menu.clear();
		mMenuInflater.inflate(mNewId, menu);
		
		if(multipleChoice){
			menu.setGroupVisible(R.id.radio_1, false);
			menu.setGroupVisible(R.id.radio_2, false);
			menu.setGroupVisible(R.id.radio_3, false);
			menu.setGroupVisible(R.id.radio_4, false);
		}else{
			menu.setGroupVisible(R.id.radio_1, true);
			menu.setGroupVisible(R.id.radio_2, true);
			menu.setGroupVisible(R.id.radio_3, true);
			menu.setGroupVisible(R.id.radio_4, true);
			menu.removeGroup(R.id.each_zip);
		}
		// Any theme mode other than 2 swaps the inflated icons for their dark variants.
		if ( FeApp.getSettings().getFeThemeMode() != 2 ){
			setDarkThemeActionMode(menu);
		}
		
		// Each setting method returns early unless mNewId is its own menu, so running all of them
		// in sequence is harmless.
		FileToolbarSetting(menu);
		serverToolbarSetting(menu);
		VFSToolbarSetting(menu);
		FileDownloaderToolbarSetting(menu);
		OfflineToolbarSetting(menu);
		CloudBackUpSetting(menu);
		gcloudToolbarSetting(menu);
	
		return true;
	}

	private void CloudBackUpSetting(Menu menu) {
		if (mNewId == R.menu.toolbar_file_cloud_backup
				&& mLister.getCurrentProvider() instanceof TypeItemDataProvider) {
			menu.removeItem(R.id.toolbar_backup_selectall);
		}
	}

	/**
	 * The downloader list puts a header at position 0 and another at unfinished+1, with finished
	 * items after it. With 3 unfinished downloads, the headers sit at 0 and 4, and position 6 maps
	 * to finished index 6-3-2=1.
	 */
	private void FileDownloaderToolbarSetting(Menu menu) {
		if (mNewId == R.menu.toolbar_file_downloader
				&& (mLister.getCurrentProvider() instanceof FileDownloaderProvider)) {

			boolean isSingle = false;
			boolean isHasFinished = false;
			FileDownloaderProvider provider = (FileDownloaderProvider) mLister
					.getCurrentProvider();
			Set<Integer> selection = provider.getMulResult();
			// The size counts raw selected positions, headers included.
			if (1 == selection.size()) {
				isSingle = true;
			}

			Iterator<Integer> iter = selection.iterator();
			while (iter.hasNext()) {
				int position = iter.next();

				// Positions 0 and unfinished+1 are the section headers of the list
				if (0 == position
						|| (provider.getUnFinishedDownloads().size() + 1) == position) {
					continue;
				} else if (position >= (provider.getUnFinishedDownloads()
						.size() + 2)) {
					int pos = position -
							provider.getUnFinishedDownloads().size() - 2;
					if (pos < provider.getFinishedDownloads().size()) {
						DownloadMain downloadmain = (DownloadMain) provider
								.getFinishedDownloads().get(pos);
						if (null != downloadmain) {
							isHasFinished = true;
						}
					}
				}
			}

			// Single unfinished shows only details; single finished shows all three groups;
			// several with a finished one show only copy; several with none hide all three.
			if (isSingle && !isHasFinished) {
				menu.setGroupVisible(R.id.copy_more, false);
				menu.setGroupVisible(R.id.open_more, false);
				menu.setGroupVisible(R.id.detail_more, true);

			} else if (isSingle && isHasFinished) {
				menu.setGroupVisible(R.id.copy_more, true);
				menu.setGroupVisible(R.id.open_more, true);
				menu.setGroupVisible(R.id.detail_more, true);

			} else if (!isSingle && isHasFinished) {
				menu.setGroupVisible(R.id.open_more, false);
				menu.setGroupVisible(R.id.detail_more, false);
				menu.setGroupVisible(R.id.copy_more, true);
			} else if (!isSingle && !isHasFinished) {
				menu.setGroupVisible(R.id.copy_more, false);
				menu.setGroupVisible(R.id.open_more, false);
				menu.setGroupVisible(R.id.detail_more, false);
			} else {
				return;
			}
		}
	}
	
	/**
	 * Restore is shown when any selected offline entry has status 1, and the loop stops at the
	 * first such entry.
	 */
	private void OfflineToolbarSetting(Menu menu){
	    if (mNewId == R.menu.toolbar_file_offline ){
	        if (mLister.getCurrentProvider() instanceof OfflineDataProvider){
	            OfflineDataProvider provider = (OfflineDataProvider) mLister.getCurrentProvider();
	            Set<Integer> selection = provider.getMulResult();
	            Iterator<Integer> iter = selection.iterator();
	            boolean ishasfinish = false;
	            while ( iter.hasNext() ) {
	                int position = iter.next();
	                OffLineData _data = provider.getFile(position);
	                if ( null != _data && _data.getStatus() == 1 ){
	                    ishasfinish  = true;
	                    break;
	                }
	            }
	            
	            if (ishasfinish){
	                // findItem may return null when the inflated menu lacks the item, so
	                // visibility is only set on a found item.
	                MenuItem _item = menu.findItem(R.id.toolbar_offline_restore);
	                if (null != _item)
	                    _item.setVisible(true);
	            }else{
	                MenuItem _item = menu.findItem(R.id.toolbar_offline_restore);
                    if (null != _item)
                        _item.setVisible(false);
	            }
	        }
	    }else if (mNewId == R.menu.toolbar_app && mLister.getCurrentProvider() instanceof AppDataProvider){
	    	if (FeUpdater.isDisChannelGoapkandTstore() || FeUpdater.isDisChannelAmazon()){
	    		MenuItem ilike = menu.findItem(R.id.toolbar_app_ilike);
	    		if (null != ilike){
					ilike.setVisible(false);
				}
	    	}
	    }
	}

	/**
	 * For providers other than VFS, both Bluetooth send and favorite are removed from the cloud
	 * menu.
	 */
	private void VFSToolbarSetting(Menu menu) {
		if (mNewId == R.menu.toolbar_file_cloud) {

			boolean needRemoveSendViaBt = true;
			boolean needRemoveFav = true;
			if (mLister.getCurrentProvider() instanceof VFSDataProvider) {
				needRemoveFav = false;
				// The VFS provider is read through the pasteboard type to get its selection
				// snapshot.
				PasteboardDataProvider provider = (PasteboardDataProvider) mLister
						.getCurrentProvider();
				Set<?> set = provider.getSelectedDataSnapshot();
				// More than one selection drops Bluetooth send and returns at once, so the
				// favorite item stays.
				if (set.size() > 1) {
					menu.removeItem(R.id.toolbar_file_send_via_bt);
					return;
				}
				Iterator<?> iter = set.iterator();
				while (iter.hasNext()) {
					FeLogicFile item = (FeLogicFile) iter.next();
					// Bluetooth send is kept only for a type-0 item on a device with a default
					// Bluetooth adapter; an empty selection removes it.
					if (item.getType() == 0
							&& BluetoothAdapter.getDefaultAdapter() != null) {
						needRemoveSendViaBt = false;
					}
				}
			}

			if (needRemoveSendViaBt) {
				menu.removeItem(R.id.toolbar_file_send_via_bt);
			}

			if (needRemoveFav) {
				menu.removeItem(R.id.toolbar_file_favorite);
			}
		}
	}

	private void FileToolbarSetting(Menu menu) {
		if (mNewId == R.menu.toolbar_file) {

			// Codes 0 and 1 delegate trimming to FileToolBarCheck; code 2 removes a fixed set of
			// type-specific actions; any other code leaves the menu as inflated.
			switch (FileToolBarCheck.checkToolbar(mLister)) {
			case 0:
				FileToolBarCheck.FileToolBar(menu, mLister);
				break;
			case 1:
				FileToolBarCheck.DirToolBar(menu, mLister);
				break;
			case 2:
				menu.removeItem(R.id.toolbar_image_set_as_wallpaper);
				menu.removeItem(R.id.toolbar_file_disable_media_pic);
				menu.removeItem(R.id.toolbar_apk_install);
				menu.removeItem(R.id.toolbar_file_unzip);
				menu.removeItem(R.id.toolbar_file_install_all_apk);
				menu.removeItem(R.id.save_to_pdf);
				menu.removeItem(R.id.toolbar_music_set_ringtone);
				break;
			default:
				break;
			}

			// Favorites lists drop favorite, cut and rename but keep fav_delete; all other
			// providers lose fav_delete.
			if (mLister.getCurrentProvider() instanceof FavDataProvider) {
				menu.removeItem(R.id.toolbar_file_favorite);
				menu.removeItem(R.id.toolbar_file_cut);
				menu.removeItem(R.id.toolbar_file_cut_to);
				menu.removeItem(R.id.toolbar_file_rename);
			} else {
				menu.removeItem(R.id.toolbar_fav_delete);
			}

			if (mLister.getCurrentProvider() instanceof TagItemDataProvider) {
				menu.removeItem(R.id.toolbar_file_cut);
				menu.removeItem(R.id.toolbar_file_cut_to);
				menu.removeItem(R.id.toolbar_file_rename);
			} else {
				menu.removeItem(R.id.toolbar_tag_remove);
			}

			// Set-permission survives only for the root provider when root is enabled.
			if (mLister.getCurrentProvider() instanceof LocalRootFileDataProvider) {
				if (!RootShell.isRootEnabled()) {
					menu.removeItem(R.id.toolbar_file_set_permission);
				}
			} else {
				menu.removeItem(R.id.toolbar_file_set_permission);
			}

			if (mLister.getCurrentProvider() instanceof FileDownloaderProvider) {
				FileDownloaderProvider fileDownloaderProvider = (FileDownloaderProvider) mLister
						.getCurrentProvider();
				// With an unfinished item the whole menu is replaced by the unfinished-downloader
				// menu, so removals made above are lost and the ones below act on the new menu.
				if (fileDownloaderProvider.hasUnFinishItem()) {
					menu.clear();
					mMenuInflater.inflate(R.menu.toolbar_file_unfinishdownloader,
							menu);
				}
				menu.removeItem(R.id.toolbar_class_dlna_play);
			} else {
				menu.removeItem(R.id.toolbar_download_copy_download_file_url);
			}

			// Send-to-cloud is kept only for the document and the music, gallery, video and APK
			// category providers.
			if (!(mLister.getCurrentProvider() instanceof MyDocFsDataProvider)
					&& !(mLister.getCurrentProvider() instanceof MusicItemDataProvider)
					&& !(mLister.getCurrentProvider() instanceof GalleryItemDataProvider)
					&& !(mLister.getCurrentProvider() instanceof VideoItemDataProvider)
					&& !(mLister.getCurrentProvider() instanceof ApkItemDataProvider)) {
				menu.removeItem(R.id.toolbar_file_send_to_cloud);
			}

			if (FeUpdater.isDisChannelGoapkandTstore()
					|| FeUpdater.isDisChannelAmazon()) {
				menu.removeItem(R.id.toolbar_file_search_handler);
			}

			if (mLister.getCurrentProvider() instanceof ApkItemDataProvider) {
				menu.removeItem(R.id.toolbar_file_rename);
			}

			// Save-to-PDF needs SDK 19 or later, and then only the gallery or local normal-file
			// provider keeps it.
			if (SysInfo.getSDKVersion() < 19) {
				menu.removeItem(R.id.save_to_pdf);
			} else {
				if (!(mLister.getCurrentProvider() instanceof GalleryItemDataProvider)
						&& !(mLister.getCurrentProvider() instanceof LocalNormalFileDataProvider)) {
					menu.removeItem(R.id.save_to_pdf);
				}
			}
		}
	}
	
	private void serverToolbarSetting(Menu menu){
		if (mNewId == R.menu.toolbar_server) {
			if (mLister.getCurrentProvider() instanceof NetworkServerDataProvider) {
				NetworkServerDataProvider provider = (NetworkServerDataProvider) mLister
						.getCurrentProvider();
				// Server type 4 loses edit and keeps clear-login; other types do the reverse;
				// non-server providers are not touched.
				if (provider.getServerType() == 4) {
					menu.removeItem(R.id.toolbar_server_edit);
				} else {
					menu.removeItem(R.id.toolbar_server_clear_login);
				}
			}
		}
	}
	
	private void gcloudToolbarSetting(Menu menu){
		
		if (mNewId == R.menu.toolbar_file_cloud_backup) {
			MenuItem restore = menu.findItem(R.id.toolbar_backup_restore);
			MenuItem download = menu.findItem(R.id.toolbar_backup_download);
			// Position 0 shows restore and hides download, and any other position does the
			// reverse; both items must be in the backup menu, since findItem results are used
			// without a null check.
			if (GCloudDataProvider.getCurrentPosition() == 0) {
				restore.setVisible(true);
				download.setVisible(false);
			} else {
				restore.setVisible(false);
				download.setVisible(true);
			}
			
		}
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Returning true marks the click as handled after it is forwarded to the current page.
		mLister.getCurrentPageData().onItemClick(item.getItemId());
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Cleared first so that a later showToolbar starts a new mode rather than invalidating a
		// dead one.
		mActionMode = null;

		if (mLister.getCurrentProvider() != null) {
			mLister.getCurrentProvider().deselectAll();
			
			// The page is refreshed only when the grid is hidden and the provider is not the safe
			// box, so ending the mode for the paste grid leaves the page alone.
			if ( mGridView.getVisibility() != View.VISIBLE && !(mLister.getCurrentProvider() instanceof SafeBoxProvider) ) {
				mLister.getCurrentPageData().refresh();
			}
		}
	}
	
	/**
	 * Walks the menu by index and swaps the icon of each known id; unlisted ids keep their
	 * inflated icon.
	 */
	public void setDarkThemeActionMode(Menu menu){
		for(int item = 0; item < menu.size(); item ++){
			MenuItem mItem = menu.getItem(item);
			switch(mItem.getItemId()){
			case R.id.toolbar_file_selectall:
			case R.id.toolbar_file_deselectall:
			case R.id.toolbar_backup_selectall:
			case R.id.toolbar_offline_selectall:
			case R.id.toolbar_filedownloader_selectall:
			case R.id.toolbar_app_selectall:
			case R.id.toolbar_server_selectall:
			case R.id.toolbar_recycle_bin_selectall:
			case R.id.toolbar_safebox_selectall:
			case R.id.toolbar_qksend_selectall:
			case R.id.toolbar_qksend_recive_selectall:
			case R.id.toolbar_class_selectall:
			case R.id.toolbar_tag_selectall:
				mItem.setIcon(R.drawable.img_select_all_icon_dark);
				break;
			case R.id.toolbar_file_quicksend:
			case R.id.toolbar_app_quicksend:
			case R.id.toolbar_qksend_send:
			case R.id.toolbar_qksend_recive_send:
				mItem.setIcon(R.drawable.img_toolbar_qk_icon_dark);
				break;
				
			case R.id.toolbar_file_detail:
			case R.id.toolbar_app_detail:
			case R.id.toolbar_filedownloader_detail:
				mItem.setIcon(R.drawable.img_toolbar_attribute_icon_dark);
				break;
				
			case R.id.toolbar_app_cancel:
			case R.id.toolbar_backup_cancel:
			case R.id.toolbar_offline_cancel:
			case R.id.toolbar_filedownloader_cancel:
			case R.id.toolbar_server_cancel:
			case R.id.toolbar_paste_cancel:
			case R.id.toolbar_recycle_bin_cancel:
			case R.id.toolbar_safebox_cancel:
			case R.id.toolbar_qksend_cancel:
			case R.id.toolbar_qksend_recive_cancel:
			case R.id.toolbar_class_cancel:
			case R.id.toolbar_tag_cancel:
				mItem.setIcon(R.drawable.img_toolbar_cancel_icon_dark);
				break;
			case R.id.toolbar_file_delete:
			case R.id.toolbar_backup_delete:
			case R.id.toolbar_filedownloader_delete:
			case R.id.toolbar_offline_delete:
			case R.id.toolbar_server_delete:
			case R.id.toolbar_recycle_bin_delete:
			case R.id.toolbar_safebox_delete:
			case R.id.toolbar_qksend_delete:
			case R.id.toolbar_qksend_recive_delete:
			case R.id.toolbar_class_delete:
				mItem.setIcon(R.drawable.img_toolbar_delete_icon_dark);
				break;
			case R.id.toolbar_backup_restore:
			case R.id.toolbar_recycle_bin_restore:
				mItem.setIcon(R.drawable.img_toolbar_restore);
				break;
			case R.id.toolbar_file_copy:
				mItem.setIcon(R.drawable.img_toolbar_copy_icon_dark);
				break;
			case R.id.toolbar_filedownloader_copy_to:
				mItem.setIcon(R.drawable.img_toolbar_copy_to_icon_dark);
				break;
			case R.id.toolbar_file_cut:
				mItem.setIcon(R.drawable.img_toolbar_cut_icon_dark);
				break;
			case R.id.toolbar_filedownloader_cut_to:
				mItem.setIcon(R.drawable.img_toolbar_cut_to_icon_dark);
				break;
			case R.id.toolbar_paste_paste:
				mItem.setIcon(R.drawable.img_toolbar_paste_icon_dark);
				break;
			case R.id.toolbar_file_rename:
				mItem.setIcon(R.drawable.img_toolbar_rename_icon_dark);
				break;
			case R.id.toolbar_file_add_safebox:
				mItem.setIcon(R.drawable.img_move_in_icon_dark);
				break;
			case R.id.toolbar_moveto_safebox:
				mItem.setIcon(R.drawable.img_move_in_icon_dark);
				break;
			case R.id.toolbar_tag_edit:
			case R.id.toolbar_server_edit:
				mItem.setIcon(R.drawable.img_server_edit_icon_dark);
				break;
			case R.id.toolbar_file_favorite:
				mItem.setIcon(R.drawable.img_toolbar_favorite_icon_dark);
				break;
			case R.id.toolbar_fav_delete:
				mItem.setIcon(R.drawable.img_toolbar_cancel_fav_dark);
				break;
			case R.id.toolbar_backup_download:
			case R.id.toolbar_offline_restore:
			case R.id.toolbar_qksend_download:
			case R.id.toolbar_qksend_recive_download:
				mItem.setIcon(R.drawable.img_toolbar_download_icon_dark);
				break;
			case R.id.toolbar_filedownloader_copyurl:
				mItem.setIcon(R.drawable.img_download_copy_link_icon_dark);
				break;
			case R.id.toolbar_app_share:
				mItem.setIcon(R.drawable.img_toolbar_share_icon_dark);
				break;
			case R.id.toolbar_app_uninstall:
				mItem.setIcon(R.drawable.img_toolbar_uninstall_icon_dark);
				break;
			case R.id.toolbar_app_backup:
				mItem.setIcon(R.drawable.img_toolbar_determine_icon_dark);
				break;
			case R.id.toolbar_apk_install:
				mItem.setIcon(R.drawable.img_toolbar_installation_icon_dark);
				break;
			case R.id.toolbar_server_clear_login:
				mItem.setIcon(R.drawable.img_server_clean_dark);
				break;
			case R.id.toolbar_tag_remove:
				mItem.setIcon(R.drawable.img_tag_remove_icon_dark);
				break;
			case R.id.toolbar_qksend_email_ok:
				mItem.setIcon(R.drawable.img_toolbar_confirm_icon_dark);
				break;
			case R.id.toolbar_safebox_moveout:
				mItem.setIcon(R.drawable.img_move_out_icon_dark);
				break;
			case R.id.toolbar_tag_delete:
				mItem.setIcon(R.drawable.img_tag_delete);
				break;
			case R.id.toolbar_zip_encode:
				mItem.setIcon(R.drawable.img_toolbar_translation_icon_dark);
				break;
			default:
				break;
			}
		}
	}

}
