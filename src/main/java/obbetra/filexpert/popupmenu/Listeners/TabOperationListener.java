/*
 * Handles the long-press menu on a tab, offering to close that tab or to close all tabs. showMenu
 * captures the tab ID; each tap creates an instance holding it and calls removeTab or
 * removeOtherTabs on the lister.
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

/*
 * 这个菜单是长按Tabts上得操作菜单
 */
public class TabOperationListener {
	
	/**
	 * Public, static and not final; both the labels and the click lookup read it, so a change here
	 * affects both.
	 */
	public static int[] MENU_IDS = {R.string.close_tab,R.string.close_all_tabs};
	private int tabId;
	
	public TabOperationListener(int tabId){
		this.tabId = tabId;
	}
	
	public static void showMenu(final Context c,final int id, final String title){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TabOperationListener t = new TabOperationListener(id);
				t.onMenuClick(c, ArrayToArrayList.toList(MENU_IDS), which);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(c)
				.setTitle(title).setItems( MenuIds.toList(c,MENU_IDS), listener);
		builder.show();

	}
	public void onMenuClick(final Context context, ArrayList<Integer> menu_ids, int which) {

		// The cast requires a FileLister context and throws ClassCastException otherwise.
		FileLister lister = (FileLister) context;
		if(menu_ids.get(which)==R.string.close_tab){
			
			lister.removeTab(tabId);;
		}else if(menu_ids.get(which)==R.string.close_all_tabs){
				// The pressed tab's ID is passed to removeOtherTabs.
				lister.removeOtherTabs(tabId);	
		}
	}
	
	

}
