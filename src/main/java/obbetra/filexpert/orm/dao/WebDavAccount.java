package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "WEB_DAV_ACCOUNT".
 */
public class WebDavAccount {

    private Long id;
    private String account;
    private String displayName;
    private String scheme;
    private String host;
    private Integer port;
    private String password;
    private Boolean anonymous;
    private Boolean useHttps;
    private Long totalSize;
    private Long usedSize;

    public WebDavAccount() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * The user, as the edit form reads it. WebDavAccountManager hands the user over as setDisplayName/setAccount
     * and the scheme as setUserName, which the USER_NAME column (its duplicate query's scheme) keeps.
     */
    public String getUserName() {
        return account;
    }

    public void setUserName(String userName) {
        this.scheme = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Boolean anonymous) {
        this.anonymous = anonymous;
    }

    public Boolean getUseHttps() {
        return useHttps;
    }

    public void setUseHttps(Boolean useHttps) {
        this.useHttps = useHttps;
    }

    /** The scheme, which the edit form compares with R.array.a6's names. */
    public String getType() {
        return scheme;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Long getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(Long usedSize) {
        this.usedSize = usedSize;
    }

    public String getUser() {
        return account;
    }

    public Boolean isAnonymous() {
        return anonymous;
    }
}
