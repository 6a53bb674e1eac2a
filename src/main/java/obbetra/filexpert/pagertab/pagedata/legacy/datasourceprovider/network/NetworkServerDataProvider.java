/*
 * Lists saved network servers of one protocol type, or the cloud providers a new account can be
 * made for, as rows on a file-browser page, and opens the server a user taps by building a URL
 * from its record and navigating to it. gotoDir picks the protocol from the path and rebuilds the
 * row-to-server mapping that getContentsNames, getName, the click handlers and the selection
 * methods then read, so it must run before them. The first one or two rows are action rows
 * (create, plus search for SMB), not servers, and the selection methods skip them. The static
 * last-selected server carries a tapped row to openNetworkServer, while the server_* fields hold
 * connection settings handed to the connect page or dialog.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.SmbIpDlg;
import obbetra.filexpert.batch.NetworkServerFinder;
import obbetra.filexpert.eventlistener.LocalSharingSearchAgent;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu.BaiduCDUtilPublic;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.boxnet.BoxnetUtil;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.dropbox.DropboxUtil;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.gdrive.GDriveAuthActivity;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kanbox.KanboxUtil;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kdrive.KDriverUtil;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive.SkyDriveUtil;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync.SugarSyncLoginActivity;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.vdisk.VdiskUtil;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.network.NetworkServerMgr.networkServer;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs.VFSDataProvider;
import obbetra.filexpert.pagertab.pagedata.netconnection.NetworkConnectPageData;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.NetworkUtil;

public class NetworkServerDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider {

	public static final String FTP_URL = "fe://ftp";
	public static final String FTPS_URL = "fe://ftps";
	public static final String SFTP_URL = "fe://sftp";
	public static final String SMB_URL = "fe://smb";
	public static final String CLOUD_URL = "fe://cloud";
	public static final String CLOUD_ACCOUNT_URL = "fe://create_cloud_account";
	public static final String BT_OBEX_URL = "fe://bluetooth_obex_client";
	public static final String WEBDAV_URL = "fe://webdav";
	/**
	 * Created in init; dataOk treats null as no data, and gotoDir then returns -1.
	 */
	private NetworkServerMgr dataManager;
	private String path;
	private String server_domain;
	private String server_ip;
	private int server_port;
	private String server_user;
	private String server_pass;
	private boolean server_any;
	private String server_alias;
	/** 字符集编码 */
	public String server_encode;
	
	/**
	 * Set to 0 when creating an account and 1 when editing; passed to NetworkConnectPageData and
	 * SmbIpDlg.
	 */
	private int m_smb_dlg_mode;
	
	StatisticsHelper statisticsHelper;

	/**
	 * The manager's full, unfiltered list; filtering by type happens only while gotoDir builds the
	 * rows.
	 */
	private List<NetworkServerMgr.networkServer> servers;

	/**
	 * 0 SMB, 1 FTP, 2 SFTP, 3 FTPS, 4 cloud, 5 Bluetooth OBEX, 6 WebDAV, -1 for any other path.
	 */
	private int filterType;
	/** 保存remote server在ListView的索引号 */
	private List<Integer> entries; 
	/** ListView索引到服务器的映射 */
	private SparseArray<NetworkServerMgr.networkServer> entry2ServerMap;
	
	public NetworkServerDataProvider(LegacyPageData pageData, DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase)viewProvider);
		init();
	}
	
	private void init(){
		dataManager = new NetworkServerMgr(getLister());
		entries = new ArrayList<Integer>();
		entry2ServerMap = new SparseArray<NetworkServerMgr.networkServer>();
		statisticsHelper = StatisticsHelper.getInstance(getLister());
		
		setToolbarClient(new NetworkToolbarClient(this, mPageData));
	}
	
	
	// 最后选中的服务器
	private static networkServer lastSelectServer;
	/**
	 * Static, so it is shared by every instance and survives leaving the page; set on click and
	 * long click and read through getLastServerNumber.
	 */
	private static int lastSelectServerNumber;


	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		// Returns the row count. For the SMB path with three SMB servers, index starts at 2, rows
		// 2, 3 and 4 map to those servers, and 5 is returned; the cloud account path returns 8, an
		// unknown path returns 0 without changing path, and a null manager returns -1.
		int index = -1;
		if (path.equals(CLOUD_ACCOUNT_URL)) {
			this.path = path;
			// The provider rows come straight from supportedCloudStorageName, so the server
			// mapping is left as it was.
			index = supportedCloudStorageName.length;
		} else if (dataOk()) {
			entries.clear();
			entry2ServerMap.clear();
			if (path.equals(FTP_URL)) {
				filterType = 1;
			} else if (path.equals(FTPS_URL)) {
				filterType = 3;
			} else if (path.equals(SFTP_URL)) {
				filterType = 2;
			} else if (path.equals(SMB_URL)) {
				filterType = 0;
			} else if (path.equals(CLOUD_URL)) {
				filterType = 4;
			} else if (path.equals(BT_OBEX_URL)) {
				filterType = 5;
			} else if (path.equals(WEBDAV_URL)) {
				filterType = 6;
			} else {
				filterType = -1;
			}
			if (filterType != -1) {
				servers = dataManager.getAllServers();
				// SMB列表前两项为"创建"和"搜索"，其他类型只有"创建"
				if (filterType == 0) {
					index = 2;
				} else {
					index = 1;
				}
				for (NetworkServerMgr.networkServer server : servers) {
					if (server.mType == filterType) {
						entries.add(index);
						entry2ServerMap.put(index, server);
						index++;
					}
				}
				this.path = path;
				return index;
			}
			index = 0;
		}
		return index;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}
	
	@Override
	public void sortResultIfNeeded() {
		//do nothing
	}
	
	@Override
	public int getHandleMode() {
		return 3;
	}
	/**
	 * 在NetworkServerPager界面中创建的支持的Cloud系统的名字id，即Name. 
	 * <br>例如：白度云，Dropbox等。
	 */
	private int[] supportedCloudStorageName = {
			R.string.baidu, 
			R.string.dropbox,
			R.string.gdrive,
			R.string.boxnet,
			R.string.skydrive,
			R.string.kanbox,
			R.string.vdisk,
			R.string.kdrive
	};

	/**
	 * Stays -1 until editServer sets it to the edited server's type; only SmbIpDlg reads it.
	 */
	private int createdNetworkMode = -1;
	
	@Override
	public List<String> getContentsNames() {
		List<String> names;
		// Names follow the same order gotoDir gave the rows: action rows first, then servers in
		// entries order.
		if(path!= null && path.equals(CLOUD_ACCOUNT_URL)){
			names = new ArrayList<String>();
			for (int i : supportedCloudStorageName) {
				names.add(getLister().getString(i));
			}
		}else if(!dataOk()) {
            names = null;
        }else {
        	names = new ArrayList<String>();

        	names.add(getLister().getString(R.string.create_account));
        	if(filterType == 0){
        		names.add(getLister().getString(R.string.search_existing));
        	}
        	for (Integer i : entries) {
        		NetworkServerMgr.networkServer server = entry2ServerMap.get(i);
        		if (server != null) {
        			// A server with an empty alias is shown by its IP.
        			if(server.alias.equals("")){
        				names.add(server.mIp);
        			}else{
        				names.add(server.alias);
        			}
        		}    		
        	}
        }
		return names;
	}
	
	@Override
	public String getName(int index) {
		String string;
		if(path!= null && path.equals(CLOUD_ACCOUNT_URL)){
			// The index goes straight into the provider array, so it must be below its length of
			// 8.
			string = getLister().getString(supportedCloudStorageName[index]);
		} else if(!dataOk()){
            string = "";
        } else {
        	if(filterType == 0){
        		if(index == 0) {
        			return getLister().getString(R.string.create_account);
        		} else if(index == 1) {
        			return getLister().getString(R.string.search_existing);
        		}
        	} else if(index == 0){
        		return getLister().getString(R.string.create_account);
        	}
        	NetworkServerMgr.networkServer ser = entry2ServerMap.get(index);
        	// An unmapped row gives an empty name; a null or empty alias falls back to the IP.
        	string = ser == null? "" : (ser.alias != null && ser.alias.length()!=0) ? ser.alias : ser.mIp;
        }
		return string;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Action rows and the whole cloud-account page have no long-click menu.
		if(isFalseIndex(position))
			return false;
		lastSelectServer = entry2ServerMap.get(position);
		lastSelectServerNumber =  position;

		// The menu receives the server's index in the manager's full list, not the row number.
		NetworkServerLongClickListener.showMenu(getLister(), mPageData, getServerPostion(position));
		return true;
	}
	
	public int getServerPostion(int pressedIndex){
		// indexOf gives -1 when the row maps to no server.
		return dataManager.getAllServers().indexOf(entry2ServerMap.get(pressedIndex));
	}
	
	public boolean isFalseIndex(int pressedIndex){
		// True for every row on the cloud-account page, always for row 0, and for row 1 on the SMB
		// page; row 1 on the FTP page is a server, so it gives false.
		return CLOUD_ACCOUNT_URL.equals(path) || (filterType == 0 && pressedIndex <= 1 ) || pressedIndex == 0;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		if(path!= null && path.equals(CLOUD_ACCOUNT_URL)){
			// Here position indexes supportedCloudStorageName; the new record is added first, then
			// backProcess leaves the provider list before login starts.
			networkServer net = addCloudServer(position);
			mPageData.backProcess();
			if(net != null){
				lastSelectServer = net;
				openCloudSys(getLister(), net);
			}
		}else if(dataOk()) {

        	if (position == 0) {
        		createNewAccount(filterType); 		
        	} else {
        		if(filterType == 0 && position == 1){
        			searchExisting();
        		}else{
        			NetworkServerMgr.networkServer server = entry2ServerMap.get(position);
        			if (server != null) {
        				FileLister lister = getLister();
        				lastSelectServer = server;
        				lastSelectServerNumber =  position;
        				// Cloud servers skip the Wi-Fi check; every other type needs Wi-Fi before
        				// it opens.
        				if(server.mType == 4 || FeUtil.isWifiConnected(lister)) {
        					openNetworkServer();
        				} else {
        					FeDialog.warnWifiConnection(lister);
        				}
        			}    		
        		}
        	}
        } 
	}
	
	/**
	 * <p>在NetworkServerPager界面上经过添加操作之后，创建的网络连接。
	 * <br>还未连接到服务器。
	 * </p>
	 * @param pos 在NetworkServerPager界面中选中的Cloud服务器名字的索引， 对应于supportedCloudStorageName中的索引。 
	 * @return 返回在NetworkServerPager界面中选中的Cloud服务器，如果pos有误则返回空。
	 */
	private networkServer addCloudServer(int pos){
		// A position past the provider list yields null, so onItemClick starts no login.
		if(pos >= supportedCloudStorageName.length)
			return null;
		int nameRes = supportedCloudStorageName[pos];
		return dataManager.addCloudServer(getLister().getString(nameRes), "sampleuser", "123123", getLister().getString(nameRes));
	}
	
	/**
	 * 根据网络连接信息，打开相应的Cloud服务器。
	 * @param lis
	 * @param server
	 */
	private void openCloudSys(final FileLister lis, final networkServer server) {
		// Offline, a retry that calls this method again is handed to FeUtil, and the return stops
		// this call.
		if(!NetworkUtil.isConnectedToNetwork(lis)){
			FeUtil.executeMethodIfConnectionOK(lis, new Runnable() {
				@Override
				public void run() {
					openCloudSys(lis, server);
				}
			});
			return;
		}
		// Dispatch compares the stored class name with the current localized provider names, which
		// addCloudServer stored through the same getString calls; a name matching no branch does
		// nothing.
		String cloudName = server.mCloudClassName;
		if (cloudName.equals(lis.getString(R.string.boxnet))) {
			statisticsHelper.recordMenuClick(4);
			BoxnetUtil.startBoxnetLoginProcess(lis, mPageData, false, server.uuid);
		} else if (cloudName.equals(lis.getString(R.string.dropbox))) {
			statisticsHelper.recordMenuClick(3);
			DropboxUtil.startDropboxLoginProcessIfNeeded(mPageData, server.uuid);
		} else if (cloudName.equals(lis.getString(R.string.kanbox))) {
			statisticsHelper.recordMenuClick(6);
			KanboxUtil.startKanboxLoginProcess(getLister(), mPageData, server.uuid);
		} else if (cloudName.equals(getLister().getString(R.string.sugarsync))) {
			statisticsHelper.recordMenuClick(37);
			SugarSyncLoginActivity.startLoginProcessIfNeeded(mPageData, lis, server.uuid);
		} else if (cloudName.equals(lis.getString(R.string.vdisk))) {
			statisticsHelper.recordMenuClick(5);
			VdiskUtil.startVdiskLoginProcess(lis, mPageData, server.uuid);
		} else if (cloudName.equals(lis.getString(R.string.kdrive))) {
			statisticsHelper.recordMenuClick(7);
			KDriverUtil.startKDriverLoginProcessIfNeeded(lis, mPageData, server.uuid);
		} else if (cloudName.equals(lis.getString(R.string.baidu))) {
			statisticsHelper.recordMenuClick(8);
			BaiduCDUtilPublic.login(lis, mPageData, server);
		} else if(cloudName.equals(lis.getString(R.string.skydrive))){
			statisticsHelper.recordMenuClick(37);
			SkyDriveUtil.startSkyDriveLoginProcess(lis, mPageData, server.uuid);
		} else if(cloudName.equals(lis.getString(R.string.gdrive))){
			statisticsHelper.recordMenuClick(38);
			GDriveAuthActivity.startLogin(lis, server.uuid);
		}
	}
	
	private boolean dataOk(){
		return dataManager != null;
	}

	public void createNewAccount(int type) {

		// Cloud accounts open the provider list instead of a connection form.
		if(type == 4){
			mPageData.gotoDirGeneric(CLOUD_ACCOUNT_URL, DIR_ENTER_MODE.FORWARD, getHandleMode());
		}else{
			m_smb_dlg_mode = 0;		
			NetworkConnectPageData ncPacg = new NetworkConnectPageData(type, m_smb_dlg_mode, dataManager);
			mPageData.getFragment().pushPageData(ncPacg);
			
    		// The fields are reset so a new form starts blank and no values remain from an earlier
    		// edit.
    		server_domain = null;
    		server_ip     = null;
    		server_user   = null;
    		server_pass   = null;
    		server_any    = false;
    		server_alias  = "";
    		server_encode = "UTF-8";
    		// Default ports by type: FTP 21, SFTP 22, FTPS 990, WebDAV 80; SMB and Bluetooth stay
    		// 0.
    		int port = 0;
			if (type == 1) {
				port = 21;
			} else if (type == 2) {
				port = 22;
			} else if (type == 3) {
				port = 990;
			}else if (type == 6) {
				port = 80;
			}
			ncPacg.setParameters(server_domain, server_ip, port, server_user, server_pass, server_any, server_alias, server_encode);
		}
	}
	
	public void searchExisting(){
		// The search runs only when the check returns true; it uses filterType, so gotoDir must
		// have set it.
		boolean r = NetworkUtil.showWifiWarningIfPossibile(getLister(), 
				getLister().getString(R.string.network_no_connection));
		if (r) {
			LocalSharingSearchAgent searcher = new LocalSharingSearchAgent(dataManager, filterType);
			NetworkServerFinder finder = new NetworkServerFinder(searcher, searcher);
			FeProgressDialog dlg = new FeProgressDialog(getLister(), finder, false);
			dlg.start();
		}
	}
	
	public Dialog createNewAccountDlg() {  
		// The dialog is built from the server_* fields, so createNewAccount or editServer must
		// fill them first; it is also stored on the lister.
		getLister().mSmbIpDlg = new SmbIpDlg(getLister(), dataManager, server_domain, server_ip, server_user, server_pass, server_any, m_smb_dlg_mode, createdNetworkMode);      
		getLister().mSmbIpDlg.setParameters(server_ip, server_port, server_user, server_pass, server_any, m_smb_dlg_mode, server_alias, dataManager);
		return getLister().mSmbIpDlg;

	}

	public void openNetworkServer() {
		NetworkServerMgr.networkServer server;
		// Reads the static last-selected server set by onItemClick or onItemLongClick, which may
		// come from another instance.
		server = lastSelectServer; // 保存的最后一次启动的服务器地址
		
		if(server!=null){
			if (server.mAny == false) {
				server_user = server.mUser;
				server_pass = server.mPassword;
			} else {
				server_user = null;
				server_pass = null;
			}
			server_ip = server.mIp;
			String serverPrefix;
			switch (server.mType) {	
			case 1:
				VFSDataProvider.dest_encode = server.encode;
				serverPrefix = "ftp://";
				break;
			case 0:
				serverPrefix = "smb://";
				break;
			case 2:
				VFSDataProvider.dest_encode = server.encode;
				serverPrefix = "sftp://";
				break;
			case 3:
				VFSDataProvider.dest_encode = server.encode;
				serverPrefix = "ftps://";
				break;
			case 6:
				serverPrefix = "webdav://";
				break;
			default:
				serverPrefix = "smb://";
			}

			if (server.mAny == false) {
				if (server.mDomain == null || server.mDomain.length() <= 0) {
					getLister().setShareIp(serverPrefix + encodeUserInfo(server.mUser) + ":"
							+ encodeUserInfo(server.mPassword) + "@" + server.mIp);
				} else {
					getLister().setShareIp(serverPrefix + server.mDomain + "\\"
							+ encodeUserInfo(server.mUser) + ":" + encodeUserInfo(server.mPassword) + "@"
							+ server.mIp);
				}
			} else {
				if (server.mDomain == null || server.mDomain.length() <= 0) {
					getLister().setShareIp(serverPrefix + server.mIp);
				} else {
					getLister().setShareIp(serverPrefix + server.mDomain + "\\"
							+ server.mIp);
				}
			}

			// Only FTP, SFTP, FTPS and WebDAV get the port appended; SMB gets "/./", cloud opens a
			// login, and Bluetooth servers are not navigated to.
			if (server.mType == 1
					|| server.mType == 2
					|| server.mType == 3
					|| server.mType == 6) {
				getLister().setShareIp(
						getLister().getShareIp() + ":" + server.mPort);
				mPageData.gotoDirGeneric(getLister().getShareIp(), DIR_ENTER_MODE.FORWARD, 9);
			} else if (server.mType == 0) {
				mPageData.gotoDirGeneric(getLister().getShareIp() + "/./", DIR_ENTER_MODE.FORWARD, 9);
			}else if (server.mType == 4) {
				 openCloudSys(getLister(), server);
			}
		}
	}
	
	/**
	 * mServerPosition is an index into the manager's full list, such as getServerPostion returns,
	 * not a row number.
	 */
	public void editServer(int mServerPosition) {
		NetworkServerMgr mgr = dataManager;
		server_domain = mgr.getDomain(mServerPosition);
		server_ip = mgr.getIp(mServerPosition);
		server_port = mgr.getPort(mServerPosition);
		server_user = mgr.getUserName(mServerPosition);
		server_pass = mgr.getPassword(mServerPosition);
		server_any = mgr.isAllowAny(mServerPosition);
		server_alias = mgr.getAlias(mServerPosition);
		server_encode = mgr.getEncode(mServerPosition);
		
		createdNetworkMode = mgr.getType(mServerPosition);
		// Edit mode, as opposed to the 0 set in createNewAccount.
		m_smb_dlg_mode = 1;
		
		NetworkConnectPageData ncPacg = new NetworkConnectPageData(createdNetworkMode, m_smb_dlg_mode, dataManager);
		mPageData.getFragment().pushPageData(ncPacg);
		
		ncPacg.setParameters(server_domain, server_ip, server_port, server_user, server_pass, server_any, server_alias, server_encode);
	}

	public int getServerType() {
		// -1 when the last path given to gotoDir matched no type.
		return filterType;
	}

	public networkServer getServer(int pos){
		// Takes a row number; action rows map to no server and return null.
		return entry2ServerMap.get(pos);
	}
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();

	}
	
	public NetworkServerMgr getServerMgr(){
		return dataManager;
	}
	
	// Escapes only what would end the user or password part of the URL; "%" first, so the
	// escapes are not escaped again.
	private static String encodeUserInfo(String s) {
		return s == null ? null : s.replace("%", "%25").replace(":", "%3A").replace("@", "%40")
				.replace("/", "%2F").replace("?", "%3F").replace("#", "%23");
	}

	@Override
	public void onProviderExit() {
		// On exit the manager cache is refreshed and the row mapping dropped; gotoDir rebuilds it
		// on the next visit.
		NetworkServerMgr.updateCache();
		entries.clear();
		entry2ServerMap.clear();
	}
	
	@Override
	public boolean isSingleInstance() {
		return false;
	}
	
	@Override
	public void selectAll() {
		// The selection is cleared first, so an empty list leaves nothing selected and select-all
		// is not set.
		super.getMulResult().clear();
		int count = getDataCount();
		if(count > 0) {
			int startIndex;
			// Selection starts past the action rows: on an FTP page with 4 rows it selects rows 1,
			// 2 and 3.
			if(filterType == 0){
				startIndex = 2;
			}else{
				startIndex = 1;
			}
			for (; startIndex < count; startIndex++) {
				super.getMulResult().add(startIndex);
			}
		}else {
			return;
		}
		setSelectAll(true);
	}
	
	@Override
	public boolean isChecked(int index) {
		boolean b;
		// Action rows are never reported as checked, and setChecked below ignores them.
		if(filterType == 0) {
			b = index > 1;
		}else {
			b = index != 0;
		}
		return b ? super.isChecked(index) : false;
	}
	
	@Override
	public void setChecked(int position, boolean checked) {
		boolean b;
		if(filterType == 0) {
			b = position > 1;
		}else {
			b = position != 0;
		}
		if(b) super.setChecked(position, checked);
	}
	
	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}
	
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}
	
	@Override
	public Object getSinglePasteDataCopy(int index) {
		return null;
	}
	
	public int removeSelected() {
		// Each checked row is mapped to its server record before the manager removes them; the
		// count comes from the manager.
		Set<Integer> selected = getMulResult();
		List<networkServer> list = new ArrayList<NetworkServerMgr.networkServer>(selected.size());
		Iterator<Integer> ite = selected.iterator();
		while(ite.hasNext()) {
			list.add(entry2ServerMap.get(ite.next()));
		}
		int count = dataManager.remove(list);
		NetworkServerMgr.updateCache();
		return count;
	}
	
	public boolean hasServer() {
		int count = getDataCount();
		boolean b;
		// True only when rows exceed the action rows: an SMB page with 2 rows has no server.
		if(filterType == 0){
			b = count > 2;
		}else {
			b = count > 1;
		}
		return b;
	}
	
	public static int getLastServerNumber(){
		return lastSelectServerNumber;
	}
	
	public static networkServer getLastServer(){
		return lastSelectServer;
	}
	
	/**
	 * Toolbar client that gives the cloud-account page toolbar id 0 and every other path the
	 * server-list toolbar.
	 */
	private static class NetworkToolbarClient extends DefaultLegacyToolbarClient {
		LegacyPageData mPageData;

		private NetworkToolbarClient(LegacyDataProviderBase provider,
				LegacyPageData pageData) {
			// Runs the public constructor so the base client gets the provider, then keeps the
			// page data that getSelectToolbarId reads.
			this(provider);
			mPageData = pageData;
		}

		public NetworkToolbarClient(LegacyDataProviderBase provider) {
			super(provider);
		}
		
		@Override
		public int getSelectToolbarId() {
			return CLOUD_ACCOUNT_URL.equals(mPageData.getCurrentPath())
					? 0
							: R.id.toolbar_network_server_list;
		}
	}
}
