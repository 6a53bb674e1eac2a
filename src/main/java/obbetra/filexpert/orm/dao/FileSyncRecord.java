/*
 * Keeps a file's id, name, path, size, modification stamp, etag and MIME type as mutable fields
 * with getters and setters, with no validation or derived state.
 */
package obbetra.filexpert.orm.dao;

public class FileSyncRecord {
    private Long id;
    private String name;
    private String path;
    private Long size;
    private Long modified;
    private String etag;
    private String mimeType;

    public FileSyncRecord() {
    }

    /**
     * Sets six fields. mimeType is not a parameter, so it stays null until setMimeType is called.
     */
    public FileSyncRecord(final Long id, final String name, final String path, final Long size, final Long modified, final String etag) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.modified = modified;
        this.etag = etag;
    }

    public Long getId() {
        return id;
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

    public void setModified(final Long modified) {
        this.modified = modified;
    }

    public void setEtag(final String etag) {
        this.etag = etag;
    }

    public Long getSize() {
        return size;
    }

    public Long getModified() {
        return modified;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * Writes the same modified field as setModified, so whichever of the two runs last wins, and
     * getModified returns that value.
     */
    public void setModifiedTime(Long modified) {
        this.modified = modified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
