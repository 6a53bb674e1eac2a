package obbetra.filexpert.model.implement.base;

import android.text.TextUtils;

import java.io.Serializable;

import obbetra.filexpert.FeApplication;

/**
 * One entry of a model's root list: a storage volume, a category, a cloud or
 * server account. {@code type} is the model id that lists it, {@code id} its
 * index in that model, {@code accountId} the row of its account (or -1).
 */
public class AccountInfo implements Serializable {
    private int id;
    private int accountId = -1;
    private int type;
    private int titleRes;
    private int count;
    private int lastPosition;
    private int fileFlag;
    private int flags;
    private String name;
    private String title;
    private String path;
    private String rootPath;
    private String summary;
    private String subtitle;
    private String accessToken;
    private String loginPath;
    private String userId;
    private String fullName;
    private String password;
    private String stackSpec;
    private long totalSize;
    private long freeSize;
    private long usedSize;
    private long size;
    private long modifiedTime;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /** The index in its model's list; getTag, getIconRes and getDataKey name the same. */
    public int getIndex() { return id; }
    public int getTag() { return id; }
    public int getIconRes() { return id; }
    public void setIconResId(int index) { this.id = index; }
    public int getDataKey() { return id; }
    public int getSubtype() { return id; }
    /** The id of the model that lists it; getSlot and getDataId name the same. */
    public int getSlot() { return type; }
    public int getDataId() { return type; }
    public int getAccountId() { return accountId; }
    public void setAccountId(long accountId) { this.accountId = (int) accountId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public int getTitleRes() { return titleRes; }
    public void setTitleRes(int titleRes) { this.titleRes = titleRes; }
    public void setTitle(int titleRes) { this.titleRes = titleRes; }
    public void setTitle(String title) { this.title = title; }
    /** The copy-to picker's row text, as the drawer names the entry: the account's (or volume's) name, else its label. */
    public String getTitle() {
        if (title != null) return title;
        return TextUtils.isEmpty(name) && titleRes != 0 ? FeApplication.getContext().getString(titleRes) : name;
    }
    public int getNameRes() { return titleRes; }
    public int getNameResId() { return titleRes; }
    public int getNameId() { return titleRes; }
    public void setNameRes(int nameRes) { this.titleRes = nameRes; }
    public int getLabelRes() { return titleRes; }
    public void setLabelRes(int labelRes) { this.titleRes = labelRes; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getLastPosition() { return lastPosition; }
    public void setLastPosition(int lastPosition) { this.lastPosition = lastPosition; }
    public int getFileFlag() { return fileFlag; }
    public void setFileFlag(int fileFlag) { this.fileFlag = fileFlag; }
    public int getFlags() { return flags; }
    public void setFlags(int flags) { this.flags = flags; }
    public void setStorageType(int storageType) { this.type = storageType; }

    public String getName() { return name; }
    public String getLabel() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getRootPath() { return rootPath != null ? rootPath : path; }
    public void setRootPath(String rootPath) { this.rootPath = rootPath; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getSubtitle() { return subtitle != null ? subtitle : summary; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getToken() { return accessToken; }
    public String getLoginPath() { return loginPath; }
    public void setLoginPath(String loginPath) { this.loginPath = loginPath; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    /** The account's name is its display name: one value, under the names its callers use. */
    public String getAccountName() { return name; }
    public String getAccount() { return name; }
    public void setAccountName(String accountName) { this.name = accountName; }
    public int getAccountType() { return type; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getStackSpec() { return stackSpec; }
    public void setStackSpec(String stackSpec) { this.stackSpec = stackSpec; }

    public long getTotalSize() { return totalSize; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public long getTotalSpace() { return totalSize; }
    public void setTotalSpace(long totalSpace) { this.totalSize = totalSpace; }
    public void setTotal(long total) { this.totalSize = total; }
    public long getFreeSize() { return freeSize; }
    public void setFreeSize(long freeSize) { this.freeSize = freeSize; }
    public long getLeftSpace() { return freeSize; }
    public long getFreeSpace() { return freeSize; }
    public void setFreeSpace(long freeSpace) { this.freeSize = freeSpace; }
    public void setLeftSize(long leftSize) { this.freeSize = leftSize; }
    public void setFree(long free) { this.freeSize = free; }
    public long getUsedSize() { return usedSize; }
    public void setUsedSize(long usedSize) { this.usedSize = usedSize; }
    public void setUsedSpace(long usedSpace) { this.usedSize = usedSpace; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getModifiedTime() { return modifiedTime; }
    public void setModifiedTime(long modifiedTime) { this.modifiedTime = modifiedTime; }
    public void setModified(long modified) { this.modifiedTime = modified; }

    @Override
    public String toString() {
        return name != null ? name : path;
    }
}
