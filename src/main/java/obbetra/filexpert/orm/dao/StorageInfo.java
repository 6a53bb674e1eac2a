package obbetra.filexpert.orm.dao;

/**
 * A StorageEntry row under the name the FTP server's cache updates use. StorageDao reads its rows
 * as StorageInfo, so they cast to either name.
 */
public class StorageInfo extends StorageEntry {

    public StorageInfo() {
    }

    public StorageInfo(Long id, String path, Long childrenSize, Integer childrenCount) {
        super(id, path, childrenSize, childrenCount);
    }

    public void setAllChildrenSize(Long size) {
        setChildrenSize(size);
    }

    public void setAllChildrenCount(Integer count) {
        setChildrenCount(count);
    }
}
