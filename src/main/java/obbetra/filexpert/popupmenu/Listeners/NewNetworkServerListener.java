/*
 * Shows a popup of network server kinds. The operation fixed at construction decides whether a
 * pick opens server creation on the FileLister or starts a background search. showMenu builds the
 * menu and registers a new listener that carries the operation. The menu then calls onClick with
 * the chosen string id.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;

import obbetra.filexpert.batch.NetworkServerFinder;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.R;

public class NewNetworkServerListener implements FePopuMenuListener {

	public static final int OPER_NEW = 0;
	public static final int OPER_SEARCH = 1;
	private static final int[] MENU_IDS = { R.string.smb, R.string.ftp };
	private static final int[] MENU_IDS_SMB = { R.string.smb };
	private int oper;

	public static void showMenu(FileLister fl, int operation) {
		FePopupMenu dlg = null;
		// Search mode offers only the SMB entry, so from this menu only the smb branch of onClick
		// is reached in that mode.
		if (operation == OPER_NEW) {
			dlg = new FePopupMenu(MENU_IDS, fl.getString(R.string.oper), fl);

		} else {
			dlg = new FePopupMenu(MENU_IDS_SMB, fl.getString(R.string.oper), fl);
		}
		dlg.registerOnClickListener(new NewNetworkServerListener(operation));
		dlg.popup();
	}

	public NewNetworkServerListener(int oper) {
		this.oper = oper;
	}

	public void onClick(int id, Context context) {
		FileLister fl = (FileLister) context;
		switch (id) {
		case R.string.smb:
			switch (oper) {
			case OPER_NEW:
				// The smb entry maps to kind 0 here and in the search branch, and the ftp entry
				// maps to 1.
				fl.createNetworkServer(0);
				break;
			case OPER_SEARCH: {
				NetworkServerFinder finder = new NetworkServerFinder(
						fl.mServerMgr, 0);
				FeProgressDialog dlg = new FeProgressDialog(fl, finder, false);
				dlg.start();
				break;
			}
			}

			break;
		case R.string.ftp:
			switch (oper) {
			case OPER_NEW:
				fl.createNetworkServer(1);
				break;
			case OPER_SEARCH: {
				NetworkServerFinder finder = new NetworkServerFinder(
						fl.mServerMgr, 1);
				FeProgressDialog dlg = new FeProgressDialog(fl, finder, false);
				dlg.start();
				break;
			}
			}
			break;

		}
	}

}
