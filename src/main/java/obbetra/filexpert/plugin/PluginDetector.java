/*
 * Shows the alert dialogs used when a plugin is missing, invalid or outdated. Each of the three
 * entry points picks a message for the plugin key and looks up that key's package name in
 * PluginManager.SignaturePkgMap. All of them then hand off to showNeedPluginDownloadDialog, whose
 * update button calls FeUtil.donateViaWeb.
 */
package obbetra.filexpert.plugin;

import android.content.Context;
import android.content.DialogInterface;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.R;
import obbetra.filexpert.util.FeUtil;

public class PluginDetector {
	
	/**
	 * For a key that has no entry in SignaturePkgMap, the package name passed on is null.
	 */
	public static void showNeedPluginDialog(final Context context, int pluginKey) {
		showNeedPluginDownloadDialog(context,
				context.getString(R.string.tip),
				context.getString(R.string.need_donate_plugin),
				PluginManager.SignaturePkgMap.get(pluginKey));
	}
	
	public static void showPluginIllegalDialog(final Context context, int pluginKey) {
		showNeedPluginDownloadDialog(context, 
				context.getString(R.string.tip), 
				context.getString(R.string.plugin_illegal),
				PluginManager.SignaturePkgMap.get(pluginKey));
	}

	public static void showPluginNeedUpdateDialog(final Context context, int pluginKey) {
		showNeedPluginDownloadDialog(context, context.getString(R.string.tip), 
				context.getString(R.string.fe_update_prokey_tip), 
				PluginManager.SignaturePkgMap.get(pluginKey));
	}

	/**
	 * The Cancel button has a null listener, so it only closes the dialog. The update button does
	 * the same thing whatever title, message or package name was given.
	 */
	public static void showNeedPluginDownloadDialog(final Context context, String title, 
			String contentText, String packageName) {
		
		new AlertDialog.Builder(context).setTitle(title).setMessage(contentText)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.update_btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FeUtil.donateViaWeb(context);
				}
			}).create().show();
	}
}
