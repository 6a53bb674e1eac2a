/*
 * Builds the bottom menu grid for the file lister and carries out the action of a tapped entry.
 * executeInit rebuilds the entry list from one of two static tables, chosen by the view mode in
 * the settings. It fills the grid through a MenuAdapter and installs a click listener that reads
 * that same list by position. The batchGrid flag links the two parts: the listener flips it and
 * pushes it to the current page data, and the next executeInit uses it to pick the label of the
 * batch entry.
 */
package obbetra.filexpert.menulistener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.feedback.FeedbackActivity;
import obbetra.filexpert.menu.MenuAdapter;
import obbetra.filexpert.menu.MenuInfo;
import obbetra.filexpert.menu.MenuListenerBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

/**
 * ClassName:NetworkMenuListener<br/>
 * Function: A Implements of MenuListenerBase Class for the menu grid. <br/>
 * 
 */
public class NetworkMenuListener extends MenuListenerBase 
{
	private List<MenuInfo> menus = new ArrayList<MenuInfo>();
	private GridView menuGrid;
	public static final int MENU_SETTING = 1;
	public static final int MENU_AllCHOOSE = 2;
	public static final int MENU_FEEDBACK = 3;
	public static final int MENU_EXIT = 4;
	
	// [menuId,menuNameId,menuIconId]
	private static final int[][] BUTTONS = 
		{
			{MENU_SETTING,R.string.settings,R.drawable.set_up_icon},
			{MENU_FEEDBACK, R.string.feedback, R.drawable.feedback_icon},
			{MENU_EXIT,R.string.exit_text,R.drawable.img_quit_icon},
		}; 
	
	/**
	 * Used in every view mode but 1; unlike BUTTONS it has the batch-select entry and no exit
	 * entry.
	 */
	private static final int[][] BUTTONS_ALLCHOOSE = 
		{
			{MENU_SETTING,R.string.settings,R.drawable.set_up_icon},
			{MENU_AllCHOOSE,R.string.grid_batch_on,R.drawable.select_icon},
			{MENU_FEEDBACK, R.string.feedback, R.drawable.feedback_icon},
			
		}; 
	
	private Activity mAct;
	public NetworkMenuListener(FileLister act) 
	{
		mAct = act;

	}

	/**
	 * Batch-select state; it starts false, each MENU_AllCHOOSE tap flips it, and the next init
	 * reads it to choose between the on and off labels.
	 */
	boolean batchGrid; 
	@Override
	protected void executeInit() 
	{
		// Cleared first so that repeated init calls don't append the entries again.
		menus.clear();
		menuGrid = (GridView) mAct.findViewById(R.id.menu_gridView);
		// every view mode except 1 offers the batch-select entry
		if (FileLister.getInstance().mSettings.getFeViewMode() != 1) 
		{
				for(int i = 0 ; i < BUTTONS_ALLCHOOSE.length ; i++)
				{
					MenuInfo mi;
					int[] btn = BUTTONS_ALLCHOOSE[i];
					// The batch entry ignores the label in its table row and takes grid_batch_off
					// while batch mode is on, grid_batch_on otherwise.
					if(btn[0]==MENU_AllCHOOSE)	{
						if(batchGrid)	mi = new MenuInfo(btn[0],mAct.getString(R.string.grid_batch_off),btn[2],false);
						else	mi = new MenuInfo(btn[0],mAct.getString(R.string.grid_batch_on),btn[2],false);
					}else {
						mi = new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false);
					}
					menus.add(mi);
				}
			}
        else
        {
		    for(int i = 0 ; i < BUTTONS.length ; i++)
		    {
			  int[] btn = BUTTONS[i];
			  MenuInfo mi = new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false);
			  menus.add(mi);
		    }
        }
		MenuAdapter ma = new MenuAdapter(mAct, menus);
		// One column per entry keeps all entries in a single row, e.g. three columns for either
		// table.
		menuGrid.setNumColumns(menus.size());

		menuGrid.setAdapter(ma);		
		menuGrid.setOnItemClickListener(new DefaultMenuClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) 
		    {				
				super.onItemClick(arg0, arg1, pos, arg3);
				// The position indexes menus, the same list the adapter shows, so the id belongs
				// to the tapped cell.
				int menuId = menus.get(pos).menuId;
				// The constructor only accepts a FileLister, so mAct can be cast back.
				FileLister lister = (FileLister) mAct;
				switch (menuId) 
				{
					case MENU_SETTING:lister.openSettings();break;
					// Toggles the flag and applies it to the current fragment's page data, cast to
					// LegacyPageData; the entry's label changes only when executeInit runs again.
					case MENU_AllCHOOSE:
						 if(batchGrid) 	batchGrid=false;
						 else batchGrid = true;
						((LegacyPageData)FileLister.getInstance().getCurrentFragment().getPageData()).setGridBatch(batchGrid);
						break;
					case MENU_FEEDBACK: FeedbackActivity.goFeedback(lister);break;
					case MENU_EXIT:lister.finish();break;
					
				}
				
 		    }

		});
	}

}
