/*
 * Stores the metadata of one folder entry: id, name, path, size, MIME type, modification stamp,
 * folder flag, account, etag and a String parent id. It matches BoxFile without fileId and without
 * toString, so printing an instance falls back to Object's default identity text. Fields are
 * filled by the full constructor or by setters after the empty constructor, with no checks.
 */
package obbetra.filexpert.orm.dao;

public class BoxFolder {
    private Long id;
    private String name;
    private String path;
    private Long size;
    private String mimeType;
    private Long lastModified;
    /**
     * Not fixed by the class: the constructor takes whatever flag the caller passes, so it may be
     * false or null.
     */
    private Boolean isFolder;
    private Integer accountId;
    private String etag;
    /**
     * A String, as in BoxFile, so it can be compared with BoxFile's parentId without conversion.
     */
    private String parentId;

    public BoxFolder() {
    }

    /**
     * Takes ten arguments in field order and assigns each one unchanged.
     */
    public BoxFolder(final Long id, final String name, final String path, final Long size, final String mimeType, final Long lastModified, final Boolean isFolder, final Integer accountId, final String etag, final String parentId) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.lastModified = lastModified;
        this.isFolder = isFolder;
        this.accountId = accountId;
        this.etag = etag;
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

    public void setEtag(final String etag) {
        this.etag = etag;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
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

    public String getEtag() {
        return etag;
    }

    public String getParentId() {
        return parentId;
    }
}
