package obbetra.filexpert.DataSourceProvider.providers.Classification;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.providers.NewApp.NewAppDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.MemoryManager.MemoryManagerActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.util.ServerController;
import obbetra.filexpert.Shortcut;
import obbetra.filexpert.WiFiFileReceiver;
import obbetra.filexpert.bluetooth.ObexFTP.FeObexFTPServerService;
import obbetra.filexpert.plugin.PluginDetector;
import obbetra.filexpert.plugin.PluginManager;
import obbetra.filexpert.skin.SkinManage;
import obbetra.filexpert.statistics.StatisticsHelper;

@SuppressLint({ "SdCardPath", "SdCardPath" })
public class ClassDataProvider extends FeDataProviderBase {

	public static final String HomeURL = "fe://home";

	public static final String MyFileURL = "fe://myfile";

	public static final String MyDocsURL = "fe://mydoc";

	public static final String PluginManagerURL = "fe://PluginManager";

	public static final String ToolURL = "fe://tool";

	public static final String ShareURL = "fe://sharing";

	public static final String NetworkURL = "fe://network";

	// Each entry: { title string id, handle mode, icon drawable id [, storage type] }
	private static int[][] homeKinds = {
			{ R.string.myfile, 12, R.drawable.myfile },
			{ R.string.mydoc, 12, R.drawable.mydoc },
			{ R.string.myapps, 4,
					R.drawable.app_mgr },
			{ R.string.create_netdisk_client, 3,
					R.drawable.cloud, 4 },
			{ R.string.remote, 12, R.drawable.access_network },
			{ R.string.share_my_contents, 12,
					R.drawable.share_my_contents },
			{ R.string.favourite, 2, R.drawable.fav },
			{ R.string.tool, 12, R.drawable.tool }, };

	// None of these title ids appear in onItemClick's switch, so a click keeps the URL
	// "class_path" and the mode (13 to 17, 20) alone selects the destination.
	private static int[][] myDocKinds =
		{ { R.string.images, 13, R.drawable.class_image },
			{ R.string.video, 14, R.drawable.class_video   },
			{ R.string.music, 15, R.drawable.class_music   },
			{ R.string.documents, 16, R.drawable.class_doc  },
			{ R.string.apk_package, 17, R.drawable.class_apk },
			{ R.string.compressed_package, 20,
					R.drawable.class_zip }, };

	/**
	 * get MyDocKinds
	 * 
	 * @return MyDocKinds
	 */
	public static int[][] getMyDocKinds() {
		// Returns the shared static array itself, so any change a caller makes is seen by every
		// instance.
		return myDocKinds;
	}

	// onItemClick catches positions 1, 2 and 4 by index before any title lookup, so reordering
	// these rows changes which action each one runs.
	private static int[][] toolKinds = {
			{ R.string.theme_manager, 12,
					R.drawable.class_skin_manager },
			{ R.string.get_new_app, 12, R.drawable.get_new_app },
			{ R.string.settings, 12, R.drawable.tool },
			{ R.string.plugin_mgr, 30,
					R.drawable.tool },
			{ R.string.memorymanager, 12, R.drawable.tool },

	};

	/**
	 * get toolKinds
	 * 
	 * @return toolKinds
	 */
	public static int[][] getToolKinds() {
		return toolKinds;
	}

	// Titles are filled in by getSharingStatus() depending on the server states
	private static int[][] shareKinds = {
			{ R.string.error, 12, R.drawable.http },
			{ R.string.error, 12, R.drawable.ftp },
			{ R.string.error, 12, R.drawable.bluetooth },
			{ R.string.error, 12, R.drawable.wifi }, };

	private static int[][] networkKinds = {
			{ R.string.create_smb_client, 3,
					R.drawable.ftp },
			{ R.string.create_ftp_client, 3,
					R.drawable.ftp },
			{ R.string.create_sftp_client, 3,
					R.drawable.ftp },
			{ R.string.create_ftps_client, 3,
					R.drawable.ftp },
			{ R.string.webdav_client, 3, R.drawable.ftp },
			{ R.string.create_obex_client, 19,
					R.drawable.bluetooth } };

	/**get Home Kinds
	 * @return homeKinds
	 */
	public static int[][] getHomeKinds() {
		return homeKinds;
	}
	/**get Network Kinds
	 * @return networkKinds
	 */

	public static int[][] getNetworkKinds() {
		return networkKinds;
	}

	// Table for the screen now shown; it is null until gotoDir runs. onItemClick tests it by
	// reference against the static tables.
	private int[][] kinds = null;

	private StatisticsHelper sh;

