/*
 * Shows a long-click popup for a row in the bookmark list. It picks one of three nested listeners
 * by the entry's path and type. showMenu asks the current provider for the logic file at the
 * clicked position, then builds a LocalFileListener, LocalDirListener or RemoteFileListener that
 * keeps that position. Each listener adds a remove-bookmark action that removes the bookmark at
 * the same position and refreshes the FileLister, and passes other ids to the local or remote base
 * listener it extends. The same position is used to read the logic file and to remove the
 * bookmark, so the two must line up.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.fav;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.bookmark.FeBookmarkMgr;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalDirLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalFileLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs.RemoteFileLongClickListener;
import obbetra.filexpert.popupmenu.FePopupMenu;

public class FavLongClickListener {

	public static void showMenu(Context context,LegacyPageData pageData,int position){
		FeDataProvider provider = pageData.getCurrentProvider();
		// Only providers that expose logic files are handled; any other provider, or a path that
		// is neither local nor remote, shows no menu.
		if(provider instanceof FeLogicFileDataProvider){
			FeLogicFile file = ((FeLogicFileDataProvider) provider).getWritableLogicFile(position);
			if(isLocal(file)){
				// Type 0 is routed to the file menu and every other type to the directory menu.
				if(file.getType() == 0){
					new LocalFileListener(pageData, file,position).showMenu(context);
				}else{
					new LocalDirListener(pageData, file,position).showMenu(context);
				}
			}else if(isRemote(file)){
				new RemoteFileListener(pageData,file,position).showMenu(context);
			}
		}
	}
	
	/**
	 * Absolute filesystem paths count as local. A null path is neither local nor remote, so no menu
	 * appears.
	 */
	private static boolean isLocal(FeLogicFile file){
		String path = file.getPath();
		return path == null?false:path.startsWith("/");
	}
	
	private static boolean isRemote(FeLogicFile file){
		String path = file.getPath();
		return (path == null)?false:(path.startsWith("ftp")||path.startsWith("ftps")||path.startsWith("sftp")||path.startsWith("smb")||path.startsWith("webdav"));
	}
	
	private static class LocalDirListener extends LocalDirLongClickListener{
		/**
		 * Shorter than the base directory menu: cut, delete, rename, search and add bookmark are
		 * left out, and remove bookmark takes the bookmark slot.
		 */
		private int[] IDS = new int[]{R.string.network_share,R.string.copy,R.string.detail,R.string.zip,R.string.remove_bookmark,R.string.send,R.string.more};
		int position;
		public LocalDirListener(LegacyPageData pageData,FeLogicFile file,int position) {
			super(pageData,file);
			this.position = position;
		}

		@Override
		public void showMenu(Context context) {
			FePopupMenu dlg = new FePopupMenu(context, IDS, context.getString(R.string.file_operation));
			dlg.registerOnClickListener(this);
			dlg.popupShow();
		}

		@Override
		public void onClick(int id, Context context) {
			switch (id) {
			case R.string.remove_bookmark:
				// Removes the bookmark by list position and refreshes only when the context is a
				// FileLister; the base listener is not called for this id.
				FeBookmarkMgr.remove(position);
				if(context instanceof FileLister){
					FileLister lister = ((FileLister)context);
					lister.refresh();
				}
				break;
			// No break here: after the bookmark is dropped, control falls into default so the base
			// listener still runs the delete or cut itself.
			case R.string.delete:
			case R.string.cut:
				FeBookmarkMgr.remove(position);
				if(context instanceof FileLister){
					FileLister lister = ((FileLister)context);
					lister.refresh();
				}
			default:
				super.onClick(id, context);
				break;
			}
		}
	}
	
	
	private static class LocalFileListener extends LocalFileLongClickListener{
		/**
		 * Remove bookmark is the only item shown for a bookmarked local file.
		 */
		int[] IDS = new int[]{R.string.remove_bookmark};
		int position ;
		LocalFileListener(LegacyPageData pageData,FeLogicFile file,int position) {
			super(pageData, file);
			this.position = position;
		}
		@Override
		public void showMenu(Context context) {
			FePopupMenu dlg = new FePopupMenu(context, IDS, context.getString(R.string.file_operation));
			dlg.registerOnClickListener(this);
			dlg.popupShow();
		}
		
		@Override
		public void onClick(int id, Context context) {
			switch (id) {
			case R.string.remove_bookmark:
				FeBookmarkMgr.remove(position);
				if(context instanceof FileLister){
					FileLister lister = ((FileLister)context);
					lister.refresh();
				}
				break;
			case R.string.delete:
			case R.string.cut:
				FeBookmarkMgr.remove(position);
				if(context instanceof FileLister){
					FileLister lister = ((FileLister)context);
					lister.refresh();
				}
				break;
			default:
				break;
			}
			// Runs for every id after the switch, so the base listener also receives
			// remove_bookmark and any other id.
			super.onClick(id, context);
		}
	}
	
	
	

	private static class RemoteFileListener extends RemoteFileLongClickListener{
		int[] IDS = new int[]{R.string.copy,R.string.detail,R.string.send_via_bt,R.string.remove_bookmark};
		int position ;
		RemoteFileListener(LegacyPageData pageData,FeLogicFile  file,int position) {
			super(pageData, file);
			this.position = position;
		}
	
		@Override
		public void showMenu(Context context) {
			// IDS is rebuilt on each show because its Bluetooth slot depends on the current file
			// and device.
			resetIds(file);
			FePopupMenu dlg = new FePopupMenu(context, IDS, context.getString(R.string.file_operation));
			dlg.registerOnClickListener(this);
			dlg.popupShow();
	
		}
		
		void resetIds(FeLogicFile file){
			// Slot 2 keeps send_via_bt only for type 0 entries when a default Bluetooth adapter
			// exists; otherwise it is set to -1, so a remote directory gets {copy, detail, -1,
			// remove_bookmark}.
			if(file.getType() == 0 && BluetoothAdapter.getDefaultAdapter() != null){
				IDS[2] = R.string.send_via_bt;
			}else{
				IDS[2] = -1;
			}
		}
	
		@Override
		public void onClick(int id, Context context) {
			switch (id) {
			case R.string.remove_bookmark:
				FeBookmarkMgr.remove(position);
				if(context instanceof FileLister){
					FileLister lister = ((FileLister)context);
					lister.refresh();
				}
				break;
			// Falls through to default, so the remote base listener performs the delete or cut
			// after the bookmark is removed.
			case R.string.delete:
			case R.string.cut:
				FeBookmarkMgr.remove(position);
				if(context instanceof FileLister){
					FileLister lister = ((FileLister)context);
					lister.refresh();
				}
			default:
				super.onClick(id, context);
				break;
			}
		}
	}
}
