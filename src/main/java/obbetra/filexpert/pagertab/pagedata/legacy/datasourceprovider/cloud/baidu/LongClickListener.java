/*
 * Shows the per-file popup menu for a cloud listing and runs the chosen action. popupMenu creates
 * a new listener for each long-press, stores the pressed file on it, and registers it with a menu
 * built from IDS. On a click, rename and detail act on that stored file. Delete, copy and cut
 * instead go through the page's current provider and its remembered item position, so they rely on
 * the page data still pointing at the pressed row.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu;

import android.app.Activity;
import android.content.Context;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;

class LongClickListener implements FePopuMenuListener {

	/**
	 * String ids that serve both as menu labels and as the action codes matched in onClick.
	 */
	private int[] IDS = { R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail };
	private FeLogicFile file;
	private LegacyPageData mPageData;

	public LongClickListener(LegacyPageData pageData) {
		mPageData = pageData;
	}

	public static void popupMenu(FeLogicFile file, Activity act, LegacyPageData pageData) {
		LongClickListener listener = new LongClickListener(pageData);
		listener.file = file;
		FePopupMenu dlg = new FePopupMenu(listener.IDS, act.getString(R.string.file_operation), act);
		dlg.registerOnClickListener(listener);
		dlg.popup();
	}

	@Override
	public void onClick(int id, Context context) {
		// Actions run only when the menu's context is a FileLister; other contexts are ignored.
		if (context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeDataProvider provider = mPageData.getCurrentProvider();

			switch (id) {
			case R.string.delete:
				FileOperator.deleteProcessFirstStep(provider, mPageData.getItemPosition());
				break;
			case R.string.rename:
				new RenameDlg(lister, file);
				break;
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
			case R.string.copy:
				FileOperator.CopyCutProcess(provider, mPageData.getItemPosition(), false);
				break;
			case R.string.cut:
				FileOperator.CopyCutProcess(provider, mPageData.getItemPosition(), true);
				break;
			}

		}
	}

}
