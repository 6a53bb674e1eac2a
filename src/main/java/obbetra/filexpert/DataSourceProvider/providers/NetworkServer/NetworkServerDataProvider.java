package obbetra.filexpert.DataSourceProvider.providers.NetworkServer;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.Batch.NetworkServerFinder;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerMgr.networkServer;
import obbetra.filexpert.DataSourceProvider.providers.cloud.baidu.BaiduCDUtilPublic;
import obbetra.filexpert.DataSourceProvider.providers.cloud.boxnet.BoxnetUtil;
import obbetra.filexpert.DataSourceProvider.providers.cloud.dropbox.DropboxUtil;
import obbetra.filexpert.DataSourceProvider.providers.cloud.gdrive.GDriveAuthActivity;
import obbetra.filexpert.DataSourceProvider.providers.cloud.kanbox.KanboxUtil;
import obbetra.filexpert.DataSourceProvider.providers.cloud.kdrive.KDriverUtil;
import obbetra.filexpert.DataSourceProvider.providers.cloud.skydrive.SkyDriveUtil;
import obbetra.filexpert.DataSourceProvider.providers.cloud.sugarsync.SugarSyncUtil;
import obbetra.filexpert.DataSourceProvider.providers.cloud.vdisk.VdiskUtil;
import obbetra.filexpert.DataSourceProvider.providers.vfs.VfsDataProvider;
import obbetra.filexpert.EventListener.LocalSharingSearchAgent;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.ProgressDlg.FeProgressDialog;
import obbetra.filexpert.R;
import obbetra.filexpert.SmbIpDlg;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.NetworkUtil;

