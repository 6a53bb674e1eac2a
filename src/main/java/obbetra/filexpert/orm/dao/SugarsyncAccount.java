package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "SUGARSYNC_ACCOUNT".
 */
public class SugarsyncAccount {

    private Long id;
    private String account;
    private String token;
    private String refreshToken;
    private Long totalSize;
    private Long leftSize;
    private Long loginTime;
    private String useUrl;

    public SugarsyncAccount() {
    }

    public SugarsyncAccount(Long id, String account, String token, String refreshToken, Long totalSize, Long leftSize, Long loginTime, String useUrl) {
        this.id = id;
        this.account = account;
        this.token = token;
        this.refreshToken = refreshToken;
        this.totalSize = totalSize;
        this.leftSize = leftSize;
        this.loginTime = loginTime;
        this.useUrl = useUrl;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public Long getLeftSize() {
        return leftSize;
    }

    public void setLeftSize(Long leftSize) {
        this.leftSize = leftSize;
    }

    public Long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Long loginTime) {
        this.loginTime = loginTime;
    }

    public String getUseUrl() {
        return useUrl;
    }

    public void setUseUrl(String useUrl) {
        this.useUrl = useUrl;
    }

    public String getAccessToken() {
        return token;
    }

    public void setAccessToken(String token) {
        this.token = token;
    }

    public String getUserUrl() {
        return useUrl;
    }

    public String getRootName() {
        return account;
    }
}
