/*
 * Lists the photos of the safe box by reusing the gallery data provider, which gets true as its
 * third constructor argument, under the safe box images mode.
 */
package obbetra.filexpert.dataprovider.safebox.imagesafe;

import android.view.View;
import android.widget.AdapterView;

import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.clss.pic.GalleryDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class SafeBoxDataPhotosProvider extends GalleryDataProvider {

	public SafeBoxDataPhotosProvider(LegacyPageData<?> pageData,
			DataViewProvider photosDataViewProvider) {
		super(pageData, photosDataViewProvider,true);
	}


	@Override
	public int getHandleMode() {
		return Mode.SAFE_BOX_IMAGES_MODE;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long clicks are reported as not consumed, and the gallery provider's own handling is
		// skipped.
		return false;
	}
	



}
