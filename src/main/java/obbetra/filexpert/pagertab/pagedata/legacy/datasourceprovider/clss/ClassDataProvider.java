package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss;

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
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.Shortcut;
import obbetra.filexpert.memorymanager.MemoryManagerActivity;
import obbetra.filexpert.pagertab.pagedata.clearcatch.ClearCatchPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.plugin.PluginDetector;
import obbetra.filexpert.plugin.PluginManager;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ServerAddress;

public class ClassDataProvider extends LegacyDataProviderBase {

	/**
	 * Virtual paths that gotoDir matches; they must agree with the literal URLs set in
	 * onItemClick.
	 */
	public static final String NetworkURL = "fe://network";
	public static final String MyFileURL = "fe://myfile";
	public static final String MainMyFilePath = "fe://myfile_main";
	public static final String ShareURL = "fe://sharing";
	public static final String ToolURL = "fe://tool";
	public static final String MyDocsURL = "fe://mydoc";
	public static final String PluginManagerURL = "fe://PluginManager";
	
	/**
	 * Candidate mount points for a removable card, tried in order; the first one that exists is
	 * used.
	 */
	public static String[] externalPaths = new String[] {
        "/mnt/sdcard-ext",
        "/sdcard-ext",
        "/mnt/extSdCard",
        "/ext_sdcard"
    };

	// each entry: { title string, enter mode, icon }
	private static int[][] myDocKinds = new int[][] {
			new int[] { R.string.images, 13, R.drawable.class_image },
			new int[] { R.string.video, 14, R.drawable.class_video },
			new int[] { R.string.music, 15, R.drawable.class_music }, 
			new int[] { R.string.e_book, 36, R.drawable.img_txt_icon },
			new int[] { R.string.documents, 16, R.drawable.class_doc },
			new int [] { R.string.application, 4, R.drawable.app_mgr },
			new int [] { R.string.plugin_mgr, 30, R.drawable.plug_icon },
			new int[] { R.string.apk_package, 17, R.drawable.class_apk },
			new int[] { R.string.compressed_package, 20, R.drawable.class_zip },
			new int[] { R.string.favourite, 2, R.drawable.btn_favorites_normal } };

	/**
	 * Full tools page. Row 0 is the login entry, and gotoDir rewrites its title on each visit, so
	 * it must stay first.
	 */
	private static int[][] toolKinds = new int[][] {
			new int[] { R.string.not_logged_in, 12, R.drawable.class_login }, 
			new int[] { R.string.game_recommend, 12, R.drawable.game_icon },
			new int[] { R.string.app_recommend, 12, R.drawable.get_new_app },
			new int[] { R.string.get_new_plug, 12, R.drawable.plug_icon },
			new int[] { R.string.start_web_pc_suite, 12, R.drawable.img_mobile_desktop_icon }, 
			new int[] { R.string.create_netdisk_client, 3, R.drawable.cloud_storage_icon }, 
			new int[] { R.string.share_my_contents, 12, R.drawable.img_wireless_share_icon }, // 分享我的内容
			new int[] { R.string.remote, 12, R.drawable.network_places_icon }, 
			new int[] { R.string.one_click_cleaner, 12, R.drawable.img_cache_icon },
			new int[] { R.string.memorymanager, 12, R.drawable.memory_management_icon },
		};
	/**
	 * Shorter tools page used for the market distribution channel, without the recommendation and
	 * plugin rows. Its row 0 is also the login entry.
	 */
	private static int[][] toolKindsForMarket = new int[][] {
		new int[] { R.string.not_logged_in, 12, R.drawable.class_login }, 
		new int[] { R.string.start_web_pc_suite, 12, R.drawable.img_mobile_desktop_icon }, 
		new int[] { R.string.create_netdisk_client, 3, R.drawable.cloud_storage_icon }, 
		new int[] { R.string.share_my_contents, 12, R.drawable.img_wireless_share_icon }, // 分享我的内容
		new int[] { R.string.remote, 12, R.drawable.network_places_icon }, 
		new int[] { R.string.one_click_cleaner, 12, R.drawable.img_cache_icon },
		new int[] { R.string.memorymanager, 12, R.drawable.memory_management_icon },
	};

