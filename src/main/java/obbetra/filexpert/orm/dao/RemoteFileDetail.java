/*
 * Collects a broad description of one remote entry: id, name, path, size, MIME type, modification
 * stamp, folder flag, etag, owner name and email, a description, URL strings for sharing,
 * thumbnail, download and preview, a checksum, a version number and a permission level. It is a
 * passive holder: the eighteen-argument constructor or the setters fill it, and the getters return
 * the stored values. No field is derived from another, and every field is boxed, so each reads
 * null until assigned.
 */
package obbetra.filexpert.orm.dao;

public class RemoteFileDetail {
    private Long id;
    private String name;
    private String path;
    private Long size;
    private String mimeType;
    private Long modified;
    private Boolean isFolder;
    /**
     * An opaque String kept as given; this class does not compare it with checksum or with
     * anything else.
     */
    private String etag;
    /**
     * ownerName and ownerEmail are independent Strings; nothing links or validates them.
     */
    private String ownerName;
    private String ownerEmail;
    /**
     * The link and URL fields are plain Strings, not java.net.URL, so nothing checks their syntax
     * when they are stored.
     */
    private String sharedLink;
    private String description;
    private String thumbnailUrl;
    private String downloadUrl;
    private String previewUrl;
    /**
     * Stored as received; no hashing happens here.
     */
    private String checksum;
    /**
     * Boxed Integer, null until set, and unboxing a null into an int throws NullPointerException.
     */
    private Integer version;
    /**
     * An Integer code stored as given; its meaning lies with the code that sets and reads it.
     */
    private Integer permissionLevel;

    public RemoteFileDetail() {
    }

    /**
     * Takes all eighteen values by position. The five Strings from sharedLink to previewUrl sit
     * side by side, so swapping two of them compiles and stores each in the other's field.
     */
    public RemoteFileDetail(final Long id, final String name, final String path, final Long size, final String mimeType, final Long modified, final Boolean isFolder, final String etag, final String ownerName, final String ownerEmail, final String sharedLink, final String description, final String thumbnailUrl, final String downloadUrl, final String previewUrl, final String checksum, final Integer version, final Integer permissionLevel) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.modified = modified;
        this.isFolder = isFolder;
        this.etag = etag;
        this.ownerName = ownerName;
        this.ownerEmail = ownerEmail;
        this.sharedLink = sharedLink;
        this.description = description;
        this.thumbnailUrl = thumbnailUrl;
        this.downloadUrl = downloadUrl;
        this.previewUrl = previewUrl;
        this.checksum = checksum;
        this.version = version;
        this.permissionLevel = permissionLevel;
    }

    public Long getId() {
        return id;
    }

    public void setIsFolder(final Boolean isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * Independent of etag and modified; setting one field does not touch the others.
     */
    public void setVersion(final Integer version) {
        this.version = version;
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

    public void setPermissionLevel(final Integer permissionLevel) {
        this.permissionLevel = permissionLevel;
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

    public void setModified(final Long modified) {
        this.modified = modified;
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

    public void setOwnerName(final String ownerName) {
        this.ownerName = ownerName;
    }

    public Long getModified() {
        return modified;
    }

    public void setOwnerEmail(final String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public Boolean getIsFolder() {
        return isFolder;
    }

    public void setSharedLink(final String sharedLink) {
        this.sharedLink = sharedLink;
    }

    public String getEtag() {
        return etag;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSharedLink() {
        return sharedLink;
    }

    public void setPreviewUrl(final String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setChecksum(final String checksum) {
        this.checksum = checksum;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getChecksum() {
        return checksum;
    }

    public Integer getVersion() {
        return version;
    }

    public Integer getPermissionLevel() {
        return permissionLevel;
    }
}
