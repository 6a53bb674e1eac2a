/*
 * When a file has no handler, shows a dialog titled with its upper-cased extension and offers ways
 * to open it. Outside the market channel there are three choices: look for a handler on a web
 * page, pick from installed apps, or give up with a toast. In the market channel only picking from
 * installed apps and giving up remain.
 */
package obbetra.filexpert;

import obbetra.filexpert.util.FileOperator;

import obbetra.filexpert.util.FeUtil;

import android.app.Activity;
import android.view.View;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.popupmenu.Listeners.UnknowFileOpenListener;
import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.ServerAddress;

public class FormatChecker {
	
	public static void startFormatCheckProcess(final FeLogicFile format,final Activity activity){
		final String format_name= FileOperator.getExtendFileName(format);
		// The body passed here is replaced by setContent in both branches below.
		final MessageBox.DefineDialog dialog = MessageBox.showSimpleInfo(activity,format_name.toUpperCase(),activity.getString(R.string.no_file_handler));
		dialog.setTitle(format_name.toUpperCase());
		if(!FeUpdater.isDisChannelMarket()){
			
			dialog.setContent(activity, activity.getString(R.string.no_file_handler),false);
			dialog.setLeftButtonLst(activity.getString(R.string.type_yes), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startFindHandler(format_name,activity);
					dialog.dismiss();
				}
			});
			dialog.setRightButtonLst(activity.getString(R.string.installed_type), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					UnknowFileOpenListener.showMenu(activity, format);
					
				}
			});
			dialog.setMiddleLst(activity.getString(R.string.type_no), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					FeUtil.showToastSafeWay(R.string.cant_open_file);
				}
			});
		}else{
			
			dialog.setContent(activity, activity.getString(R.string.cannot_open_file_note),false);
			dialog.setLeftButtonLst(activity.getString(R.string.type_yes), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					UnknowFileOpenListener.showMenu(activity, format);
				}
			});
			dialog.setRightButtonLst(activity.getString(R.string.type_no), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					FeUtil.showToastSafeWay(R.string.cant_open_file);
				}
			});
		}
		dialog.show();
	}
	
	/**
	 * Builds a web address from the extension with ServerAddress and pushes it as a new page into
	 * FileLister's current fragment; needs a live FileLister instance.
	 */
	public static void startFindHandler(String format,Activity activity){
		FileLister.getInstance().getCurrentFragment().pushPageData(new WebBrowserPageData(ServerAddress.getOpenAppAddress(activity,format)));
	}
}
