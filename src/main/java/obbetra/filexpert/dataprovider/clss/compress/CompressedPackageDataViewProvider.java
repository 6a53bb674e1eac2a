/*
 * Renders the compressed-archive category: tab title and readable path both show the same fixed
 * string, and each row or grid cell takes its name and icon by position from the
 * CompressedPackageDataProvider data source. In detailed list mode a second line shows the file's
 * size and last-modified time, read from the File that the provider returns for that position.
 */
package obbetra.filexpert.dataprovider.clss.compress;

import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.MyDocFsDataProvider;
import obbetra.filexpert.util.FeUtil;

public class CompressedPackageDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getTabName() {
		return getLister().getString(R.string.compressed_package);
	}

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.compressed_package);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		CompressedPackageDataProvider mdp = (CompressedPackageDataProvider) getDataSource();
		vh.tv.setText(mdp.getName(position));
		// The info line is hidden in simple list mode, when getFile returns null, or when it
		// throws FileNotFoundException, so a reused holder never keeps another row's size and date
		// visible.
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) getDataSource();
			vh.tv_file_info.setVisibility(View.VISIBLE);
			try {
				File file = mfp.getFile(position);
				if (file != null) {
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
	public void fillGridItemView(GridViewHolder vh, int position) {
		CompressedPackageDataProvider mdp = (CompressedPackageDataProvider) getDataSource();
		vh.tv.setText(mdp.getName(position));
		setImageBasedOnFileType(position, vh.iv);
	}

	@Override
	public int getMenuBarId() {
		return 12;
	}

}
