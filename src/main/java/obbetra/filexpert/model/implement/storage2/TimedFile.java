/*
 * Extends File with a settable timestamp and with equality by name and construction-time
 * modification time, so recent-file sets drop duplicates found by different scans.
 */
package obbetra.filexpert.model.implement.storage2;

import java.io.File;

/**
 * A file carrying a separately stored timestamp, used to order and group recent files.
 */
public class TimedFile extends File{

    /**
     * Stays zero until setTimestamp is called.
     */
    private long timestamp;
    protected String path;
    protected String name;
    protected long modifiedTime;

    public TimedFile(String path) {
        super(path);
        this.path = path;
        this.name = this.getName();
        // Captured once at construction, so later changes on disk don't affect equals.
        this.modifiedTime = this.lastModified();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TimedFile) {
            TimedFile file = (TimedFile) obj;
            // The path is ignored, so same-named files in different folders with equal
            // modification times count as equal.
            if (file.getName().equals(this.name) && file.modifiedTime == this.modifiedTime) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name only, which fits equals because equal objects always share a name.
        return this.name.hashCode();
    }
}
