package obbetra.filexpert.orm.dao;

/**
 * A BoxAccount row under the name the Box model classes use, whose own class is also named
 * BoxAccount. BoxAccountDao reads its rows as BoxAc, so they cast to either name.
 */
public class BoxAc extends BoxAccount {

    public BoxAc() {
    }

    public BoxAc(Long id, String account, String token, String refreshToken, Long totalSize, Long leftSize, Long loginTime) {
        super(id, account, token, refreshToken, totalSize, leftSize, loginTime);
    }

    public String getName() {
        return getAccount();
    }

    public void setName(String name) {
        setAccount(name);
    }

    public String getAccessToken() {
        return getToken();
    }

    public Long getTotalSpace() {
        return getTotalSize();
    }

    public void setTotalSpace(Long totalSpace) {
        setTotalSize(totalSpace);
    }

    public Long getFreeSpace() {
        return getLeftSize();
    }

    public void setFreeSpace(Long freeSpace) {
        setLeftSize(freeSpace);
    }

    public void setCreateTime(Long createTime) {
        setLoginTime(createTime);
    }
}
