/*
 * Shows the list of OBEX FTP servers found by BtObexFtpClientListDataProvider. The title is the
 * fixed "OBEX" and the tab name is the remote label. Each list or grid row shows the Bluetooth
 * icon and the device name for that position. getApkIcon returns null and getMenuBarId returns 0.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.bluetooth;

import android.graphics.drawable.Drawable;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class BtObextFtpClientListDataViewProvider extends LegacyDataViewProviderBase{

	@Override
	public Drawable getApkIcon(int index) {
		return null;
	}

	@Override
	public String getTitle() {
		return "OBEX";
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.remote);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		BtObexFtpClientListDataProvider bp = (BtObexFtpClientListDataProvider ) getDataSource();
		// Every row gets the same icon, since rows are remote servers rather than files.
		lvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.buletooth_icon));
		lvh.tv.setText(bp.getName(position));
		lvh.tv_file_info.setVisibility(View.GONE);
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		BtObexFtpClientListDataProvider bp = (BtObexFtpClientListDataProvider ) getDataSource();
		gvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.buletooth_icon));
		gvh.tv.setText(bp.getName(position));
	}

	@Override
	public int getMenuBarId() {
		return 0;
	}	
}
