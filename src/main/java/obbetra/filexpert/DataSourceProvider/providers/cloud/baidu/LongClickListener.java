/*
 * Shows a popup of file actions for one long-pressed cloud entry and dispatches the chosen action.
 * popupMenu creates a listener that stores the file, and the menu then calls onClick with the
 * chosen string id. Detail and rename act on the stored file. Copy, cut and delete go to
 * FileOperator with the lister's current provider and item position.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.baidu;

import android.app.Activity;
import android.content.Context;

import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.ShowFileDetail;

class LongClickListener implements FePopuMenuListener {
	/**
	 * These string ids label the popup rows and are also the values onClick switches on.
	 */
	private int[] IDS = new int[] { R.string.copy, R.string.cut, R.string.delete,R.string.rename,R.string.detail, };

	private FeLogicFile file;

	public static void popupMenu(FeLogicFile file, Activity act) {
		LongClickListener listener = new LongClickListener();
		listener.file = file;
		FePopupMenu dlg = new FePopupMenu(listener.IDS,
				act.getString(R.string.file_operation), act);
		dlg.registerOnClickListener(listener);
		dlg.popup();
	}

	@Override
	public void onClick(int whichButton, Context act) {
		// The actions need the lister activity, so any other context is ignored.
		if (!(act instanceof FileLister)) {
			return;
		}
		FileLister v = (FileLister) act;
		FeDataProvider provider = FileLister.getCurrentProvider();
		switch (whichButton) {
		case R.string.detail:
			ShowFileDetail.showDetail(file, v);
			break;
		case R.string.copy:
			FileOperator.CopyCutProcess(provider, v.getItemPosition(), false);
			break;
		case R.string.cut:
			FileOperator.CopyCutProcess(provider, v.getItemPosition(), true);
			break;
		case R.string.delete:
			FileOperator.deleteProcessFirstStep(provider, v.getItemPosition());
			break;
		case R.string.rename:
			new RenameDlg(v, file);
			break;
		}
	}
}
