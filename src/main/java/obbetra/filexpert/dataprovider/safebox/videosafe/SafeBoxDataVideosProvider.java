/*
 * List of the safe-box videos, built on VideoClassicDataProvider with true as its third
 * constructor argument. It reports SAFE_BOX_VIDEOS_MODE and overrides the long-click handler so it
 * does nothing and returns false.
 */
package obbetra.filexpert.dataprovider.safebox.videosafe;

import android.view.View;
import android.widget.AdapterView;

import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.clss.video.VideoClassicDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class SafeBoxDataVideosProvider extends VideoClassicDataProvider {

	public SafeBoxDataVideosProvider(LegacyPageData<?> pageData, DataViewProvider galleryDataViewProvider) {
		super(pageData, galleryDataViewProvider,true);
	}

	@Override
	public int getHandleMode() {
		return Mode.SAFE_BOX_VIDEOS_MODE;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}

}
