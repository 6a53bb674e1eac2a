/*
 * Supplies the cloud file toolbar menu resource for both the some-selected and all-selected
 * states, on top of the inherited file-operation toolbar behaviour.
 */
package obbetra.filexpert.dataprovider.cloud;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;

public class DefaultCloudToobarClient extends FileOperateToolbarClient {

	public DefaultCloudToobarClient(LegacyDataProviderBase legacyDataProviderBase) {
		super(legacyDataProviderBase);
	}
	
	@Override
	public int getSelectedToolbarId() {
		return R.menu.toolbar_file_cloud;
	}

	@Override
	public int getAllSelectedToolbarId() {
		return R.menu.toolbar_file_cloud;
	}
	
}
