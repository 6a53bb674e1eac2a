/*
 * Holds the state of one sync entry as a mutable bean with a key, hash, owner, start and end
 * offsets, total bytes, a paused flag, a retry count, an error message, a size and a count. There
 * is only the implicit no-argument constructor, so numeric fields start at 0, paused starts at
 * false and strings start at null.
 */
package obbetra.filexpert.orm.dao;

public class SyncRecord {
    private String key;
    private String hash;
    private String owner;
    /**
     * Primitive longs cannot hold null, so 0 serves both for an unset offset and for a real offset
     * of zero.
     */
    private long startOffset;
    private long endOffset;
    private long totalBytes;
    private boolean paused;
    /**
     * Stored as given; setRetries neither increments nor bounds it, so callers keep the count
     * themselves.
     */
    private int retries;
    private String errorMessage;
    private long size;
    private int count;

    public String getKey() {
        return this.key;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public long getStartOffset() {
        return this.startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public long getEndOffset() {
        return this.endOffset;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getHash() {
        return this.hash;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public int getRetries() {
        return this.retries;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
