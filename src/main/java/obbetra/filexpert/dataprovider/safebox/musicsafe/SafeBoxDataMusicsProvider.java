/*
 * Lists music for the safe box by reusing the music data provider, with true as its third
 * argument, under the safe box musics mode. A toolbar client bound to this provider is installed
 * for moving items into the class safe box.
 */
package obbetra.filexpert.dataprovider.safebox.musicsafe;

import android.view.View;
import android.widget.AdapterView;

import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.clss.music.MusicDataProvider;
import obbetra.filexpert.dataprovider.safebox.MoveIntoClassSafeBoxToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class SafeBoxDataMusicsProvider extends MusicDataProvider {

	public SafeBoxDataMusicsProvider(LegacyPageData<?> pageData,
			DataViewProvider musicDataViewProvider) {
		super(pageData, musicDataViewProvider, true);
		init();
	}

	private void init() {
		// The client is given this provider, so it runs only after the super constructor has
		// finished.
		setToolbarClient(new MoveIntoClassSafeBoxToolbarClient(this));
	}

	@Override
	public int getHandleMode() {
		return Mode.SAFE_BOX_MUSICS_MODE;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long clicks are reported as not consumed, and the music provider's own handling is
		// skipped.
		return false;
	}

}
