package obbetra.filexpert.dataprovider.network;

import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.cloud.boxnet.BoxnetUtil;
import obbetra.filexpert.dataprovider.cloud.dropbox.DropboxUtil;
import obbetra.filexpert.dataprovider.cloud.gdrive.GDriveAuthActivity;
import obbetra.filexpert.dataprovider.cloud.kdrive.KDriverUtil;
import obbetra.filexpert.dataprovider.cloud.skydrive.SkyDriveUtil;
import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncUtil;
import obbetra.filexpert.dataprovider.cloud.ubuntu.UbuntuUtil;
import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskUtil;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr.networkServer;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.eventlistener.LocalSharingSearchAgent;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.netconnection.NetworkConnectPageData;
import obbetra.filexpert.task.FindServerProgressTask;
import obbetra.filexpert.toolbar.NetworkToolbarClient;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

public class NetworkServerDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider {

	/**
	 * gotoDir accepts these paths. Each one except CLOUD_ACCOUNT_URL maps to a filterType code,
	 * which is compared with networkServer.mType.
	 */
	public static final String FTP_URL = "fe://ftp";
	public static final String FTPS_URL = "fe://ftps";
	public static final String SFTP_URL = "fe://sftp";
	public static final String SMB_URL = "fe://smb";
	public static final String CLOUD_URL = "fe://cloud";
	public static final String CLOUD_ACCOUNT_URL = "fe://create_cloud_account";
	public static final String BT_OBEX_URL = "fe://bluetooth_obex_client";

	/**
	 * Static, so the last clicked server is shared by every instance. openNetworkServer and
	 * getLastServer read it.
	 */
	private static networkServer lastSelectServer;
	/**
	 * Holds a list position, not an index into the manager's list; getServerPostion converts
	 * between the two.
	 */
	private static int lastSelectServerNumber;

	/**
	 * Set by gotoDir: 0 SMB, 1 FTP, 2 SFTP, 3 FTPS, 4 cloud, 5 the OBEX path, -1 any other path.
	 * Value 0 means two fixed leading rows; any other value means one.
	 */
	private int filterType;

	private NetworkServerMgr dataManager;
	/**
	 * Display positions of the server rows, in order; each one is a key of entry2ServerMap.
	 */
	private List<Integer> entries;
	private List<networkServer> servers;
	/**
	 * Maps a position to its server. Fixed rows have no key, so get returns null for them.
	 */
	private SparseArray<networkServer> entry2ServerMap;

	private String path;
	/**
	 * 0 when creating a server, 1 when editing; passed to NetworkConnectPageData.
	 */
	private int m_smb_edit_mode = 0;
	private String server_domain;
	private String server_ip;
	private int server_port;
	private String server_user;
	private String server_pass;
	private boolean server_any;
	private String server_alias;
	public String server_encode;
	/**
	 * Stays -1 until editServer copies a server's type into it.
	 */
	private int createdNetworkMode = -1;

	public enum newCloudTag {
		dropbox, gdrive, sugarsync, boxnet, skydrive, kdrive, vdisk, ubuntu_c_box
	}

	/**
	 * 添加还在支持的Cloud类型（名称）记录于此数组中
	 * */
	private int[] supportedCloudStorageName = new int[] { R.string.dropbox, R.string.gdrive, R.string.sugarsync,
			R.string.boxnet, R.string.skydrive, R.string.kdrive, R.string.vdisk, R.string.ubuntu_c_box };
	/**
	 * Parallel to supportedCloudStorageName: the same index gives the label and the tag used by
	 * addCloudServer, so both arrays must keep the same order.
	 */
	public String[] cloudTagName = { "dropbox", "gdrive", "sugarsync", "boxnet", "skydrive", "kdrive", "vdisk",
			"ubuntu_c_box" };

	public NetworkServerDataProvider(LegacyPageData<?> legacyPageData, DataViewProvider dataViewProvider) {
		super(legacyPageData, (LegacyDataViewProviderBase) dataViewProvider);
		init();
	}

	/**
	 * Takes the manager from NetworkServerMgr.getInstance for the lister and sets a toolbar client
	 * bound to this provider.
	 */
	private void init() {
		dataManager = NetworkServerMgr.getInstance(getLister());

		entries = new ArrayList<Integer>();
		entry2ServerMap = new SparseArray<networkServer>();

		setToolbarClient(new NetworkToolbarClient(this));
	}

