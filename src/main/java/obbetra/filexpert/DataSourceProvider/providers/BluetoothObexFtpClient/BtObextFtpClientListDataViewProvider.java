/*
 * Supplies the view side of the OBEX browser: a fixed "OBEX" title, the remote tab label, and list
 * or grid rows that show the bluetooth icon with the entry name taken from the data source. There
 * are no per-item icons, no file-info line in list rows and no toolbar.
 */
package obbetra.filexpert.DataSourceProvider.providers.BluetoothObexFtpClient;

import android.graphics.drawable.Drawable;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class BtObextFtpClientListDataViewProvider extends
		FeDataViewProviderBase {

	@Override
	public String getTitle() {
		return "OBEX";
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.remote);
	}

	@Override
	public Drawable getApkIcon(int position) {
		return null;
	}

	@Override
	public void fillListItemView(ListViewHolder holder, int position) {
		holder.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.bluetooth));
		holder.tv.setText(getDataSource().getName(position));
		// List rows carry only the name, so the second text line is removed rather than left
		// empty.
		holder.tv_file_info.setVisibility(View.GONE);
	}

	@Override
	public void fillGridItemView(GridViewHolder holder, int position) {
		holder.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.bluetooth));
		holder.tv.setText(getDataSource().getName(position));
	}

	@Override
	public int getToolbarId() {
		return 0;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return false;
	}
}
