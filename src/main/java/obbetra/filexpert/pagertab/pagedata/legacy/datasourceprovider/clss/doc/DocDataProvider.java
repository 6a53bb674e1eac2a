/*
 * Supplies the documents category list by handing the shared my-doc file-system provider a fixed
 * list of file extensions and a default toolbar client. Listing, lookup and file access are
 * inherited from that base class.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.doc;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.DefaultClassToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.MyDocFsDataProvider;

public class DocDataProvider extends MyDocFsDataProvider{
	
	/**
	 * Extensions are written without a leading dot and in lower case. They are passed to the base
	 * class by init.
	 */
	private String formats[] = new String[]{
		"ppt",
		"pptx",
		
		"xls",
		"xlsx",
		
		"docx",
		
		"pdf",
		"odt",
		"doc",
		"txt",
		
	};
	
	public DocDataProvider(LegacyPageData pageData,
			DataViewProvider viewProvider) {
		super(pageData, viewProvider, 16, R.string.search_doc);

		// The formats and toolbar client are set only after the base constructor has finished.
		init();
	}

	private void init(){
		setFormats(formats);
		setToolbarClient(new DefaultClassToolbarClient(this));
	}
}
