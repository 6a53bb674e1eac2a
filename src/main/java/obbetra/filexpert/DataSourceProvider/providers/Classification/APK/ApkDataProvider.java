/*
 * Lists APK files for the classification view by configuring the shared MyDocFsDataProvider with
 * the single extension "apk", a numeric type argument and the APK search string.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.APK;

import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ApkDataProvider extends MyDocFsDataProvider {
	public ApkDataProvider(FileLister lister, DataViewProvider viewProvider,
			int tab) {
		super(lister, viewProvider, tab,
				17,
				R.string.search_apk);
		String[] apk_format = { "apk" };
		this.setFormats(apk_format);
	}
}
