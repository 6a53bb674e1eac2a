/*
 * Renders the file list of one ebook group. The tab and readable path show the group label from
 * the item provider, or the ebook title when that label is empty. Cells show the file name and a
 * type icon. In a list that is not simple, a second line shows size and modification time, and it
 * is hidden when the file is missing or can't be resolved.
 */
package obbetra.filexpert.dataprovider.clss.ebook;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.MyDocFsDataProvider;
import obbetra.filexpert.util.FeUtil;

public class EbookItemDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public int getMenuBarId() {
		return 12;
	}

	@Override
	public String getReadablePath() {
		EbookItemDataProvider eidp = (EbookItemDataProvider) getDataSource();
		// getTabStr indexes the group table by curKey, so that key must be 0 to 8;
		// TextUtils.isEmpty covers both a null and an empty label.
		String str = eidp.getTabStr();
		if (TextUtils.isEmpty(str)) {
			str = getLister().getString(R.string.e_book);
		}
		return str;
	}

	@Override
	public String getTabName() {
		EbookItemDataProvider eidp = (EbookItemDataProvider) getDataSource();
		String str = eidp.getTabStr();
		if (TextUtils.isEmpty(str)) {
			str = getLister().getString(R.string.e_book);
		}
		return str;
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int pos) {
		EbookItemDataProvider edp = (EbookItemDataProvider) getDataSource();
		lvh.tv.setText(edp.getName(pos));
		if (!isSimpleList()) {
			MyDocFsDataProvider vtpd = (MyDocFsDataProvider) getDataSource();
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			try {
				// getFile may throw FileNotFoundException; the info line is then hidden and the
				// trace logged.
				File file = vtpd.getFile(pos);
				if (file != null && file.exists()) {
					String lastModify = FeUtil.getLastModifiedString(file.lastModified());
					// Size and date are joined with " | ", both formatted by FeUtil.
					lvh.tv_file_info.setText(FeUtil.getPrettyFileSize(file.length()) + " | " + lastModify);
				} else {
					lvh.tv_file_info.setVisibility(View.GONE);
				}
			} catch (FileNotFoundException e) {
				lvh.tv_file_info.setVisibility(View.GONE);
				e.printStackTrace();
			}

		} else {
			lvh.tv_file_info.setVisibility(View.GONE);
		}
		// The base class picks the icon from the type of the file at pos.
		setImageBasedOnFileType(pos, lvh.iv);

	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int pos) {
		EbookItemDataProvider edp = (EbookItemDataProvider) getDataSource();
		gvh.tv.setText(edp.getName(pos));
		setImageBasedOnFileType(pos, gvh.iv);
	}

}
