/*
 * Offers delete and edit for the saved server at a given list position, acting on the FileLister's
 * server manager. Edit copies the stored settings into the lister's server fields and then opens
 * the server dialog.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.R;

public class SmbServerPopupMenuListener implements FePopuMenuListener {

	private int mServerPosition;
	public static final int[] MENU_IDS = { R.string.delete, R.string.edit };

	public static void showMenu(Context context, int po) {
		FePopupMenu dlg = null;
		dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.smb_ser_oper), context);
		dlg.registerOnClickListener(new SmbServerPopupMenuListener(po));
		dlg.popup();
	}

	public SmbServerPopupMenuListener(int position) {
		mServerPosition = position;
	}

	@Override
	public void onClick(int id, Context context) {
		FileLister lister = (FileLister) context;

		switch (id) {
		case R.string.delete:
			// The cache update and refresh follow the removal so the listing stops showing the
			// deleted server.
			lister.mServerMgr.remove(mServerPosition);
			lister.mServerMgr.SmbServerUpdateCache();
			lister.refresh();
			break;
		case R.string.edit:
			lister.server_domain = lister.mServerMgr.getDomain(mServerPosition);
			lister.server_ip = lister.mServerMgr.getIp(mServerPosition);
			lister.server_port = lister.mServerMgr.getPort(mServerPosition);
			lister.server_user = lister.mServerMgr.getUserName(mServerPosition);
			lister.server_pass = lister.mServerMgr.getPassword(mServerPosition);
			lister.server_any = lister.mServerMgr.isAllowAny(mServerPosition);
			lister.server_encode = lister.mServerMgr.getEncode(mServerPosition);
			// The stored type also decides which layout initView builds below.
			lister.createdNetworkMode = lister.mServerMgr.getType(mServerPosition);
			lister.m_smb_dlg_mode = 1;

			// If the dialog already exists, its view is reloaded from these fields before
			// showDialog. Domain and encoding are stored on the lister but are not passed to
			// setParameters.
			if (lister.mSmbIpDlg != null) {
				lister.mSmbIpDlg.setParameters(lister.server_ip, lister.server_port, lister.server_user, lister.server_pass, lister.server_any, lister.m_smb_dlg_mode);
				lister.mSmbIpDlg.initView(lister.createdNetworkMode);
			}
			lister.showDialog(R.id.smb_ip_dlg);
			break;
		default:
			break;
		}

	}

}
