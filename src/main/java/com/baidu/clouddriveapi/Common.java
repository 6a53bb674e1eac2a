/*
 * Shared constants for the API client: integer request codes, the JSON key names the parsers look
 * up, a default progress interval, and device and app identity values. All are static. The request
 * codes and JSON keys are final, but IMEI, UID, UKEY and APP_VERSION can be reassigned by any
 * caller at run time.
 */
package com.baidu.clouddriveapi;

public final class Common {
	//METHOD
	public final static int result_success = 0;

	/**
	 * Request type codes from 1 to 17. Each value appears only once, so a code identifies a single
	 * operation.
	 */
	public final static int REQ_BINDING = 1;
	public final static int REQ_LIST = 2;
	public final static int REQ_UPLOAD = 3;
	public final static int REQ_CREATE_FILE = 4;
	public final static int REQ_QUOTA = 5;
	public final static int REQ_LIST_SHARE = 6;
	public final static int REQ_LIST_PUBLIC = 7;
	public final static int REQ_DEL_FILE = 8;
	public final static int REQ_SET_SHARE = 9;
	public final static int REQ_SET_PUBLIC = 10;
	public final static int REQ_CANCEL_SHARE = 11;
	public final static int REQ_CANCEL_PUBLIC = 12;
	public final static int REQ_DOWNLOAD_FOLDER = 13;
	public final static int REQ_GET_PUBLIC_URL = 14;
	public final static int REQ_GET_DIR_STATUS = 15;
	public final static int REQ_GET_DOWNLOAD_PACKAGE = 16;
	public final static int REQ_POST_LOGIN = 17;

	//JSON KEY
	public final static String JSONKey_Info = "info";
	/**
	 * Key names read from server JSON replies. ClouddiskAPIErrorException.parsePathErrList reads
	 * "errno", "info" and "path".
	 */
	public final static String JSONKey_Errno = "errno";
	public final static String JSONKey_Total = "total";
	public final static String JSONKey_Used = "used";
	public final static String JSONKey_IncSpace = "incspace";
	public final static String JSONKey_List = "list";
	public final static String JSONKey_Key = "key";
	public final static String JSONKey_Url = "url";
	public final static String JSONKey_FileList = "filelist";
	public final static String JSONKey_Path = "path";
	public final static String JSONKey_Property = "property";
	public final static String JSONKey_bduss = "bduss";
	public final static String JSONKey_Auth = "auth";
	public final static String JSONKey_Owner = "owner";
	
	
	/**
	 * Default returned by StatusListner.progressInterval, in milliseconds.
	 */
	public final static long PROGRESS_UPDATE_INTERVAL = 500;// 500ms

	public final static String KEY_DEFAULT_DIR = "default_directory";
	
	/**
	 * These are not final, so they are meant to be set before requests are made. All three start
	 * with the same digit string.
	 */
	public static String IMEI = "357194042112300";
	public static String UID = "357194042112300";
	public static String UKEY = "357194042112300";
	public static int APP_VERSION = 0; 

}
