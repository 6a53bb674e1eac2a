package obbetra.filexpert.eventlistener;

import android.view.MenuItem;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.popupmenu.Listeners.BatchPopupMenuListener;
import obbetra.filexpert.popupmenu.Listeners.NewOperateMenu;
import obbetra.filexpert.popupmenu.Listeners.SortPopupMenuListener;
import obbetra.filexpert.popupmenu.Listeners.SysPopupMenuListener;

public class OptionsMenuListener {
	/**
	 * Returns true for every listed id, including menu_grid_batch, which does nothing, so the menu
	 * event counts as handled. Unknown ids return false so they are passed on.
	 */
	public static boolean onOptionsItemSelected(MenuItem item, FileLister fileLister, BaseFragment btf) {
		switch (item.getItemId()) {
		case R.id.SYS_CREATE:
			// The menu shows itself when it is made.
			new NewOperateMenu(fileLister, btf);
			break;
		case R.id.menu_search:
			SearchProcess.startSearchIfPossibile(fileLister);
			break;
		case R.id.SYS_BATCH:
			// The batch and more menus take the current fragment from the FileLister singleton,
			// not from btf.
			// 4: the options menu, as the statistics count it (NewOperateMenu counts the same).
			BatchPopupMenuListener.showMenu( fileLister,  FileLister.getInstance().getCurrentFragment(), 4);
			break;
		case R.id.SYS_SORT:
			SortPopupMenuListener.showMenu(fileLister);
			break;
		case R.id.SYS_MORE:
			SysPopupMenuListener.showMenu(fileLister,FileLister.getInstance().getCurrentFragment());
			break;
		case R.id.menu_grid_batch:// 多选
			break;
		default:
			return false;
		}
		return true;
	}
}
