/*
 * Music view for the safe box that only sets the menu bar id to 0.
 */
package obbetra.filexpert.dataprovider.safebox.musicsafe;

import obbetra.filexpert.dataprovider.clss.music.MusicDataViewProvider;

public class SafeBoxDataMusicsViewProvider extends MusicDataViewProvider{

	@Override
	public int getMenuBarId() {
		return 0;
	}

}
