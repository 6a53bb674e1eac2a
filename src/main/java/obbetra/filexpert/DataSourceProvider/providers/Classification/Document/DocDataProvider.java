/*
 * Lists office and text documents for the classification view by giving the shared
 * MyDocFsDataProvider a numeric type argument, the document search string and the nine extensions
 * in formats.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Document;

import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class DocDataProvider extends MyDocFsDataProvider {
	
	private String[] formats = { "doc", "txt", "ppt", "pptx", "xls", "xlsx",
			"docx", "pdf", "odt", };

	public DocDataProvider(FileLister lister, DataViewProvider viewProvider,
			int tab) {
		super(lister, viewProvider, tab, 16,
				R.string.search_doc);
		this.setFormats(formats);
	}
}
