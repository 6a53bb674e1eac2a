/*
 * Builds a five-button menu grid from a fixed table and dispatches taps by menu id to the sort and
 * batch popups, NewOperateMenu or the settings screen of the FileLister. executeInit clears and
 * refills menus and binds a MenuAdapter to the menu GridView. It also installs a click listener
 * that reads the menu id at the tapped position from the same list.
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
import obbetra.filexpert.menu.MenuAdapter;
import obbetra.filexpert.menu.MenuInfo;
import obbetra.filexpert.menu.MenuListenerBase;
import obbetra.filexpert.popupmenu.Listeners.BatchPopupMenuListener;
import obbetra.filexpert.popupmenu.Listeners.NewOperateMenu;
import obbetra.filexpert.popupmenu.Listeners.SortPopupMenuListener;

public class MenuListenerPictureView extends MenuListenerBase{
	private Activity mAct;
	private GridView menuGrid;
	private List<MenuInfo> menus=new ArrayList<MenuInfo>();
	public static final int MENU_TAKE_PIC = 1;
	public static final int MENU_SHARE = 2;
	public static final int MENU_PRINTLN = 3;
	public static final int MENU_EDIT = 4;
	public static final int MENU_SETTING_TO = 5;
	/**
	 * Rows are {menu id, label string resource, icon drawable resource}, and table order sets grid
	 * position.
	 */
	private static final int[][] BUTTONS = { { MENU_TAKE_PIC, R.string.take_pic,R.drawable.photo_icon },{MENU_SHARE,R.string.share,R.drawable.share_icon},{ MENU_PRINTLN, R.string.print,R.drawable.printer_icon },{MENU_EDIT,R.string.edit,R.drawable.editor_icon},{MENU_SETTING_TO,R.string.set_to,R.drawable.set_up_icon}};
	public MenuListenerPictureView(FileLister act) {
		mAct=act;
	}

	@Override
	protected void executeInit() {
		menus.clear();
		menuGrid=(GridView)mAct.findViewById(R.id.menu_gridView);
		  for (int i=0;i<BUTTONS.length;i++){
              final int [] btn=BUTTONS[i];
              MenuInfo mi=new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false);
              menus.add(mi);
         }
         MenuAdapter ma=new MenuAdapter(mAct,menus);
         // Five buttons in three columns give two rows, with the second row holding two buttons.
         menuGrid.setNumColumns(3);
         menuGrid.setAdapter(ma);
         menuGrid.setOnItemClickListener(new DefaultMenuClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				super.onItemClick(arg0, arg1, pos, arg3);
				int menuId=menus.get(pos).menuId;
				FileLister lister=(FileLister)mAct;
				// Ids with no case here fall through the switch, so only the base listener's
				// handling runs for them.
				switch (menuId) {
				case MENU_SHARE:
					 SortPopupMenuListener.showMenu(lister);
					break;
				case MENU_PRINTLN:
				     // NewOperateMenu is created for its constructor's effect, and the instance is
				     // not kept.
				     new NewOperateMenu(lister, FileLister.getInstance().getCurrentFragment());
				     break;
				case MENU_EDIT:
				     lister.openSettings();
					break;
				case MENU_SETTING_TO:
					  // The batch popup acts on the fragment that is current at tap time.
					  BatchPopupMenuListener.showMenu(lister, FileLister.getInstance().getCurrentFragment(), 4);
					break;
					
				}
			}
         	 
          });

	}

}