public class NetworkServerDataProvider extends FeDataProviderBase 
						implements FeDataProvider, PasteboardDataProvider{

	/**
	 * Snapshot of every saved server, taken in gotoDir only when a protocol filter is active.
	 */
	private List<networkServer> servers;

	/**
	 * Row positions that hold a server, in the order the servers appear; they start at 1, or at 2
	 * for SMB.
	 */
	private List<Integer> entries;
	
	/**
	 * Row position to server; the fixed rows have no key, so get returns null for them.
	 */
	private SparseArray<networkServer> entry2ServerMap;
	
	private boolean isSelAll = false;
	
	private NetworkServerMgr dataManager;
	
	private String path;
	
	//类型过滤，使得某些操作，针对特定类型的服务器才生效，-1标识不过滤
	private int filterType;

	/**
	 * 0 when a new account is being created (createNewAccount), 1 when a saved server is being
	 * edited (editServer); passed on to SmbIpDlg.
	 */
	private int m_smb_dlg_mode;

	/**
	 * The server_* fields carry the values handed to SmbIpDlg; openNetworkServer also overwrites
	 * user, password and IP when it opens a server.
	 */
	private String server_domain;
	private String server_ip;
	private int server_port;
	private String server_user;
	private String server_pass;
	private String server_alias;
	private boolean server_any;
	public String server_encode;
	
	/**
	 * gotoDir compares against these paths; each protocol path selects a filterType, and
	 * CLOUD_ACCOUNT_URL switches to the cloud service list.
	 */
	public static final String BT_OBEX_URL = "fe://bluetooth_obex_client";
	public static final String CLOUD_URL = "fe://cloud";
	public static final String CLOUD_ACCOUNT_URL = "fe://create_cloud_account";
	public static final String FTP_URL = "fe://ftp";
	public static final String FTPS_URL = "fe://ftps";
	public static final String SFTP_URL = "fe://sftp";
	public static final String SMB_URL = "fe://smb";
	public static final String WEBDAV_URL = "fe://webdav";
	
	//支持的云存储，展示顺序与此数组一致
	private int[] supportedCloudStorageName = new int[]{
			R.string.baidu,
			R.string.dropbox,
			R.string.gdrive,
			R.string.boxnet,
			R.string.skydrive,
			R.string.kanbox,
			R.string.vdisk,
			R.string.kdrive};
	
	//让LongClickListener知道当前选中的是哪个项目
	private static networkServer lastSelectServer;
	/**
	 * Static, so the row and server chosen last are shared by every instance and read through the
	 * static getters.
	 */
	private static int lastSelectServerNumber;
	
	StatisticsHelper statisticsHelper;

	/**
	 * dataManager is set here, so dataOk() holds from then on; servers stays null until gotoDir
	 * applies a filter.
	 */
	public NetworkServerDataProvider(FileLister lister,
			DataViewProvider viewProvider,int startIconId) {
		super(lister, viewProvider,startIconId);
		
		dataManager = new NetworkServerMgr(lister);
		entries = new ArrayList<Integer>();
		entry2ServerMap = new SparseArray<networkServer>();
		
		statisticsHelper = StatisticsHelper.getInstance(lister);
	}

	/**
	 * Returns the row count of the new listing. For SMB with three saved SMB servers, the rows are
	 * 2, 3 and 4 and the result is 5. The cloud-account path returns the number of cloud names
	 * (8). An unknown path returns 0, leaves path unchanged and leaves the rows empty.
	 */
	@Override
	public int gotoDir(String dir,DIR_ENTER_MODE mode) {
		int selectIndex = -1;
		if(dir.equals(NetworkServerDataProvider.CLOUD_ACCOUNT_URL)){
			path = dir;
			selectIndex = supportedCloudStorageName.length;
		}else if (dataOk()){
			// Cleared first so rows from the previously shown protocol don't linger.
			entries.clear();
			entry2ServerMap.clear();
			
			if (dir.equals(NetworkServerDataProvider.FTP_URL)) {
				filterType = 1;
			} else if (dir.equals(NetworkServerDataProvider.FTPS_URL)){
				filterType = 3;
			}else if (dir.equals(NetworkServerDataProvider.SFTP_URL)){
				filterType = 2;
			}else if (dir.equals(NetworkServerDataProvider.SMB_URL)) {
				filterType = 0;
			}
			else if (dir.equals(NetworkServerDataProvider.CLOUD_URL)) {
				filterType = 4;
			}else if (dir.equals(NetworkServerDataProvider.BT_OBEX_URL)) {
				filterType = 5;
			}else if (dir.equals(NetworkServerDataProvider.WEBDAV_URL)) {
				filterType = 6;
			}else{
				filterType = -1;
			}
			if (filterType == -1) {
				selectIndex = 0;
			}
			else {
				servers = dataManager.getAllServers();
				//第一个服务器所在行的下标（smb 前面多一行搜索现有）
				selectIndex = ((filterType == 0)?2:1);
				for (networkServer server : servers) {
					if (server.mType == filterType) {
						entries.add(selectIndex);
						entry2ServerMap.put(selectIndex, server);
						selectIndex++;
					}
				}
				// path is updated only for recognised protocol URLs; the cloud-account branch sets
				// it above.
				path = dir;
			}
		}
			
		return selectIndex;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		
	}
	
	@Override
	public int getHandleMode() {
		return 3;
	}

	/**
	 * Names follow row positions: create account, then search existing for SMB, then one name per
	 * entry, the alias or the IP when the alias is empty. Returns null when neither branch
	 * applies.
	 */
	@Override
	public List<String> getContentsNames() {
		List<String> result = null;
		if( path != null && path.equals(NetworkServerDataProvider.CLOUD_ACCOUNT_URL) ){
			result = new ArrayList<String>();
			for(int resId : supportedCloudStorageName)
				result.add(getLister().getString(resId));
		}else if (dataOk()){
			result = new ArrayList<String>();
			result.add(getLister().getString(R.string.create_account));
			if (filterType == 0)
				result.add(getLister().getString(R.string.search_existing));
			
			for (Integer i : entries) {
				networkServer ser = entry2ServerMap.get(i.intValue());
				if (ser != null)
					if (ser.alias.equals(""))
						result.add(ser.mIp);
					else
						result.add(ser.alias);
			}//end for
		}//end if
		return result;
	}

	/**
	 * Gives the same labels by position as getContentsNames; positions with no mapped server yield
	 * "".
	 */
	@Override
	public String getName(int index) {
		String name = "";
		if( path != null && path.equals(NetworkServerDataProvider.CLOUD_ACCOUNT_URL)){
			name = getLister().getString(supportedCloudStorageName[index]);
		}else{	
			if (dataOk()){
			
			if(this.filterType==0){
				if(index == 0)
					return getLister().getString(R.string.create_account);
				if(index == 1)
					return getLister().getString(R.string.search_existing);
			} else if(index == 0){
				return getLister().getString(R.string.create_account);
			}

			networkServer ser = entry2ServerMap.get(index);
			if (ser != null){
				if (ser.alias == null || ser.alias.length() == 0)
					name = ser.mIp;
				else
					name = ser.alias;
			}
			
		}
		}
		
		return name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Fixed rows and the cloud-account list have no server, so the long click is not consumed.
		if (isFalseIndex(position)) {
			return false;
		}
		
		lastSelectServer = entry2ServerMap.get(position);
		lastSelectServerNumber = position;
		
		
		// The menu receives the index in the full server list, not the row position, because
		// editServer and the manager methods index by that list.
		NetworkServerLongClickListener.showMenu(getLister(), getServerPostion(position));
		return true;
	}
	
	/**
	 * 列表中按钮的顺序与数据源中的顺序有些不同。
	 * 该函数返回该项在全部服务器列表中的实际位置
	 * @param pressedIndex
	 * @return
	 */
	public int getServerPostion(int pressedIndex) {
		// When no server maps to the row, get returns null and indexOf yields -1 unless the list
		// holds a null.
		return dataManager.getAllServers().indexOf(entry2ServerMap.get(pressedIndex));
	}
	
	/**
	 * 检查给定的index是否能对应到服务器列表中的某项
	 * @param pressedIndex
	 * @return
	 */
	public boolean isFalseIndex(int pressedIndex) {
		// Every row of the cloud-account list counts as false, as do row 0 and, for SMB, row 1.
		if (NetworkServerDataProvider.CLOUD_ACCOUNT_URL.equals(path)) {
			return true;
		} else if (filterType == 0 && pressedIndex <= 1) {
			return true;
		} else if (pressedIndex == 0){
			return true;
		}
		return false;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, View v,
			int position, long id) {
		// In the cloud-account list, the row picks the service from supportedCloudStorageName;
		// backProcess then leaves the list.
		if( path != null && path.equals(NetworkServerDataProvider.CLOUD_ACCOUNT_URL)){
			addCloudServer(position);
			getLister().backProcess();
		}else{
			if (dataOk()){
			if (position == 0){
				//新建账户
				createNewAccount(filterType);
			}else if ((filterType == 0) && (position ==1)){
				//搜索现有，仅SMB有
				searchExisting();	
			}
			else{
				final networkServer net = entry2ServerMap.get(position);
				if (net != null) {
					final FileLister lister = getLister();
					lastSelectServer = net;
					lastSelectServerNumber = position;
					// Cloud servers skip the Wi-Fi check; every other protocol needs Wi-Fi or the
					// user only gets a warning.
					if (net.mType == 4//cloud不能检测
							|| FeUtil.isWifiConnected(lister)) {
						openNetworkServer();
					}else{
						lister.warnWifiConnection();
						return;
					}
				}
			}
			
		}
		}
	}
	
	/**
	 * The service's localized name is stored both as the name and as the last argument, so
	 * openCloudSys can later match it against the same string resources.
	 */
	private void addCloudServer(int pos){
		if( pos <= supportedCloudStorageName.length ){
			int nameRes = supportedCloudStorageName[pos];
			dataManager.addCloudServer(getLister().getString(nameRes), "demo_user", "PASSWORD_PLACEHOLDER", getLister().getString(nameRes));
		}
	}
	
	/**
	 * Without a connection, the call is deferred: executeMethodIfConnectionOK gets a Runnable that
	 * calls this method again. With one, mCloudClassName is compared with each localized service
	 * name; matching branches record a statistic and start that service's login. Names that match
	 * nothing do nothing.
	 */
	private void openCloudSys(final FileLister lis, final networkServer server) {
		if (!NetworkUtil.isConnectedToNetwork(lis)) {
			FeUtil.executeMethodIfConnectionOK(lis, new Runnable() {
				public void run() {
					openCloudSys(lis, server);
					
				}
			});
		}else {
			//判断是否需要登录
			String cloudName = server.mCloudClassName;
			
			{
				if( cloudName.equals(lis.getString(R.string.boxnet)) ){
					statisticsHelper.recordMenuClick(4);
					BoxnetUtil.startBoxnetLoginProcess(lis, false, server.uuid);
				}
				else if( cloudName.equals(lis.getString(R.string.dropbox)) ){
					statisticsHelper.recordMenuClick(3);
					DropboxUtil.startDropboxLoginProcessIfNeeded(server.uuid);
				}
				else if( cloudName.equals(lis.getString(R.string.kanbox)) ){
					statisticsHelper.recordMenuClick(6);
					KanboxUtil.startKanboxLoginProcess(getLister(), server.uuid);
				}
				else if( cloudName.equals(getLister().getString(R.string.sugarsync)) ){
					SugarSyncUtil.login2SugarSync("user@mail.example", "PASSWORD_PLACEHOLDER");
					getLister().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 26);
				}
				else if( cloudName.equals(lis.getString(R.string.vdisk)) ){
					statisticsHelper.recordMenuClick(5);
					VdiskUtil.startVdiskLoginProcess(lis, server.uuid);
				}
				else if( cloudName.equals(lis.getString(R.string.kdrive)) ){
					statisticsHelper.recordMenuClick(7);
					KDriverUtil.startKDriverLoginProcessIfNeeded(lis, server.uuid);
				}
				else if( cloudName.equals(lis.getString(R.string.baidu)) ){
					statisticsHelper.recordMenuClick(8);
					BaiduCDUtilPublic.login(lis, server);
				}
				else if ( cloudName.equals(lis.getString(R.string.skydrive))){
					statisticsHelper.recordMenuClick(37);
					SkyDriveUtil.startSkyDriveLoginProcess(lis, server.uuid);
				}else if (cloudName.equals(lis.getString(R.string.gdrive))) {
					statisticsHelper.recordMenuClick(38);
					GDriveAuthActivity.startLogin(lis, server.uuid);
				}
			}
		}
	}

	private boolean dataOk(){
		return dataManager != null;
	}

	// Escapes only what would end the user or password part of the URL; "%" first, so the
	// escapes are not escaped again.
	private static String encodeUserInfo(String s) {
		return s == null ? null : s.replace("%", "%25").replace(":", "%3A").replace("@", "%40")
				.replace("/", "%2F").replace("?", "%3F").replace("#", "%23");
	}

	/**
	 * Cloud type 4 opens the cloud-account list instead of a dialog. Other types reset the fields
	 * to a blank entry in create mode. createdNetworkMode is set because createNewAccountDlg
	 * passes it to a new SmbIpDlg.
	 */
	public void createNewAccount(int type) {

		if (type == 4) {
				//显示列表
				getLister().gotoDirGeneric(NetworkServerDataProvider.CLOUD_ACCOUNT_URL, DIR_ENTER_MODE.FORWARD, getHandleMode());
		} else {
			//显示FTP SMB
			createdNetworkMode = type;

			server_domain = null;
			server_ip = null;
			server_user = null;
			server_pass = null;
			server_any = false;
			m_smb_dlg_mode = 0;

			if (getLister().mSmbIpDlg != null) {
				getLister().mSmbIpDlg.initView(type);
				int port = 0;

				// Default ports: FTP 21, SFTP 22, FTPS 990, WebDAV 80; SMB and other types keep 0.
				if (type == 1) {
					port = 21;
				} else if (type == 2) {
					port = 22;
				}else if (type == 3){
					port = 990;
				}else if (type == 6) {
					port = 80;
				}
				getLister().mSmbIpDlg.setParameters(server_ip,port, server_user,
						server_pass, server_any, m_smb_dlg_mode, "", dataManager);		
			}
			getLister().showDialog(R.id.smb_ip_dlg);
		}
	}
	
	/**
	 * Runs only when showWifiWarningIfPossibile returns true. The search agent serves as both
	 * arguments of the finder, which runs under a progress dialog with the current filterType.
	 */
	public void searchExisting(){
		boolean r = NetworkUtil.showWifiWarningIfPossibile(getLister(),
				getLister().getString(R.string.network_no_connection));
		if (r) {
			LocalSharingSearchAgent searcher = new LocalSharingSearchAgent(dataManager, filterType);
			NetworkServerFinder finder = new NetworkServerFinder(searcher, searcher);
			FeProgressDialog dialog = new FeProgressDialog(getLister(), finder, false);
			dialog.start();	
		}
	}


	private int createdNetworkMode = -1;
	/**
	 * Builds a fresh dialog from the current server_* fields and createdNetworkMode, stores it on
	 * the lister and returns it; server_port is used here, not the defaults chosen in
	 * createNewAccount.
	 */
	public Dialog createNewAccountDlg() {
		getLister().mSmbIpDlg = new SmbIpDlg(getLister(), dataManager,
				server_domain, server_ip, server_user,
				server_pass, server_any, m_smb_dlg_mode,createdNetworkMode);
		
		getLister().mSmbIpDlg.setParameters(server_ip, server_port,
				server_user, server_pass, server_any, m_smb_dlg_mode,
				server_alias, dataManager);
		return getLister().mSmbIpDlg;
	}
	
	public void openNetworkServer(){
		networkServer server = lastSelectServer;
		if (server != null) {
			if(!server.mAny){
				server_user = server.mUser;
				server_pass = server.mPassword;
			}else{
				server_user = null;
				server_pass = null;
			}
			
			server_ip = server.mIp;

			String sheadString = null;
			switch (server.mType) {
			case 0:
				sheadString = "smb://";
				break;
			case 1:
				VfsDataProvider.dest_encode = server.encode;
				sheadString = "ftp://";
				break;
			case 2:
				VfsDataProvider.dest_encode = server.encode;
				sheadString = "sftp://";
				break;
			case 3:
				VfsDataProvider.dest_encode = server.encode;
				sheadString = "ftps://";
				break;
			case 6:
				sheadString = "webdav://";
				break;
			default:
				sheadString = "smb://";
				break;
			}
			if(!server.mAny){
				if (server.mDomain != null && server.mDomain.length()>0) {
					getLister().setShareIp(sheadString + server.mDomain + "\\"
							+ encodeUserInfo(server.mUser) + ":" + encodeUserInfo(server.mPassword) + "@"
							+ server.mIp);
				}else{
					getLister().setShareIp(sheadString + encodeUserInfo(server.mUser) + ":" + encodeUserInfo(server.mPassword) + "@"
							+ server.mIp);
				}
			}else{
				if (server.mDomain != null && server.mDomain.length()>0) {
					getLister().setShareIp(sheadString + server.mDomain + "\\"
							+ server.mIp);	
				}else{
					getLister().setShareIp(sheadString + server.mIp);
				}
			}
			// Only FTP, SFTP, FTPS and WebDAV get the port appended. Type 4 goes to openCloudSys,
			// and any other type is not opened.
			if(server.mType == 2 || server.mType == 1 || server.mType == 3 || server.mType == 6){
				getLister().setShareIp(getLister().getShareIp()+":"+server.mPort);
				getLister().gotoDirGeneric
				(getLister().getShareIp(), DIR_ENTER_MODE.FORWARD, 9);
			}else if( server.mType == 0 ){
				getLister().gotoDirGeneric
				(getLister().getShareIp() + "/./", DIR_ENTER_MODE.FORWARD, 9);
			}else if(server.mType==4){
				openCloudSys(getLister(), server);
			}
		}
	}

	/**
	 * position is an index into the full server list, as produced by getServerPostion, not a row
	 * position. Loads every field and switches the dialog to edit mode.
	 */
	public void editServer(int position) {
		NetworkServerMgr mgr = dataManager;
		server_domain = mgr.getDomain(position);
		server_ip = mgr.getIp(position);
		server_port = mgr.getPort(position);
		
		server_user = mgr.getUserName(position);
		server_pass = mgr.getPassword(position);
		server_any = mgr.isAllowAny(position);
		server_alias = mgr.getAlias(position);
		
		server_encode = mgr.getEncode(position);
		
		createdNetworkMode =  mgr.getType(position);

		m_smb_dlg_mode = 1;
		if (getLister().mSmbIpDlg != null) {
			getLister().mSmbIpDlg.setParameters(server_ip, server_port,
					server_user, server_pass, server_any, m_smb_dlg_mode,
					server_alias, dataManager);

			getLister().mSmbIpDlg.initView(createdNetworkMode);
		}
		getLister().showDialog(R.id.smb_ip_dlg);
	}

	/**
	 * Returns -1 when no protocol filter is active.
	 */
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
	
	@Override
	public void onProviderExit() {
		// Refreshes the manager cache and drops the row maps; servers and path keep their values.
		NetworkServerMgr.updateCache();
		entries.clear();
		entry2ServerMap.clear();
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	/**
	 * Selects rows from the first server row to getDataCount()-1. Example: SMB with count 5 adds
	 * rows 2, 3 and 4. Deselecting only clears the set.
	 */
	@Override
	public void selectAll(boolean select) {
		//確保調用一次isSelectAll()時，能返回當前是否全選狀態
		isSelAll = select;
		super.getMulResult().clear();
		
		if (isSelAll) {
			int count = getDataCount();
			if (count<=0) {
				return;
			}
			int startIndex = 1;
			if (this.filterType==0) {
				startIndex+=1;//smb網路，其前兩項是 新建帳戶+搜索現有
			}
			for (int i = startIndex; i < count; i++) {
				super.getMulResult().add(i);
			}
		}
	}
	
	/**
	 * The fixed rows always report unchecked, whatever the base selection holds.
	 */
	@Override
	public boolean isChecked(int pos) {
		//0-create_account
		//1-search_existing
		return filterType==0?( pos>1?super.isChecked(pos):false ):( pos!=0?super.isChecked(pos):false );
	}
	
	@Override
	public void setChecked(int position, boolean isChecked) {
		//0-create_account
		//1-search_existing
		if (filterType==0?(position>1):(position!=0)) {
			super.setChecked(position, isChecked);
		}
	}
	
	@Override
	public boolean isSelectAll() {
		return isSelAll;
	}

	/**
	 * Maps each selected row to its server and removes them through the manager, returning its
	 * count. entries and entry2ServerMap are not rebuilt here, so they still list removed servers
	 * until gotoDir runs again.
	 */
	public int removeSelected() {
		Set<Integer> poses=getMulResult();
		List<networkServer> remove_list=new ArrayList<networkServer>(poses.size());
		for (Iterator<Integer> ite = poses.iterator();ite.hasNext();) {
			remove_list.add(entry2ServerMap.get(ite.next()));
		}
		int count=dataManager.remove(remove_list);
		NetworkServerMgr.updateCache();
		return count;
	}

	/**
	 * True when getDataCount() exceeds the fixed rows: 2 for SMB, 1 otherwise.
	 */
	public boolean hasServer() {
		int count=getDataCount();
		if (filterType==0) {
			return count>2;
		}
		return count>1;
	}
	
	@Override
	public List<Object> getAllDataSnapshot() {
		// Server rows offer no paste data, so the snapshot and copy methods return null.
		return null;
	}
	
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int pos) {
		return null;
	}

	
	/**
	 * Both getters expose the row and server chosen by the last click or long click.
	 */
	public static int getLastServerNumber() {
		return lastSelectServerNumber;
	}
	
	public static networkServer getLastServer() {
		return lastSelectServer;
	}

}
