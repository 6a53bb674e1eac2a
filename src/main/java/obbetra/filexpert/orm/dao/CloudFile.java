/*
 * Represents one cloud entry with id, name, path, etag, size, modification stamp, MIME type,
 * folder flag and Long ids for the parent and the account. Its fields, constructor order and
 * accessors match CloudItem exactly. Values are set through the constructor or the setters and
 * returned as stored, and every field is null until assigned.
 */
package obbetra.filexpert.orm.dao;

public class CloudFile {
    private Long id;
    private String name;
    private String path;
    /**
     * Fourth in the constructor, right after path, unlike BoxFile where etag follows accountId, so
     * positional calls must follow this class's order.
     */
    private String etag;
    private Long size;
    private Long lastModified;
    private String mimeType;
    private Boolean isFolder;
    private Long parentId;
    /**
     * Long here, while the Box classes and DownloadRecord use Integer.
     */
    private Long accountId;

    public CloudFile() {
    }

    /**
     * Parameter order is id, name, path, etag, size, lastModified, mimeType, isFolder, parentId,
     * accountId. The arguments are stored without checks.
     */
    public CloudFile(final Long id, final String name, final String path, final String etag, final Long size, final Long lastModified, final String mimeType, final Boolean isFolder, final Long parentId, final Long accountId) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.etag = etag;
        this.size = size;
        this.lastModified = lastModified;
        this.mimeType = mimeType;
        this.isFolder = isFolder;
        this.parentId = parentId;
        this.accountId = accountId;
    }

    public Long getId() {
        return id;
    }

    public void setIsFolder(final Boolean isFolder) {
        this.isFolder = isFolder;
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

    public void setEtag(final String etag) {
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }

    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }

    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public Long getSize() {
        return size;
    }

    public void setAccountId(final Long accountId) {
        this.accountId = accountId;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Boolean getIsFolder() {
        return isFolder;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getAccountId() {
        return accountId;
    }
}
