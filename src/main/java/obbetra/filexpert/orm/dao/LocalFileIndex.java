/*
 * Holds a file's id, name, path, content hash, size, modification stamp and a Long parent id as
 * mutable fields. It mirrors FileStat, except that a parent link takes the place of the revision.
 * Values come from the full constructor or from setters and are returned unchanged.
 */
package obbetra.filexpert.orm.dao;

public class LocalFileIndex {
    private Long id;
    private String name;
    private String path;
    private String hash;
    private Long size;
    private Long modified;
    /**
     * Boxed Long, null until assigned.
     */
    private Long parentId;

    public LocalFileIndex() {
    }

    /**
     * Assigns hash before size and modified, matching the field order, and does not check the
     * arguments.
     */
    public LocalFileIndex(final Long id, final String name, final String path, final String hash, final Long size, final Long modified, final Long parentId) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.hash = hash;
        this.size = size;
        this.modified = modified;
        this.parentId = parentId;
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

    public void setHash(final String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }

    public Long getSize() {
        return size;
    }

    public Long getModified() {
        return modified;
    }

    public Long getParentId() {
        return parentId;
    }
}
