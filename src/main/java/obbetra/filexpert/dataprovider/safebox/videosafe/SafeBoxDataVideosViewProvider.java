/*
 * Reuses the classic video view provider for the safe-box videos page, changing only the menu bar
 * id to 0.
 */
package obbetra.filexpert.dataprovider.safebox.videosafe;

import obbetra.filexpert.dataprovider.clss.video.VideoClassicDataViewProvider;

public class SafeBoxDataVideosViewProvider extends VideoClassicDataViewProvider {

	@Override
	public int getMenuBarId() {
		return 0;
	}
}
