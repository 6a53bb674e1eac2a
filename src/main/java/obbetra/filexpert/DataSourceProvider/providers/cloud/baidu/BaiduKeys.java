/*
 * Constants for the cloud-drive integration. FileType gives the codes used by BaiduFile.type and
 * BaiduLogicFile.getType: 0 for a file and 1 for a directory.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.baidu;

interface BaiduKeys {
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String EXCEPTION_TITLE = "Baidu Cloud Disk Error";
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String CLOUD_NAME = "BaiduCD";

	interface FileType {
		int FILE = 0;
		int DIR = 1;
	}
}
