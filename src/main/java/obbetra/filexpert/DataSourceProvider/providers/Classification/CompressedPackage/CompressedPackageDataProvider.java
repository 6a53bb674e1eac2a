/*
 * Lists compressed archive files for the classification view by passing the shared
 * MyDocFsDataProvider a numeric type argument and the archive search string, then restricting it
 * to the extensions in FileOperator.compressedFormats.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.CompressedPackage;

import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;

public class CompressedPackageDataProvider extends MyDocFsDataProvider {
	public CompressedPackageDataProvider(FileLister lister,
			DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab, 20,
				R.string.search_compressed);
		this.setFormats(FileOperator.compressedFormats);
	}
}
