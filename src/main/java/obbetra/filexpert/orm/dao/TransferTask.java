/*
 * Tracks one transfer with a boxed id, name, path and MIME type, plus primitive fields: total and
 * transferred bytes, a completed flag, a retry count, a start stamp and a priority, along with a
 * String state. Besides the plain accessors, several methods under other names read or write these
 * same fields, as noted at each one, so two setters can overwrite each other's value.
 */
package obbetra.filexpert.orm.dao;

public class TransferTask {
    private Long id;
    private String name;
    private String path;
    /**
     * Primitive, so the empty constructor leaves it at 0 rather than null.
     */
    private long bytesTotal;
    private long bytesDone;
    private String mimeType;
    /**
     * False after the empty constructor; setDirectory also writes it.
     */
    private boolean completed;
    private int retryCount;
    private long startedAt;
    private int priority;
    private String state;

    public TransferTask() {
    }

    /**
     * Only id, name, path, mimeType and state can be null; the other six parameters are primitives
     * and take whatever numbers are passed.
     */
    public TransferTask(final Long id, final String name, final String path, final long bytesTotal, final long bytesDone, final String mimeType, final boolean completed, final int retryCount, final long startedAt, final int priority, final String state) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.bytesTotal = bytesTotal;
        this.bytesDone = bytesDone;
        this.mimeType = mimeType;
        this.completed = completed;
        this.retryCount = retryCount;
        this.startedAt = startedAt;
        this.priority = priority;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }

    public void setBytesTotal(final long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCompleted(final boolean completed) {
        this.completed = completed;
    }

    public String getName() {
        return name;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public void setBytesDone(final long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setStartedAt(final long startedAt) {
        this.startedAt = startedAt;
    }

    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public long getBytesDone() {
        return bytesDone;
    }

    public String getMimeType() {
        return mimeType;
    }

    public boolean getCompleted() {
        return completed;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public int getPriority() {
        return priority;
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    /**
     * Returns startedAt, so it always equals getStartedAt.
     */
    public long getParentId() {
        return startedAt;
    }

    /**
     * Stores into priority, which getPriority returns.
     */
    public void setAccountId(int priority) {
        this.priority = priority;
    }

    /**
     * Stores into completed, which getCompleted reads back.
     */
    public void setDirectory(boolean completed) {
        this.completed = completed;
    }

    /**
     * Stores into bytesTotal, which getBytesTotal reads back.
     */
    public void setModifiedTime(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    /**
     * Stores into startedAt, so getStartedAt and getParentId both return the value.
     */
    public void setParentId(long startedAt) {
        this.startedAt = startedAt;
    }

    /**
     * Writes bytesDone rather than a separate size field, and getBytesDone returns it.
     */
    public void setSize(long size) {
        this.bytesDone = size;
    }
}
