/*
 * Draws the file list of one document category: the tab title and readable path both use the label
 * from DocItemDataProvider.getTabStr, falling back to the documents string when it is empty, and
 * each row or grid cell shows the file name and a type-based icon for its position. In detailed
 * list mode a second line shows size and last-modified time.
 */
package obbetra.filexpert.dataprovider.clss.doc;

import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.MyDocFsDataProvider;
import obbetra.filexpert.util.FeUtil;

public class DocItemDataViewProvider extends LegacyDataViewProviderBase {


	@Override
	public String getReadablePath() {
		DocItemDataProvider d = (DocItemDataProvider) getDataSource();
		String str = d.getTabStr();
		if (TextUtils.isEmpty(str)) {
			str = getLister().getString(R.string.documents);
		}
		return str;
	}

	@Override
	public String getTabName() {
		DocItemDataProvider d = (DocItemDataProvider) getDataSource();
		String str = d.getTabStr();
		if (TextUtils.isEmpty(str)) {
			str = getLister().getString(R.string.documents);
		}
		return str;
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		DocItemDataProvider d = ((DocItemDataProvider) getDataSource());
		vh.tv.setText(d.getName(position));
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) getDataSource();
			vh.tv_file_info.setVisibility(View.VISIBLE);
			try {
				File file = mfp.getFile(position);
				// The exists test also hides the info line for a listed file that has since been
				// deleted or moved, as cached lists can outlive their files; File.length and
				// lastModified would otherwise report 0 for it.
				if (file != null && file.exists()) {
					vh.tv_file_info.setText(FeUtil.getPrettyFileSize(file.length()) + " | "
							+ FeUtil.getLastModifiedString(file.lastModified()));
				} else {
					vh.tv_file_info.setVisibility(View.GONE);
				}
			} catch (FileNotFoundException e) {
				vh.tv_file_info.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			vh.tv_file_info.setVisibility(View.GONE);
		}
		setImageBasedOnFileType(position, vh.iv);
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		DocItemDataProvider d = ((DocItemDataProvider) getDataSource());
		gvh.tv.setText(d.getName(position));
		setImageBasedOnFileType(position, gvh.iv);
	}

	@Override
	public int getMenuBarId() {
		return 12;
	}

}
