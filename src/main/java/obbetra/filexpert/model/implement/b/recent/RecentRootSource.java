/*
 * Supplies a single root entry for the recent list, labelled by a string resource and pointing at
 * "/", the path RecentFile treats as home.
 */
package obbetra.filexpert.model.implement.b.recent;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class RecentRootSource extends FileEntryFactory {

    @Override
    public List getItems() {
        List roots = new ArrayList();
        roots.add(createEntry(R.string.pn, 0x4100, 0, "/", 0, 0));
        return roots;
    }
}
