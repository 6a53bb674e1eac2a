/*
 * Supplies a one-entry list whose single entry the inherited createEntry builds from the
 * R.string.b5 label and the fixed code 20736, with the other arguments empty or zero.
 */
package obbetra.filexpert.model.implement.file.tools.category;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class CategoryItemList extends FileEntryFactory {

    @Override
    public List getItems() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        ArrayList entries = new ArrayList<>();
        entries.add(createEntry(R.string.b5, 20736, 0, "", 0L, 0L));
        return entries;
    }
}
