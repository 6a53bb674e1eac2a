/*
 * Node of the in-memory tree that addToTree builds from archive entry names. Each node holds its
 * full path as name, a directory flag, and the entry object as data, which is null for folders
 * known only from path prefixes. Children are kept in an ArrayMap keyed by their full paths, so
 * adding the same key again replaces the earlier child.
 */
package obbetra.filexpert.model.implement.archive2;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import obbetra.filexpert.util2.FileUtils;

public class ArchiveNode {
    private String name;
    private Object data;
    private boolean isDir;
    private ArrayMap children;

    public ArchiveNode(String name, boolean isDir, Object data) {
        this.name = name;
        this.isDir = isDir;
        this.data = data;
        this.children = new ArrayMap();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addChild(String key, ArchiveNode child) {
        this.children.put(key, child);
    }

    public String getPath() {
        // The last segment of name, which callers show as the entry's name. For example,
        // "/x.zip/a/" gives "a".
        return FileUtils.getFileName(this.name);
    }

    public boolean isDirectory() {
        return this.isDir;
    }

    public Object getData() {
        return this.data;
    }

    public Map getChildren() {
        return this.children;
    }
}
