/*
 * Describes one share link: id, permission code, URL, an expiry value, an optional password, a
 * download limit, creation time, token, owner name and status code. All fields are boxed or String
 * and are filled by the full constructor or by setters. No method checks expiry, counts downloads
 * or compares the password, so those rules belong to callers.
 */
package obbetra.filexpert.orm.dao;

public class ShareLink {
    private Long id;
    private Integer permission;
    private String url;
    /**
     * An Integer whose unit is set by the caller; null means no value was stored.
     */
    private Integer expiresIn;
    /**
     * A plain String, returned as-is by getPassword.
     */
    private String password;
    private Integer maxDownloads;
    /**
     * A String rather than the numeric stamps used by the file classes, so it is stored and
     * returned without parsing.
     */
    private String createdAt;
    private String token;
    private String ownerName;
    private Integer status;

    public ShareLink() {
    }

    /**
     * Parameter order matches the fields. permission, expiresIn, maxDownloads and status are all
     * Integer, so their positions must not be swapped.
     */
    public ShareLink(final Long id, final Integer permission, final String url, final Integer expiresIn, final String password, final Integer maxDownloads, final String createdAt, final String token, final String ownerName, final Integer status) {
        this.id = id;
        this.permission = permission;
        this.url = url;
        this.expiresIn = expiresIn;
        this.password = password;
        this.maxDownloads = maxDownloads;
        this.createdAt = createdAt;
        this.token = token;
        this.ownerName = ownerName;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setPermission(final Integer permission) {
        this.permission = permission;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public Integer getPermission() {
        return permission;
    }

    public void setExpiresIn(final Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public void setMaxDownloads(final Integer maxDownloads) {
        this.maxDownloads = maxDownloads;
    }

    public void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setOwnerName(final String ownerName) {
        this.ownerName = ownerName;
    }

    public Integer getMaxDownloads() {
        return maxDownloads;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getToken() {
        return token;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public Integer getStatus() {
        return status;
    }
}
