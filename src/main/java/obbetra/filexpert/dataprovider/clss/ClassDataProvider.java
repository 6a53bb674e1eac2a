/*
 * Builds the list of entries shown on the app's virtual pages (my files, my docs, tool, share and
 * network) and turns a tap on an entry into navigation, a new page, a dialog or a download.
 * gotoDir fills the shared kinds list: it copies one of the static tables, each row being {string
 * id, mode, drawable id}, and then may prune rows, swap icons and append up to three promoted Pin
 * entries. getName, getClassImageResource, getContentsNames, onItemClick and onItemLongClick all
 * index into that list, so gotoDir must run before them and their positions are only valid for its
 * latest result. Static helpers find external SD card and USB disk mount paths by parsing vold
 * fstab files under /system/etc and probing fixed directories; the storage rows depend on them.
 */
package obbetra.filexpert.dataprovider.clss;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeSQLiteOpenHelper;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.MemoryManagerActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.GCloud.GCloud;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.pin.Pin;
import obbetra.filexpert.dataprovider.safebox.SafeBoxLoginPageData;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.pagertab.pagedata.MessagePageData;
import obbetra.filexpert.pagertab.pagedata.clearcatch.ClearCatchPageData;
import obbetra.filexpert.pagertab.pagedata.fileShredder.FileShredderPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeShowBootPage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;
import obbetra.filexpert.util.Shortcut;

@SuppressLint("SdCardPath")
public class ClassDataProvider extends LegacyDataProviderBase {
	/**
	 * Holds one USB entry parsed from a vold fstab line: the label from the second field and the
	 * mount path from the third field, cut at the first colon.
	 */
	public static class UsbDisks {
		private String mUsbDiskName;

		private String mUsbDiskPath;

		public UsbDisks(String usbDiskName, String usbDiskPath) {
			this.mUsbDiskName = usbDiskName;
			this.mUsbDiskPath = usbDiskPath;
		}

		public String getmUsbDiskName() {
			return mUsbDiskName;
		}

		public void setmUsbDiskName(String usbDiskName) {
			this.mUsbDiskName = usbDiskName;
		}

		public String getmUsbDiskPath() {
			return mUsbDiskPath;
		}

		public void setmUsbDiskPath(String usbDiskPath) {
			this.mUsbDiskPath = usbDiskPath;
		}
	}
	
	/**
	 * One-based positions passed to getExternalUsbDiskPath(int); number n selects the nth USB
	 * entry in the order the fstab file lists them.
	 */
	public static final int USBDISK_ONE = 1;
	public static final int USBDISK_TWO = 2;
	public static final int USBDISK_THREE = 3;
	
	// my tab
	public static final String ShareURL = "fe://sharing";
	/**
	 * Virtual paths compared with equals in gotoDir, getListMode, onItemLongClick and
	 * createKindShortcut; onItemClick and addTreeNodes also produce some of them as navigation
	 * targets.
	 */
	public static final String ToolURL = "fe://tool";
	public static final String MyFileURL = "fe://myfile";
	public static final String MyDocsURL = "fe://mydoc";
	public static final String PluginManagerURL = "fe://PluginManager";
	public static final String SafeBoxURL = "fe://safebox";
	public static final String NetworkURL = "fe://network";
	public static final String MainMyFilePath = "fe://myfile_main";

	// nameId, mode, icon
	private static int[][] myDocKinds = {
			{ R.string.gallery, 13,
					R.drawable.img_class_gallery_icon },
			{ R.string.video, 91,
					R.drawable.img_class_video_icon },
			{ R.string.music, 15,
					R.drawable.img_class_music_icon },
			{ R.string.e_book, 36,
					R.drawable.img_class_txt_icon },
			{ R.string.documents, 16,
					R.drawable.img_class_file_icon },
			{ R.string.GCloud, 82,
					R.drawable.img_cloud_back_up_icon },
			{ R.string.compressed_package, 20,
					R.drawable.img_class_rar_icon },
			{ R.string.application, 4,
					R.drawable.img_class_app_icon },
			{ R.string.apk_package, 17,
					R.drawable.img_class_apk_icon },
			{ R.string.tag, 78,
			        R.drawable.img_tag_icon },
			{ R.string.favourite, 2,
					R.drawable.img_class_favorites_icon },
			{ R.string.create_netdisk_client, 3,
					R.drawable.img_class_cloud_icon },
			{ R.string.safe_box, 38,
					R.drawable.img_class_safebox_icon }, // safe_box
			{R.string.recycleBin, 80,
			        R.drawable.img_recycle_bin_icon},
			{ R.string.fe_shop, 12,
					R.drawable.img_class_store_icon }};

	/**
	 * Same row layout as the other tables: {string resource id, mode, drawable id}. Row order is
	 * display order, and many rows share a mode, so onItemClick tells them apart by string id
	 * alone.
	 */
	private static int[][] toolKinds = {
			{ R.string.game_recommend, 12,
					R.drawable.img_game_recommend_icon }, // 游戏推荐
			{ R.string.app_recommend, 12,
					R.drawable.img_app_recommend_icon }, // 应用推荐
			{ R.string.download_manager, 77,
					R.drawable.img_download_icon }, // 下载中心
			{ R.string.plugin_mgr, 30,
					R.drawable.img_class_plug_in_icon },
			{ R.string.get_new_plug, 12,
					R.drawable.img_class_plug_in_icon }, // 获取新插件
			{ R.string.share_my_contents, 12,
					R.drawable.img_share_wireless_icon },
			{ R.string.start_web_pc_suite, 12,
					R.drawable.img_mobile_desktop_icon },
			{ R.string.remote, 12,
					R.drawable.img_network_icon },
			{ R.string.one_click_cleaner, 12,
					R.drawable.img_clean_cache_icon },
			{R.string.file_shredder, 12, 
					R.drawable.img_fileshrreder
			    },
			{ R.string.message_center, 12,
					R.drawable.img_message_icon }, // 消息中心
			{ R.string.memorymanager, 12,
					R.drawable.img_class_ram_icon } };

	/**
	 * Rows for ShareURL; onItemClick maps each to a WebSharePageData variant, numbered 4, 1, 2 and
	 * 3 in table order.
	 */
	private static int[][] shareKinds = {
			{ R.string.start_share_dlna, 12,
					R.drawable.img_share_dlna_icon },
			{ R.string.start_share_via_ftp, 12,
					R.drawable.img_share_ftp_icon },
			{ R.string.start_share_via_bluetooth, 12,
					R.drawable.img_share_bluetooth_icon },
			{ R.string.enable_wifi_recv, 12,
					R.drawable.img_share_wifi_icon} };