	/**
	 * Returns the row count. For the cloud picker it is the number of services, with no manager
	 * check. With no manager it is -1, and for an unknown path it is 0. Otherwise it is the next
	 * free position: SMB with three SMB servers gives positions 2, 3, 4 and returns 5; FTP with
	 * two FTP servers gives 1, 2 and returns 3.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE dir_mode) {

		int count = -1;
		// The picker branch leaves entries and the map untouched; the other methods test path
		// first, so they ignore them.
		if (path.equals(CLOUD_ACCOUNT_URL)) {
			this.path = path;
			filterType = 4;
			count = supportedCloudStorageName.length;
		} else {
			if (!dataOk())
				return -1;

			count = 0;

			entries.clear();
			entry2ServerMap.clear();

			if (path.equals(FTP_URL))
				filterType = 1;
			else if (path.equals(FTPS_URL))
				filterType = 3;
			else if (path.equals(SFTP_URL))
				filterType = 2;
			else if (path.equals(SMB_URL))
				filterType = 0;
			else if (path.equals(CLOUD_URL))
				filterType = 4;
			else if (path.equals(BT_OBEX_URL))
				filterType = 5;
			else
				filterType = -1;

			if (filterType == -1)
				return count;

			// The iterator removes entries from the manager's own list, and updateCache is called
			// afterwards.
			servers = dataManager.getAllServers();

			if (servers != null) {
				// drop cloud entries of services that are no longer supported
				Iterator<networkServer> nets = servers.iterator();
				while (nets.hasNext()) {
					NetworkServerMgr.networkServer net = nets.next();
					if (net.mType == 4) {
						String tagName = net.mCloudTagName;
						String className = net.mCloudClassName;
						if (getLister().getString(R.string.baidu).equals(className) || "baidu".equals(tagName)
								|| getLister().getString(R.string.kanbox).equals(className)
								|| "kanbox".equals(tagName)) {
							nets.remove();
						}
					}
				}
				dataManager.updateCache();
			}
			/*
			 * 加入前面两个特殊项目
			 */
			if (filterType == 0)
				count = 2;
			else
				count = 1;

