/*
 * Holds the progress of one upload split into chunks: a status code, the current chunk index,
 * total bytes, an upload id, a session URL, local and remote paths, a retry count, a progress
 * value and a chunk size. All fields are boxed and start null; the constructor or the setters fill
 * them, and the getters return them unchanged. Nothing here advances chunkIndex, recomputes
 * progress or checks chunkSize against totalBytes, so callers must keep those values consistent.
 */
package obbetra.filexpert.orm.dao;

public class UploadState {
    /**
     * An Integer holding whatever status code the caller stores; it is the first constructor
     * parameter.
     */
    private Integer statusCode;
    private Integer chunkIndex;
    /**
     * Long, unlike the Integer chunkSize and chunkIndex.
     */
    private Long totalBytes;
    private String uploadId;
    private String sessionUrl;
    private String localPath;
    private String remotePath;
    private Integer retryCount;
    /**
     * An Integer with no range check, so any value, negatives included, is stored.
     */
    private Integer progress;
    private Integer chunkSize;

    public UploadState() {
    }

    /**
     * Takes statusCode first and chunkSize last. Nine of the ten parameters are Integer or String,
     * often beside one of the same type, so positional mistakes still compile.
     */
    public UploadState(final Integer statusCode, final Integer chunkIndex, final Long totalBytes, final String uploadId, final String sessionUrl, final String localPath, final String remotePath, final Integer retryCount, final Integer progress, final Integer chunkSize) {
        this.statusCode = statusCode;
        this.chunkIndex = chunkIndex;
        this.totalBytes = totalBytes;
        this.uploadId = uploadId;
        this.sessionUrl = sessionUrl;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.retryCount = retryCount;
        this.progress = progress;
        this.chunkSize = chunkSize;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final Integer statusCode) {
        this.statusCode = statusCode;
    }

    public void setTotalBytes(final Long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUploadId(final String uploadId) {
        this.uploadId = uploadId;
    }

    public Integer getChunkIndex() {
        return chunkIndex;
    }

    public void setChunkIndex(final Integer chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setSessionUrl(final String sessionUrl) {
        this.sessionUrl = sessionUrl;
    }

    public Long getTotalBytes() {
        return totalBytes;
    }

    public void setRetryCount(final Integer retryCount) {
        this.retryCount = retryCount;
    }

    public void setLocalPath(final String localPath) {
        this.localPath = localPath;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setProgress(final Integer progress) {
        this.progress = progress;
    }

    public void setRemotePath(final String remotePath) {
        this.remotePath = remotePath;
    }

    public String getSessionUrl() {
        return sessionUrl;
    }

    public void setChunkSize(final Integer chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public Integer getProgress() {
        return progress;
    }

    public Integer getChunkSize() {
        return chunkSize;
    }
}
