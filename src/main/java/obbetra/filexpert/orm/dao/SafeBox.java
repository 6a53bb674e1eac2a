package obbetra.filexpert.orm.dao;

/**
 * One file kept in the safe box: a row of SafeBoxDatabase's boxfe table. isFile is 0 for a folder
 * and 1 for a file; title is its name, path the original path and realPath the encrypted copy.
 */
public class SafeBox {

    // 2 until the record is stored: CachedFile.exists3 reads it as "not in the box yet".
    private int isFile = 2;
    private long dateModified;
    private String mimeType;
    private String title;
    private String path;
    private int parent;
    private String realPath;
    private long size;
    private String key;

    public SafeBox() {
    }

    public int getIsFile() {
        return isFile;
    }

    public void setIsFile(int isFile) {
        this.isFile = isFile;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // The file key (the "key" column) under the name CachedFile uses.
    public String getStorageId() {
        return key;
    }

    public void setStorageId(String storageId) {
        this.key = storageId;
    }

    // The same columns under the names the file tasks use.

    public int getType() {
        return isFile;
    }

    public void setType(int isFile) {
        this.isFile = isFile;
    }

    public String getName() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }

    public long getModifiedTime() {
        return dateModified;
    }

    public void setModifiedTime(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setParentId(int parent) {
        this.parent = parent;
    }

    public String getLocalPath() {
        return realPath;
    }

    public void setLocalPath(String realPath) {
        this.realPath = realPath;
    }

    public String getStoragePath() {
        return realPath;
    }

    public String getSourcePath() {
        return path;
    }
}
