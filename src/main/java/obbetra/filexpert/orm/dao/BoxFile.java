/*
 * Carries the metadata of one file entry as mutable fields: id, name, path, size, MIME type,
 * modification stamp, folder flag, account, etag and String ids for the parent and for the file
 * itself. It is filled either by the full constructor or by setters after the empty one, with no
 * validation, so any field reads null until it is assigned.
 */
package obbetra.filexpert.orm.dao;

public class BoxFile {
    private Long id;
    private String name;
    private String path;
    private Long size;
    private String mimeType;
    private Long lastModified;
    /**
     * Boxed, so null is possible, and unboxing it in an if throws NullPointerException.
     */
    private Boolean isFolder;
    private Integer accountId;
    private String etag;
    /**
     * A String here, whereas BoxFileMeta and CloudFile keep parentId as a Long.
     */
    private String parentId;
    private String fileId;

    public BoxFile() {
    }

    /**
     * Copies the eleven arguments into the fields of the same names in parameter order, nulls
     * included.
     */
    public BoxFile(final Long id, final String name, final String path, final Long size, final String mimeType, final Long lastModified, final Boolean isFolder, final Integer accountId, final String etag, final String parentId, final String fileId) {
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
        this.fileId = fileId;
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

    public void setFileId(final String fileId) {
        this.fileId = fileId;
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

    public String getFileId() {
        return fileId;
    }

    /**
     * String fields are wrapped in single quotes and the others are not. So name "a.txt" with a
     * null size prints name='a.txt', size=null, while a null name prints name='null'.
     */
    @Override
    public String toString() {
        return "BoxFile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", mimeType='" + mimeType + '\'' +
                ", lastModified=" + lastModified +
                ", isFolder=" + isFolder +
                ", accountId=" + accountId +
                ", etag='" + etag + '\'' +
                ", parentId='" + parentId + '\'' +
                ", fileId='" + fileId + '\'' +
                '}';
    }
}
