/*
 * Supplies the e-book category list by configuring the shared my-doc provider with a wider
 * extension list and the default toolbar client. Everything else is inherited.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.ebook;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.DefaultClassToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.MyDocFsDataProvider;

public class EbookDataProvider extends MyDocFsDataProvider{
	
	/**
	 * Several entries here are upper case, unlike the document list. Whether they match lower-case
	 * names depends on how the inherited setFormats compares them.
	 */
	private String formats[] = new String[]{
		"doc",
		"txt",
		"JAR",
		"JAD",
		"umd",
		"mdx",
		"chm",
		"pdb",
		"pdf",
		"brm",
		"epub",
		"mobi",	
		"ebk2",
		"html",
		"fb2",
		"cbr",
		"cbz",	
		"OPDS"	
	};
	
	public EbookDataProvider(LegacyPageData pageData,
			DataViewProvider viewProvider) {
		super(pageData, viewProvider, 36, R.string.search_ebook);
		// init runs only after the base constructor, so the formats reach a fully built provider.
		init();
	}

	private void init(){
		setFormats(formats);
		setToolbarClient(new DefaultClassToolbarClient(this));
	}
}
