/*
 * Stores a folder's id, name and path alongside a remote id, a sync token, a last-synced stamp, an
 * account id and a parent id. All values are set through the full constructor or the setters and
 * returned as stored. syncToken can be read through two getters.
 */
package obbetra.filexpert.orm.dao;

public class FolderMapping {
    private Long id;
    private String name;
    private String path;
    private String remoteId;
    /**
     * An opaque String stored as given; both getSyncToken and getToken read it back.
     */
    private String syncToken;
    /**
     * Boxed Long, null until setLastSyncedAt or the constructor supplies a value.
     */
    private Long lastSyncedAt;
    private Long accountId;
    private Long parentId;

    public FolderMapping() {
    }

    /**
     * Parameter order follows the fields: id, name, path, remoteId, syncToken, lastSyncedAt,
     * accountId, parentId.
     */
    public FolderMapping(final Long id, final String name, final String path, final String remoteId, final String syncToken, final Long lastSyncedAt, final Long accountId, final Long parentId) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.remoteId = remoteId;
        this.syncToken = syncToken;
        this.lastSyncedAt = lastSyncedAt;
        this.accountId = accountId;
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

    public void setLastSyncedAt(final Long lastSyncedAt) {
        this.lastSyncedAt = lastSyncedAt;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setAccountId(final Long accountId) {
        this.accountId = accountId;
    }

    public void setRemoteId(final String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setParentId(final Long parentId) {
        this.parentId = parentId;
    }

    public void setSyncToken(final String syncToken) {
        this.syncToken = syncToken;
    }

    public String getSyncToken() {
        return syncToken;
    }

    public Long getLastSyncedAt() {
        return lastSyncedAt;
    }

    public Long getAccountId() {
        return accountId;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * Returns syncToken, the same value as getSyncToken.
     */
    public String getToken() {
        return syncToken;
    }
}
