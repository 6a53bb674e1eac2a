/*
 * Lists ordinary local files for the safe box by reusing the local normal file provider under the
 * safe box others mode. It installs a toolbar client tied to this provider for moving files into
 * the class safe box.
 */
package obbetra.filexpert.dataprovider.safebox.othersafe;

import android.view.View;
import android.widget.AdapterView;

import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.dataprovider.safebox.MoveIntoClassSafeBoxToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class SafeBoxDataOthersProvider extends LocalNormalFileDataProvider {

	public SafeBoxDataOthersProvider(LegacyPageData<?> pageData,
			DataViewProvider others_data_view_provider) {
		super(pageData, others_data_view_provider);
		init();
	}

	private void init() {
		// The client receives this provider, so it is created only after the super constructor
		// completes.
		setToolbarClient(new MoveIntoClassSafeBoxToolbarClient(this));
	}

	@Override
	public int getHandleMode() {
		return Mode.SAFE_BOX_OTHERS_MODE;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns false, so the long click is left unconsumed and the base provider's handling is
		// skipped.
		return false;
	}

}
