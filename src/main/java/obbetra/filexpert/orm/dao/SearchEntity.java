package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "SEARCH".
 */
public class SearchEntity {

    private Long id;
    private String name;
    private String path;
    private Long size;
    private Long lastModified;
    private String mimeType;
    private String suffix;
    private Boolean isFolder;

    public SearchEntity() {
    }

    public SearchEntity(Long id, String name, String path, Long size, Long lastModified, String mimeType, String suffix, Boolean isFolder) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.lastModified = lastModified;
        this.mimeType = mimeType;
        this.suffix = suffix;
        this.isFolder = isFolder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Boolean getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(Boolean isFolder) {
        this.isFolder = isFolder;
    }

    // Other names callers give the same columns.

    public Boolean getIsDirectory() {
        return isFolder;
    }

    public void setIsDirectory(Boolean isFolder) {
        this.isFolder = isFolder;
    }

    public void setFile(Boolean isFolder) {
        this.isFolder = isFolder;
    }

    public String getFileType() {
        return mimeType;
    }

    public void setFileType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Long getModified() {
        return lastModified;
    }

    public void setModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public Long getModifiedTime() {
        return lastModified;
    }

    public void setModifiedTime(Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setExtension(String suffix) {
        this.suffix = suffix;
    }
}
