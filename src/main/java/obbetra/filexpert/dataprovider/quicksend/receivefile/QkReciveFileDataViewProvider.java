package obbetra.filexpert.dataprovider.quicksend.receivefile;

import android.graphics.drawable.Drawable;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.DataThumbViewProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public class QkReciveFileDataViewProvider extends LegacyDataViewProviderBase
		implements DataThumbViewProvider {

	@Override
	public String getReadablePath() {
		QkReciveFileDataProvider p = (QkReciveFileDataProvider) getDataSource();
		return p.getReadablePath();
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.quick_send_receive);
	}

	@Override
	public int getMenuBarId() {
		// Same value as the data provider's getHandleMode.
		return 55;
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		if (lvh.ctv_fav != null) {
			lvh.ctv_fav.setVisibility(View.GONE);

		}
		QkReciveFileDataProvider p = (QkReciveFileDataProvider) getDataSource();
		QkReciveFileDataProvider.QkReceiveLogicFile file = p.getFile(position);
		if (file != null) {
			lvh.ctv_sel.setVisibility(View.VISIBLE);
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			lvh.tv.setText(file.getName());
			setImageBasedOnFileType(position, lvh.iv);
			// The caption reads "from" + sender + " | " + size. A missing size yields 0, so the
			// caption is hidden only when the parsed size is negative.
			if (file.getSize() >= 0) {
				lvh.tv_file_info.setText(FileLister
						.getInstance().getString(R.string.qk_receive_from)
						+ file.getFrom() + " | "
						+ FeUtil.getPrettyFileSize(file.getSize()));
			} else {
				lvh.tv_file_info.setVisibility(View.GONE);
			}
			// Unread entries get the new-item badge; this branch never hides it.
			if(file.getIsDownload() == QuickSendReceiveFile.DOWNLOAD_NOT_READ){
				lvh.iv_new_img.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		QkReciveFileDataProvider p = (QkReciveFileDataProvider) getDataSource();
		QkReciveFileDataProvider.QkReceiveLogicFile file = p.getFile(position);
		if (file != null) {
			gvh.tv.setText(file.getName());
			setImageBasedOnFileType(position, gvh.iv);
			// Same unread badge as in the list view.
			if(file.getIsDownload() == QuickSendReceiveFile.DOWNLOAD_NOT_READ){
				gvh.iv_new_img.setVisibility(View.VISIBLE);
			}
		
		}
	}

	@Override
	public Drawable getThumb(String itemTag) {
		return null;
	}

	@Override
	public String getThumbTag(int position) {
		return null;
	}

}
