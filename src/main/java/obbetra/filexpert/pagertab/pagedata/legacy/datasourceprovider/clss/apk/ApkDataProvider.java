/*
 * Configures the shared document-listing provider for APK files: it passes 17 and the APK search
 * string to the superclass, limits formats to "apk", and installs a toolbar client that selects
 * the APK classification toolbar.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.apk;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.MyDocFsDataProvider;

public class ApkDataProvider extends MyDocFsDataProvider{
	public ApkDataProvider(LegacyPageData page, DataViewProvider dvProvider) {
		super(page, dvProvider, 17, R.string.search_apk);
		
		// Runs after super so the formats and toolbar client override whatever the superclass set
		// up.
		init();
	}

	private void init()
	{
		final String[] APK = {"apk"};
		setFormats(APK);
		
		setToolbarClient(new ApkToolbarClient(this));
	}
	
	private static class ApkToolbarClient extends DefaultLegacyToolbarClient
	{

		public ApkToolbarClient(LegacyDataProviderBase base) {
			super(base);
		}

		@Override
		public int getSelectToolbarId() 
		{
			// Same toolbar id that ApkDataViewProvider.getMenuBarId returns.
			return R.id.toolbar_classification_apks;
		}
		
	}
	
}