	private static int[][] networkKinds = {
			{ R.string.create_smb_client, 3,
					R.drawable.img_network_windows_icon },
			{ R.string.create_ftp_client, 3,
					R.drawable.img_network_ftp_icon },
			{ R.string.create_sftp_client, 3,
					R.drawable.img_network_sftp_icon },
			{ R.string.create_ftps_client, 3,
					R.drawable.img_network_ftps_icon },  
			{ R.string.create_obex_client, 19,
	            R.drawable.img_network_obexftp_icon }  };
	/**
	 * Returns the table itself, not a copy, so a caller writing into it changes what every later
	 * NetworkURL visit shows.
	 */
	public static int[][] getNetworkKinds() {
		return networkKinds;
	}

	/**
	 * Storage rows for MyFileURL; gotoDir passes them through changeKindsByType type 7, which
	 * drops every row whose storage cannot be found. fileKindsRoot differs only in the
	 * phone_internal mode, and getKinds picks between the two by isRootEnabled.
	 */
	private static int[][] fileKinds = {
			{ R.string.sdcard, 0, R.drawable.img_folder_icon }, // Sdcard
			{ R.string.phone_internal, 0, R.drawable.img_folder_icon }, // phone
																			// internal
			{ R.string.emmc, 0, R.drawable.img_folder_icon }, // emmc partition
			{ R.string.sdcard_ext, 0, R.drawable.img_folder_icon }, // external
																		// sdcard
			{ R.string.usbdisk1_ext, 0, R.drawable.img_folder_icon },
			{ R.string.usbdisk2_ext, 0, R.drawable.img_folder_icon },
			{ R.string.usbdisk3_ext, 0, R.drawable.img_folder_icon } };

	// Root 状态下: 手机内置文件夹可以操作
	private static int[][] fileKindsRoot = {
			{ R.string.sdcard, 0, R.drawable.img_folder_icon }, // Sdcard
			{ R.string.phone_internal, 81,
					R.drawable.img_folder_icon }, // phone internal
			{ R.string.emmc, 0, R.drawable.img_folder_icon }, // emmc partition
			{ R.string.sdcard_ext, 0, R.drawable.img_folder_icon }, // external
																		// sdcard
			{ R.string.usbdisk1_ext, 0, R.drawable.img_folder_icon },
			{ R.string.usbdisk2_ext, 0, R.drawable.img_folder_icon },
			{ R.string.usbdisk3_ext, 0, R.drawable.img_folder_icon } };

	/**
	 * Entries of the current page. gotoDir replaces it for each recognised path and leaves it as
	 * it was for any other path; list positions from the adapter index straight into it.
	 */
	private LinkedList<ClassDataProviderVO> kinds = new LinkedList<ClassDataProviderVO>();
    
    /**
     * Static, so it is shared by all instances; set to the number of unread messages on each
     * ToolURL visit and used to pick the message center icon.
     */
    public static int message_count = 0;
    
	/**
	 * Read from the settings when the object is built and refreshed by onSettingsChanged; getKinds
	 * reads it only for the FILE tab.
	 */
	private boolean isRootEnabled = getLister().mSettings.isRootEnabled();

