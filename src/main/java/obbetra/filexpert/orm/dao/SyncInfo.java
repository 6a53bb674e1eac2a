package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "SYNC_INFO".
 */
public class SyncInfo {

    private Long id;
    private Integer syncFlag;
    private String insidePath;
    private Long size;
    private String md5;
    private String checksum;
    private Boolean existed;
    private Boolean synced;
    private Long time;
    private Integer flag;
    private String value;

    public SyncInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(Integer syncFlag) {
        this.syncFlag = syncFlag;
    }

    public String getInsidePath() {
        return insidePath;
    }

    public void setInsidePath(String insidePath) {
        this.insidePath = insidePath;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public Boolean getExisted() {
        return existed;
    }

    public void setExisted(Boolean existed) {
        this.existed = existed;
    }

    public Boolean getSynced() {
        return synced;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean isExisted() {
        return existed;
    }

    public Boolean isSynced() {
        return synced;
    }

    public SyncInfo(Long id, Integer syncFlag, String insidePath, Long size, String md5, String checksum, Boolean existed, Boolean synced) {
        this.id = id;
        this.syncFlag = syncFlag;
        this.insidePath = insidePath;
        this.size = size;
        this.md5 = md5;
        this.checksum = checksum;
        this.existed = existed;
        this.synced = synced;
    }
}
