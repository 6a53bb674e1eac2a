/*
 * Supplies the top level of the documents category: six fixed document kinds, one per row of
 * columnTypes, instead of files. Names and icons are read from that table by position, and a click
 * turns the row's type number into a path string and opens document-item mode with it, where
 * DocItemDataProvider parses it back. Construction calls MyDocStaticFile.initDocMap to set up the
 * shared document cache.
 */
package obbetra.filexpert.dataprovider.clss.doc;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.MyDocStaticFile;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class DocDataProvider extends LegacyDataProviderBase {

	public static final int type_all = 0;
	public static final int type_doc = 1;
	public static final int type_xls = 2;
	public static final int type_ppt = 3;
	public static final int type_pdf = 4;
	public static final int type_other = 5;

	/**
	 * Each row holds the label string resource, the type constant and the icon drawable, at
	 * columns 0, 1 and 2; row order matches the type values, so row i has type i.
	 */
	public static int[][] columnTypes = new int[][]{
			{R.string.doc_all_type, type_all, R.drawable.img_sub_doc_all},
			{R.string.doc_doc_type, type_doc, R.drawable.img_sub_doc_doc},
			{R.string.doc_xls_type, type_xls, R.drawable.img_sub_doc_xls},
			{R.string.doc_ppt_type, type_ppt, R.drawable.img_sub_doc_ppt},
			{R.string.ebook_doc_pdf_type, type_pdf, R.drawable.img_sub_doc_pdf},
			{R.string.ebook_doc_other_type, type_other, R.drawable.img_sub_doc_other}};

	public DocDataProvider(LegacyPageData<?> pageData,
						   DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_DOC_MODE;
	}

	private void init() {
		MyDocStaticFile.initDocMap();
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		return columnTypes.length;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public int getListMode() {
		return 2;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> name = new ArrayList<String>();
		for (int i = 0; i < columnTypes.length; i++) {
			name.add(getLister().getString(columnTypes[i][0]));
		}
		return name;
	}

	@Override
	public String getName(int index) {
		return getLister().getString(columnTypes[index][0]);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// For example position 2 yields "2", which DocItemDataProvider.gotoDir parses with
		// Integer.parseInt to type_xls.
		String typePath = new StringBuilder(columnTypes[position][1] + "").toString();
		mPageData.gotoDirGeneric(typePath, Mode.CLASS_DOC_ITEM_MODE);
	}

	public int getClassImageResource(int index) {
		return columnTypes[index][2];
	}
}
