/*
 * Plain mutable record describing one cloud entry: name, path, size, timestamps, directory flag
 * and parent.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud;

public class CloudFile {
	public String name;
	public String path;
	public long size;
	public long lastModify;
	public long createTime;
	public boolean isDir;
	public String parent;
}
