/*
 * Shows an open dialog for a search result with two choices: go to where the result lives, or open
 * the file itself. The click handler compares the label text at the clicked index with the
 * localized strings, fetched through the FileLister instance, to pick the action. The page data
 * passed in does the navigation, and FileOperator handles opening.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;

public class SearchResultOpenListener {
	public static int[] MENU_IDS = { R.string.open_location,
			R.string.open_file };
	private FeLogicFile file;
	private LegacyPageData mPageData;

	public static void showMenu(final FeLogicFile file, final Context context,
			final LegacyPageData pageData) {
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The labels are rebuilt from MENU_IDS at click time and passed in as the menuIds
				// array.
				new SearchResultOpenListener(file, pageData).onMenuClick(
						context, MenuIds.toList(context, MENU_IDS), which,
						pageData.getCurrentMode());
			}
		};

		new AlertDialog.Builder(context).setTitle(R.string.operation)
				.setItems(MenuIds.toList(context, MENU_IDS), listener).show();
	}

	public SearchResultOpenListener(FeLogicFile file, LegacyPageData pageData) {
		this.file = file;
		this.mPageData = pageData;
	}

	public void onMenuClick(Context context, CharSequence[] menuIds, int which,
			int curMode) {
		FileLister lister = (FileLister) context;

		// TextUtils.equals compares the character contents, so a String label and a styled label
		// with the same text still match.
		if (TextUtils.equals(menuIds[which], FileLister.getInstance().getString(
				R.string.open_location))) {

			StatisticsHelper.recordActionIdClick(curMode, 34, 4);
			String path;
			// For a plain file open its parent folder
			if (file.getType() == 0) {
				path = file.getParentLogicFile().getPath();
			} else {
				path = file.getPath();
			}

			// Navigates with the handle mode of the result's own provider; curMode is used only
			// for the statistics record.
			mPageData.gotoDirGeneric(path, file.getAttachedDataProvider()
					.getHandleMode());
		} else if (TextUtils.equals(menuIds[which], FileLister.getInstance().getString(
				R.string.open_file))) {

			// Opening is handed off entirely, and no statistics are recorded for this entry.
			FileOperator.perform_file_operation(file, lister);
		}
	}
}
