/*
 * Serves a storage tree that opens at the external storage root and turns each path into an
 * archive view or a RecentFileItem. Searches filter the list that RecentFileItem.listChildren last
 * stored. The sortItems override does nothing, so ordering comes only from the explicit base sort
 * in doAction.
 */
package obbetra.filexpert.model.implement.storage2;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.archive.ArchiveFactory;
import obbetra.filexpert.model.implement.file.FileDataStore;
import obbetra.filexpert.util.ArchiveUtils;

public class StorageRootList extends FileDataStore {

    public StorageRootList(int mode) {
        super(mode);
    }

    @Override
    public List listItems(int mode, String... args) {
        // Needs recentList already filled by listChildren and at least one query string in args.
        // Matching is a case-insensitive substring test on the name, and files deleted since the
        // scan are dropped.
        List<TimedFile> recentList = RecentFileItem.recentList;
        List list = new ArrayList();
        for(TimedFile file: recentList) {
            if(file.getName().toLowerCase().contains(args[0].toLowerCase()) && file.exists()) {
                list.add(new RecentFileItem(file));
            }
        }
        return list;
    }

    @Override
    protected void sortItems(List items, int mode, int ord) {
    }

    @Override
    public void doAction(int mode, String srcPath, int ord, int scrollToTop, int refreshMode) {
        // After the base action, applies the base sort with fixed arguments, because the
        // overridden sortItems does nothing.
        super.doAction(mode, srcPath, ord, scrollToTop, refreshMode);
        super.sortItems(this.items, 4, 2);
    }

    @Override
    protected FileInfo createItem(String s, int mode) {
        // Archive paths open through ArchiveFactory with an empty second argument; every other
        // path becomes a RecentFileItem.
        return ArchiveUtils.isArchiveFile(s)? ArchiveFactory.open(s, ""): new RecentFileItem(s);
    }

    @Override
    protected String defaultPathFor(int mode) {
        // Returns the same root for every mode.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

}
