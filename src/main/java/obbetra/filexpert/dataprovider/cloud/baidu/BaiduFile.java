/*
 * Plain row holder that BaiduDataProvider fills from each listed FileData.
 */
package obbetra.filexpert.dataprovider.cloud.baidu;

class BaiduFile {
	String path;

	int type;
	long size;
	String parent;

	String name;
}
