/*
 * Builds the menu grid for a file directory page and routes taps to search, sort, folder creation,
 * batch and popup menus. executeInit picks a button table from the view mode held in the
 * FileLister settings. In list mode it also checks whether the donate plugin is present, then
 * binds a MenuAdapter over menus to the menu GridView. The instance keeps batchGrid between calls:
 * a tap on the select button flips it and passes it to the current page, and the next executeInit
 * uses it to pick that button's label.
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
import obbetra.filexpert.menu.MenuAdapter;
import obbetra.filexpert.menu.MenuInfo;
import obbetra.filexpert.menu.MenuListenerBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.popupmenu.Listeners.BatchPopupMenuListener;
import obbetra.filexpert.popupmenu.Listeners.NewOperateMenu;
import obbetra.filexpert.popupmenu.Listeners.SortPopupMenuListener;
import obbetra.filexpert.util.FeDialog;

public class MenuListenerFileDirectory extends MenuListenerBase{
	private Activity mAct;
	private GridView menuGrid;
	private List<MenuInfo> menus=new ArrayList<MenuInfo>();
	public static final int MENU_SEARCH = 1;
	public static final int MENU_SORT = 2;
	public static final int MENU_CREATE_NEW_DIR = 3;
	public static final int MENU_BATCH = 4;
	public static final int MENU_DONATE = 5;
	public static final int MENU_MORE = 6;
	public static final int MENU_ALLCHOOSE = 7;
	public static final int MENU_INFO = 8;
	/**
	 * Rows are {menu id, label string resource, icon drawable resource}, and the three tables
	 * differ only in the fifth slot: donation, select, or info.
	 */
	private static final int[][] BUTTONS = { { MENU_SEARCH, R.string.search,R.drawable.search_icon },{MENU_SORT,R.string.sort,R.drawable.sort_icon},{MENU_CREATE_NEW_DIR,R.string.create_new_folder_menu,R.drawable.new_folder_icon},{MENU_BATCH,R.string.batch,R.drawable.batch_processing_icon},{MENU_DONATE,R.string.donation,R.drawable.img_pro_icon},{MENU_MORE,R.string.more,R.drawable.more_icon}};
	private static final int[][] BUTTONS_ALLCHOOSE = { { MENU_SEARCH, R.string.search,R.drawable.search_icon },{MENU_SORT,R.string.sort,R.drawable.sort_icon},{MENU_CREATE_NEW_DIR,R.string.create_new_folder_menu,R.drawable.new_folder_icon},{MENU_BATCH,R.string.batch,R.drawable.batch_processing_icon},{MENU_ALLCHOOSE,R.string.grid_batch_on,R.drawable.select_icon},{MENU_MORE,R.string.more,R.drawable.more_icon}};
	private static final int[][] BUTTONS_NOTDONATION = { { MENU_SEARCH, R.string.search,R.drawable.search_icon },{MENU_SORT,R.string.sort,R.drawable.sort_icon},{MENU_CREATE_NEW_DIR,R.string.create_new_folder_menu,R.drawable.new_folder_icon},{MENU_BATCH,R.string.batch,R.drawable.batch_processing_icon},{MENU_INFO,R.string.info,R.drawable.abuout_icon},{MENU_MORE,R.string.more,R.drawable.more_icon}};
	/**
	 * Starts false and lives as long as this listener, so the grid-mode select state survives each
	 * rebuild of the menu.
	 */
	boolean batchGrid;
    public MenuListenerFileDirectory(FileLister act) {
		mAct=act;
	}
	@Override
	protected void executeInit() {
		menus.clear();
		menuGrid=(GridView)mAct.findViewById(R.id.menu_gridView);
		MenuInfo info;
		// A view mode of 1 is list mode, and any other value takes the grid branch.
		if(FileLister.getInstance().mSettings.getFeViewMode()==1){//LIST
		// With the donate plugin the info button takes the donation button's slot, so the list
		// menu has six entries either way.
		if (FeApp.getHasDonatePlugin()) {
			 for (int i=0;i<BUTTONS_NOTDONATION.length;i++){
	             final int [] btn=BUTTONS_NOTDONATION[i];
	             info=new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false);
	             menus.add(info);
	        }
		}else{
			  for (int i=0;i<BUTTONS.length;i++){
		             final int [] btn=BUTTONS[i];
		             info=new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false);
		             menus.add(info);
		        }
		     }
		     }else{//GRID VIEW
		    	 for (int i=0;i<BUTTONS_ALLCHOOSE.length;i++){
			             final int [] btn=BUTTONS_ALLCHOOSE[i];
			             // Only the select button's label depends on state: grid_batch_off while
			             // batch selection is on and grid_batch_on while it is off, so the table's
			             // own label is not used for it.
			             if(btn[0]==MENU_ALLCHOOSE){
			            	if (batchGrid){
			            		info=new MenuInfo(btn[0],mAct.getString(R.string.grid_batch_off),btn[2],false);
			            	}else{
			            		info=new MenuInfo(btn[0],mAct.getString(R.string.grid_batch_on),btn[2],false);
			            	}
			             }else{
			            	info=new MenuInfo(btn[0],mAct.getString(btn[1]),btn[2],false); 
			             }
			             menus.add(info);
			        }
		    	 
		     }
         MenuAdapter ma=new MenuAdapter(mAct,menus);
         // Six buttons in three columns give two rows in every mode.
         menuGrid.setNumColumns(3);
         menuGrid.setAdapter(ma);
         menuGrid.setOnItemClickListener(new DefaultMenuClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				super.onItemClick(arg0, arg1, pos, arg3);
				int menuId=menus.get(pos).menuId;
				FileLister lister=(FileLister)mAct;
				switch (menuId) {
				case MENU_BATCH:
					BatchPopupMenuListener.showMenu(lister, FileLister.getInstance().getCurrentFragment(), 4);
					break;
				case MENU_MORE:
					SysPopupMenuListenerForFileMenu.showMenu(lister, FileLister.getInstance().getCurrentFragment());
					break;
				case MENU_SEARCH:
			        SearchProcess.startSearchIfPossibile();
					break;
				case MENU_SORT:
					SortPopupMenuListener.showMenu(lister);
					break;
				case MENU_CREATE_NEW_DIR:
					new NewOperateMenu(lister, FileLister.getInstance().getCurrentFragment());
					break;
				case MENU_DONATE:
					FeUtil.donateViaWeb(lister);
					break;
				case MENU_INFO:
					FeDialog.showAboutInfo(lister);
					break;
				// The handler does not rebuild menus, so the select label shows the new state only
				// after executeInit runs again. The cast needs the current fragment's page data to
				// be a LegacyPageData.
				case MENU_ALLCHOOSE:
					if(batchGrid){
						batchGrid=false;
					}else{
						batchGrid=true;
					}
					((LegacyPageData)FileLister.getInstance().getCurrentFragment().getPageData()).setGridBatch(batchGrid);
					break;
				}
			}
         	 
          });

	}
}
