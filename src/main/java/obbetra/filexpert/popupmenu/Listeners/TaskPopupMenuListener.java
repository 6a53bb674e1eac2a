/*
 * Shows a dialog titled kill that holds a single kill item for a list position. A tap creates an
 * instance with the lister and position and passes the item list to onMenuClick, which calls kill
 * when the kill ID is chosen.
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

public class TaskPopupMenuListener{
	
	/**
	 * There is only one entry, so the dialog can only report position 0.
	 */
	private static final int[] itemids = {R.string.kill};

	public TaskPopupMenuListener(FileLister lister, int position) {
	}
	
	public static void showMenu(FileLister fl,int position){
		final FileLister lister = fl;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				TaskPopupMenuListener t = new TaskPopupMenuListener(lister, position);
				t.onMenuClick(lister, ArrayToArrayList.toList(itemids), which);
				
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(lister)
				.setTitle(R.string.kill).setItems(MenuIds.toList(lister, itemids), listener);
		builder.show();
	}

	/**
	 * Acts only when the ID at the tapped position is R.string.kill.
	 */
	public void onMenuClick(Context context, ArrayList<Integer> menu_ids, int which) {
		if (menu_ids.get(which) == R.string.kill) {
			kill();
		}
	}
	
	private void kill(){
		
	}

}
