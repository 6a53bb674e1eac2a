/*
 * Supplies the single navigation entry for the recent view, titled with the same string resource
 * as RecentFile's root.
 */
package obbetra.filexpert.model.implement.recent;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class RecentRootProvider extends FileEntryFactory {

    @Override
    public List getItems() {
        ArrayList contents = new ArrayList();
        // Passes an empty path, as the document provider does.
        contents.add(createEntry(R.string.cx,
                0x2600,
                0,
                "",
                0L,
                0L));
        return contents;
    }

}
