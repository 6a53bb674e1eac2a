/*
 * Supplies a one-entry list whose single entry the inherited createEntry builds from the
 * R.string.yc label and the fixed code 20992, with the other arguments empty or zero.
 */
package obbetra.filexpert.model.implement.file.tools.view;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class ViewItemList extends FileEntryFactory {

    @Override
    public List getItems() {
        ArrayList entries = new ArrayList<>();
        entries.add(createEntry(R.string.yc, 20992, 0, "", 0L, 0L));
        return entries;
    }
}
