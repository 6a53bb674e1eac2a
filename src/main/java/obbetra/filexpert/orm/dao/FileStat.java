/*
 * Holds a file's id, name, path, content hash, size, modification stamp and revision number as
 * plain mutable fields, set by the full constructor or by setters after the empty one. It has no
 * folder flag, account or parent link, unlike the other entry classes.
 */
package obbetra.filexpert.orm.dao;

public class FileStat {
    private Long id;
    private String name;
    private String path;
    /**
     * An opaque String; nothing here computes or checks it.
     */
    private String hash;
    private Long size;
    private Long modified;
    /**
     * Boxed Long, null until assigned.
     */
    private Long revision;

    public FileStat() {
    }

    /**
     * Stores the seven arguments unchanged, in field order.
     */
    public FileStat(final Long id, final String name, final String path, final String hash, final Long size, final Long modified, final Long revision) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.hash = hash;
        this.size = size;
        this.modified = modified;
        this.revision = revision;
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

    public void setRevision(final Long revision) {
        this.revision = revision;
    }

    public Long getSize() {
        return size;
    }

    public Long getModified() {
        return modified;
    }

    public Long getRevision() {
        return revision;
    }
}
