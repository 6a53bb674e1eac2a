/*
 * Acts as the file data store for the document view. It builds a DocumentFolder for every path and
 * uses "/" as the starting path, so browsing begins at the category list.
 */
package obbetra.filexpert.model.implement.document;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FileDataStore;

public class DocumentRoot extends FileDataStore {

    public DocumentRoot(int pathStyle) {
        super(pathStyle);
    }

    @Override
    protected void sortItems(List files, int criteria, int order) {
        // Only sort when the list holds files rather than the category folders
        if (files != null && files.size() > 0 && !((FileInfo) files.get(0)).isDirectory()) {
            super.sortItems(files, criteria, order);
        }
    }

    @Override
    protected FileInfo createItem(String path, int stlye) {
        // Real file paths as well as virtual category paths become DocumentFolder instances.
        return new DocumentFolder(path);
    }

    @Override
    protected String defaultPathFor(int stlye) {
        return "/";
    }
}
