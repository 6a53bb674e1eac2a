/*
 * Holds the constants the client shares: the device id, the session cookie, the server base and a
 * query string that only list and binding append. The nested interfaces group the JSON and form
 * field names by operation. UploadKeys and DownloadKeys extend ListParamKeys, so for example
 * DownloadKeys.ALL_ITEMS resolves to "list".
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.baidu;

public interface BaiduParamKeys{
	
	static final String UID = "YOUR_DEVICE_UID";
	static final String BDUSS = "BDUSS=YOUR_BDUSS_TOKEN";
	static final String BASE_URL = "http://203.0.113.10:8080/netdisk/";
	/**
	 * UID is concatenated when this constant is initialized, so the device id is baked into the
	 * query string.
	 */
	static final String PUBLIC_PARAMS = "clienttype=1&channel=chunlei&devuid="+UID+"&version=filexpert326";
	public static interface PublicParamKeys{
		/**
		 * Every reply is checked for this field equal to the string "0" to mean success.
		 */
		final static String ERROR_CODE = "errno";
	}
	public static interface ListParamKeys{
		final static String IS_DIR = "isdir";
		final static String ALL_ITEMS = "list";//报文内参数
		final static String SIZE = "size";
		final static String PATH = "path";
	}
	public static interface UploadKeys extends ListParamKeys{
		/**
		 * Names the reply field that getUploadUrl returns as the upload target.
		 */
		final static String UP_BASE_URL = "key";
		final static String BLOCK_LIST = "block_list";
	}
	public static interface DownloadKeys extends ListParamKeys{
		final static String AUTH = "auth";
		/**
		 * Names the field in the first "list" item of a download descriptor that is used as the
		 * download URL.
		 */
		final static String DOWNLOAD_FILE_URL = "s3_handle";
		final static String DOWNLOAD_URL = "url";
	}
	public static interface RenameKeys {
		final static String OLD_PATH = "path";
		final static String NEW_NAME = "newname";
	}
	public static interface CreateKeys{
		/**
		 * Aliases the list key, so create sends its type value under "isdir".
		 */
		final static String IS_DIR = ListParamKeys.IS_DIR;
		final static String PATH = "path";
	}
	public static interface CopyKeys{
		final static String FILE_LIST = "filelist";//报文内参数
		final static String DEST_PATH = "dest";//报文内参数
		final static String SRC_FILE_PATH = "path";	//filelist的子参数之一
		final static String NEW_NAME = "newname";//filelist的子参数之一
	}
	public static interface MoveKeys{
		final static String FILE_LIST = "filelist";//报文内参数
		final static String DEST_PATH = "dest";//报文内参数
		final static String SRC_FILE_PATH = "path";	//filelist的子参数之一
		final static String NEW_NAME = "newname";//filelist的子参数之一
	}
}
