/*
 * Describes one file or folder entry with the same nine fields as BoxFileMeta: id, name, path,
 * size, MIME type, modification stamp, folder flag, Integer account id and Long parent id. An
 * instance is built either with every value at once, or empty and then filled through setters. The
 * class adds no logic, so each getter returns what was last stored, or null if nothing was.
 */
package obbetra.filexpert.orm.dao;

public class BoxFileVersion {
    private Long id;
    private String name;
    private String path;
    private Long size;
    private String mimeType;
    /**
     * Boxed Long, so an entry with no known stamp holds null rather than 0.
     */
    private Long lastModified;
    /**
     * Null is allowed, and callers that unbox it for a branch must handle that case.
     */
    private Boolean isFolder;
    private Integer accountId;
    private Long parentId;

    public BoxFileVersion() {
    }

    /**
     * Assigns the arguments in declared order and does not check them.
     */
    public BoxFileVersion(final Long id, final String name, final String path, final Long size, final String mimeType, final Long lastModified, final Boolean isFolder, final Integer accountId, final Long parentId) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.lastModified = lastModified;
        this.isFolder = isFolder;
        this.accountId = accountId;
        this.parentId = parentId;
    }

    public Long getId() {
        return id;
    }

    public void setIsFolder(final Boolean isFolder) {
        this.isFolder = isFolder;
    }

    public void setAccountId(final Integer accountId) {
        this.accountId = accountId;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSize(final Long size) {
        this.size = size;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLastModified(final Long lastModified) {
        this.lastModified = lastModified;
    }

    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public Long getSize() {
        return size;
    }

    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public Boolean getIsFolder() {
        return isFolder;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public Long getParentId() {
        return parentId;
    }
}
