/*
 * Draws each offline download row or grid cell from the entry OfflineDataProvider holds at that
 * position. List rows show the file name, a type icon and a status line; grid cells show only the
 * name and icon.
 */
package obbetra.filexpert.dataprovider.offline;

import android.view.View;

import com.valvolio.downloader.OffLineData;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public class OfflineDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.offline_download);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.offline_download);
	}

	@Override
	public int getMenuBarId() {
		return 789;
	}

	
	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// The ctv_fav view is hidden on every offline row.
		if (lvh.ctv_fav != null) {
			lvh.ctv_fav.setVisibility(View.GONE);
		}
		
		// Assumes the page's data source is an OfflineDataProvider; another type throws
		// ClassCastException.
		OfflineDataProvider offDp = (OfflineDataProvider) getDataSource();
		OffLineData offData = offDp.getFile(position);
		if (offData != null) {
			lvh.tv.setText(offDp.getName(position));
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			setImageBasedOnFileType(position, lvh.iv);
			// Status 0, 1 and 2 pick the running, finished and failed strings, each followed by "
			// | " and the formatted download time; any other value leaves tv_file_info's text
			// unchanged even though it is made visible.
			switch (offData.getStatus()) {
			case 0:
				lvh.tv_file_info.setText(FileLister.getInstance().getString(R.string.download_statu_running)
						+ " | " + FeUtil.getLastModifiedString(offData.getDownloadedTime()));
				break;
			case 1:
				lvh.tv_file_info.setText(FileLister.getInstance().getString(R.string.download_statu_finished)
						+ " | " + FeUtil.getLastModifiedString(offData.getDownloadedTime()));
				break;
			case 2:
				lvh.tv_file_info.setText(FileLister.getInstance().getString(R.string.download_statu_fail)
						+ " | " + FeUtil.getLastModifiedString(offData.getDownloadedTime()));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		OfflineDataProvider offDp = (OfflineDataProvider) getDataSource();
		OffLineData offData = offDp.getFile(position);
		if (offData != null) {
			gvh.tv.setText(offDp.getName(position));
			setImageBasedOnFileType(position, gvh.iv);
		}
	}
}
