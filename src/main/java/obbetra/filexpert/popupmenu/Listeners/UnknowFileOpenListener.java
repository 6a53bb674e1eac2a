/*
 * Offers "open as" choices for a file. Each choice maps to a MIME type pattern that is passed with
 * the file and the lister to FileOperator.open_file_with_type. showMenu captures the file, and
 * each tap creates an instance that holds it.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;

public class UnknowFileOpenListener {

	/**
	 * The order here is the display order; onMenuClick maps a tapped position back to an ID
	 * through the same array.
	 */
	public static final int[] MENU_IDS = { R.string.images, R.string.music, R.string.video, R.string.text,  R.string.choose_app };

	private FeLogicFile file;

	public UnknowFileOpenListener(FeLogicFile target) {
		this.file = target;
	}

	public void onMenuClick(Context context, ArrayList<Integer> menu_ids,
			int which) {

		FileLister lister = (FileLister) context;
		if (menu_ids.get(which)==R.string.images) {
			FileOperator.open_file_with_type(
					file, "image/*", lister);
		} else if (menu_ids.get(which)==R.string.music) {
			FileOperator.open_file_with_type(
					file, "audio/*", lister);
		} else if (menu_ids.get(which)==R.string.video) {
			FileOperator.open_file_with_type(
					file, "video/*", lister);
		} else if (menu_ids.get(which)==R.string.text) {
			FileOperator.open_file_with_type(
					file, "text/plain", lister);
		} else if (menu_ids.get(which) == R.string.choose_app) {
			FileOperator.open_file_with_type(
					file, "*/*", lister);
		}
	}

	public static void showMenu(final Context context, FeLogicFile file) {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				UnknowFileOpenListener t = new UnknowFileOpenListener(file);
				t.onMenuClick(context, ArrayToArrayList.toList(MENU_IDS), which);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.openas).setItems( MenuIds.toList(context,MENU_IDS), listener);
		builder.show();

	}
}
