/*
 * Builds the menu for this page type with create, more and, outside view mode 1, a batch-selection
 * toggle. executeInit rebuilds the MenuInfo list and adapter, places every button in one row and
 * installs a click listener that maps the tapped position to an id. Batch toggles are written to
 * the current page's LegacyPageData; create and more open menus bound to the current fragment.
 */
package obbetra.filexpert.menulistener;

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
import obbetra.filexpert.popupmenu.Listeners.NewOperateMenu;
import obbetra.filexpert.popupmenu.Listeners.SysPopupMenuListener;

public class MenuListenerCloud extends MenuListenerBase {

	/**
	 * 在栏目里显示时的菜单项
	 */
	public static final int MENU_CREATEDIR = 1;
	public static final int MENU_MORE = 2;
	public static final int MENU_ALLCHOOSE = 3;

	// 按钮信息
	private static final int[][] BUTTONS = {
			{ MENU_CREATEDIR, R.string.create_somthing, R.drawable.new_folder_icon },
			{ MENU_MORE, R.string.more, R.drawable.more_icon } };
	private static final int[][] BUTTONS_ALLCHOOSE = {
			{ MENU_CREATEDIR, R.string.create_somthing, R.drawable.new_folder_icon },
			{ MENU_ALLCHOOSE, R.string.grid_batch_on, R.drawable.select_icon },
			{ MENU_MORE, R.string.more, R.drawable.more_icon }};
	private List<MenuInfo> menus = new ArrayList<MenuInfo>();
	private GridView menuGrid;

	/**
	 * Starts false for each new instance rather than being read from the page, and only the batch
	 * button changes it.
	 */
	boolean batchGrid;

	/**
	 * Typed as FileLister, so the click handler can call getCurrentFragment without a cast.
	 */
	private FileLister mAct;

	public MenuListenerCloud(FileLister act) {
		mAct = act;
	}

	@Override
	protected void executeInit() {
		menus.clear();
		MenuInfo mi;

		menuGrid = (GridView) mAct.findViewById(R.id.menu_gridView);

		// View mode 1 hides the batch button and leaves two buttons; other modes show three.
		if (FileLister.getInstance().mSettings.getFeViewMode() != 1) {
			for (int i = 0; i < BUTTONS_ALLCHOOSE.length; i++) {
				int[] btn = BUTTONS_ALLCHOOSE[i];
				if (btn[0] == MENU_ALLCHOOSE) {
					// The label reflects batchGrid, so it is correct only as of the last
					// executeInit.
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
		// One column per button keeps the two or three buttons in a single row.
		menuGrid.setNumColumns(menus.size());
		menuGrid.setAdapter(ma);

		menuGrid.setOnItemClickListener(new DefaultMenuClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				super.onItemClick(parent, view, position, id);

				int menuId = menus.get((int) position).menuId;

				switch (menuId) {
				case MENU_ALLCHOOSE:

					// A toggle needs the current page to hold LegacyPageData, or the cast throws
					// ClassCastException.
					if (batchGrid)
						batchGrid = false;
					else
						batchGrid = true;

					((LegacyPageData) FileLister.getInstance()
							.getCurrentFragment().getPageData())
							.setGridBatch(batchGrid);
					break;
				case MENU_MORE:
					SysPopupMenuListener.showMenu(mAct, mAct.getCurrentFragment());
					break;
				case MENU_CREATEDIR:
					// Constructing NewOperateMenu is the whole action; the instance is not kept.
					new NewOperateMenu(mAct, mAct.getCurrentFragment());
					break;
				}
			}
		});
	}
}
