/*
 * Shows a long-press popup for one server entry and carries out the action chosen. showMenu finds
 * the network-server provider for the current tab and picks the cloud menu when the server's mType
 * is 4. It then registers a new listener bound to the row position. onClick later re-fetches the
 * provider and the server at that position, then edits it, deletes it or clears its stored login.
 * Delete and clear-login then update the cache and refresh the lister.
 */
package obbetra.filexpert.DataSourceProvider.providers.NetworkServer;

import android.content.Context;
import android.util.Log;

import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.SkyDriveUtil;
import obbetra.filexpert.EventListener.TabEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.R;

public class NetworkServerLongClickListener implements FePopuMenuListener {

	/** Network server menu list */
	public static final int MENU_IDS[] = {
	R.string.delete,
	R.string.edit,
	};

	/** Cloud server menu list */
	public static final int MENU_IDS_CLOUD[] = {
			R.string.delete,
			R.string.clear_login,
	};

	/**
	 * Row index captured when the menu opens; onClick looks the server up again by this index.
	 */
	private int mServerPosition;

	public static void showMenu(Context context, int position) {
		NetworkServerDataProvider res = (NetworkServerDataProvider) FileLister
				.getProvider(3, TabEventListener
						.getCurrentTab());
		// If the current tab has no such provider, no menu is shown.
		if (res != null) {

			FePopupMenu dlg;

			NetworkServerMgr mgr = res.getServerMgr();

			// Servers with mType 4 get delete and clear-login, while all others get delete and
			// edit.
			if (mgr.getServer(position).mType == 4) {
				dlg = new FePopupMenu(MENU_IDS_CLOUD,
						context.getString(R.string.smb_ser_oper), context);
			} else {
				dlg = new FePopupMenu(MENU_IDS,
						context.getString(R.string.smb_ser_oper), context);
			}

			dlg.registerOnClickListener(new NetworkServerLongClickListener(
					position));
			dlg.popup();
		}
	}

	public NetworkServerLongClickListener(int position) {
		mServerPosition = position;
	}

	@Override
	public void onClick(int id, Context context) {

		// onClick requires the context to be the FileLister, since its settings and refresh are
		// used below.
		FileLister lister = (FileLister) context;
		NetworkServerDataProvider res = (NetworkServerDataProvider) FileLister
				.getProvider(3, TabEventListener
						.getCurrentTab());

		if (res != null) {
			NetworkServerMgr mgr = res.getServerMgr();
			NetworkServerMgr.networkServer svr = mgr.getServer(mServerPosition);

			switch (id) {
			case R.string.edit:
				// Edit goes through the current provider rather than res, and does nothing unless
				// that provider is a NetworkServerDataProvider.
				FeDataProvider p = FileLister.getCurrentProvider();
				if ((p != null) && (p instanceof NetworkServerDataProvider)) {
					NetworkServerDataProvider np = (NetworkServerDataProvider) p;
					np.editServer(mServerPosition);
				}

				break;

			case R.string.delete:
				// The cache is updated before refresh so that the redrawn list no longer shows the
				// removed entry.
				mgr.remove(mServerPosition);
				NetworkServerMgr.updateCache();
				lister.refresh();
				break;

			case R.string.clear_login:
				// Each recognized cloud class clears its credentials its own way, keyed by the
				// server uuid. Any other class clears the auth token stored under class name plus
				// uuid.
				if (svr.mCloudClassName.equals(lister.getString(R.string.vdisk))) {
					lister.mSettings.setVdiskInfo(svr.uuid, null, null, null);
				} else if (svr.mCloudClassName.equals(lister
						.getString(R.string.kdrive))) {
					lister.mSettings.clearKdriveAuth(svr.uuid, null);
				} else if (svr.mCloudClassName.equals(lister
						.getString(R.string.skydrive))) {
					SkyDriveUtil.logOut(svr.uuid);
				} else if (svr.mCloudClassName.equals(lister
						.getString(R.string.gdrive))) {
					lister.mSettings.setGdriveCredentials(svr.uuid,null,null);
				}else
					lister.mSettings.setAuthToken(svr.mCloudClassName
							+ svr.uuid, null);

				// The stored record is updated with the class name read back for this position,
				// then the cache and view are refreshed.
				String name = mgr.getCloudClassName(mServerPosition);
				Log.e("sg", "name==" + name);
				NetworkServerMgr.update(svr.uuid, name);
				NetworkServerMgr.updateCache();
				lister.refresh();
				break;
			}
		}
	}
}
