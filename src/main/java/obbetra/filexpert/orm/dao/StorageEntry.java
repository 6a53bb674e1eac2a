package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "STORAGE".
 */
public class StorageEntry {

    private Long id;
    private String path;
    private Long childrenSize;
    private Integer childrenCount;

    public StorageEntry() {
    }

    public StorageEntry(Long id, String path, Long childrenSize, Integer childrenCount) {
        this.id = id;
        this.path = path;
        this.childrenSize = childrenSize;
        this.childrenCount = childrenCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getChildrenSize() {
        return childrenSize;
    }

    public void setChildrenSize(Long childrenSize) {
        this.childrenSize = childrenSize;
    }

    public Integer getChildrenCount() {
        return childrenCount;
    }

    public void setChildrenCount(Integer childrenCount) {
        this.childrenCount = childrenCount;
    }

    public Integer getCount() {
        return childrenCount;
    }

    public void setCount(Integer childrenCount) {
        this.childrenCount = childrenCount;
    }

    public Long getSize() {
        return childrenSize;
    }

    public void setSize(Long childrenSize) {
        this.childrenSize = childrenSize;
    }
}
