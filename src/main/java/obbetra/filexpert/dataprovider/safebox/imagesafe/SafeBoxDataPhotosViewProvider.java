/*
 * Gallery view for safe box photos that only changes the menu bar id to 0.
 */
package obbetra.filexpert.dataprovider.safebox.imagesafe;

import obbetra.filexpert.dataprovider.clss.pic.GalleryDataViewProvider;

public class SafeBoxDataPhotosViewProvider extends GalleryDataViewProvider{

	@Override
	public int getMenuBarId() {
		return 0;
	}

}
