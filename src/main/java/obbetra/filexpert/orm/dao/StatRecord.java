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

    // The same accessors under the short names the DAO and some callers use: getters in column
    // order, setters counted per value type.

    public Long a() {
        return id;
    }

    public String b() {
        return keyName;
    }

    public String c() {
        return value;
    }

    public String d() {
        return time;
    }

    public String e() {
        return flag;
    }

    public void a(Long id) {
        this.id = id;
    }

    public void a(String keyName) {
        this.keyName = keyName;
    }

    public void b(String value) {
        this.value = value;
    }

    public void c(String time) {
        this.time = time;
    }

    public void d(String flag) {
        this.flag = flag;
    }

    public void setName(String keyName) {
        this.keyName = keyName;
    }

    public void setUserId(String flag) {
        this.flag = flag;
    }
}