	public ClassDataProvider(FileLister lister, DataViewProvider dataView,
			int mode) {
		super(lister, dataView, mode);
		sh = StatisticsHelper.getInstance(lister);
	}

	// Builds rows only for storage present on the device, in the order sdcard, external card,
	// emmc, with phone_internal always last. For example, if /sdcard exists but no external or
	// emmc directory does, the result is {sdcard, phone_internal}. Every row has mode 0.
	private int[][] getMyFileKinds() {
		int[] sdcardLocal = { R.string.sdcard, 0,
				R.drawable.sdcard };
		int[] phone_internal = { R.string.phone_internal,
				0, R.drawable.phone_rom };
		int[] emmc = { R.string.emmc, 0,
				R.drawable.sdcard };
		int[] sdcard_ext = { R.string.sdcard_ext, 0,
				R.drawable.sdcard };

		List<int[]> sets = new ArrayList<int[]>();
		if (localDirExist(SDCARD_DIR1) || localDirExist(SDCARD_DIR2)
				|| localDirExist( android.os.Environment.getExternalStorageDirectory().getAbsolutePath())) {
			sets.add(sdcardLocal);
		}
		if ( isExternalSdCardSupported() ){
			sets.add(sdcard_ext);
		}
		if ( localDirExist(EMMC_DIR1) || localDirExist(EMMC_DIR2) ) { 
			sets.add(emmc);
		}
		
		sets.add(phone_internal);
		// Array.newInstance with {n, 3} makes an int[n][3]; each row's three values are then
		// copied in by the loop below.
		int[] dims = { sets.size(), 3 };
		int[][] myFileKinds = (int[][]) Array.newInstance(int.class, dims);
		for ( int row = 0; row < sets.size(); row ++ ){
			int []data = sets.get(row);
			for ( int col = 0; col < 3; col ++ ){
				myFileKinds[row][col] = data[col];
			}
		}
		return myFileKinds;
	}

	private boolean localDirExist(String path) {
		File f = new File(path);
		return f.exists();
	}

	@Override
	public int gotoDir(final String path, DIR_ENTER_MODE mode) {
		// Unknown paths fall back to the home table. The return value is the row count; for
		// example, MyFileURL on a device with only internal storage returns 1.
		if (path.equals(HomeURL)) {
			kinds = homeKinds;
		} else if (path.equals(MyFileURL)) {
			kinds = getMyFileKinds();
		} else if (path.equals(MyDocsURL)) {
			kinds = myDocKinds;
		} else if (path.equals(ToolURL)) {
			kinds = toolKinds;
		} else if (path.equals(ShareURL)) {
			kinds = shareKinds;
			// Must run on every visit so the shared rows show start or stop titles for the current
			// server state before any names are read.
			getSharingStatus();
		} else if (path.equals(NetworkURL)) {
			kinds = networkKinds;
		}else{
			kinds = homeKinds;
		}
		return kinds.length;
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
		return 12;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = new ArrayList<String>();
		Context context = this.getLister();
		for (int[] kind : kinds) {
			String name = context.getString(kind[0]);
			names.add(name);
		}
		return names;
	}

