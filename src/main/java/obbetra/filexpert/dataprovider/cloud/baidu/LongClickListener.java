/*
 * Shows a file-operation menu for one cloud entry and dispatches the chosen item. popupMenu
 * creates a new instance holding the file, fills the dialog from IDS, and maps the clicked index
 * back to a string id through a list copied in the same order.
 */
package obbetra.filexpert.dataprovider.cloud.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dialog.RenameDlg;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.ShowFileDetail;

class LongClickListener {
	private LegacyPageData mPageData;
	private FeLogicFile file;

	/**
	 * Menu order: both the dialog labels and the index-to-id lookup follow it, so reordering here
	 * changes both together.
	 */
	private int[] IDS = { R.string.copy, R.string.cut, R.string.delete, R.string.rename,
			R.string.detail };

	public LongClickListener(LegacyPageData pageData) {
		mPageData = pageData;
	}

	public static void popupMenu(FeLogicFile file, final Activity act, LegacyPageData pageData) {
		final LongClickListener p = new LongClickListener(pageData);
		p.file = file;

		final ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < p.IDS.length; i++) {
			ids.add(p.IDS[i]);
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				p.onMenuClick(act, ids, which);

			}
		};

		new AlertDialog.Builder(act).setTitle(R.string.file_operation)
				.setItems(MenuIds.toList(act, p.IDS), listener).show();
	}

	/**
	 * Does nothing unless context is a FileLister. Copy, cut and delete act on the page's current
	 * provider at the page's item position, while rename and detail use the file stored by
	 * popupMenu.
	 */
	public void onMenuClick(Context context, ArrayList<Integer> menuIds, int which) {
		if (context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeDataProvider provider = mPageData.getCurrentProvider();

			if (menuIds.get(which) == R.string.copy) {
				FileOperator.CopyCutProcess(provider, mPageData.getItemPosition(), false);
			} else if (menuIds.get(which) == R.string.cut) {
				FileOperator.CopyCutProcess(provider, mPageData.getItemPosition(), true);
			} else if (menuIds.get(which) == R.string.delete) {
				FileOperator.deleteProcessFirstStep(provider, mPageData.getItemPosition());
			} else if (menuIds.get(which) == R.string.rename) {
				new RenameDlg(lister, file);
			} else if (menuIds.get(which) == R.string.detail) {
				ShowFileDetail.showDetail(file, lister);
			}
		}
	}
}
