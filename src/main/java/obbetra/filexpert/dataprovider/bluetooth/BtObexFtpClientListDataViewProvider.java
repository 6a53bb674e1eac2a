/*
 * Draws the discovered OBEX servers as rows and grid cells, each with a fixed network icon and the
 * device name. The path shows as "OBEX" and the tab uses the remote label.
 */
package obbetra.filexpert.dataprovider.bluetooth;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class BtObexFtpClientListDataViewProvider extends
		LegacyDataViewProviderBase {
	
	@Override
	public int getMenuBarId() {
		
		return 0;
	}

	@Override
	public String getReadablePath() {
		return "OBEX";
	}

	@Override
	public String getTabName() {
		
		return getLister().getString(R.string.remote);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		BtObexFtpClientListDataProvider bp = (BtObexFtpClientListDataProvider) getDataSource();
		lvh.iv.setImageDrawable(getLister().getResources().getDrawable(
				R.drawable.img_network_obexftp_icon));
		lvh.tv.setText(bp.getName(position));
		// List rows hide the second info line because only a name is shown.
		lvh.tv_file_info.setVisibility(View.GONE);
		
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		BtObexFtpClientListDataProvider bp = (BtObexFtpClientListDataProvider) getDataSource();
		gvh.iv.setImageDrawable(getLister().getResources().getDrawable(
				R.drawable.img_network_obexftp_icon));
		gvh.tv.setText(bp.getName(position));
		
	}

}
