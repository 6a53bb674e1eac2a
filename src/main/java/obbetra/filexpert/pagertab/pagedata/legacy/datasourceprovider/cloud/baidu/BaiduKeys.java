/*
 * Constants for the cloud-drive package: an error title, the cloud name, API key fields, and
 * FileType codes of 0 for files and 1 for folders.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu;

interface BaiduKeys {
	String EXCEPTION_TITLE = "Baidu Cloud Disk Error";
	String CLOUD_NAME = "BaiduCD";

	String APP_ID = "YOUR_APP_ID";
	String API_KEY = "YOUR_API_KEY";
	String SECRET_KEY = "YOUR_SECRET_KEY";
	String ACCESS_TOKEN = "access_token";

	public interface FileType {
		int FILE = 0;
		int DIR = 1;
	}
}
