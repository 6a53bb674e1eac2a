/*
 * Holds one favorite entry as a mutable bean with a record id, name, path, type string, parent id,
 * creation time and sort order. All seven fields are nullable objects, reached only through plain
 * getters and setters, and nothing is checked or derived here.
 */
package obbetra.filexpert.orm.dao;

public class Favorite {
    private Long recordId;
    private String name;
    private String path;
    private String type;
    private Long parentId;
    private Long createdAt;
    private Long sortOrder;

    public Favorite() {
    }

    /**
     * Assigns all seven fields in parameter order, with parentId before createdAt and sortOrder,
     * so positional callers must follow this order rather than the order of the setters.
     */
    public Favorite(Long recordId, String name, String path, String type, Long parentId, Long createdAt, Long sortOrder) {
        this.recordId = recordId;
        this.name = name;
        this.path = path;
        this.type = type;
        this.parentId = parentId;
        this.createdAt = createdAt;
        this.sortOrder = sortOrder;
    }

    public Long getRecordId() {
        return this.recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Long getParentId() {
        return this.parentId;
    }

    public Long getCreatedAt() {
        return this.createdAt;
    }

    public Long getSortOrder() {
        return this.sortOrder;
    }

}
