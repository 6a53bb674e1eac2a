/*
 * Builds the bottom menu for one page type. executeInit picks a button table from the view-mode
 * setting and turns each row into a MenuInfo. It then attaches a MenuAdapter, sizes the grid and
 * installs a click listener that maps the tapped position back to a menu id. That id dispatches
 * copy, sort, more, search, exit or the batch toggle. The batchGrid flag is shared by label
 * building and the click handler; a toggle is pushed to the current page's data.
 */
package obbetra.filexpert.menulistener;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.menu.MenuAdapter;
import obbetra.filexpert.menu.MenuInfo;
import obbetra.filexpert.menu.MenuListenerBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.popupmenu.Listeners.SortPopupMenuListener;
import obbetra.filexpert.popupmenu.Listeners.SysPopupMenuListener;

public class MenuListenerApks extends MenuListenerBase {

	/**
	 * 在栏目里显示时的菜单项
	 */
	public static final int MENU_SEARCH = 1;
	public static final int MENU_SORT = 2;
	public static final int MENU_COPY = 4;
	public static final int MENU_ALLCHOOSE = 5;
	public static final int MENU_EXIT = 6;
	/**
	 * Dispatch matches these ids by value, so they only need to be unique; the display order comes
	 * from the row order in the button tables.
	 */
	public static final int MENU_MORE = 3;
	// 按钮信息
	private static final int[][] BUTTONS = {
			{ MENU_SEARCH, R.string.search, R.drawable.search_icon },
			{ MENU_SORT, R.string.sort, R.drawable.sort_icon },
			{ MENU_COPY, R.string.copy, R.drawable.copy_icon },
			{ MENU_MORE, R.string.more, R.drawable.more_icon } };
	// 多选模式的按钮信息
	private static final int[][] BUTTONS_ALLCHOOSE = {
			{ MENU_SEARCH, R.string.search, R.drawable.search_icon },
			{ MENU_SORT, R.string.sort, R.drawable.sort_icon },
			{ MENU_COPY, R.string.copy, R.drawable.copy_icon },
			{ MENU_ALLCHOOSE, R.string.grid_batch_on, R.drawable.select_icon },
			{ MENU_MORE, R.string.more, R.drawable.more_icon },
			{ MENU_EXIT, R.string.exit_text, R.drawable.img_quit_icon } };
	private List<MenuInfo> menus = new ArrayList<MenuInfo>();
	private GridView menuGrid;
	/**
	 * Starts false for each new instance and is flipped only by the batch button; the next
	 * executeInit uses it to choose the button's label.
	 */
	boolean batchGrid;

	private Activity mAct;

	public MenuListenerApks(FileLister act) {
		mAct = act;
	}

	@Override
	protected void executeInit() {
		// Clearing first lets executeInit run repeatedly without duplicating buttons, since menus
		// is also what the click handler indexes.
		menus.clear();
		MenuInfo mi;

		menuGrid = (GridView) mAct.findViewById(R.id.menu_gridView);

		// Any view mode other than 1 gets the six-button table that includes batch selection and
		// exit; mode 1 gets the four-button table.
		if (FileLister.getInstance().mSettings.getFeViewMode() != 1) {
			for (int i = 0; i < BUTTONS_ALLCHOOSE.length; i++) {
				int[] btn = BUTTONS_ALLCHOOSE[i];
				// The batch button's label follows batchGrid, so its table text column is ignored.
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
		// Four buttons fill one row; otherwise the column count is half the buttons, e.g. six
		// buttons give 3 columns in two rows.
		if (menus.size() == 4)
			menuGrid.setNumColumns(4);
		else
			menuGrid.setNumColumns(menus.size() / 2);
		menuGrid.setAdapter(ma);

		menuGrid.setOnItemClickListener(new DefaultMenuClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				super.onItemClick(parent, view, position, id);

				// Positions line up with menus because the adapter was built from that list in the
				// same order.
				int menuId = menus.get((int) position).menuId;
				FileLister lister = (FileLister) mAct;

				switch (menuId) {
				case MENU_COPY:
					FileOperator.CopyCutProcess(lister.getCurrentProvider(),
							false);
					break;
				case MENU_ALLCHOOSE:

					// Flipping the flag does not relabel the button until executeInit runs again.
					// The cast requires the current page to hold LegacyPageData, or it throws
					// ClassCastException.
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
				case MENU_EXIT:
					lister.finish();
					break;
				}
			}
		});
	}

}
