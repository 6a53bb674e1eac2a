/*
 * Shows a list of text encodings and passes the text of the chosen resource to a callback.
 * showMenu stores the callback in a static field before showing the dialog, and the click handler
 * reads it later, so the callback given to the most recent showMenu call receives every later
 * choice. The context must be a FileLister.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.MenuIds;

public class EncodeChooseListener {
	public static final int[] MENU_IDS = { R.string.encode_utf8,
			R.string.encode_gb2312, R.string.encode_gbk, R.string.encode_big5,
			R.string.encode_iso8859_1, R.string.encode_cp1251, };

	/**
	 * Static and replaced on each showMenu call; onMenuClick throws NullPointerException if no
	 * showMenu call has set it.
	 */
	private static AfterChooseEncode after;

	public interface AfterChooseEncode {
		public void after(String encoding);
	}

	public static void showMenu(final Context context,
			final AfterChooseEncode after1) {
		after = after1;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EncodeChooseListener listener = new EncodeChooseListener();
				listener.onMenuClick(context, ArrayToArrayList.toList(MENU_IDS),
						which);
			}
		};
		new AlertDialog.Builder(context).setTitle(R.string.encoding)
				.setItems(MenuIds.toList(context, MENU_IDS), listener).show();
	}

	public void onMenuClick(Context context, ArrayList<Integer> menuIds,
			int which) {
		FileLister lister = (FileLister) context;
		// The callback gets the text of the chosen string resource, resolved through the lister.
		after.after(lister.getString(menuIds.get(which)));
	}
}