	/**
	 * The view provider is cast to LegacyDataViewProviderBase, so any other DataViewProvider type
	 * fails here with ClassCastException.
	 */
	public ClassDataProvider(LegacyPageData<?> pageData,
			DataViewProvider classDataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) classDataViewProvider);
	}

	/**
	 * Creates fresh ClassDataProviderVO objects for each call, so later edits such as
	 * setDrawableIdByNameId never touch the static tables. Each row needs at least three ints; an
	 * empty table gives an empty list.
	 */
	private LinkedList<ClassDataProviderVO> setKindByIntArr(int[][] arr) {
		LinkedList<ClassDataProviderVO> out = new LinkedList<ClassDataProviderVO>();
		for (int[] intArr : arr) {
			out.add(new ClassDataProviderVO(intArr[0], intArr[1], intArr[2]));
		}

		return out;
	}

	/**
	 * Rebuilds the table row layout {nameId, modeId, drawableId} that Shortcut.createKindsShortcut
	 * expects.
	 */
	private int[] getArrFromClassDataProviderVO(ClassDataProviderVO vo) {
		return new int[] { vo.getNameId(), vo.getModeId(), vo.getDrawableId() };
	}

	/**
	 * Every caller in this class passes FILE, TOOL or DIR; any other tab type leaves arr null,
	 * which setKindByIntArr cannot iterate.
	 */
	private LinkedList<ClassDataProviderVO> getKinds(FileLister.TabType tabType) {
		int[][] arr = null;
		switch (tabType) {
		case FILE:
			if (isRootEnabled) {
				arr = fileKindsRoot;
			} else {
				arr = fileKinds;
			}
			break;
		case TOOL:
			arr = toolKinds;
			break;
		case DIR:
			arr = myDocKinds;
			break;

		default:
			break;
		}

		return setKindByIntArr(arr);
	}

	/**
	 * Type codes: 1 and 2 drop plugin_mgr; 4 drops both recommend rows and get_new_plug; 5 drops
	 * get_new_plug and theme_manager; 6 drops all four; 7 prunes storage rows by probing the file
	 * system; any other code, 0 included, leaves the list unchanged.
	 */
	private void changeKindsByType(LinkedList<ClassDataProviderVO> list, int type) {
		switch (type) {
		case 1:
			removeByNameId(list, R.string.plugin_mgr);
			break;

		case 2:
			removeByNameId(list, R.string.plugin_mgr);
			break;

		case 4:
			removeByNameId(list, R.string.game_recommend);
			removeByNameId(list, R.string.app_recommend);
			removeByNameId(list, R.string.get_new_plug);
			break;

		case 5:
			removeByNameId(list, R.string.get_new_plug);
			removeByNameId(list, R.string.theme_manager);
			break;

		case 6:
			removeByNameId(list, R.string.game_recommend);
			removeByNameId(list, R.string.app_recommend);
			removeByNameId(list, R.string.get_new_plug);
			removeByNameId(list, R.string.theme_manager);
			break;

		case 7:
			// The internal sdcard row stays if any of /mnt/sdcard, /sdcard or the platform's
			// primary external storage directory exists.
			if (!(localDirExist("/mnt/sdcard") || localDirExist("/sdcard") || localDirExist(Environment.getExternalStorageDirectory().getAbsolutePath()))) {
				removeByNameId(list, R.string.sdcard);
			}

			// The external SD row stays only when getExternalSdCardPath finds a path at this
			// moment; onItemClick and addTreeNodes call it again to get the target.
			if (getExternalSdCardPath() == null) {
				removeByNameId(list, R.string.sdcard_ext);
			}
			
			// 判断usb盘x是否存在，存在的话判断usb盘x的大小是否为0
			if (getExternalUsbDiskPath(USBDISK_ONE) == null) {
				removeByNameId(list, R.string.usbdisk1_ext);
			} else if (getExternalUsbDiskPath(USBDISK_ONE) == ""){
				removeByNameId(list, R.string.usbdisk1_ext);
			} else {
				// A USB row survives only if its path exists and FeUtil.getDirTotalSize reports a
				// nonzero size. Each getExternalUsbDiskPath call in these tests reads the fstab
				// files again from the start.
				File checkUsbExist = new File(getExternalUsbDiskPath(USBDISK_ONE));
				if (!checkUsbExist.exists()) {
					removeByNameId(list, R.string.usbdisk1_ext);
				} else {
					if (FeUtil.getDirTotalSize(checkUsbExist.getAbsolutePath()) == 0) {
						removeByNameId(list, R.string.usbdisk1_ext);
					}
				}
			}
			
			if (getExternalUsbDiskPath(USBDISK_TWO) == null) {
				removeByNameId(list, R.string.usbdisk2_ext);
			} else if (getExternalUsbDiskPath(USBDISK_TWO) == "") {
				removeByNameId(list, R.string.usbdisk2_ext);
			} else {
				File checkUsbExist = new File(getExternalUsbDiskPath(USBDISK_TWO));
				if (!checkUsbExist.exists()) {
					removeByNameId(list, R.string.usbdisk2_ext);
				} else {
					if (FeUtil.getDirTotalSize(checkUsbExist.getAbsolutePath()) == 0) {
						removeByNameId(list, R.string.usbdisk2_ext);
					}
				}
			}
			
			if (getExternalUsbDiskPath(USBDISK_THREE) == null) {
				removeByNameId(list, R.string.usbdisk3_ext);
			} else if (getExternalUsbDiskPath(USBDISK_THREE) == ""){
				removeByNameId(list, R.string.usbdisk3_ext);
			} else {
				File checkUsbExist = new File(getExternalUsbDiskPath(USBDISK_THREE));
				if (!checkUsbExist.exists()) {
					removeByNameId(list, R.string.usbdisk3_ext);
				} else {
					if (FeUtil.getDirTotalSize(checkUsbExist.getAbsolutePath()) == 0) {
						removeByNameId(list, R.string.usbdisk3_ext);
					}
				}
			}

			// The emmc row needs /mnt/emmc or /emmc; onItemClick and addTreeNodes pick /mnt/emmc
			// first when both exist.
			if (!(localDirExist("/mnt/emmc") || localDirExist("/emmc"))) {
				removeByNameId(list, R.string.emmc);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Removes the entries whose nameId equals the given id; an id that is not present leaves the
	 * list unchanged.
	 */
	private void removeByNameId(LinkedList<ClassDataProviderVO> list, int nameId) {
		for (int i = 0; i < list.size(); i++) {
			ClassDataProviderVO vo = list.get(i);
			if (vo.getNameId() == nameId) {
				list.remove(i);
			}
		}
	}
	
	/**
	 * Changes the icon of matching entries in place. Because entries are fresh copies, the change
	 * lasts only until the next gotoDir rebuilds the list.
	 */
	private void setDrawableIdByNameId(LinkedList<ClassDataProviderVO> list, int nameId, int drawableId) {
		for (int i = 0; i < list.size(); i++) {
			ClassDataProviderVO vo = list.get(i);
			if (vo.getNameId() == nameId) {
				vo.setDrawableId(drawableId);
			}
		}
	}

	/**
	 * Mode 74 entries take their name from getClassName. Mode 75 entries, added by addAppAdData,
	 * read Pin.lists at their stored index and look up pin.lang by the app's R.string.language
	 * value. With lang {"en": "X"} and language "en" the name is "X"; a missing key, an empty map
	 * or a null map gives pin.name. All other entries load their string resource. getContentsNames
	 * and addTreeNodes repeat this rule, so all three must change together.
	 */
	private String getNameByIndex(LinkedList<ClassDataProviderVO> list, int location) {
		String name = "";
		ClassDataProviderVO vo = list.get(location);
		switch (vo.getModeId()) {
		case 74:
		    name = vo.getClassName();
		    break;
        case 75:
            Pin pin = Pin.lists.get(vo.getIndex());
            HashMap<String, String> strs = pin.lang;
            if ((null != strs) && (strs.size() > 0)) {
                String languge = FileLister.getInstance().getString(R.string.language);
                if (strs.containsKey(languge)) {
                    name = strs.get(languge);
                } else {
                    name = pin.name;
                }
            } else {
                name = pin.name;
            }
            break;
        default:
            name = getLister().getString(vo.getNameId());
            break;
        }
		return name;
	}
	
	/**
	 * Returns the Pin.lists index for a mode 75 entry and -1 for any other, so a value of 0 or
	 * more marks a promoted item.
	 */
	public int isAppAdMode(int position){
		int index=-1;
		ClassDataProviderVO vo = kinds.get(position);
		if(vo.getModeId()==75){
			return vo.getIndex();
		}
		return index;
	}
	
	/**
	 * Mode 74 entries supply their own Drawable through getPluginDraw; all others load the
	 * drawable resource id stored in the entry.
	 */
	private Drawable getDrawable(LinkedList<ClassDataProviderVO> list, int location) {
		Drawable drawable = null;
		ClassDataProviderVO vo = list.get(location);
		switch (vo.getModeId()) {
		case 74:
		    drawable = vo.getPluginDraw();
		    break;
		default:
		    drawable = getLister().getResources().getDrawable(vo.getDrawableId());
		    break;
		}
		return drawable;
	}
	
	/**
	 * File.exists is true for plain files as well, so this only checks that the path exists.
	 */
	private static boolean localDirExist(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Returns the number of entries now in kinds. A path that matches none of the branches keeps
	 * the previous list and returns its size. Order matters for ToolURL: promoted entries are
	 * added before pruning, and icons are swapped after pruning so only the remaining rows are
	 * touched.
	 */
	public int gotoDir(String path, DIR_ENTER_MODE enterMode) {
		if (path.equals(MyFileURL)) {
			kinds = getKinds(FileLister.TabType.FILE);
			changeKindsByType(kinds, 7);
			// The flag is saved before the pages are shown, so the boot pages appear only on the
			// first MyFileURL visit while the flag is still false.
			if((FileLister.getInstance().mSettings != null) && (!FileLister.getInstance().mSettings.getDocBootPage())){
				FileLister.getInstance().mSettings.setDocBootPage(true);
				FeShowBootPage.showBootPages(new int[]{R.layout.boot_page_doc,R.layout.boot_page_gcloud});
			}	
		} else if (path.equals(MyDocsURL)) {
			kinds = getKinds(FileLister.TabType.DIR);
			addAppAdData(1);
		} else if (path.equals(ToolURL)) {
		    // count unread messages
		    SQLiteDatabase db = new FeSQLiteOpenHelper(getLister())
	        .getReadableDatabase();
	        // Counts rows of the messages table whose read column is "0"; the cursor and database
	        // are closed before the tool list is built.
	        Cursor cursor= db.query("messages", null, "read=?", new String[] {"0"}, null, null, null);
	        message_count = cursor.getCount();
	        cursor.close();
	        db.close();
            
			kinds = getKinds(FileLister.TabType.TOOL);
			addAppAdData(3);
			// When the channel check or the remove-ad setting is true, type 6 also drops both
			// recommend rows; otherwise type 5 keeps them and drops get_new_plug.
			if (FeUpdater.isDisChannelGoapkandTstore() || FeApp.getSettings().isRemoveAd()) {
				changeKindsByType(kinds, 6);
			}else{
			    changeKindsByType(kinds, 5);
			}
			
			// The badge icons depend on FeApp flags that onItemClick clears when those entries are
			// opened, so the plain icon returns on the next ToolURL visit.
			if (FeApp.firstOpenGameRecommend) {
			    setDrawableIdByNameId(kinds, R.string.game_recommend, R.drawable.game_recommend_new);
			} else {
			    setDrawableIdByNameId(kinds, R.string.game_recommend, R.drawable.img_game_recommend_icon);
			}
			
			if (FeApp.firstOpenAppRecommend) {
			    setDrawableIdByNameId(kinds, R.string.app_recommend, R.drawable.app_recommend_new);
			} else {
			    setDrawableIdByNameId(kinds, R.string.app_recommend, R.drawable.img_app_recommend_icon);
			}
			
			if (message_count > 0) {
			    setDrawableIdByNameId(kinds, R.string.message_center, R.drawable.message_new);
			} else {
			    setDrawableIdByNameId(kinds, R.string.message_center, R.drawable.img_message_icon);
			}
			
		} else if (path.equals(ShareURL)) {
			kinds = setKindByIntArr(shareKinds);
		} else if (path.equals(NetworkURL)) {
			kinds = setKindByIntArr(networkKinds);
		}

		// Tree nodes are added only on forward navigation, so going back does not add the same
		// nodes a second time.
		if (enterMode == DIR_ENTER_MODE.FORWARD) {
			addTreeNodes();
		}

		return kinds.size();
	}

	public boolean isNeedBackgroudRunning() {
		return false;
	}

	public void sortResultIfNeeded() {
	}
	
	public int getHandleMode() {
        return Mode.CLASS_MODE;
    }

	/**
	 * get file names for current directory
	 * */
	public List<String> getContentsNames() {
		// Produces one name per entry in kinds order, using the same rules as getNameByIndex; the
		// list length equals the count gotoDir returned.
		List<String> names = new ArrayList<String>();
		
		for (ClassDataProviderVO vo : kinds) {
			String name = "";
			switch (vo.getModeId()) {
			case 74:
			    name = vo.getClassName();
	            break;
            case 75:
                Pin pin = Pin.lists.get(vo.getIndex());
				HashMap<String, String> strs = pin.lang;
				if ((null != strs) && (strs.size() > 0)) {
					String languge = FileLister.getInstance().getString(R.string.language);
					if (strs.containsKey(languge)) { 
						name = strs.get(languge);
					} else {
						name = pin.name;
					}
				} else {
					name = pin.name;
				}
	            break;
            default:
                name = getLister().getString(vo.getNameId());
                break;
            }
			names.add(name);
		}

		return names;
	}
	
	public String getName(int index) { 
		return getNameByIndex(kinds, index);
	}
	
	/**
	 * Returns false, leaving the long press unhandled, for safe box and both recommend rows on any
	 * page, for every row outside MyDocsURL, and for promoted mode 75 items. Otherwise it opens
	 * the class menu for that position and returns true.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if ((kinds.get(position).getNameId() == R.string.safe_box)
				||(kinds.get(position).getNameId() == R.string.game_recommend)
		        ||(kinds.get(position).getNameId() == R.string.app_recommend)){
		    return false;
		}
			
		if(!mPageData.getCurrentPath().equals(MyDocsURL)){return false;}
		
		if(kinds.get(position).getModeId() == 75){
		    return false;
		}else{
		    ClassLongClickListener.showMenu(getLister(), mPageData.getCurrentPath(), position);
		    return true;
		}
	}

	@Override
	public int getListMode() {
		// Only the my docs and tool pages use grid layout; every other path uses the base class
		// choice.
		if(MyDocsURL.equals(getCurrentPath())||ToolURL.equals(getCurrentPath())){
    		return LegacyPageData.GRID_MODE;
		} 
		return super.getListMode();
	}

	/**
	 * Chooses the action by the entry's string id. Mode 74 entries keep next at -1, which matches
	 * no resource id, so they go straight to gotoDirGeneric with "class_path" and mode 74.
	 * Branches that end in return finish the tap themselves; the rest fall through to
	 * gotoDirGeneric(URL, mode). For example, the gallery row only records statistics and then
	 * navigates with "class_path" and mode 13.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		FileLister fl = getLister();
		String URL = "class_path";
		int mode = kinds.get(position).getModeId();
		int next = -1;
		if (kinds.get(position).getModeId() != 74){
		    next = kinds.get(position).getNameId();
		}
			
		// A promoted item starts the app download from the apk URL and package name of the Pin at
		// the index stored when addAppAdData created the entry.
		if(mode==75){
			int curIndex=kinds.get(position).getIndex();
			FeUtil.standardAppDownloadProcessAD(Pin.lists.get(curIndex).apkUrl, Pin.lists.get(curIndex).pkgName, true, "", fl, false, true);
		}else{
			if (next == R.string.myfile) {
				URL = MyFileURL;
			} else if (next == R.string.mydoc) {
				URL = MyDocsURL;
			} else if (next == R.string.sdcard) {
				StatisticsHelper.recordMenuClick(9);
				// Storage rows exist only because changeKindsByType type 7 found their paths
				// during gotoDir, so these lookups expect to find the same paths again.
				URL = FeUtil.getStartDir();
			} else if (next == R.string.emmc) {
				StatisticsHelper.recordMenuClick(9);
				URL = localDirExist("/mnt/emmc") ? "/mnt/emmc" : "/emmc";
			} else if (next == R.string.sdcard_ext) {
				StatisticsHelper.recordMenuClick(9);
				URL = getExternalSdCardPath();
			} else if (next == R.string.usbdisk1_ext) {
				StatisticsHelper.recordMenuClick(9);
				URL = getExternalUsbDiskPath(1);
			} else if (next == R.string.usbdisk2_ext) {
				StatisticsHelper.recordMenuClick(9);
				URL = getExternalUsbDiskPath(2);
			} else if (next == R.string.usbdisk3_ext) {
				StatisticsHelper.recordMenuClick(9);
				URL = getExternalUsbDiskPath(3);
			} else if (next == R.string.phone_internal) {
				StatisticsHelper.recordMenuClick(10);
				URL = "/";
			} else if (next == R.string.tool) {
				URL = ToolURL;
			} else if (next == R.string.share_my_contents) {
				URL = ShareURL;
			} else if (next == R.string.remote) {
				URL = NetworkURL;
			} else if (next == R.string.create_netdisk_client) {
				URL = "fe://cloud";
			} else if (next == R.string.create_ftp_client) {
				StatisticsHelper.recordMenuClick(19);
				URL = "fe://ftp";
			} else if (next == R.string.create_ftps_client) {
				StatisticsHelper.recordMenuClick(20);
				URL = "fe://ftps";
			} else if (next == R.string.create_obex_client) {
				StatisticsHelper.recordMenuClick(23);
				URL = "fe://bluetooth_obex_client";
			} else if (next == R.string.create_sftp_client) {
				StatisticsHelper.recordMenuClick(21);
				URL = "fe://sftp";
			} else if (next == R.string.create_smb_client) {
				StatisticsHelper.recordMenuClick(18);
				URL = "fe://smb";
			} else if (next == R.string.app_recommend) {
				// The same network check guards get_new_plug, game_recommend and fe_shop: offline
				// shows a warning and stops, online opens a web page. The recommend branches also
				// clear their first-open flag so the badge icon is gone on the next tool visit.
				if (!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())) {
					String title = FileLister.getInstance().getString(R.string.network_no_connection);
					NetworkUtil.showNetworkWarningIfPossibile(
							FileLister.getInstance(), title, null, null);
					return;
				} else {
					StatisticsHelper.recordMenuClick(2);
					FeApp.firstOpenAppRecommend = false;
					mPageData.getFragment().pushPageData(
							new WebBrowserPageData(ServerAddress.getRecommendAddress(fl, "get_new_app")));
					return;
				}
			} else if (next == R.string.game_recommend) {
				if (!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())) {
					String title = FileLister.getInstance().getString(R.string.network_no_connection);
					NetworkUtil.showNetworkWarningIfPossibile(
							FileLister.getInstance(), title, null, null);
					return;
				} else {
					StatisticsHelper.recordMenuClick(40);
					FeApp.firstOpenGameRecommend = false;
					mPageData.getFragment().pushPageData(
							new WebBrowserPageData(ServerAddress.getRecommendAddress(fl, "get_new_game")));
					return;
				}
			} else if (next == R.string.get_new_plug) {
				if (!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())) {
					String title = FileLister.getInstance().getString(R.string.network_no_connection);
					NetworkUtil.showNetworkWarningIfPossibile(
							FileLister.getInstance(), title, null, null);
					return;
				} else {
					StatisticsHelper.recordMenuClick(48);
					mPageData.getFragment().pushPageData(
							new WebBrowserPageData(ServerAddress.getRecommendAddress(fl, "get_new_plug")));
					return;
				}
			} else if (next == R.string.plugin_mgr) {
				StatisticsHelper.recordMenuClick(31);
				// Navigates through the lister with mode 30, the same mode the plugin_mgr row
				// carries in toolKinds.
				getLister().gotoDirGeneric(PluginManagerURL,
						DIR_ENTER_MODE.FORWARD, 30);
				return;
			} else if (next == R.string.start_web_pc_suite) {
				StatisticsHelper.recordMenuClick(24);
				FeDialog.askInstallApp(mLister, null, true);
				return;
			} else if (next == R.string.start_share_via_ftp) {
				StatisticsHelper.recordMenuClick(25);
				mPageData.getFragment().pushPageData(
						new WebSharePageData(1));
				return;
			} else if (next == R.string.start_share_via_bluetooth) {
				StatisticsHelper.recordMenuClick(26);
				mPageData.getFragment().pushPageData(
						new WebSharePageData(2));
				return;
			} else if (next == R.string.enable_wifi_recv) {
				StatisticsHelper.recordMenuClick(27);
				mPageData.getFragment().pushPageData(
						new WebSharePageData(3));
				return;
			} else if (next == R.string.start_share_dlna) {
				mPageData.getFragment().pushPageData(
						new WebSharePageData(4));
				return;
			} else if (next == R.string.theme_manager) {
				StatisticsHelper.recordMenuClick(29);
				return;
			}  else if (next == R.string.memorymanager) {
	            StatisticsHelper.recordMenuClick(70);
	            // 功能是否可以使用?
	            if(!FeFunctionSwitch.checkFunctionAvailable(fl, 3)){
	                if (!FeFunctionSwitch.showGoPurchaseDialog(mLister, 3)) {
	                    FeDialog.showPurchaseDialog(mPageData, fl, R.string.tip, R.string.fe_shop_normal_tip, 3);
	                }
	                return;
	            }
	            Intent intent = new Intent();
	            intent.setClass(fl, MemoryManagerActivity.class); 
	            StatisticsHelper.recordMenuClick(50);
	            fl.startActivity(intent);
	            return;
	        }else if (next == R.string.message_center) {
                StatisticsHelper.recordMenuClick(51);
				mPageData.getFragment().pushPageData(new MessagePageData());
				return;
			} else if (next == R.string.one_click_cleaner) {
	            StatisticsHelper.recordMenuClick(49);
				mPageData.getFragment().pushPageData(new ClearCatchPageData());
				return;
			} else if (next == R.string.file_shredder) {
				StatisticsHelper.recordMenuClick(72);
				if (!FeFunctionSwitch.checkFunctionAvailable(fl, 5)) {
					if (!FeFunctionSwitch.showGoPurchaseDialog(mLister, 5)) {
						FeDialog.showPurchaseDialog(mPageData, fl, R.string.tip,
								R.string.fe_shop_normal_tip, 5);
					}
					return;
				}

				mPageData.getFragment().pushPageData(
						new FileShredderPageData(""));
				return;
			} else if (next == R.string.safe_box) {
				StatisticsHelper.recordMenuClick(69);
				// 功能是否可以使用?
				if (!FeFunctionSwitch.checkFunctionAvailable(fl, 0)) {
					if (!FeFunctionSwitch.showGoPurchaseDialog(mLister, 0)) {
						FeDialog.showPurchaseDialog(mPageData, fl, R.string.tip, R.string.fe_shop_normal_tip, 0);
					}
					return;
				}
				
				// With the old safe box layout and no recorded update, the updater dialog is shown
				// in place of the login page.
				if (FeUtil.isOldsafebox()) {
					if (!FeApp.getSettings().isSafeBoxUpdated()) {
						FeDialog.showSafeboxUpdater(mPageData.getLister());
						return;
					}
				}

				mPageData.getFragment().pushPageData(
						new SafeBoxLoginPageData());
				return;
			} else if (next == R.string.application) {
				// Category rows from here on only record statistics and then fall through to the
				// generic navigation with "class_path" and their table mode.
				StatisticsHelper.recordMenuClick(17);
			} else if (next == R.string.gallery) {
				StatisticsHelper.recordMenuClick(11);
			} else if (next == R.string.video) {
				StatisticsHelper.recordMenuClick(12);
			} else if (next == R.string.music) {
				StatisticsHelper.recordMenuClick(13);
			} else if (next == R.string.documents) {
				StatisticsHelper.recordMenuClick(14);
			} else if (next == R.string.e_book) {
				StatisticsHelper.recordMenuClick(45);
			} else if (next == R.string.apk_package) {
				StatisticsHelper.recordMenuClick(15);
			} else if (next == R.string.tag) {
				StatisticsHelper.recordMenuClick(66);
			} else if (next == R.string.compressed_package) {
				StatisticsHelper.recordMenuClick(16);
			} else if (next == R.string.favourite){
				StatisticsHelper.recordMenuClick(28);
			} else if (next == R.string.download_manager){
			    StatisticsHelper.recordMenuClick(56);
			} else if (next == R.string.fe_shop){
				StatisticsHelper.recordMenuClick(68);
				// 判断网络是否正常
				if (!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())) {
					String title = FileLister.getInstance().getString(R.string.network_no_connection);
					NetworkUtil.showNetworkWarningIfPossibile(FileLister.getInstance(), title, null, null);
					return;
				}else{
					mPageData.getFragment().pushPageData(new WebBrowserPageData(ServerAddress.getIapAddress(fl)));
					return;
				}
			}else if (next == R.string.recycleBin) {
                // After the feature check passes, the recycle bin falls through to gotoDirGeneric
                // with its table mode, 80.
                StatisticsHelper.recordMenuClick(67);
                // 功能是否可以使用?
                if (!FeFunctionSwitch.checkFunctionAvailable(fl, 2)) {
                    if (!FeFunctionSwitch.showGoPurchaseDialog(mLister, 2)) {
                        FeDialog.showPurchaseDialog(mPageData, fl, R.string.tip, R.string.fe_shop_normal_tip, 2);
                    }
                    return;
                }
            }else if (next == R.string.GCloud) {
                StatisticsHelper.recordMenuClick(57);
			    // GCloud.GCloudCheck receives a bundle with FeLoginActiviy.KEY_FLAG set to 4; a
			    // false result stops the tap before navigation.
			    Bundle args = new Bundle();
				args.putInt(FeLoginActiviy.KEY_FLAG, 4);
			    if(!GCloud.GCloudCheck(args)){
			        return;
			    }
			}
			// Reached only by branches that did not return: storage roots, network clients, sub
			// pages and categories.
			mPageData.gotoDirGeneric(URL, mode);
		}
	}

	public void onSettingsChanged() {
		super.onSettingsChanged();

		// The new root setting takes effect the next time getKinds builds the FILE table.
		isRootEnabled = getLister().mSettings.isRootEnabled();
	}

	public Drawable getClassImageResource(int index) {
		return getDrawable(kinds, index);
	}

	/**
	 * Tries /system/etc/vold.fstab first, then every other file in /system/etc whose name contains
	 * both "vold" and "fstab", returning the first path found. If none gives a path, the fixed
	 * directories in getExtraExtSdcardPath decide. The result is null only when nothing matches or
	 * /system/etc cannot be listed.
	 */
	public static String getExternalSdCardPath() {
		String sdPath = null;
		File mountFile = new File("/system/etc/vold.fstab");
		sdPath = getExternalSdCardPath(mountFile);
		if (sdPath == null || sdPath == "") {
			String[] fileNames = new File("/system/etc").list();
			if (fileNames != null) {
				for (String fileName : fileNames) {
					if (fileName.toLowerCase().contains("vold")
							&& fileName.toLowerCase().contains("fstab")
							&& !"vold.fstab".equalsIgnoreCase(fileName)) {
						sdPath = getExternalSdCardPath(new File(
								"/system/etc/" + fileName));
						if (sdPath != null && sdPath != "") {
							return sdPath;
						}
					}
				}

				sdPath = getExtraExtSdcardPath();
			} else {
				sdPath = null;
			}
		}

		return sdPath;
	}

	/**
	 * Reads the file line by line: trims each line, skips lines starting with #, and splits on
	 * tabs if the line has one, else on single spaces. A line needs at least three fields and a
	 * first field containing "mount"; a second field containing "sd", "card" or "ext" selects the
	 * third field up to its first colon. For "dev_mount sdcard /mnt/ext:1" the candidate is
	 * "/mnt/ext". A candidate equal to the primary external storage path does not stop the scan,
	 * and reaching the end of the file resets the result to null. The result is the first other
	 * match, or null on read errors or a missing file.
	 */
	private static String getExternalSdCardPath(File mountFile) {
		String sdPath = null;
		if (mountFile == null || !mountFile.exists() || !mountFile.canRead())
			return null;
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(
					mountFile));
			try {
				while (true) {
					String line = bufferedReader.readLine();
					if (line == null) {
						// no usable entry found
						sdPath = null;
						break;
					}
					line = line.trim();
					if (!line.startsWith("#")) {
						String[] splits = line.split(line.contains("\t") ? "\t"
								: " ");
						if (splits.length >= 3 && splits[0].contains("mount")) {
							if (splits[1].toLowerCase().contains("sd")
									|| splits[1].toLowerCase().contains("card")
									|| splits[1].toLowerCase().contains("ext")) {
								sdPath = splits[2].split(":")[0];
							}
							// skip entries pointing at the primary external storage
							if (sdPath != null) {
								if (!sdPath
										.equalsIgnoreCase(Environment
												.getExternalStorageDirectory()
												.getAbsolutePath())) {
									break;
								}
							}
						}
					}
				}
			} catch (IOException e) {
				sdPath = null;
			} finally {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
		}

		return sdPath;
	}

	/**
	 * 判断是否存在该路径, 存在且不是外部存储目录时返回路径, 否则返回null
	 */
	private static String getExtraDrivePath(String path) {
		String result = null;
		if (localDirExist(path)
				&& !path.equals(Environment.getExternalStorageDirectory()
						.getAbsolutePath())) {
			result = path;
		}
		return result;
	}

	/**
	 * Checks /storage/extSdCard, /mnt/extSdCard, /storage/sdcard1 and /mnt/extSDCard in that order
	 * and returns the first that exists and is not the primary storage path.
	 */
	private static String getExtraExtSdcardPath() {
		String storageExtSdCardPath = "/mnt/extSdCard";
		String storageStorageExtSdCardPath = "/storage/extSdCard";
		String storageSdcard1ExtSdCardPath = "/storage/sdcard1";
		String storageExtExtSdCardPath="/mnt/extSDCard";
		if (getExtraDrivePath(storageStorageExtSdCardPath) != null) {
			return storageStorageExtSdCardPath;
		} else {
			if (getExtraDrivePath(storageExtSdCardPath) != null) {
				return storageExtSdCardPath;
			}else if(getExtraDrivePath(storageSdcard1ExtSdCardPath)!=null){
				return storageSdcard1ExtSdCardPath;
			}else if(getExtraDrivePath(storageExtExtSdCardPath)!=null){
				return storageExtExtSdCardPath;
			}else {
				return null;
			}
		}
	}

	/** usbDiskNum 为1时返回识别为usb1的路径，2为usb2 */
	public static String getExternalUsbDiskPath(int usbDiskNum) {
		String usbDrivePath = null;
		File UsbFile = new File("/system/etc/vold.fstab");
		Set<UsbDisks> usbDisk = getExternalUsbDiskPath(UsbFile);
		if (null != usbDisk) {
			if (usbDiskNum > usbDisk.size()) {
				usbDisk.clear();
				return "";
			}
			if (!usbDisk.isEmpty() && usbDisk.size() != 0) {
				int count = 0;
				for (Iterator<UsbDisks> iterator = usbDisk.iterator(); iterator.hasNext();) {
					UsbDisks usbdisks = iterator.next();
					count ++;
					if ((null != usbdisks) && (count == usbDiskNum) && (null != usbdisks.getmUsbDiskPath())) {
						usbDrivePath = usbdisks.getmUsbDiskPath();
						usbDisk.clear();
						return usbDrivePath;
					} 
				}
			}
			usbDisk.clear();
		}
		String[] fileNames = new File("/system/etc").list();

		if (fileNames != null) {
			usbDisk = null;
			for (String fileName : fileNames) {
				if (fileName.toLowerCase().contains("vold")
						&& fileName.toLowerCase().contains("fstab")
						&& !"vold.fstab".equalsIgnoreCase(fileName)) {
					usbDisk = getExternalUsbDiskPath(new File(
							"/system/etc/" + fileName));
					if (null != usbDisk) {
						if (usbDisk.isEmpty() || usbDisk.size() == 0) {
							continue;
						}
						int count = 0;
						for (Iterator<UsbDisks> iterator = usbDisk.iterator(); iterator.hasNext();) {
							UsbDisks usbdisks = iterator.next();
							count ++;
							if ((null != usbdisks) && (count == usbDiskNum) && (null != usbdisks.getmUsbDiskPath())) {
								usbDrivePath = usbdisks.getmUsbDiskPath();
								usbDisk.clear();
								return usbDrivePath;
							} 
						}
					}
				}
			}
			if (null != usbDisk) {
				usbDisk.clear();
			}
			
			String result = getUsbDrivePath();
			if (usbDiskNum == USBDISK_ONE && result != null) {
			    usbDrivePath = result;
			}
			return usbDrivePath;
		}
		return usbDrivePath;
	}

	/**
	 * Uses the same line format as the SD card parser. A line is kept when its third field
	 * contains "usb" or its second contains "usb" or "disk", and it is dropped when its path
	 * equals primary storage or its label contains "sd" or "card". For "dev_mount usbdisk
	 * /mnt/usbdisk auto" the entry ("usbdisk", "/mnt/usbdisk") is added. The LinkedHashSet keeps
	 * file order, which defines the USB numbering. A missing or unreadable file, no matches and
	 * read errors all return null.
	 */
	private static Set<UsbDisks> getExternalUsbDiskPath(File mountFile) {
		Set<UsbDisks> arrayListPath = null;
		if (mountFile == null || !mountFile.exists() || !mountFile.canRead())
			return null;
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(
					mountFile));
			try {
				arrayListPath = new LinkedHashSet<UsbDisks>();
				while (true) {
					String line = bufferedReader.readLine();
					if (line == null)
						break;
					line = line.trim();
					if (!line.startsWith("#")) {
						String[] splits = line.split(line.contains("\t") ? "\t"
								: " ");
						if (splits.length >= 3 && splits[0].contains("mount")) {
							
							if (splits[2].toLowerCase().contains("usb") || splits[1].toLowerCase().contains("usb")
									|| splits[1].toLowerCase().contains("disk")) {
								String usbDrivePath = splits[2].split(":")[0];
								if (!usbDrivePath.equalsIgnoreCase(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath())) {
									// 若不为Sdcard的path则添加到Listpath中
									if(!(splits[1].toLowerCase().contains("sdcard")
											|| splits[1].toLowerCase().contains("sd")
											|| splits[1].toLowerCase().contains("card"))){
										UsbDisks usbdisks = new UsbDisks(splits[1], usbDrivePath);
										arrayListPath.add(usbdisks);
									}
								}
							}
						}
					}
				}

				if (arrayListPath.isEmpty() || arrayListPath.size() == 0) {
					return null;
				}
			} finally {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return arrayListPath;
	}

	/**
	 * The single fixed fallback location for the first USB disk; it must exist and differ from the
	 * primary storage path.
	 */
	private static  String getUsbDrivePath() {
		String storageUsbDrivePath="/storage/usbdrive";
		if(getExtraDrivePath(storageUsbDrivePath)!=null){
			return storageUsbDrivePath;
		} else {
			return null;
		}
	}

	/**
	 * Only acts on the my docs page. It rebuilds the DIR table without promoted entries, and pos
	 * indexes that rebuilt list. Since addAppAdData appends promoted items after the table rows,
	 * table rows keep the same positions in both lists, and onItemLongClick never opens the menu
	 * for mode 75 items.
	 */
	public void createKindShortcut(String currentPath, int pos) {
		if (currentPath.equals(MyDocsURL)) {
            String URL = "class_path";
            LinkedList<ClassDataProviderVO> data = getKinds(FileLister.TabType.DIR);
            if (FeUpdater.isDisChannelGoapkandTstore() || FeApp.getSettings().isRemoveAd()) {
                changeKindsByType(data, 1);
                Shortcut.createKindsShortcut(getLister(), getArrFromClassDataProviderVO(data.get(pos)), URL);
            }else{
                changeKindsByType(data, 0);
                Shortcut.createKindsShortcut(getLister(), getArrFromClassDataProviderVO(data.get(pos)), URL);
            }
		}
	}
	
	/**
	 * Runs only when the fragment's mTreeClicked is set. For each entry it finds a name, an icon,
	 * a URL and a mode using the same string id mapping as onItemClick, but it records the target
	 * instead of acting. Rows that open pages or dialogs get a substitute mode, and category rows
	 * keep "class_path" with their table mode. Promoted rows pass pin.iconUrl as URL and their
	 * Pin.lists index as iconId in place of a drawable id.
	 */
	private void addTreeNodes() {
		if (mPageData.getFragment().mTreeClicked) {
			for (ClassDataProviderVO vo : kinds) {
				int mode = vo.getModeId();
				int nameId = vo.getNameId();
				String URL = "class_path";
				
				String name = "";
				int iconId = -1;
				if (75 ==mode) {
			        Pin pin = Pin.lists.get(vo.getIndex());
			        HashMap<String, String> strs = pin.lang;
			        if ((null != strs) && (strs.size() > 0)) {
			            String languge = FileLister.getInstance().getString(R.string.language);
			            if (strs.containsKey(languge)) {
			                name = strs.get(languge);
			            } else {
			                name = pin.name;
			            }
			        } else {
			            name = pin.name;
			        }
					URL=pin.iconUrl;
					iconId=vo.getIndex();
				} else {
					name = getLister().getString(nameId);
					iconId = vo.getDrawableId();
				}
				
				if (nameId == R.string.myfile) {
					URL = MyFileURL;
				} else if (nameId == R.string.mydoc) {
					URL = MyDocsURL;
				} else if (nameId == R.string.sdcard) {
					URL = FeUtil.getStartDir();
				} else if (nameId == R.string.emmc) {
					URL = localDirExist("/mnt/emmc") ? "/mnt/emmc" : "/emmc";
				} else if (nameId == R.string.sdcard_ext) {
					URL = getExternalSdCardPath();
				} else if (nameId == R.string.usbdisk1_ext) {
					URL = getExternalUsbDiskPath(1);
				} else if (nameId == R.string.usbdisk2_ext) {
					URL = getExternalUsbDiskPath(2);
				} else if (nameId == R.string.usbdisk3_ext) {
					URL = getExternalUsbDiskPath(3);
				} else if (nameId == R.string.phone_internal) {
					URL = "/";
				} else if (nameId == R.string.tool) {
					URL = ToolURL;
				} else if (nameId == R.string.share_my_contents) {
					URL = ShareURL;
				} else if (nameId == R.string.remote) {
					URL = NetworkURL;
				} else if (nameId == R.string.create_netdisk_client) {
					URL = "fe://cloud";
				} else if (nameId == R.string.create_ftp_client) {
					URL = "fe://ftp";
				} else if (nameId == R.string.create_ftps_client) {
					URL = "fe://ftps";
				} else if (nameId == R.string.create_obex_client) {
					URL = "fe://bluetooth_obex_client";
				} else if (nameId == R.string.create_sftp_client) {
					URL = "fe://sftp";
				} else if (nameId == R.string.create_smb_client) {
					URL = "fe://smb";
				} else if (nameId == R.string.app_recommend) {
					mode = 59;
				} else if (nameId == R.string.game_recommend) {
					mode = 60;
				} else if (nameId == R.string.get_new_plug) {
					mode = 61;
				} else if (nameId == R.string.plugin_mgr) {
					URL = PluginManagerURL;
				} else if (nameId == R.string.start_web_pc_suite) {
					mode = 63;
				} else if (nameId == R.string.start_share_via_ftp) {
					mode = 64;
				} else if (nameId == R.string.start_share_via_bluetooth) {
					mode = 65;
				} else if (nameId == R.string.enable_wifi_recv) {
					mode = 66;
				} else if (nameId == R.string.start_share_dlna) {
					mode = 67;
				} else if (nameId == R.string.theme_manager) {
					mode = 68;
				} else if (nameId == R.string.memorymanager) {
	                mode = 69;
	            }  else if (nameId == R.string.message_center) {
					mode = 70;
				} else if (nameId == R.string.one_click_cleaner) {
	                mode = 71;
	            } else if (nameId == R.string.safe_box) {
					mode = 72;
				} else if (nameId == R.string.application
						|| nameId == R.string.gallery
						|| nameId == R.string.video
						|| nameId == R.string.music
						|| nameId == R.string.documents
						|| nameId == R.string.e_book
						|| nameId == R.string.apk_package
						|| nameId == R.string.compressed_package
						|| nameId == R.string.favourite) {
					// Do nothing
				} else if (nameId == R.string.quick_send) {
					mode = 53;
				} else if (nameId == R.string.fe_shop){
					mode = 85;
				} else if (nameId == R.string.file_shredder) {
					mode = 87;
				}
				
				mPageData.getFragment().addTreeNode(name, mode, iconId, URL);
			}
		}
	}

	/**
	 * Returns the live entry object, so changes made by the caller show up in this page's list.
	 */
	public ClassDataProviderVO getCurrentClass(int position) {
		return kinds.get(position);
	}
	
	/**
	 * 添加推广应用项(最多3个), 已去除广告或Amazon渠道时不添加
	 * */
	private void addAppAdData(int curScr) {
		if (FeApp.getSettings().isRemoveAd()) {
			return;
		}
		
		if (FeUpdater.isDisChannelAmazon()) {
		    return;
		}
		
		Pin.getPins(null,getLister());
		
		if(Pin.lists==null){
		    return;
		}
		
		int size = Pin.lists.size();
		
		int curShowSize = 0;
		
		PackageManager pm=getLister().getPackageManager();
		for(int i=0;i<size;i++){
			Pin pin=Pin.lists.get(i);
			if(pin.scr!=curScr){
				continue;
			}
			if(pin.pkgName==null||pin.pkgName.equals("")){
				kinds.add(new ClassDataProviderVO(i, pin.name,75));
				curShowSize++;
			}else{
				boolean exited=FePackage.isPackageInstalled(pin.pkgName,pm);
				if(exited){
					continue;
				}
				kinds.add(new ClassDataProviderVO(i, pin.name,75));
				curShowSize++;
			}
			
			if (curShowSize >= 3) {
				return;
			}
		}
	}
}
