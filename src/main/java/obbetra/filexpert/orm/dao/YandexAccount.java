package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "YANDEX_ACCOUNT".
 */
public class YandexAccount {

    private Long id;
    private String account;
    private String token;
    private String refreshToken;
    private Long totalSize;
    private Long leftSize;
    private Long loginTime;

    public YandexAccount() {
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
}
