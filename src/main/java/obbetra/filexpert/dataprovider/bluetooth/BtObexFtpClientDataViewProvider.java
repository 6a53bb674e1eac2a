/*
 * Draws the list and grid rows for a remote OBEX folder, taking each entry's name and whether it
 * is a file or a folder from the paired browsing provider. The tab is named after the current
 * folder.
 */
package obbetra.filexpert.dataprovider.bluetooth;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class BtObexFtpClientDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public int getMenuBarId() {
		return 123;
	}

	@Override
	public String getReadablePath() {
		
		// The data source must be a BtObexFtpClientDataProvider; any other type fails the cast.
		BtObexFtpClientDataProvider bp = (BtObexFtpClientDataProvider) getDataSource();
		return bp.getReadablePath();
	}

	@Override
	public String getTabName() {
		BtObexFtpClientDataProvider p = (BtObexFtpClientDataProvider) this
				.getDataSource();
		FeLogicFile f = p.getCurrentPathLogicFile();
		// The tab shows the last folder name passed to gotoDir, for example "/" at the root.
		return f == null ? getLister().getString(R.string.bluetooth)
				: f.getName();
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		BtObexFtpClientDataProvider bp = (BtObexFtpClientDataProvider) getDataSource();
		String name = bp.getName(position);
		lvh.tv.setText(name);
		lvh.tv_file_info.setVisibility(View.GONE);
		// Files get an icon chosen by their type, and every other entry gets the folder icon.
		if (bp.isFile(position)) {
			setImageBasedOnFileType(position, lvh.iv);
		} else {
			lvh.iv.setImageDrawable(getLister().getResources().getDrawable(
					R.drawable.img_folder_icon));
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		BtObexFtpClientDataProvider bp = (BtObexFtpClientDataProvider) getDataSource();
		vh.tv.setText(bp.getName(position));
		if (bp.isFile(position)) {
			setImageBasedOnFileType(position, vh.iv);
		} else {
			vh.iv.setImageDrawable(getLister().getResources().getDrawable(
					R.drawable.img_folder_icon));
		}
	}

}
