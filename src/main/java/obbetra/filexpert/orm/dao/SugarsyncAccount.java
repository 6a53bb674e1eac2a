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

    // The same accessors under the short names the DAO and some callers use: getters in column
    // order, setters counted per value type.

    public Long a() {
        return id;
    }

    public String b() {
        return account;
    }

    public String c() {
        return token;
    }

    public String d() {
        return refreshToken;
    }

    public Long e() {
        return totalSize;
    }

    public Long f() {
        return leftSize;
    }

    public Long g() {
        return loginTime;
    }

    public String h() {
        return useUrl;
    }

    public void a(Long id) {
        this.id = id;
    }

    public void a(String account) {
        this.account = account;
    }

    public void b(String token) {
        this.token = token;
    }

    public void c(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void b(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void c(Long leftSize) {
        this.leftSize = leftSize;
    }

    public void d(Long loginTime) {
        this.loginTime = loginTime;
    }

    public void d(String useUrl) {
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