	/**
	 * Every sharing row pushes a share page straight from onItemClick, so the mode column is never
	 * used here.
	 */
	private static int[][] shareKinds = new int[][] {
			new int[] { R.string.start_share_dlna, 12, R.drawable.img_dlna_icon },
			new int[] { R.string.start_share_via_ftp, 12, R.drawable.img_ftp_management_icon },
			new int[] { R.string.start_share_via_bluetooth, 12, R.drawable.bluetooth_manage_icon },
			new int[] { R.string.enable_wifi_recv, 12, R.drawable.img_wifi_share_icon } };

	/**
	 * Network client rows: OBEX uses mode 19 and the rest use 3. getNetworkKinds hands out this
	 * same array to other code.
	 */
	private static int[][] networkKinds = new int[][] {
			new int[] { R.string.create_smb_client, 3, R.drawable.img_network_windows_icon }, 
			new int[] { R.string.create_ftp_client, 3, R.drawable.img_network_ftp_icon },
			new int[] { R.string.create_sftp_client, 3, R.drawable.img_network_sftp_icon }, 
			new int[] { R.string.create_ftps_client, 3, R.drawable.img_network_ftps_icon },
			new int[] { R.string.webdav_client, 3, R.drawable.img_network_webdav_icon }, 
			new int[] { R.string.create_obex_client, 19, R.drawable.buletooth_icon } };

	public static int[][] getNetworkKinds() {
		return networkKinds;
	}

	/**
	 * Table for the page now shown; it stays null until gotoDir matches a known path.
	 */
	private int[][] kinds = null;

	private StatisticsHelper sh = StatisticsHelper.getInstance(getLister());

