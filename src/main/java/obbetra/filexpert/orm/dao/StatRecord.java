package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "STATISTICS".
 */
public class StatRecord {

    private Long id;
    private String keyName;
    private String value;
    private String time;
    private String flag;

    public StatRecord() {
    }

    public StatRecord(Long id, String keyName, String value, String time, String flag) {
        this.id = id;
        this.keyName = keyName;
        this.value = value;
        this.time = time;
        this.flag = flag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setName(String keyName) {
        this.keyName = keyName;
    }

    public void setUserId(String flag) {
        this.flag = flag;
    }
}
