/*
 * Holds one chooser entry: a display title, its file, a data id and a navigation stack string,
 * plus an enabled flag that starts true. After construction, only that flag can change.
 */
package obbetra.filexpert.view.activity.choicefile;

import java.io.File;

public class FileEntry {
    private String title;
    private File file;
    private int dataId;
    private String stack;
    private boolean enabled = true;

    public FileEntry(String title, File file, int dataId, String stack) {
        this.title = title;
        this.file = file;
        this.dataId = dataId;
        this.stack = stack;
    }

    public String getTitle() {
        return title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public File getFile() {
        return file;
    }

    public int getDataId() {
        return dataId;
    }

    public String getStack() {
        return stack;
    }
}
