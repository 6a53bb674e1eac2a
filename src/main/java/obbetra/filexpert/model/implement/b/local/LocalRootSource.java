/*
 * Supplies a single root entry for local browsing, labelled by a string resource and pointing at
 * the filesystem root "/".
 */
package obbetra.filexpert.model.implement.b.local;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class LocalRootSource extends FileEntryFactory {

    @Override
    public List getItems() {
        List roots = new ArrayList();
        roots.add(createEntry(R.string.px,
                0x4200, 0, "/", 0, 0));
        return roots;
    }
}
