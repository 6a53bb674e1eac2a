/*
 * Sets up the image safe box listing: once the base safe box provider is built, it creates the
 * image folder if it is absent, points the provider at that folder and reports the safe box image
 * mode.
 */
package obbetra.filexpert.dataprovider.safebox.imagesafe;

import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.safebox.SafeBoxProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;

public class SafeBoxDataImageProvider extends SafeBoxProvider {

	public SafeBoxDataImageProvider(LegacyPageData<?> dataProvider,
			DataViewProvider viewProvider) {
		// The view provider must be a LegacyDataViewProviderBase or this cast throws.
		super(dataProvider, (LegacyDataViewProviderBase)viewProvider);
		init();
	}

	private void init() {
		FeUtil.createSafeImagesFolderIfNotExisted();
		setSafeboxDir(FeUtil.getSafeBoxImagesDirName());
	}

	@Override
	public int getHandleMode() {
		return Mode.SAFE_BOX_IMAGE_MODE;
	}

}
