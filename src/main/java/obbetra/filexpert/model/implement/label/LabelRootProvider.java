/*
 * Supplies the one top-level entry for the labels area, whose path is the separator followed by
 * the lc string.
 */
package obbetra.filexpert.model.implement.label;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

/**
 * Label root content provider
 *
 */
public class LabelRootProvider extends FileEntryFactory {

	@Override
	public List getItems() {
		List fileList = new ArrayList();
		// This path matches the root that LabelItem and DbLabelManager build, so opening the entry
		// lists all labels.
		AccountInfo labelRooter = createEntry(R.string.lc, 17152, 0,
				File.separator + context.getString(R.string.lc), 0L, 0L);
		fileList.add(labelRooter);
		return fileList;
	}

}
