/*
 * Builds the menu for this page type with search, sort, more and, outside view mode 1, a
 * batch-selection toggle. executeInit rebuilds the MenuInfo list, adapter and column count, then
 * installs a click listener that turns a position back into an id and dispatches it. batchGrid is
 * seeded from the current page's data at construction and written back there whenever it is
 * toggled.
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
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.popupmenu.Listeners.SortPopupMenuListener;
import obbetra.filexpert.popupmenu.Listeners.SysPopupMenuListener;

public class MenuListenerClass extends MenuListenerBase {

	public static final int MENU_SEARCH = 1;
	public static final int MENU_SORT = 2;
	public static final int MENU_ALLCHOOSE = 3;
	public static final int MENU_MORE = 4;

	// 按钮信息
	private static final int[][] BUTTONS = {
			{ MENU_SEARCH, R.string.search, R.drawable.search_icon },
			{ MENU_SORT, R.string.sort, R.drawable.sort_icon },
			{ MENU_MORE, R.string.more, R.drawable.more_icon } };
	// 多选模块的按钮信息
	private static final int[][] BUTTONS_ALLCHOOSE = {
			{ MENU_SEARCH, R.string.search, R.drawable.search_icon },
			{ MENU_SORT, R.string.sort, R.drawable.sort_icon },
			{ MENU_ALLCHOOSE, R.string.grid_batch_on, R.drawable.select_icon },
			{ MENU_MORE, R.string.more, R.drawable.more_icon }, };

	private List<MenuInfo> menus = new ArrayList<MenuInfo>();

	private GridView menuGrid;

	boolean batchGrid;

	private Activity mAct;

	public MenuListenerClass(FileLister act) {
		mAct = act;
		// Reading the flag here needs a current fragment whose page data is LegacyPageData when
		// the listener is created, so the first label matches the page's state.
		batchGrid = ((LegacyPageData) FileLister.getInstance()
				.getCurrentFragment().getPageData()).getGridBatch();
	}

	@Override
	protected void executeInit() {
		// Clearing first keeps repeated executeInit calls from appending duplicate buttons.
		menus.clear();
		MenuInfo mi;

		menuGrid = (GridView) mAct.findViewById(R.id.menu_gridView);

		// View mode 1 drops the batch button: three buttons instead of four.
		if (FileLister.getInstance().mSettings.getFeViewMode() != 1) {
			for (int i = 0; i < BUTTONS_ALLCHOOSE.length; i++) {
				int[] btn = BUTTONS_ALLCHOOSE[i];
				// The label shows grid_batch_off while batch mode is on and grid_batch_on
				// otherwise, ignoring the table's text column.
				if (btn[0] == MENU_ALLCHOOSE) {
					if (batchGrid) {
						mi = new MenuInfo(btn[0], mAct
								.getString(R.string.grid_batch_off), btn[2],
								false);
					}

					else
						mi = new MenuInfo(btn[0], mAct
								.getString(R.string.grid_batch_on), btn[2],
								false);
				} else
					mi = new MenuInfo(btn[0], mAct.getString(btn[1]), btn[2],
							false);
				menus.add(mi);
			}
		} else {
			for (int i = 0; i < BUTTONS.length; i++) {
				int[] btn = BUTTONS[i];
				mi = new MenuInfo(btn[0], mAct.getString(btn[1]), btn[2], false);
				menus.add(mi);
			}
		}
		MenuAdapter ma = new MenuAdapter(mAct, menus);
		// Always a single row: one column per button, so three or four.
		menuGrid.setNumColumns(menus.size());
		menuGrid.setAdapter(ma);

		menuGrid.setOnItemClickListener(new DefaultMenuClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				super.onItemClick(parent, view, position, id);

				// Positions match menus because the adapter was built from that same list.
				int menuId = menus.get((int) position).menuId;
				FileLister lister = (FileLister) mAct;

				switch (menuId) {
				case MENU_ALLCHOOSE:

					// The new state is stored on the page data; the button text only changes on
					// the next executeInit.
					if (batchGrid) {
						batchGrid = false;
					} else
						batchGrid = true;

					((LegacyPageData) FileLister.getInstance()
							.getCurrentFragment().getPageData())
							.setGridBatch(batchGrid);
					break;

				case MENU_SORT:
					SortPopupMenuListener.showMenu(lister);
					break;
				case MENU_MORE:
					SysPopupMenuListener.showMenu(lister, FileLister
							.getInstance().getCurrentFragment());
					break;
				case MENU_SEARCH:
					SearchProcess.startSearchIfPossibile();
					break;
				}
			}
		});
	}

}