	@Override
	public String getName(int nIndex) {
		Context context = this.getLister();
		String name = context.getString(kinds[nIndex][0]);
		return name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v,
			int position, long id) {

		// Only home rows get the shortcut menu. On other screens the long press is still consumed,
		// because the method returns true.
		if (this.getLister().getCurrentPath().equals(ClassDataProvider.HomeURL)) {
			ClassDataLongClickListener.showMenu(this.getLister(), this
					.getLister().getCurrentPath(), position);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position,
			long id) {
		FileLister fl = this.getLister();
		// Reference comparison works because gotoDir assigns the static toolKinds array itself,
		// not a copy.
		if (kinds == toolKinds) {

			// Only positions 1, 2 and 4 are handled here. Position 0 (theme manager) and position
			// 3 (plugin manager) fall through to the title switch below.
			if (position == 1) {
				sh.recordMenuClick(2);
				NewAppDataProvider.openNewAppIfPossibile(this.getLister(),
						"new_app");
				return;
			} else if (position == 2) {

				fl.openSettings();
				return;
				
			} else if (position == 4) {

				// The memory manager screen opens only when plugin 1 is installed and usable;
				// otherwise the user sees a dialog asking for the plugin.
				if (PluginManager.hasPlugin(1)
						&& PluginManager
								.isPluginUseable(1)) {
					Intent intent = new Intent();
					intent.setClass(fl, MemoryManagerActivity.class);
					fl.startActivity(intent);
				} else {

					PluginDetector.showNeedPluginDialog(fl,
							1);

				}
				return;
			}
			
	
		}

		if (kinds == shareKinds) {
			sharingOperation(position);
		} else {
			// Rows whose title is not listed in the switch keep URL "class_path" and the row's own
			// mode, for example my-doc categories, apps (mode 4) and favourites (mode 2).
			int mode = kinds[position][1];
			int next = kinds[position][0];
			String URL = "class_path";
			switch (next) {
			case R.string.remote:
				URL = NetworkURL;
				break;
			case R.string.theme_manager:
				sh.recordMenuClick(29);
				SkinManage.start(this.getLister());
				return;
			case R.string.myfile:
				URL = MyFileURL;
				break;
			case R.string.mydoc:
				URL = MyDocsURL;
				break;
			case R.string.tool:
				URL = ToolURL;
				break;
			case R.string.sdcard:
				sh.recordMenuClick(9);
				// Opens the mounted external storage directory, or "/" if storage is not mounted.
				URL = getStartDir();
				break;
			case R.string.phone_internal:
				sh.recordMenuClick(10);
				URL = "/";
				break;
			case R.string.share_my_contents:
				URL = ShareURL;
				break;
			case R.string.create_netdisk_client:
				URL = "fe://cloud";
				break;
			case R.string.create_ftp_client:
				sh.recordMenuClick(19);
				URL = "fe://ftp"; 
				break;
			case R.string.create_smb_client:
				sh.recordMenuClick(18);
				URL = "fe://smb"; 
				break;
			case R.string.create_ftps_client:
				sh.recordMenuClick(20);
				URL = "fe://ftps"; 
				break;
			case R.string.create_sftp_client:
				sh.recordMenuClick(21);
				URL = "fe://sftp"; 
				break;
			case R.string.create_obex_client:
				sh.recordMenuClick(23);
				URL = "fe://bluetooth_obex_client"; 
				break;
			case R.string.webdav_client:
				sh.recordMenuClick(22);
				URL = "fe://webdav";
				break;
			case R.string.emmc:
				sh.recordMenuClick(9);
				// Prefers /mnt/emmc and uses /emmc only when the first does not exist.
				URL = localDirExist(EMMC_DIR1) ? EMMC_DIR1 : EMMC_DIR2;
				break;
			case R.string.sdcard_ext:
				sh.recordMenuClick(9);
				// Returns the first existing entry of externalPaths; this row is listed only when
				// at least one of them exists.
				URL = getExternalSdCardPath();
				break;
			case R.string.plugin_mgr:
				sh.recordMenuClick(31);
				// The mode is set explicitly to 30, the same value that the plugin_mgr row
				// carries.
				mode = 30;
				URL = PluginManagerURL;
				break;

			}
			// Every title that reaches this line navigates forward; the theme case returns earlier
			// and never gets here.
			getLister().gotoDirGeneric(URL, DIR_ENTER_MODE.FORWARD, mode);
		}
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}

	// Returns the external storage path when its state is MEDIA_MOUNTED, and the path separator
	// "/" otherwise.
	private String getStartDir() {
		String startDir = null;
		if (startDir == null) {
			String sdcardDir = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(sdcardDir)) {
				startDir = Environment.getExternalStorageDirectory().getPath();
			} else {
				startDir = File.separator;
			}
		}
		return startDir;
	}

