/*
 * Sets up the music safe box listing: after the base safe box provider is built, it creates the
 * music folder if it is absent, points the provider at that folder and reports the safe box music
 * mode.
 */
package obbetra.filexpert.dataprovider.safebox.musicsafe;

import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.safebox.SafeBoxProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;

public class SafeBoxDataMusicProvider extends SafeBoxProvider {

	public SafeBoxDataMusicProvider(LegacyPageData<?> dataProvider,
			DataViewProvider viewProvider) {
		// The view provider must be a LegacyDataViewProviderBase or this cast throws.
		super(dataProvider, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init() {
		FeUtil.createSafeMusicFolderIfNotExisted();
		setSafeboxDir(FeUtil.getSafeBoxMusicName());
	}

	@Override
	public int getHandleMode() {
		return Mode.SAFE_BOX_MUSIC_MODE;
	}

}
