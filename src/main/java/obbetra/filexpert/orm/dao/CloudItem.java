/*
 * Holds the data of one cloud entry: id, name, path, etag, size, modification stamp, MIME type,
 * folder flag, parent id and account id. It is a plain mutable holder with the same layout as
 * CloudFile, so values can be moved between the two field by field with no type changes. There is
 * no validation and no derived state.
 */
package obbetra.filexpert.orm.dao;

public class CloudItem {
    private Long id;
    private String name;
    private String path;
    private String etag;
    private Long size;
    private Long lastModified;
    private String mimeType;
    /**
     * Boxed Boolean, so null here is neither file nor folder, and unboxing it throws
     * NullPointerException.
     */
    private Boolean isFolder;
    /**
     * Long, so it matches the parentId of CloudFile and FolderMapping directly.
     */
    private Long parentId;
    private Long accountId;

    public CloudItem() {
    }

    /**
     * Because size and lastModified are both Long and sit next to each other, a call that swaps
     * them still compiles, so keep to the declared parameter order.
     */
    public CloudItem(final Long id, final String name, final String path, final String etag, final Long size, final Long lastModified, final String mimeType, final Boolean isFolder, final Long parentId, final Long accountId) {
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
