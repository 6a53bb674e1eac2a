/*
 * Handles a file whose format has no known handler by showing a dialog titled with its upper-cased
 * extension. One shared click listener sends the positive button to a web page that looks for an
 * app for that extension, and the neutral button to the unknown-file open menu. The negative
 * button has no listener and only dismisses.
 */
package obbetra.filexpert.util;

import android.app.Activity;
import android.content.DialogInterface;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.popupmenu.Listeners.UnknowFileOpenListener;

public class FormatChecker {
	public static void startFormatCheckProcess(final FeLogicFile format, final Activity activity) {
		final String format_name = FileOperator.getExtendFileName(format);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == AlertDialog.BUTTON_POSITIVE) {
					startFindHandler(format_name, activity);
				}else if(which == AlertDialog.BUTTON_NEUTRAL) {
					UnknowFileOpenListener.showMenu(activity, format);
				}
			}
		};
		// On the else branch the neutral button carries the "yes" label and there is no positive
		// button, so "yes" opens the file-open menu instead of the web search.
		if (!FeUpdater.isDisChannelGoapkandTstore()) {
			new AlertDialog.Builder(activity).setTitle(format_name.toUpperCase()).setMessage(R.string.no_file_handler)
					.setPositiveButton(R.string.type_yes, listener).setNeutralButton(R.string.installed_type, listener)
					.setNegativeButton(R.string.type_no, null).show();
		} else {
			new AlertDialog.Builder(activity).setTitle(format_name.toUpperCase())
					.setMessage(R.string.cannot_open_file_note).setNeutralButton(R.string.type_yes, listener)
					.setNegativeButton(R.string.type_no, null).show();
		}
	}

	/**
	 * Pushes a browser page onto the current fragment of the FileLister singleton, using the
	 * address ServerAddress builds for the extension.
	 */
	public static void startFindHandler(String format, Activity activity) {
		FileLister.getInstance().getCurrentFragment()
				.pushPageData(new WebBrowserPageData(ServerAddress.getOpenAppAddress(activity, format)));
	}

}
