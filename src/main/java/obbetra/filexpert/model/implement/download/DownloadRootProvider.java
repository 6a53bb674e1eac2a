/*
 * Supplies the single navigation entry for the download view, titled with the same string resource
 * as DownloadFile's root.
 */
package obbetra.filexpert.model.implement.download;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class DownloadRootProvider extends FileEntryFactory {

    @Override
    public List getItems() {
        ArrayList contents = new ArrayList();
        // Passes "/" as the path, whereas the document and recent providers pass an empty string.
        contents.add(createEntry(R.string.xi,
                0x2700,
                0,
                "/",
                0L,
                0L));
        return contents;
    }

}
