/*
 * Plain mutable holder for one cloud entry's name, paths, times, size and directory flag.
 */
package obbetra.filexpert.dataprovider.cloud;

public class CloudFile {
    public String name;
    public String path;
    public String parent;
    public long lastModify;
    public boolean isDir;
    public long size;
    public long createTime;
}
