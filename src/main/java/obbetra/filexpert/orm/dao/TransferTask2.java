/*
 * Holds one task entry as a mutable bean with a name, title, timestamp, done flag, count, label,
 * size and note. With only the implicit constructor, numbers start at 0, done starts at false and
 * strings start at null.
 */
package obbetra.filexpert.orm.dao;

public class TransferTask2 {
    private String name;
    private String title;
    /**
     * A primitive long, so 0 stands both for unset and for an actual zero; this class does not fix
     * the unit.
     */
    private long timestamp;
    private boolean done;
    private int count;
    private String label;
    private long size;
    private String note;

    public String getTitle() {
        return this.title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public String getName() {
        return this.name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isDone() {
        return this.done;
    }

    public int getCount() {
        return this.count;
    }

    public String getLabel() {
        return this.label;
    }

    public long getSize() {
        return this.size;
    }

    public String getNote() {
        return this.note;
    }

}
