/*
 * Holds the metadata of one file or folder entry: id, name, path, size, MIME type, modification
 * stamp, folder flag, owning account and a numeric parent id. It has the same fields and behaviour
 * as BoxFileVersion and DownloadRecord. Fields are filled by the full constructor or by setters
 * after the empty one, and are never checked or derived.
 */
package obbetra.filexpert.orm.dao;

public class BoxFileMeta {
    private Long id;
    private String name;
    private String path;
    private Long size;
    private String mimeType;
    private Long lastModified;
    private Boolean isFolder;
    /**
     * Integer here, while CloudFile and FolderMapping store accountId as Long.
     */
    private Integer accountId;
    /**
     * Long, unlike the String parentId of BoxFile and BoxFolder, so copying a value between them
     * needs a conversion.
     */
    private Long parentId;

    public BoxFileMeta() {
    }

    /**
     * Stores each of the nine arguments unchanged, nulls included.
     */
    public BoxFileMeta(final Long id, final String name, final String path, final Long size, final String mimeType, final Long lastModified, final Boolean isFolder, final Integer accountId, final Long parentId) {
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
