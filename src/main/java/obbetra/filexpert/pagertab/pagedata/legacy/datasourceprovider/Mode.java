package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

/**
 * ClassName:Mode <br/>
 * Function: provider mode ids <br/>
 */
public interface Mode {
	/**
	 * Ids are not contiguous and not in declaration order. 8 is unassigned, 3 appears further
	 * down, and 13 to 15 run backwards. Check the whole list before picking a new value.
	 */
	public final static int LOCAL_DIR_MODE = 0;// local file
	public final static int REMOTE_DIR_MODE = 1;// remote file
	public final static int BOOKMARK_MODE = 2;// BOOKMARK MODE
	public final static int APP_MODE = 4;// APP MODE
	public final static int CUSTOMIZE_FS_MODE = 5;// CUSTOMIZE FS MODE
	public final static int TASK_MODE = 6;// TASK MODE
	public final static int GET_CONTENT_MODE = 7;// GET_CONTENT MODE
	public final static int VFS_MODE = 9;// VFS MODE
	public final static int CLOUD_MODE = 10;// CLOUD MODE
	public final static int SEARCH_RESULT_MODE = 11;// search result
	public final static int CLASS_MODE = 12;// CLASS mode 
	public final static int CLASS_MUSIC_MODE = 15;// CLASS MUSIC mode 
	public final static int CLASS_VIDEO_MODE = 14;// CLASS VIDEO mode 
	public final static int CLASS_IMAGE_MODE = 13;// CLASS IMAGE mode 
	public final static int CLASS_DOC_MODE = 16;// CLASS DOC mode 	
	public final static int CLASS_APK_MODE = 17;// CLASS APK mode
	public final static int BT_OBEX_CLIENT_MODE = 18;// BLUETOOTH OBEX ftp client mode
	public final static int BT_OBEX_CLIENT_SEARCH_MODE = 19;// BLUETOOTH OBEX client search mode
	/**
	 * Declared out of numeric order. Its value 3 lies between REMOTE_DIR_MODE and BOOKMARK_MODE.
	 */
	public final static int NETWORK_SERVER_MODE = 3;// Network server
	public final static int CLASS_COMPRESS_PACK_MODE = 20;// compressed packages
	public final static int BOXNET_MODE = 21;// box network
	public final static int DROPBOX_MODE = 22;// drop box
	public final static int RAR_MODE = 23;// RAR
	public final static int KANBOX_MODE = 25;// KANBOX
	/**
	 * Its value 24 is below KANBOX_MODE's 25 above it.
	 */
	public final static int NEW_APP_MODE = 24;// new app
	public final static int SugarSyncMode = 26;// SugarSync
	public final static int VDISK_MODE = 27;// VDISK
	public final static int KDRIVE_MODE = 28;// KDRIVE
	public final static int BAIDU_CLOUD_DISK = 29;// Baidu cloud disk
	public final static int PLUGIN_MANAGER = 30;// plugin 
	public final static int APP_SEARCH_MODE = 31;// search 	
	public final static int SKYDRIVE_MODE = 32;// skyDrive
	public final static int GDRIVE_MODE = 33;// GoogleDrive
	public final static int FTP_SHARING_MODE = 34;// FTP_SHARING
	public final static int WEB_SHARING_MODE = 35;// WEB_SHARING
	public final static int CLASS_EBOOK = 36;// CLASS_EBOOK
	public final static int DLNA_SHARING_MODE = 37;// DLNA_SHARING
}
