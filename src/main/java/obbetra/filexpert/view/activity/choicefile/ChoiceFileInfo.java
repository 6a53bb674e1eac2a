/*
 * Bundles one choosable file entry: a display name, the backing File, an integer kind and a
 * subtitle, all fixed at construction, plus a selection flag that can change.
 */
package obbetra.filexpert.view.activity.choicefile;

import java.io.File;

public class ChoiceFileInfo {
    private String name;
    private File file;
    private int kind;
    private String subtitle;
    /**
     * Every entry starts selected until setSelected(false) is called.
     */
    private boolean selected = true;

    /**
     * All four values are stored as given, with no null checks.
     */
    public ChoiceFileInfo(String name, File file, int kind, String subtitle) {
        this.name = name;
        this.file = file;
        this.kind = kind;
        this.subtitle = subtitle;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public int getKind() {
        return kind;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
