/*
 * Shows the main system menu, built from two static arrays that match by index: MENU_IDS holds
 * string IDs and MENU_KEYS holds keys, where an empty key hides that entry. Each showMenu call
 * edits MENU_KEYS in place from the root setting and the donation plugin, then ids() keeps only
 * the visible IDs. Both the labels and the click lookup call ids(), so dialog positions line up
 * with IDs. A tap creates a new instance holding the fragment, and onMenuClick acts on the chosen
 * string ID. Because the arrays are static, edits last across calls.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.feedback.FeedbackActivity;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.SysInfo;

public class SysPopupMenuListener {
	private BaseFragment mFragment;
	/**
	 * MENU_IDS and MENU_KEYS must stay the same length and in the same order; the references are
	 * final, but their elements are rewritten at runtime.
	 */
	public static final int[] MENU_IDS = { R.string.menu_mount_system,R.string.settings, R.string.donation,
		R.string.feedback, R.string.exit_app };
	private static final String[] MENU_KEYS = { "mount","settings", "donation", "feedback", "exit" };

	public SysPopupMenuListener(BaseFragment fragment) {
		mFragment = fragment;
	}

	public static void showMenu(final Context context,final BaseFragment baseFragment) {
		FileLister lister = (FileLister) context;
		if(FeApp.getSettings().isRootEnabled()){
			MENU_KEYS[0]="mount";
		}else
			MENU_KEYS[0]="";
		// The donation key is blanked when the plugin is present, and no code in this class fills
		// it in again.
		if (FeApp.getHasDonatePlugin() ) {
			MENU_KEYS[2]="";
		}
		
		changeMenu(lister);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SysPopupMenuListener c = new SysPopupMenuListener(baseFragment);
				c.onMenuClick(context, ArrayToArrayList.toList(ids()), which);
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.operation)
				.setItems(MenuIds.toList(context,ids()), listener);
		builder.show();
	}

	/**
	 * Counts the keys that are not empty, then copies the matching IDs in order. Example: with
	 * root off and the plugin present, the keys are "", settings, "", feedback, exit, so sum is 3
	 * and the result is {settings, feedback, exit}; the second loop stops once index reaches sum.
	 */
	private static int[] ids() {
		int sum = 0;
		int index =0;
		for (int i = 0; i < MENU_KEYS.length; i++) {
			if(!"".equals(MENU_KEYS[i]))
				sum+=1;
		}
		int a[] = new int[sum];
		for(int i =0;i<MENU_KEYS.length&&index!=sum;i++){
			if(!"".equals(MENU_KEYS[i]))
				a[index++] = MENU_IDS[i];
		}
		return a;
	}
	// Switches toggle labels for the keys present in the menu
	private static void changeMenu(FileLister fl) {

		
		int i;
		
		
		// Each label swap happens only when replacedIndex finds the key; a result of -1 leaves
		// MENU_IDS unchanged.
		i = replacedIndex("tabs_ope");
		if (i != -1) {
			if(fl.m_TabDisplay){
				MENU_IDS[i] = R.string.hide_tabs;
			}else{
				i = replacedIndex("tabs_ope");
				MENU_IDS[i] = R.string.show_tabs;
			}
		}
		
		replacedIndex("grid_batch");
		i = replacedIndex("view_mode");
		if (i != -1) {
			if(FeApp.getSettings().getFeViewMode() == 1){
				MENU_IDS[i] = R.string.view_grid_mode;
			}else{
				MENU_IDS[i] = R.string.view_list_mode;
			}
		}
	}

	/**
	 * Linear search that returns the first index whose key equals the given key, or -1; it loops
	 * over MENU_IDS.length but reads MENU_KEYS, so it relies on the two arrays having the same
	 * length.
	 */
	private static int replacedIndex(String key) {
		int index = -1;
		for (int i = 0; i < MENU_IDS.length; i++) {
			if (MENU_KEYS[i].equals(key)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Does nothing unless the context is a FileLister; the ID is looked up by dialog position, so
	 * menu_ids must be the same list the dialog was built from.
	 */
	public void onMenuClick(final Context context, ArrayList<Integer> menu_ids,
			int which) {
		if (context instanceof FileLister) {
			final FileLister lister = (FileLister) context;

			if (menu_ids.get(which) == R.string.menu_mount_system) {
				MountMenuListener.showMenu(mFragment, context);
			} else if (menu_ids.get(which) == R.string.exit_app) {
				lister.finish();
			} else if (menu_ids.get(which) == R.string.settings) {
				lister.openSettings();
			} else if (menu_ids.get(which) == R.string.about) {
					FeDialog.showAboutInfo(lister);
			} else if (menu_ids.get(which) == R.string.info) {
				new AlertDialog.Builder(lister).setTitle(R.string.info)
						.setMessage(SysInfo.getSysInfo())
						.setPositiveButton(R.string.go2web, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i =	new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.filetool.example/"));
								lister.startActivity(i);
							}
							
						}).setNegativeButton(R.string.Okay,
								null).show();
			} else if (menu_ids.get(which) == R.string.show_tabs||menu_ids.get(which)==R.string.hide_tabs) {
					// Flips the tab flag, applies it to the UI, then saves it so the setting
					// matches what is shown.
					lister.m_TabDisplay=!(lister.m_TabDisplay);
					lister.showTabs(lister.m_TabDisplay);
					FeApp.getSettings().setShowTabsState(lister.m_TabDisplay);
			} else if(menu_ids.get(which)==R.string.donation){
				FeUtil.goToShop(mFragment.mPageData, lister);
			} else if(menu_ids.get(which)==R.string.toolbar_cust||menu_ids.get(which)==R.string.grid_batch_off||menu_ids.get(which)==R.string.grid_batch_on){
				// these items have no action
			} 
			else if (menu_ids.get(which) == R.string.view_grid_mode
					|| menu_ids.get(which) == R.string.view_list_mode
					){
				// Switches the view mode between 1 and 2, whichever of the two labels was tapped.
				FeApp.changeViewMode(FeApp.getSettings().getFeViewMode() == 1 ? 2 : 1);
			}else if (menu_ids.get(which) == R.string.feedback) {
				FeedbackActivity.goFeedback(lister);
			}
		}
	}

}
