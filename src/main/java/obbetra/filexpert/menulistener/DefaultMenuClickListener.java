/*
 * Shared click behaviour for the menu grid: each click first lets FileLister update the menu
 * layout, but only while the grid is visible. Subclasses call super before their own dispatch.
 */
package obbetra.filexpert.menulistener;

import android.view.View;
import android.widget.AdapterView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class DefaultMenuClickListener implements AdapterView.OnItemClickListener {
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The lookup can return null when the grid is not in the current layout, so nothing
		// happens then.
		View v = FileLister.getInstance().findViewById(R.id.menu_gridView);
		if (v != null) {
			if (v.getVisibility() == View.VISIBLE) {
				FileLister.getInstance().setMenuLayoutVisibility();
			}
		}
	}

}
