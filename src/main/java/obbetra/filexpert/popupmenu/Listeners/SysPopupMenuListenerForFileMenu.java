/*
 * Shows a shorter system menu (mount, settings, feedback, exit), built like the main one from
 * matching ID and key arrays, where an empty key hides an entry. showMenu blanks the mount key
 * when root is off, and ids() keeps the IDs whose keys are not empty. A tap is handled by
 * SysPopupMenuListener.onMenuClick using this class's visible ID list. This class's own
 * onMenuClick records a statistics click before feedback and settings.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.feedback.FeedbackActivity;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.MenuIds;

public class SysPopupMenuListenerForFileMenu {
	private BaseFragment mFragment;
	public static final int[] MENU_IDS = {R.string.menu_mount_system,
		R.string.settings, 
		R.string.feedback, R.string.exit_app };
			
	/**
	 * Matches MENU_IDS by index; element 0 is rewritten on every showMenu call, so the mount entry
	 * follows the current root setting.
	 */
	private static final String[] MENU_KEYS = { "mount","settings", "feedback", "exit" };

	public SysPopupMenuListenerForFileMenu(BaseFragment fragment) {
		mFragment = fragment;
	}
	
	public static void showMenu(final Context context,final BaseFragment baseFragment) {

		
		if(FeApp.getSettings().isRootEnabled()){
			MENU_KEYS[0]="mount";
		}else
			MENU_KEYS[0]="";
				
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The tap goes to SysPopupMenuListener.onMenuClick with IDs from this class; all
				// four IDs here are ones that method handles.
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
	 * Same compaction as the main menu: with root off the result is {settings, feedback, exit}, in
	 * that order.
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

	public void onMenuClick(final Context context, ArrayList<Integer> menu_ids,
			int which) {
		if (context instanceof FileLister) {
			final FileLister lister = (FileLister) context;
			// The handle mode is read before dispatch so it can be passed to the statistics calls;
			// this needs a current provider.
			int curMode = lister.getCurrentProvider().getHandleMode();
			if (menu_ids.get(which) == R.string.menu_mount_system) {
				MountMenuListener.showMenu(mFragment, context);
			} else if (menu_ids.get(which) == R.string.exit_app) {
				lister.finish();
			}else if (menu_ids.get(which) == R.string.feedback) {
				// The click is recorded before the feedback screen opens.
				StatisticsHelper.recordActionIdClick(curMode,46,4);
				FeedbackActivity.goFeedback(lister);
			}  else if (menu_ids.get(which) == R.string.settings) {
				StatisticsHelper.recordActionIdClick(curMode,45,4);
				lister.openSettings();
			}
			
		}
	}

	
}