			// With no list, only the fixed rows remain.
			if (servers != null)
			for (networkServer server : servers) {
				// Only servers whose stored type equals the current filter get a position.
				if (server.mType == filterType) {
					entries.add(count);
					entry2ServerMap.put(count, server);
					++count;
				}
			}
			// An unknown path returns early, before this line, so path keeps its previous value.
			this.path = path;
		}
		return count;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		// do nothing;
	}

	@Override
	public int getHandleMode() {
		return Mode.NETWORK_SERVER_MODE;
	}

	/**
	 * Returns null when there is no manager and the picker is not shown. Row order matches
	 * getName: create account, then search existing for SMB, then each server's alias, or its IP
	 * when the alias is empty.
	 */
	@Override
	public List<String> getContentsNames() {
		List<String> ret = null;
		if (path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			ret = new ArrayList<String>();
			for (int i : supportedCloudStorageName) {
				ret.add(getLister().getString(i));
			}
		} else if (dataOk()) {
			ret = new ArrayList<String>();

			ret.add(getLister().getString(R.string.create_account));

			if (filterType == 0) {
				ret.add(getLister().getString(R.string.search_existing));
			}

			for (Integer integer : entries) {
				networkServer server = entry2ServerMap.get(integer.intValue());

				if (null != server) {
					if (server.alias.equals("")) {
						ret.add(server.mIp);
					} else {
						ret.add(server.alias);
					}
				}
			}

		}
		return ret;
	}

	@Override
	public String getName(int index) {
		String ret = "";
		if (path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			ret = getLister().getString(supportedCloudStorageName[index]);
		} else if (!dataOk()) {

		} else {
			if (filterType == 0) {
				if (index == 0) {
					return getLister().getString(R.string.create_account);
				} else if (index == 1)
					return getLister().getString(R.string.search_existing);
			} else {
				if (index == 0) {
					return getLister().getString(R.string.create_account);
				}
			}

			networkServer ser = entry2ServerMap.get(index);

			if (ser == null) {
				ret = "";
			} else {
				// A null or empty alias falls back to the IP.
				if (ser.alias == null || ser.alias.length() == 0) {
					ret = ser.mIp;
				} else {
					ret = ser.alias;
				}
			}
		}

		return ret;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

		boolean ret = true;

		if (isFalseIndex(pos)) {
			return false;
		}

		CheckedTextView ctv_select_btn = null;

		// The checkbox view id differs between list mode and the other layout.
		if (getListMode() == LegacyPageData.LIST_MODE)
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		else
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);

		if (!ctv_select_btn.isChecked()) {
			setChecked(pos, true);
			ctv_select_btn.toggle();
		}

		return ret;
	}

	/**
	 * @param pos
	 *            当前位置By FileExpert的位移
	 * @return 对应的服务器里面遍历的真正编号
	 */
	public int getServerPostion(int pos) {
		// Converts a display position to the server's index in the manager's list through indexOf;
		// a position with no server gives -1.
		return dataManager.getAllServers().indexOf(entry2ServerMap.get(pos));
	}

	/**
	 * 检测不能点击的两个特殊选项
	 */
	public boolean isFalseIndex(int pos) {
		// True for every picker row, for positions 0 and 1 in SMB, and for position 0 in the other
		// types.
		return CLOUD_ACCOUNT_URL.equals(path) || (filterType == 0 && pos <= 1) || pos == 0;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// A picker click first creates a cloud server record, then leaves the picker page, and
		// only then starts that service's login.
		if (path != null && path.equals(CLOUD_ACCOUNT_URL)) {
			networkServer net = addCloudServer(pos);
			mPageData.backProcess();
			if (net != null) {
				lastSelectServer = net;
				openCloudSys(getLister(), net);
			}
		} else if (dataOk()) {
			if (pos == 0) {
				createNewAccount(filterType);
			}
			/*
			 * 只有SMB有这个编辑选项,也就是搜索编辑服务器
			 */
			else if (filterType == 0 && pos == 1) {
				boolean wifi = FeUtil.isWifiConnected(FileLister.getInstance());
				if (!wifi) {
					FeDialog.ask4WifiConnection(FileLister.getInstance());
				} else
					searchExisting();
			} else {
				// A server row records the server and its position in the statics. Non-cloud types
				// need Wi-Fi or a Wi-Fi hotspot connection, or only a warning is shown.
				networkServer server = entry2ServerMap.get(pos == 0 ? 0 : pos);
				if (server != null) {
					FileLister lister = getLister();
					lastSelectServer = server;
					lastSelectServerNumber = pos;
					if ((server.mType != 4) && (!FeUtil.isWifiConnected(lister))
							&& (!FeUtil.isWifiApConnected(lister)))
						FeDialog.warnWifiConnection(lister);
					else {
						openNetworkServer();
					}
				}
			}
		}
	}

	/**
	 * The service's label is used for both name arguments, together with fixed user and password
	 * strings; the tag comes from cloudTagName at the same index.
	 */
	private networkServer addCloudServer(int pos) {
		networkServer ret = null;

		if (pos > supportedCloudStorageName.length) {
			return ret;
		} else {
			int nameRes = supportedCloudStorageName[pos];
			String cloudTag = cloudTagName[pos];
			ret = dataManager.addCloudServer(getLister().getString(nameRes), cloudTag, "cloud_user", "123123",
					getLister().getString(nameRes));
		}
		return ret;

	}

	/**
	 * With no network connection, it hands a Runnable that calls this method again to
	 * executeMethodIfConnectionOK. Otherwise the first service matched by tag or by class name
	 * starts its login with the server's uuid; no match does nothing.
	 */
	private void openCloudSys(final FileLister lis, final networkServer net) {
		if (!NetworkUtil.isConnectedToNetwork(lis)) {
			FeUtil.executeMethodIfConnectionOK(lis, new Runnable() {

				@Override
				public void run() {
					openCloudSys(lis, net);
				}
			});
		} else {
			String cloudName = net.mCloudClassName;
			String cloudTag = net.mCloudTagName;
			if (newCloudTag.dropbox.name().equals(cloudTag) || cloudName.equals(lis.getString(R.string.dropbox))) {
				DropboxUtil.startDropboxLoginProcessIfNeeded(mPageData, net.uuid);

			} else if (newCloudTag.gdrive.name().equals(cloudTag) || cloudName.equals(lis.getString(R.string.gdrive))) {
				GDriveAuthActivity.start(lis, net.uuid);

			} else if (newCloudTag.sugarsync.name().equals(cloudTag)
					|| cloudName.equals(getLister().getString(R.string.sugarsync))) {
				SugarSyncUtil.startLoginProcessIfNeeded(mPageData, lis, net.uuid);

			} else if (newCloudTag.boxnet.name().equals(cloudTag) || cloudName.equals(lis.getString(R.string.boxnet))) {
				BoxnetUtil.startBoxnetLoginProcess(lis, mPageData, net.uuid);

			} else if (newCloudTag.skydrive.name().equals(cloudTag) || cloudName.equals(lis.getString(R.string.skydrive))) {
				SkyDriveUtil.startSkyDriveLoginProcess(lis, mPageData, net.uuid);

			} else if (newCloudTag.kdrive.name().equals(cloudTag) || cloudName.equals(lis.getString(R.string.kdrive))) {
				KDriverUtil.startKDriverLoginProcessIfNeeded(lis, mPageData, net.uuid);

			} else if (newCloudTag.vdisk.name().equals(cloudTag) || cloudName.equals(lis.getString(R.string.vdisk))) {
				VdiskUtil.startVdiskLoginProcess(lis, mPageData, net.uuid);

			} else if (newCloudTag.ubuntu_c_box.name().equals(cloudTag) || cloudName.equals(lis.getString(R.string.ubuntu_c_box))) {
				UbuntuUtil.startLoginProcessIfNeeded(mPageData, lis, net.uuid);

			}
		}
	}

	private boolean dataOk() {
		return dataManager != null ? true : false;
	}

	/**
	 * Create a new account.
	 */
	public void createNewAccount(int type) {
		// Cloud goes to the picker page. The other types push an empty connection page, then fill
		// it with default ports: 21 FTP, 22 SFTP, 990 FTPS, 0 otherwise.
		if (type == 4) {
			mPageData.gotoDirGeneric(CLOUD_ACCOUNT_URL, getHandleMode());
		} else {
			m_smb_edit_mode = 0;
			NetworkConnectPageData ncPacg = new NetworkConnectPageData(type, m_smb_edit_mode, dataManager);
			mPageData.getFragment().pushPageData(ncPacg);

			server_domain = null;
			server_ip = null;
			server_user = null;
			server_pass = null;
			server_any = false;
			server_alias = "";
			server_encode = "UTF-8";
			int port = 0;
			if (type == 1) {
				port = 21;
			} else if (type == 2) {
				port = 22;
			} else if (type == 3) {
				port = 990;
			}
			ncPacg.setParameters(server_domain, server_ip, port, server_user, server_pass, server_any, server_alias,
					server_encode);
		}
	}

	public void searchExisting() {
		// The search runs only when showNetworkWarningIfPossibile returns true. The searcher gets
		// filterType, which is 0 from the only click that calls this.
		boolean ret = NetworkUtil.showNetworkWarningIfPossibile(getLister(), getLister().getString(R.string.network_no_connection), null, null);
		if (ret) {
			LocalSharingSearchAgent searcher = new LocalSharingSearchAgent(dataManager, filterType);
			FindServerProgressTask task = new FindServerProgressTask(getLister(), searcher, searcher);
			task.execute();
		}
	}

	/**
	 * open the chosen server.
	 */
	public void openNetworkServer() {
		// Relies on onItemClick having set lastSelectServer; with none set it does nothing.
		// Servers marked mAny have their credentials cleared and left out of the URL.
		networkServer server = lastSelectServer;
		if (null == server) {
			return;
		}

		if (!server.mAny) {
			server_user = server.mUser;
			server_pass = server.mPassword;
		} else {
			server_user = null;
			server_pass = null;
		}
		server_ip = server.mIp;

		String type_pre = "";
		// The FTP-like types copy the server's encoding into the static
		// VFSDataProvider.dest_encode before navigating. Unknown types use the smb prefix.
		switch (server.mType) {
		case 0:
			type_pre = "smb://";
			break;
		case 1:
			VFSDataProvider.dest_encode = server.encode;
			type_pre = "ftp://";
			break;
		case 2:
			VFSDataProvider.dest_encode = server.encode;
			type_pre = "sftp://";
			break;
		case 3:
			VFSDataProvider.dest_encode = server.encode;
			type_pre = "ftps://";
			break;
		default:
			type_pre = "smb://";
			break;
		}

		if (!server.mAny) {
			if (server.mDomain != null && server.mDomain.length() > 0) {
				getLister().setShareIp(
						type_pre + server.mDomain + "\\" + encodeUserInfo(server.mUser) + ":" + encodeUserInfo(server.mPassword) + "@" + server.mIp);
			} else {
				getLister().setShareIp(type_pre + encodeUserInfo(server.mUser) + ":" + encodeUserInfo(server.mPassword) + "@" + server.mIp);
			}
		} else {
			if (server.mDomain != null && server.mDomain.length() > 0) {
				getLister().setShareIp(type_pre + server.mDomain + "\\" + server.mIp);
			} else
				getLister().setShareIp(type_pre + server.mIp);
		}

		if (server.mType == 1 || server.mType == 2 || server.mType == 3) {
			getLister().setShareIp(getLister().getShareIp() + ":" + server.mPort);
			mPageData.gotoDirGeneric(getLister().getShareIp(), Mode.VFS_MODE);
		} else if (server.mType == 0) {
			mPageData.gotoDirGeneric(getLister().getShareIp() + "/./", Mode.VFS_MODE);
		} else if (server.mType == 4) {
			openCloudSys(getLister(), server);
		}
	}

	// Escapes only what would end the user or password part of the URL; "%" first, so the
	// escapes are not escaped again.
	private static String encodeUserInfo(String s) {
		// Example: "p@ss%" first becomes "p@ss%25", then "p%40ss%25". A null value stays null.
		return s == null ? null : s.replace("%", "%25").replace(":", "%3A").replace("@", "%40")
				.replace("/", "%2F").replace("?", "%3F").replace("#", "%23");
	}

	/**
	 * pos indexes the given list, not a display position. The fields are copied and a connection
	 * page opens in edit mode 1 with the server's own type.
	 */
	public void editServer(int pos, List<networkServer> servers) {
		server_domain = servers.get(pos).mDomain;
		server_ip = servers.get(pos).mIp;
		server_port = servers.get(pos).mPort;
		server_user = servers.get(pos).mUser;
		server_pass = servers.get(pos).mPassword;
		server_any = servers.get(pos).mAny;
		server_alias = servers.get(pos).alias;
		server_encode = servers.get(pos).encode;
		createdNetworkMode = servers.get(pos).mType;
		m_smb_edit_mode = 1;
		NetworkConnectPageData ncPacg = new NetworkConnectPageData(createdNetworkMode, m_smb_edit_mode, dataManager);
		mPageData.getFragment().pushPageData(ncPacg);
		ncPacg.setParameters(server_domain, server_ip, server_port, server_user, server_pass, server_any, server_alias,
				server_encode);
	}

	public int getServerType() {
		return filterType;
	}

	public networkServer getServer(int pos) {
		return entry2ServerMap.get(pos);
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	public NetworkServerMgr getServerMgr() {
		return dataManager;
	}

	/**
	 * Subtracts the fixed rows, two for SMB and one otherwise, so the count covers servers only.
	 */
	@Override
	public int getDataCount() {
		if (filterType == 0)
			return super.getDataCount() - 2;
		else
			return super.getDataCount() - 1;
	}

	@Override
	public void selectAll() {
		super.getMulResult().clear();
		int count = getDataCount();
		if (count > 0)
			if (filterType == 0) {
				for (int i = 2; i < 2 + count; i++) {
					super.getMulResult().add(i);
				}
			} else {
				for (int i = 1; i < 1 + count; i++) {
					super.getMulResult().add(i);
				}
			}
	}

	@Override
	public boolean isChecked(int position) {
		if (filterType == 0)
			return position > 1 ? super.isChecked(position) : false;
		else
			return position != 0 ? super.isChecked(position) : false;

	}

	@Override
	public void setChecked(int position, boolean checked) {
		if (filterType == 0) {
			if (position > 1)
				super.setChecked(position, checked);
		} else {
			if (position != 0)
				super.setChecked(position, checked);
		}
	}

	/**
	 * Looks up the server at each selected position, asks the manager to remove them, then calls
	 * updateCache. The count returned is the manager's. entries and the map are not rebuilt here;
	 * gotoDir rebuilds them.
	 */
	public int removeSelected() {

		Set<Integer> selected = getMulResult();
		List<networkServer> list = new ArrayList<networkServer>(selected.size());

		for (Iterator<Integer> ite = selected.iterator(); ite.hasNext();) {
			list.add(entry2ServerMap.get(ite.next()));
		}

		int count = dataManager.remove(list);
		dataManager.updateCache();

		return count;
	}

	/*
	 * 不支持复制语义
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}

	/**
	 * 不支持复制
	 */
	@Override
	public Object getSinglePasteDataCopy(int position) {
		return null;
	}

	/**
	 * Both accessors read the statics set by the last server click.
	 */
	public static int getLastServerNumber() {
		return lastSelectServerNumber;
	}

	public static networkServer getLastServer() {
		return lastSelectServer;
	}
}
