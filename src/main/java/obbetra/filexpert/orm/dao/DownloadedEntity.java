package obbetra.filexpert.orm.dao;

/**
 * Entity mapped to table "DOWNLOADED".
 */
public class DownloadedEntity {

    private Long id;
    private String name;
    private String fileUrl;
    private String tempPath;
    private String path;
    private Boolean isFolder;
    private Long size;
    private Long finishedSize;
    private Long lastModified;
    private String mimeType;
    private Integer curStatus;
    private String fileMd5;
    private Integer threadNum;

    public DownloadedEntity() {
    }

    public DownloadedEntity(Long id, String name, String fileUrl, String tempPath, String path, Boolean isFolder, Long size, Long finishedSize, Long lastModified, String mimeType, Integer curStatus, String fileMd5, Integer threadNum) {
        this.id = id;
        this.name = name;
        this.fileUrl = fileUrl;
        this.tempPath = tempPath;
        this.path = path;
        this.isFolder = isFolder;
        this.size = size;
        this.finishedSize = finishedSize;
        this.lastModified = lastModified;
        this.mimeType = mimeType;
        this.curStatus = curStatus;
        this.fileMd5 = fileMd5;
        this.threadNum = threadNum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(Boolean isFolder) {
        this.isFolder = isFolder;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(Long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Integer getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(Integer curStatus) {
        this.curStatus = curStatus;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public Integer getThreadNum() {
        return threadNum;
    }

    public void setThreadNum(Integer threadNum) {
        this.threadNum = threadNum;
    }
}