	// Column 2 of the current row holds the icon drawable id.
	public int getClassImageResource(int index) {
		return kinds[index][2];
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	// Toggles the HTTP server. Stopping refreshes the list immediately. Starting shares the
	// configured default directory, or external storage when that setting is null.
	private void httpProcess() {
		if (ServerController.isHttpServerStarted()) {
			ServerController.shutdownHttpServer(true);
			this.getLister().refresh();
		} else {

			String dir = getLister().mSettings.getDefaultSharingDir();
			if (dir == null) {
				dir = Environment.getExternalStorageDirectory().getPath();
			}
			ServerController.startHttpSharing(dir);
		}
	}

	// Same toggle as httpProcess, applied to the FTP server.
	private void ftpProcess() {
		if (ServerController.isFtpServerStarted()) {
			ServerController.shutdownFtpServer(true);
			this.getLister().refresh();
		} else {

			String dir = getLister().mSettings.getDefaultSharingDir();
			if (dir == null) {
				dir = Environment.getExternalStorageDirectory().getPath();
			}

			ServerController.startFtpSharing(dir);
		}
	}

	// Writes titles into the static shareKinds rows. The fixed order is 0 HTTP, 1 FTP, 2
	// Bluetooth, 3 Wi-Fi, and the cases in sharingOperation rely on that same order.
	private void getSharingStatus() {
		if (ServerController.isHttpServerStarted()) {
			shareKinds[0][0] = R.string.stop_web_pc_suite;
		} else {
			shareKinds[0][0] = R.string.start_web_pc_suite;
		}

		if (ServerController.isFtpServerStarted()) {
			shareKinds[1][0] = R.string.stop_share_via_ftp;
		} else {
			shareKinds[1][0] = R.string.start_share_via_ftp;
		}

		if (FeObexFTPServerService.started) {
			shareKinds[2][0] = R.string.stop_share_via_bluetooth;
		} else {
			shareKinds[2][0] = R.string.start_share_via_bluetooth;
		}

		if (WiFiFileReceiver.isReceiverStarted()) {
			shareKinds[3][0] = R.string.disable_wifi_recv;
		} else {
			shareKinds[3][0] = R.string.enable_wifi_recv;
		}
	}

	// type is the clicked row position in shareKinds. Each case records a statistics click and
	// then toggles its service, and the list is refreshed at the end.
	private void sharingOperation(int type) {
		switch (type) {
		case 0:
			sh.recordMenuClick(24);
			httpProcess();
			break;
		case 1:
			sh.recordMenuClick(25);
			ftpProcess();
			break;
		case 2: {
			sh.recordMenuClick(26);

			// Every branch of this block breaks or returns, so case 2 never falls through into
			// case 3.
			if (FeObexFTPServerService.started) {
				FeObexFTPServerService.stopObexFTPService(this.getLister(),
						this.getLister().getString(R.string.obexftp_off_msg));
				break;
			} else {
				BluetoothAdapter adapter = BluetoothAdapter
						.getDefaultAdapter();
				// On a device without Bluetooth the method returns without recording any refresh.
				if (adapter == null) {
					return;
				}

				if (!adapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// If Bluetooth is off, the method only asks the user to enable it (request
					// code 296) and does not start the service in this call.
					this.getLister().startActivityForResult(enableBtIntent,
							296);
					break;
				} else {
					FeObexFTPServerService.startObexFTPService(this.getLister(),
							Environment.getExternalStorageDirectory().getPath());
					break;
				}

			}
		}
		case 3:
			sh.recordMenuClick(27);
				if (WiFiFileReceiver.isReceiverStarted()) {
					WiFiFileReceiver.disableService();
				} else {
					WiFiFileReceiver.enableService();
				}
				break;
		default:
			break;
		}

		getLister().refresh();
	}
	
	// Scans externalPaths in order and returns the first existing directory, or null if none
	// exists.
	public String getExternalSdCardPath(){
		for ( String path : externalPaths ){
			if ( localDirExist(path) ){
				return path;
			}
		}
		return null;
	}
	
	// Uses the same scan as getExternalSdCardPath but reports only whether a match was found.
	public boolean isExternalSdCardSupported(){
		for ( String path : externalPaths ){
			if ( localDirExist(path) ) {
				return true;
			}
		}
		return false;
	}
	
	private static final String EMMC_DIR1 = "/mnt/emmc";
	private static final String EMMC_DIR2 = "/emmc";
	private static final String SDCARD_DIR1 = "/mnt/sdcard";
	private static final String SDCARD_DIR2 = "/sdcard";
	// The array order sets the preference when several external card directories exist.
	public static final String[] externalPaths = { "/mnt/sdcard-ext", "/sdcard-ext", "/mnt/extSdCard", "/ext_sdcard"};
	
	
	// Works only on the home screen, where kinds is homeKinds, so pos indexes both the same way.
	// The title-to-URL mapping repeats the home cases of onItemClick. Rows for apps and favourites
	// keep "class_path". The whole homeKinds row, including the extra fourth value on the cloud
	// row, goes to Shortcut.
	public void createKindShortcut(String currentPath, int pos){
		
		if (currentPath.equals(ClassDataProvider.HomeURL)) {
			
			int next = kinds[pos][0];
			String URL = "class_path";
			switch (next) {

			case R.string.remote:
				URL = NetworkURL;
				break;
			case R.string.myfile:
				URL = MyFileURL;
				break;
			case R.string.mydoc:
				URL = MyDocsURL;
				break;
			case R.string.tool:
				URL = ToolURL;
				break;
			case R.string.share_my_contents:
				URL = ShareURL;
				break;
			case R.string.create_netdisk_client:
				URL = "fe://cloud";
				break;
			}
			
			Shortcut.createKindsShortcut(this.getLister(), homeKinds[pos], URL);
		}
		
	}
	

}
