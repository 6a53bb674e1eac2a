/*
 * Shows the long-press popup for a server entry and carries out the chosen action. showMenu
 * fetches the provider with id 3 for the current tab, picks a menu based on the server's type, and
 * registers a new listener that remembers the page data and the row position. onClick fetches the
 * provider again and acts on that stored position, so the position must still point to the same
 * server when the item is clicked.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network;

import android.content.Context;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.SkyDriveUtil;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;

public class NetworkServerLongClickListener implements FePopuMenuListener {

	private LegacyPageData mPageData;
	/**
	 * Menu entries are string resource ids, and onClick switches on these same ids.
	 */
	public static final int[] MENU_IDS = { R.string.delete, R.string.edit };
	public static final int[] MENU_IDS_CLOUD = { R.string.delete, R.string.clear_login };
	
	private int mServerPosition;

	public static void showMenu(Context context, LegacyPageData pg, int position) {
		NetworkServerDataProvider p = (NetworkServerDataProvider) FileLister
				.getInstance().getProvider(3,
						FileLister.getInstance().getCurrentTabId());
		// When the current tab has no such provider, no menu is shown.
		if (p == null)
			return;
		NetworkServerMgr mgr = p.getServerMgr();
		FePopupMenu dlg;
		// cloud storage accounts offer "clear login" instead of "edit"
		if(mgr.getServer(position).mType==4){

			dlg = new FePopupMenu(context, MENU_IDS_CLOUD, context
							.getString(R.string.smb_ser_oper));
		
		}else{
			dlg = new FePopupMenu(context, MENU_IDS, context
					.getString(R.string.smb_ser_oper));
		}			
		dlg.registerOnClickListener(new NetworkServerLongClickListener(pg,
				position));
		dlg.popupShow();
	}

	public NetworkServerLongClickListener(LegacyPageData pg, int position) {
		this.mPageData = pg;
		this.mServerPosition = position;
	}

	@Override
	public void onClick(int id, Context context) {
		FileLister lister = (FileLister) context;
		NetworkServerDataProvider p = (NetworkServerDataProvider) FileLister
				.getInstance().getProvider(3,
						FileLister.getInstance().getCurrentTabId());
		if (p == null)
			return;
		NetworkServerMgr mgr = p.getServerMgr();
		NetworkServerMgr.networkServer svr = mgr.getServer(this.mServerPosition);
		// Edit is passed on only when the page's current provider is a NetworkServerDataProvider;
		// delete removes the entry, rebuilds the cache and refreshes the lister.
		switch (id) {
		case R.string.edit:
			FeDataProvider pp = this.mPageData.getCurrentProvider();
			if (pp != null && pp instanceof NetworkServerDataProvider) {
				NetworkServerDataProvider p1 = (NetworkServerDataProvider) pp;
				p1.editServer(this.mServerPosition);
			}
			break;
		case R.string.delete:
			mgr.remove(this.mServerPosition);
			NetworkServerMgr.updateCache();
			lister.refresh();
			break;
		// Clear-login wipes the stored credentials for the account's service, each keyed by the
		// server uuid; services not named here lose the auth token stored under the class name
		// joined with the uuid.
		case R.string.clear_login:
			if (svr.mCloudClassName.equals(lister.getString(R.string.vdisk))) {
				FeApp.getSettings().setVdiskInfo(svr.uuid, null, null, null);				
			} else if (svr.mCloudClassName.equals(lister.getString(R.string.kdrive))) {						
				FeApp.getSettings().clearKdriveAuth(svr.uuid, null);
			} else if(svr.mCloudClassName.equals(lister.getString(R.string.skydrive))){						
				SkyDriveUtil.logOut(svr.uuid);
			} else if(svr.mCloudClassName.equals(lister.getString(R.string.gdrive))){						
				FeApp.getSettings().setGdriveCredentials(svr.uuid, null, null);
			} else {						
				FeApp.getSettings().setAuthToken(svr.mCloudClassName + svr.uuid, null);							
			}
			
			// The entry is written back with its class name and the cache is rebuilt before
			// refresh, so the reloaded list shows the cleared state.
			NetworkServerMgr.update(svr.uuid, mgr.getCloudClassName(this.mServerPosition));
			NetworkServerMgr.updateCache();
			FileLister.getInstance().refresh();
			break;
		}
	}
}
