/*
 * Holds one listing row's display fields, with type set to a FileType code.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu;

class BaiduFile {
	String name;
	long size;
	String path;
	String parent;
	int type; // 0: 文件，1：文件夹
}
