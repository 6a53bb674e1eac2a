/*
 * Holds the int constants that name each data mode. ProviderFactory.getProvider switches on them
 * to choose which view provider and data provider pair to build for a tab. Each value is distinct,
 * so a new mode needs a number that is not already taken here.
 */
package obbetra.filexpert.DataSourceProvider;

public interface Mode {
	public static final int LOCAL_DIR_MODE = 0;
	/**
	 * This mode has no case in ProviderFactory.getProvider, so it gets the local file providers.
	 * The same holds for CUSTOMIZE_FS_MODE, TASK_MODE, GET_CONTENT_MODE and CLOUD_MODE.
	 */
	public static final int REMOTE_DIR_MODE = 1;
	public static final int BOOKMARK_MODE = 2;
	public static final int NETWORK_SERVER_MODE = 3;
	public static final int APP_MODE = 4;
	public static final int CUSTOMIZE_FS_MODE = 5;
	public static final int TASK_MODE = 6;
	public static final int GET_CONTENT_MODE = 7;
	/**
	 * No constant uses 8; the values jump from 7 to 9.
	 */
	public static final int VFS_MODE = 9;
	public static final int CLOUD_MODE = 10;
	public static final int SEARCH_RESULT_MODE = 11;
	public static final int CLASS_MODE = 12;
	public static final int CLASS_IMAGE_MODE = 13;
	public static final int CLASS_VIDEO_MODE = 14;
	public static final int CLASS_MUSIC_MODE = 15;
	public static final int CLASS_DOC_MODE = 16;
	public static final int CLASS_APK_MODE = 17;
	public static final int BT_OBEX_CLIENT_MODE = 18;
	public static final int BT_OBEX_CLIENT_SEARCH_MODE = 19;
	public static final int CLASS_COMPRESS_PACK_MODE = 20;
	public static final int BOXNET_MODE = 21;
	public static final int DROPBOX_MODE = 22;
	public static final int RAR_MODE = 23;
	public static final int NEW_APP_MODE = 24;
	public static final int KANBOX_MODE = 25;
	public static final int SugarSyncMode = 26;
	public static final int VDISK_MODE = 27;
	public static final int KDRIVE_MODE = 28;
	public static final int BAIDU_CLOUD_DISK = 29;
	public static final int PLUGIN_MANAGER = 30;
	public static final int APP_SEARCH_MODE = 31;
	public static final int SKYDRIVE_MODE = 32;
	public static final int GDRIVE_MODE = 33;
}
