/*
 * Configures the shared document-listing provider for compressed archives: it passes 20 and the
 * compressed-file search string to the superclass, then takes its format list from FileOperator
 * and uses the default classification toolbar client.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.compress;

import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.DefaultClassToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.MyDocFsDataProvider;

public class CompressedPackageDataProvider extends MyDocFsDataProvider{
	public CompressedPackageDataProvider(LegacyPageData page, DataViewProvider dvProvider) {
		super(page, dvProvider, 20, R.string.search_compressed);
		init();
	}
	
	private void init()
	{
		// The accepted extensions come from FileOperator.compressedFormats.
		setFormats(FileOperator.compressedFormats);
		
		setToolbarClient(new DefaultClassToolbarClient(this));
		
	}

}
