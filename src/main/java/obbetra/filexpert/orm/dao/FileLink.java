/*
 * Describes one link record as a mutable bean with an id, URL, title, expiry, hit count, owner,
 * token, an active flag and a parent id. Boxed fields start null and active starts false; nothing
 * is validated or computed.
 */
package obbetra.filexpert.orm.dao;

public class FileLink {
    private Long linkId;
    private String url;
    private String title;
    private Long expiry;
    private Integer hits;
    private String owner;
    private String token;
    /**
     * Primitive, so it reads false until setActive is called, unlike the boxed fields, which read
     * null.
     */
    private boolean active;
    /**
     * Integer here, while linkId and expiry are Long, so a caller passing a long id must narrow it
     * first.
     */
    private Integer parentId;

    public FileLink() {
    }

    /**
     * Sets only the id, URL, hits and expiry; title, owner, token and parentId stay null and
     * active stays false.
     */
    public FileLink(Long linkId, String url, Integer hits, Long expiry) {
        this.linkId = linkId;
        this.url = url;
        this.hits = hits;
        this.expiry = expiry;
    }

    public Long getLinkId() {
        return this.linkId;
    }

    public void setHits(Integer hits) {
        this.hits = hits;
    }

    public void setLinkId(Long linkId) {
        this.linkId = linkId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getUrl() {
        return this.url;
    }

    public void setExpiry(Long expiry) {
        this.expiry = expiry;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getHits() {
        return this.hits;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Long getExpiry() {
        return this.expiry;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isActive() {
        return this.active;
    }

    public String getOwner() {
        return this.owner;
    }

    public String getToken() {
        return this.token;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
