/*
 * Supplies the ebook category page, a fixed list of nine groups whose labels, type codes and icons
 * all come from one shared table read by list position. The constructor first calls the shared
 * ebook map's initializer from MyDocStaticFile. Tapping a group turns its type code into a path
 * string. It hands that path to the page data with the ebook item mode, so the item provider then
 * opens that group's files.
 */
package obbetra.filexpert.dataprovider.clss.ebook;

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

public class EbookDataProvider extends LegacyDataProviderBase {
	
	public static final int type_all = 0;
	public static final int type_txt = 1;
	public static final int type_chm = 2;
	public static final int type_pdf = 3;
	public static final int type_ebk2 = 4;
	public static final int type_epub = 5;
	public static final int type_pdb = 6;
	public static final int type_umd = 7;
	public static final int type_other = 8;

	/**
	 * Rows are indexed by list position: column 0 is the label string resource, column 1 the type
	 * code and column 2 the icon drawable. Row i holds type code i, so the item provider can index
	 * this table directly by its current type key.
	 */
	public static int columnTypes[][] = {
			{ R.string.ebook_all_type, type_all, R.drawable.img_sub_doc_all },
			{ R.string.ebook_txt_type, type_txt, R.drawable.img_class_txt_icon },
			{ R.string.ebook_chm_type, type_chm, R.drawable.img_sub_ebook_chm },

			{ R.string.ebook_doc_pdf_type, type_pdf, R.drawable.img_sub_doc_pdf },
			{ R.string.ebook_ebk2_type, type_ebk2, R.drawable.img_sub_ebook_ebk2 },
			{ R.string.ebook_epub_type, type_epub, R.drawable.img_sub_ebook_epub },
			{ R.string.ebook_pdb_type, type_pdb, R.drawable.img_sub_ebook_pdb },
			{ R.string.ebook_umd_type, type_umd, R.drawable.img_sub_ebook_umd },
			{ R.string.ebook_doc_other_type, type_other, R.drawable.img_sub_doc_other }

	};

	public EbookDataProvider(LegacyPageData<?> pd, DataViewProvider dvp) {
		super(pd, (LegacyDataViewProviderBase) dvp);
		init();
	}

	private void init() {
		MyDocStaticFile.initEbookMap();
	}

	@Override
	public int getListMode() {
		return 2;
	}

	/**
	 * Returns the group count, nine, as the number of entries; path and mode are ignored because
	 * the group list never changes.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE dem) {
		// path=0 1 2 3 4 5 6 7 8
		// 定义
		// txt,chm,pdf,ebk2,epub,pdb,umd,其它电子文档最多9个分组
		return columnTypes.length;
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_EBOOK;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> name = new ArrayList<String>();
		// Labels are resolved through the lister in table order, so list index and table row
		// always match.
		for (int i = 0; i < columnTypes.length; i++) {
			name.add(getLister().getString(columnTypes[i][0]));
		}
		return name;
	}

	@Override
	public String getName(int postion) {
		// postion must be 0 to 8; any other value throws ArrayIndexOutOfBoundsException.
		return getLister().getString(columnTypes[postion][0]);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// Returning false leaves long presses unhandled for the groups.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Example: tapping position 3 gives type code 3 and path "3", which the item provider
		// parses back into an int.
		String typePath = columnTypes[position][1] + "";
		mPageData.gotoDirGeneric(typePath, Mode.CLASS_EBOOK_ITEM_MODE);
	}

	public int getClassImageResource(int position) {
		return columnTypes[position][2];
	}
}
