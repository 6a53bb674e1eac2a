/*
 * Builds the menu grid for the main page from one fixed table of four buttons and dispatches taps
 * to search, feedback, settings and the about dialog. executeInit clears and refills menus, then
 * binds a MenuAdapter over it to the menu GridView. It also sets a click listener that maps the
 * tapped position back to a menu id through the same list.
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
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.util.FeDialog;

public class MenuListenerMainPage extends MenuListenerBase{
	private Activity mAct;
	private GridView menuGrid;
	private List<MenuInfo> menus=new ArrayList<MenuInfo>();
	public static final int MENU_SETTING = 1;
	public static final int MENU_ABOUT = 2;
	public static final int MENU_FEEDBACK = 3;
	public static final int MENU_SERCH_FRIEND = 4;
	/**
	 * Rows are {menu id, label string resource, icon drawable resource}, and the search button
	 * comes first, so it takes grid position 0.
	 */
	private static final int[][] BUTTONS = { {MENU_SERCH_FRIEND, R.string.search,R.drawable.search_icon}, {MENU_FEEDBACK,R.string.feedback, R.drawable.feedback_icon },{ MENU_SETTING, R.string.settings,R.drawable.set_up_icon },{MENU_ABOUT,R.string.about,R.drawable.abuout_icon}};
	public MenuListenerMainPage(FileLister act) {
		mAct=act;
	}

	@Override
	protected void executeInit() {
		// Clearing first stops a repeated init from doubling the entries.
		menus.clear();
		menuGrid=(GridView)mAct.findViewById(R.id.menu_gridView);
		  for (int i=0;i<BUTTONS.length;i++){
              final int [] btn=BUTTONS[i];
              MenuInfo mi=new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false);
              menus.add(mi);
         }
         MenuAdapter ma=new MenuAdapter(mAct,menus);
         // Using half the entry count as columns gives 4 / 2 = 2 columns, so the four buttons lie
         // in two rows of two.
         menuGrid.setNumColumns(menus.size()/2);
         menuGrid.setAdapter(ma);
         menuGrid.setOnItemClickListener(new DefaultMenuClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				super.onItemClick(arg0, arg1, pos, arg3);
				int menuId=menus.get(pos).menuId;
				FileLister lister=(FileLister)mAct;
				switch (menuId) {
				case MENU_SERCH_FRIEND:
			        SearchProcess.startSearchIfPossibile();
					break;
				case MENU_FEEDBACK:
					FeedbackActivity.goFeedback(lister);
					break;
				case MENU_ABOUT:
					FeDialog.showAboutInfo(lister);
					break;
				case MENU_SETTING:
                    lister.openSettings();
				    break;
				}
			}
         	 
          });

	}
}
