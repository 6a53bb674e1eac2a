package obbetra.filexpert.orm.dao;

/**
 * A DownloadRecord row (table FTP_FILE_INFO) under the names the FTP file items use. FtpFileInfoDao
 * reads its rows as FtpFileInfo, so they cast to either name.
 */
public class FtpFileInfo extends DownloadRecord {

    public Boolean getIsDir() {
        return getIsFolder();
    }

    public void setIsDir(Boolean isDir) {
        setIsFolder(isDir);
    }

    public Long getModifiedTime() {
        return getLastModified();
    }

    public void setModifiedTime(Long modifiedTime) {
        setLastModified(modifiedTime);
    }

    public String getType() {
        return getMimeType();
    }

    public void setType(String type) {
        setMimeType(type);
    }
}
