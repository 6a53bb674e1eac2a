/*
 * Builds a two-button menu grid, search and sort, and dispatches taps to the search process or the
 * sort popup. executeInit clears and refills menus from the fixed table and binds a MenuAdapter
 * over it to the menu GridView. It also installs a click listener that reads the menu id at the
 * tapped position from that same list.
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
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.popupmenu.Listeners.SortPopupMenuListener;

public class MenuListenerMyFile extends MenuListenerBase{
	private Activity mAct;
	private GridView menuGrid;
	private List<MenuInfo> menus=new ArrayList<MenuInfo>();
	public static final int MENU_SEARCH = 1;
	public static final int MENU_SORT = 2;
	/**
	 * Each row is {menu id, label string resource, icon drawable resource}.
	 */
	private static final int[][] BUTTONS = { { MENU_SEARCH, R.string.search,R.drawable.search_icon },{MENU_SORT,R.string.sort,R.drawable.sort_icon}};
    public MenuListenerMyFile(FileLister act) {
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
         // Two columns match the two buttons, putting them on a single row.
         menuGrid.setNumColumns(2);
         menuGrid.setAdapter(ma);
         menuGrid.setOnItemClickListener(new DefaultMenuClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				super.onItemClick(arg0, arg1, pos, arg3);
				// Positions line up with menus because the adapter was built from this list, in
				// table order.
				int menuId=menus.get(pos).menuId;
				FileLister lister=(FileLister)mAct;
				switch (menuId) {
				case MENU_SEARCH:
			        SearchProcess.startSearchIfPossibile();
					break;
				case MENU_SORT:
					SortPopupMenuListener.showMenu(lister);
					break;
				}
			}
         	 
          });
	}

}