	public ClassDataProvider(LegacyPageData pageData, DataViewProvider classDataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) classDataViewProvider);
	}

	/**
	 * Rebuilt on each call from the mount points that exist now. Rows go in the order internal
	 * card, removable card, eMMC, then phone storage, which is always added. For example, if only
	 * /sdcard and /mnt/extSdCard exist, the rows are sdcard, sdcard_ext, phone_internal.
	 */
	private int[][] getMyFileKinds() {
		int [] sdcardLocal = new int[] { R.string.sdcard, 0, R.drawable.folder }; // 内置存储
		int [] phoneInternal = new int[] { R.string.phone_internal, 0, R.drawable.folder }; // 手机存储
		int [] emmc = new int[] { R.string.emmc, 0, R.drawable.folder }; // 手机存储
		int [] sdcardExt = new int[] { R.string.sdcard_ext, 0, R.drawable.folder }; // 外置存储
		
		List<int[]> sets = new ArrayList<int[]>();
		
		if ( localDirExist( "/mnt/sdcard" ) || localDirExist( "/sdcard" ) ||
			 localDirExist(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			sets.add(sdcardLocal);
		}
		if( isExternalSdCardSupported() ) {
			sets.add(sdcardExt);
		}
		if( localDirExist( "/mnt/emmc" ) || localDirExist( "/emmc" ) ) {
			sets.add(emmc);
		}
		sets.add( phoneInternal );
		
		// Makes a sets.size() by 3 int array through reflection and fills it row by row from the
		// list.
		int[] dimensions = { sets.size(), 3 };
		int[][] myFileKinds = (int[][]) Array.newInstance(int.class, dimensions);		
		for( int y = 0; y < sets.size(); ++y ) {
			int[] data = sets.get( y );
			for( int x = 0; x < 3; ++x ) {
				myFileKinds[y][x] = data[x];
			}
		}
		return myFileKinds;
	}

	private boolean  localDirExist( String path ) {
		File f = new File( path );
		return f.exists();
	}
	
	
	/**
	 * Returns the row count of the chosen table. A path that matches none of the URLs leaves the
	 * previous table in place.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		if (path.equals(MyFileURL)) {
			this.kinds = this.getMyFileKinds();
		} else if (path.equals(MyDocsURL)) {
			this.kinds = myDocKinds;
		} else if (path.equals(ToolURL)) {
			if (!FeUpdater.isDisChannelMarket()) {
				this.kinds = toolKinds;
			} else {
				this.kinds = toolKindsForMarket;
			}
			// Writes into the first row of the shared static table, so the login title carries
			// over to every later read and every instance.
			if (FeApp.getSettings().isLoggedIn()) {
				this.kinds[0][0] = R.string.logged_in;
			} else {
				this.kinds[0][0] = R.string.not_logged_in;
			}

		} else if (path.equals(ShareURL)) {
			this.kinds = shareKinds;
		} else if (path.equals(NetworkURL)) {
			this.kinds = networkKinds;
		}
		return this.kinds.length;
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
		Context c = this.getLister();

		for (int[] id : kinds) {
			String name = c.getString(id[0]);
			names.add(name);
		}

		return names;
	}

	/**
	 * On the login row of the full tools table, the username is added in parentheses after the
	 * title, e.g. "logged in text(name)". Every other row returns just the title string.
	 */
	@Override
	public String getName(int index) {
		Context c = this.getLister();

		String name;
		if (toolKinds == kinds && index == 0 && FeApp.getSettings().isLoggedIn()) {
			name = new StringBuilder(c.getString(kinds[index][0])).append("(")
					.append(FeApp.getSettings().getUsername()).append(")").toString();
		} else {
			name = c.getString(kinds[index][0]);
		}
	
		return name;
	}

	/**
	 * The shortcut popup opens only while the current provider is in handle mode 12, with the
	 * current path and the tapped position. Returning true consumes the long press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		FileLister fl = this.getLister();
		if (fl.getCurrentFragment().getCurrentProvider().getHandleMode() == 12) {
			ClassDataLongClickListener.showMenu(this.getLister(), this.getLister().getCurrentFragment().getCurrentPath(), position);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FileLister fl = this.getLister();
		
		// Column 1 is the mode passed on to gotoDirGeneric. Column 0, the title id, selects the
		// action.
		int mode = kinds[position][1];
		int next = kinds[position][0];
		
		// Default target for rows that have no case below. For example, the images row (mode 13)
		// enters "class_path" with mode 13.
		String URL = "class_path";
		
        // Cases that return handle the row completely. Cases that break only set URL and fall
        // through to gotoDirGeneric at the end. Some first record a click statistic under a fixed
        // menu code.
        switch (next) {
        	
        	case R.string.remote:
        		URL = "fe://network";
        		break;

        	case R.string.myfile:
        		URL = "fe://myfile";
        		break;

        	case R.string.mydoc:
        		URL = "fe://mydoc";
        		break;

        	case R.string.tool:
        		URL = "fe://tool";
                break;

            case R.string.sdcard:
                sh.recordMenuClick(9);
                URL = this.getStartDir();
                break;

            case R.string.phone_internal:
                sh.recordMenuClick(10);
                URL = "/";
                break;

            case R.string.share_my_contents:
            	URL = "fe://sharing";
                break;

            case R.string.start_web_pc_suite:
            	mPageData.getFragment().pushPageData(new WebSharePageData(0));
                return;
                
            case R.string.start_share_via_ftp:
            	mPageData.getFragment().pushPageData(new WebSharePageData(1));
                return;
                
            case R.string.start_share_via_bluetooth:
            	mPageData.getFragment().pushPageData(new WebSharePageData(2));
                return;
                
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
                this.sh.recordMenuClick(23);
                URL = "fe://bluetooth_obex_client";
                break;
            
            case R.string.enable_wifi_recv:
                mPageData.getFragment().pushPageData(new WebSharePageData(3));
                return;
                
            case R.string.webdav_client:
                this.sh.recordMenuClick(22);
                URL = "fe://webdav";
                break;
                
            case R.string.emmc:
                this.sh.recordMenuClick(9);
                // Prefers /mnt/emmc and otherwise uses /emmc, the same two paths getMyFileKinds
                // checked.
                URL = localDirExist( "/mnt/emmc" ) ? "/mnt/emmc" : "/emmc";
                break;
            case R.string.sdcard_ext:
                this.sh.recordMenuClick(9);
                // Gives null if none of the candidate paths exists any more.
                URL = this.getExternalSdCardPath();
                break;
                
            case R.string.get_new_plug:
                mPageData.getFragment().pushPageData(new WebBrowserPageData(ServerAddress.getRecommendAddress(fl, "get_new_plug")));
                return;

                
            case R.string.plugin_mgr:
                // Goes through the lister rather than mPageData, entering the plugin manager path
                // with mode 30.
                fl.gotoDirGeneric(PluginManagerURL, DIR_ENTER_MODE.FORWARD, 30);
            	return;
                
            case R.string.memorymanager:
                // Opens the memory manager only when plugin 1 is installed and usable; otherwise a
                // dialog asks for that plugin.
                if (PluginManager.hasPlugin(1) && PluginManager.isPluginUseable(1)) {
                    Intent intent = new Intent();
                    intent.setClass(fl, MemoryManagerActivity.class);
                    fl.startActivity(intent);
                } else {
                	PluginDetector.showNeedPluginDialog(fl, 1);
                }

                return;
                
            case R.string.not_logged_in:
            	String loginAddress = ServerAddress.getLoginAddress(fl);
                mPageData.getFragment().pushPageData(new WebBrowserPageData(loginAddress));
                return;
                
            // The logged-in row does nothing when tapped.
            case R.string.logged_in:
                return;
                
            case R.string.app_recommend:
            	this.sh.recordMenuClick(2);
                mPageData.getFragment().pushPageData(new WebBrowserPageData(ServerAddress.getRecommendAddress(fl, "get_new_app")));
                return;
                
            case R.string.game_recommend:
                mPageData.getFragment().pushPageData(new WebBrowserPageData(ServerAddress.getRecommendAddress(fl, "get_new_game")));
                return;
                
            case R.string.start_share_dlna:
                mPageData.getFragment().pushPageData(new WebSharePageData(4));
                return;
                
            case R.string.one_click_cleaner:
            	mPageData.getFragment().pushPageData( new ClearCatchPageData() );
                return;

            default:
        		break;
        }
        mPageData.gotoDirGeneric(URL, DIR_ENTER_MODE.FORWARD, mode);
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}
	

	/**
	 * Uses the external storage directory when its state is mounted, and otherwise the root
	 * separator.
	 */
	private String getStartDir() {
		String startDir = null;
		if (startDir == null) {

			String state = Environment.getExternalStorageState();

			boolean hasSDCard = false;

			if (Environment.MEDIA_MOUNTED.equals(state)) {

				hasSDCard = true;
			}

			if (hasSDCard) {
				startDir = Environment.getExternalStorageDirectory().getPath();
			} else {
				startDir = File.separator;
			}
		}
		return startDir;
	}

	/**
	 * Returns the icon in column 2 of the current table.
	 */
	public int getClassImageResource(int index) {
		return this.kinds[index][2];
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	/**
	 * Returns the first candidate that exists, or null when none does.
	 */
	public String getExternalSdCardPath() {
		String externalSdCardPath = null;
        for (String path : externalPaths) {
            if (localDirExist(path)) {                
                externalSdCardPath = path;
                break;
            }
        } 
        return externalSdCardPath;
	}
	
	/**
	 * True when any candidate exists; it checks in the same order as getExternalSdCardPath.
	 */
	public boolean isExternalSdCardSupported() {
		boolean r = false;
        for (String path : externalPaths) {
            if (localDirExist( path ) ) {                
                r = true;
                break;
            }
        }
        return r;
	}
	
	/**
	 * Only rows on the My Documents page make shortcuts, and pos indexes myDocKinds directly.
	 * Calls for any other path do nothing.
	 */
	public void createKindShortcut(String currentPath, int pos) {
		if ( currentPath.equals( MyDocsURL) ) {
			String URL = "class_path"; // 假的路径，只是为了保存在数据库不至于空
			Shortcut.createKindsShortcut( this.getLister(), myDocKinds[pos], URL);
		}
	}

}
