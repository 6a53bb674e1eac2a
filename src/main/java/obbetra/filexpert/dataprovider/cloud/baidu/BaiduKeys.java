/*
 * Shared constants for the Baidu provider; the FileType codes are what BaiduFile.type holds for
 * files and folders.
 */
package obbetra.filexpert.dataprovider.cloud.baidu;

interface BaiduKeys {

	String EXCEPTION_TITLE = "Baidu Cloud Disk Error";

	String CLOUD_NAME = "BaiduCD";

	String APP_ID = "YOUR_APP_ID";
	String API_KEY = "YOUR_API_KEY";
	String SECRET_KEY = "YOUR_SECRET_KEY";

	String ACCESS_TOKEN = "access_token";

	interface FileType {
		int FILE = 0;
		int DIR = 1;
	}

}
