/*
 * Builds the toolbar for the network and cloud server list and runs its actions: delete after
 * confirmation, select all, cancel, clear a cloud account's stored login, and edit a server. Clear
 * login and edit both turn the current item position into an index into a filtered list of servers
 * from the provider's NetworkServerMgr. Each then deselects and refreshes the lister.
 */
package obbetra.filexpert.toolbar;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.cloud.boxnet.BoxnetUtil;
import obbetra.filexpert.dataprovider.cloud.skydrive.SkyDriveUtil;
import obbetra.filexpert.dataprovider.cloud.ubuntu.UbuntuUtil;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr.networkServer;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeUtil;

public class NetworkToolbarClient extends AbstractLegacyToolbarClient {

	private NetworkServerDataProvider mProvider;

	public NetworkToolbarClient(NetworkServerDataProvider provider) {
		super(provider);
		mProvider = provider;
	}

	@Override
	public int getSelectedToolbarId() {
		// On the account-creation page no toolbar is shown, which is signalled by returning 0.
		// Every other path gets the server menu.
		if ("fe://create_cloud_account".equals(mProvider.mPageData
				.getCurrentPath())) {
			return 0;
		} else {
			return R.menu.toolbar_server;
		}
	}

	@Override
	public int getAllSelectedToolbarId() {
		if ("fe://create_cloud_account".equals(mProvider.mPageData
				.getCurrentPath())) {
			return 0;
		} else {
			return R.menu.toolbar_server;
		}
	}

	@Override
	public void onItemClick(int id) {
		final FileLister fe = mProvider.getLister();
		// Position of the current item. Below, it is reduced by an offset to index into a filtered
		// server list.
		int currentItemId = getCurrentId();

		if (id == R.id.toolbar_server_delete) {
			StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(),
					3, 1);
			remove(mProvider);
		} else if (id == R.id.toolbar_server_selectall) {
			if (mProvider.getMulResult().size() == mProvider.getDataCount()) {
				mProvider.deselectAll();
			} else {
				mProvider.selectAll();
			}
			mProvider.getLister().refresh();
		} else if (id == R.id.toolbar_server_cancel) {
			mProvider.deselectAll();
			mProvider.getLister().refresh();
		} else if (id == R.id.toolbar_server_clear_login) {
			StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(),
					61, 1);
			List<networkServer> allCloudServers = new ArrayList<networkServer>();
			NetworkServerMgr mgr = mProvider.getServerMgr();
			for (networkServer cloudNetworkServer : mgr.getAllServers()) {
				// Only servers of type 4 are collected, in manager order, and the item position
				// minus one indexes them. For example, position 3 selects the third such server,
				// at index 2.
				if (cloudNetworkServer.mType == 4) {
					allCloudServers.add(cloudNetworkServer);
				}
			}
			networkServer svr = allCloudServers.get(currentItemId - 1);


			cleanLogin(svr, fe);

			mProvider.deselectAll();
			mProvider.getLister().refresh();
			return;
		} else if (id == R.id.toolbar_server_edit) {
			StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(),
					62, 1);
			// diff is the amount subtracted from the item position. It becomes 2 for type 0 and 1
			// for types 1, 2, 3, 5 and -1, and stays 0 if no server of the provider's type exists.
			// For type 0, position 5 gives index 3 in allNetworkServers.
			int diff = 0;
			List<networkServer> allNetworkServers = new ArrayList<networkServer>();
			NetworkServerMgr mgr = mProvider.getServerMgr();

			if (mProvider != null
					&& mProvider instanceof NetworkServerDataProvider) {
				for (networkServer cloudNetworkServer : mgr.getAllServers()) {
					if (mProvider.getServerType() == 0
							&& cloudNetworkServer.mType == 0) {
						diff = 2;
						allNetworkServers.add(cloudNetworkServer);
					} else if (mProvider.getServerType() == 1
							&& cloudNetworkServer.mType == 1) {
						diff = 1;
						allNetworkServers.add(cloudNetworkServer);
					} else if (mProvider.getServerType() == 3
							&& cloudNetworkServer.mType == 3) {
						diff = 1;
						allNetworkServers.add(cloudNetworkServer);
					} else if (mProvider.getServerType() == 2
							&& cloudNetworkServer.mType == 2) {
						diff = 1;
						allNetworkServers.add(cloudNetworkServer);
					} else if (mProvider.getServerType() == 5
							&& cloudNetworkServer.mType == 5) {
						diff = 1;
						allNetworkServers.add(cloudNetworkServer);
					} else if (mProvider.getServerType() == -1
							&& cloudNetworkServer.mType == -1) {
						diff = 1;
						allNetworkServers.add(cloudNetworkServer);
					}
				}
			}

			mProvider.editServer(currentItemId - diff, allNetworkServers);
			mProvider.deselectAll();
			mProvider.getLister().refresh();
		}

	}


	private void cleanLogin(networkServer svr, FileLister fe) {
		// The class name is compared with localized string resources, and each known cloud has its
		// own stored credential cleared for this uuid. Any other name clears the auth token stored
		// under the class name joined with the uuid.
		if (svr.mCloudClassName.equals(fe.getString(R.string.vdisk))) {
			// vdisk
			FeApp.getSettings().setVdiskInfo(svr.uuid, null, null, null);
		} else if (svr.mCloudClassName.equals(fe.getString(R.string.kdrive))) {
			// kdrive
			FeApp.getSettings().clearKdriveAuth(svr.uuid);

		} else if (svr.mCloudClassName.equals(fe.getString(R.string.skydrive))) {
			// skydrive
			SkyDriveUtil.logOut(svr.uuid);

		} else if (svr.mCloudClassName.equals(fe.getString(R.string.gdrive))) {
			FeApp.getSettings().setGdriveCredentials(svr.uuid, null, null);
		} else if (svr.mCloudClassName.equals(fe.getString(R.string.boxnet))) {
			BoxnetUtil.clearLoginAuth(svr.uuid);
		} else if (svr.mCloudClassName.equals(fe
				.getString(R.string.ubuntu_c_box))) {
			UbuntuUtil.api = null;
			FeApp.getSettings().setUbuntuRefToken(svr.uuid, null);
		}else if(svr.mCloudClassName.equals(fe.getString(R.string.sugarsync))){
            FeApp.getSettings().setSugarSyncRefToken(svr.uuid, null);
        } else {
			FeApp.getSettings().setAuthToken(
					svr.mCloudClassName + svr.uuid, null);
		}
		// 登录状态
		NetworkServerMgr.getInstance(FileLister.getInstance()).update(
				svr.uuid, svr.mCloudClassName);
		// After the credential is cleared, the manager entry for this uuid and class name is
		// updated, then its cache, before the lister refresh and the success toast.
		NetworkServerMgr.getInstance(FileLister.getInstance()).updateCache();
		FileLister.getInstance().refresh();
		FeUtil.showToast(fe, R.string.cleansuccess);
	}

	private void remove(final NetworkServerDataProvider ndp) {
		new AlertDialog.Builder(ndp.getLister()).setTitle(R.string.warning)
				.setMessage(R.string.delete_confirm)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirmation, the selected servers are removed, the selection is
						// cleared and the lister is redrawn. Cancel does nothing.
						ndp.removeSelected();
						ndp.deselectAll();
						ndp.getLister().refresh();
					}
				}).show();
	}

}
