/*
 * Shows compressed archives found on storage as one file-category page, reusing the
 * MyDocFsDataProvider listing with the compressed-format extension list and a file-operation
 * toolbar, and passing the compressed-package search string to the base.
 */
package obbetra.filexpert.dataprovider.clss.compress;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.clss.MyDocFsDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FileOperator;

public class CompressedPackageDataProvider extends MyDocFsDataProvider {


	public CompressedPackageDataProvider(LegacyPageData<?> pageData,
										 DataViewProvider viewProvider) {
		super(pageData, viewProvider, R.string.search_compressed);
		init();
	}

	/**
	 * Runs from the constructor right after super, so formats and toolbar are both in place once
	 * the constructor returns.
	 */
	private void init() {
		setFormats(FileOperator.compressedFormats);
		setToolbarClient(new FileOperateToolbarClient(this, false));
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_COMPRESS_PACK_MODE;
	}
}
