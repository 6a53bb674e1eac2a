/*
 * Builds the long-press menu for a bookmark entry, chosen by the bookmarked path. An absolute path
 * gets the local file or local directory menu, a known network scheme prefix gets the remote menu,
 * and anything else gets no menu. Each inner listener extends the matching regular long-click
 * listener, adds a remove-bookmark entry and keeps the list position so it can drop that bookmark.
 * After a bookmark is removed, the lister is refreshed when the context is a FileLister.
 */
package obbetra.filexpert.DataSourceProvider.providers.Fav;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalDirLongClickListener;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalFileLongClickListener;
import obbetra.filexpert.DataSourceProvider.providers.vfs.RemoteFileLongClickListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.R;

public class FavLongClickListener {

	public static void showMenu(Context context, int position) {

		// The position is resolved against whichever provider is current; if that provider is not
		// a FeLogicFileDataProvider, no menu appears.
		FeDataProvider dp = FileLister.getCurrentProvider();
		if (dp instanceof FeLogicFileDataProvider) {
			FeLogicFile file = ((FeLogicFileDataProvider) dp)
					.getWritableLogicFile(position);

			if (isLocal(file)) {
				// Type 0 gets the file menu; every other local type gets the directory menu.
				if (file.getType() == 0) {
					new LocalFileListener(file, position).showMenu(context);
				} else {
					new LocalDirListener(file, position).showMenu(context);
				}
			} else if (isRemote(file)) {
				new RemoteFileListener(file, position).showMenu(context);
			}
		}
	}

	private static boolean isLocal(FeLogicFile file) {
		String p = file.getPath();
		// Absolute filesystem paths count as local, for example "/sdcard/a.mp4" or "/mnt/a.mp4".
		return p == null ? false : p.startsWith("/");
	}

	private static boolean isRemote(FeLogicFile file) {
		String p = file.getPath();
		return p != null
				&& (p.startsWith("ftp") || p.startsWith("ftps")
						|| p.startsWith("sftp") || p.startsWith("smb") || p
							.startsWith("webdav"));
	}

	private static class LocalDirListener extends LocalDirLongClickListener {

		private int[] IDS = new int[] { R.string.network_share, R.string.copy,
				R.string.detail, R.string.zip, R.string.remove_bookmark,
				R.string.send, R.string.more };
		/**
		 * List position of the bookmark, used to remove it from FeBookmarkMgr.
		 */
		int position;

		public LocalDirListener(FeLogicFile file, int position) {
			super(file);
			this.position = position;
		}

		public void showMenu(Context context) {
			FePopupMenu dlg = new FePopupMenu(IDS,
					context.getString(R.string.file_operation), context);

			dlg.registerOnClickListener(this);
			dlg.popup();
		}

		public void onClick(int id, Context context) {
			switch (id) {
			// Removing the bookmark leaves the folder itself alone and skips the inherited
			// handler.
			case R.string.remove_bookmark:
				FeBookmarkMgr.remove(position);

				if (context instanceof FileLister) {
					FileLister lister = (FileLister) context;
					lister.refresh();
				}
				break;
			case R.string.cut:
			case R.string.delete:
				// There is no break here: after the bookmark is dropped, the inherited handler
				// still runs for the cut or delete.
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister) {
					((FileLister) context).refresh();
				}
			default:
				super.onClick(id, context);
			}
		}

	}

	private static class LocalFileListener extends LocalFileLongClickListener {

		int[] IDS = new int[] { R.string.copy, R.string.detail, R.string.zip,
				R.string.unzip, R.string.send, R.string.remove_bookmark,
				R.string.more };
		int position;

		LocalFileListener(FeLogicFile file, int position) {
			super(file);
			this.position = position;
		}

		@Override
		public void showMenu(Context context) {
			FePopupMenu dlg = new FePopupMenu(IDS,
					context.getString(R.string.file_operation), context);
			dlg.registerOnClickListener(this);
			dlg.popup();
		}

		@Override
		public void onClick(int id, Context context) {

			// Every branch breaks, and the inherited handler runs afterwards for every id,
			// remove_bookmark included.
			switch (id) {
			case R.string.remove_bookmark:
				FeBookmarkMgr.remove(position);

				if (context instanceof FileLister) {
					FileLister lister = (FileLister) context;
					lister.refresh();
				}
				break;
			case R.string.cut:
			case R.string.delete:
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister) {
					((FileLister) context).refresh();
				}
				break;
			default:
				break;
			}
			super.onClick(id, context);
		}
	}

	private static class RemoteFileListener extends RemoteFileLongClickListener {

		int[] IDS = new int[] { R.string.copy, R.string.detail,
				R.string.send_via_bt, R.string.remove_bookmark };
		int position;

		RemoteFileListener(FeLogicFile file, int position) {
			super(file);
			this.position = position;
		}

		@Override
		public void showMenu(Context context) {

			// The third slot is rebuilt on each show: the Bluetooth entry stays only for type 0
			// files on a device with a Bluetooth adapter, otherwise it is set to -1; IDS is per
			// instance, so the change does not reach other listeners.
			resetIds(file);

			FePopupMenu dlg = new FePopupMenu(IDS,
					context.getString(R.string.file_operation), context);
			dlg.registerOnClickListener(this);
			dlg.popup();
		}

		void resetIds(FeLogicFile file) {
			if (file.getType() == 0
					&& BluetoothAdapter.getDefaultAdapter() != null) {
				IDS[2] = R.string.send_via_bt;
			} else {
				IDS[2] = -1;
			}
		}

		@Override
		public void onClick(int id, Context context) {
			switch (id) {
			case R.string.remove_bookmark:
				FeBookmarkMgr.remove(position);

				if (context instanceof FileLister) {
					FileLister lister = (FileLister) context;
					lister.refresh();
				}
				break;
			case R.string.cut:
			case R.string.delete:
				// Falls through, so the inherited handler runs the action after the bookmark is
				// removed.
				FeBookmarkMgr.remove(position);
				if (context instanceof FileLister) {
					((FileLister) context).refresh();
				}
			default:
				super.onClick(id, context);
			}
		}
	}

}
