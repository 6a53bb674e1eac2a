/*
 * Holds one listed entry for display. type takes a BaiduKeys.FileType code.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.baidu;

class BaiduFile {
	int type;
	String name;
	String path;
	String parent;
	long size;
}
