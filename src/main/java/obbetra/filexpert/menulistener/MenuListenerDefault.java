/*
 * Builds the bottom menu grid for the default screen and dispatches its taps. executeInit fills
 * the menus list from one of two button tables, chosen by whether the donate plugin is present. It
 * then binds a MenuAdapter over that list to the menu GridView and installs a click listener. The
 * listener maps a tapped position back through the same list to a menu id, so list order and grid
 * position must stay in step.
 */
package obbetra.filexpert.menulistener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.feedback.FeedbackActivity;
import obbetra.filexpert.menu.MenuAdapter;
import obbetra.filexpert.menu.MenuInfo;
import obbetra.filexpert.menu.MenuListenerBase;

public class MenuListenerDefault extends MenuListenerBase{
    private Activity mAct;
    private GridView menuGrid;
    private List<MenuInfo> menus=new ArrayList<MenuInfo>();
    public static final int MENU_SETTING = 1;
    public static final int MENU_DONATION=2;
	public static final int MENU_FEEDBACK = 3;
	public static final int MENU_EXIT=4;
	/**
	 * Each row is {menu id, label string resource, icon drawable resource}, and row order is the
	 * order the buttons appear in the grid.
	 */
	private static final int[][] BUTTONS = { { MENU_SETTING, R.string.settings,R.drawable.set_up_icon },{MENU_DONATION,R.string.donation,R.drawable.img_pro_icon},{MENU_FEEDBACK,R.string.feedback,R.drawable.feedback_icon},{MENU_EXIT,R.string.exit_text,R.drawable.img_quit_icon}};
	private static final int[][] BUTTONS_NOTDONATION = { { MENU_SETTING, R.string.settings,R.drawable.set_up_icon },{MENU_FEEDBACK,R.string.feedback,R.drawable.feedback_icon},{MENU_EXIT,R.string.exit_text,R.drawable.img_quit_icon}};
	public MenuListenerDefault(FileLister act) {
		mAct=act;
	}

	@Override
	protected void executeInit() {
		// Clearing first keeps a repeated init from appending a second copy of every button.
		menus.clear();
		menuGrid=(GridView)mAct.findViewById(R.id.menu_gridView);
      // With the donate plugin present the donation button is left out, which gives three buttons
      // instead of four.
      if (FeApp.getHasDonatePlugin()) {  
    	  for (int i=0;i<BUTTONS_NOTDONATION.length;i++){//if donate 
              final int [] btn=BUTTONS_NOTDONATION[i];
              MenuInfo mi=new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false);
              menus.add(mi);
         }
      }else{
    	  for (int i=0;i<BUTTONS.length;i++){//if not donate 
              final int [] btn=BUTTONS[i];
              MenuInfo mi=new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false);
              menus.add(mi);
          }
       }
         MenuAdapter ma=new MenuAdapter(mAct,menus);
        
         // One column per entry puts all buttons on a single row: 3 with the plugin, 4 without.
         menuGrid.setNumColumns(menus.size());
         menuGrid.setAdapter(ma);
         menuGrid.setOnItemClickListener(new DefaultMenuClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				super.onItemClick(arg0, arg1, pos, arg3);
				int menuId=menus.get(pos).menuId;
				FileLister lister=(FileLister)mAct;
				switch (menuId) {
				case MENU_DONATION:
					FeUtil.donateViaWeb(lister);
					break;
				case MENU_FEEDBACK:
					FeedbackActivity.goFeedback(lister);
					break;
				case MENU_SETTING:
                    lister.openSettings();
				    break;
				case MENU_EXIT:				
					lister.finish();
				    break;
				}
			}
         	 
          });

	}
}
