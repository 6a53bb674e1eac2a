/*
 * Supplies a single root entry for SMB, labelled with the s6 string; its path is the separator
 * followed by that same string.
 */
package obbetra.filexpert.model.implement.net.smb.account;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class SmbRootAccounts extends FileEntryFactory {
	@Override
	public List getItems() {
		List roots = new ArrayList();
		roots.add(createEntry(R.string.s6, 18176, 0, File.separator + FeApplication.getInstance().getString(R.string.s6), 0, 0));
		return roots;
	}
}
