/*
 * Safe-box video page provider: the constructor hands the view provider to SafeBoxProvider, then
 * calls FeUtil.createSafeVideoFolderIfNotExisted and sets the safe-box directory to
 * FeUtil.getSafeBoxVideoName().
 */
package obbetra.filexpert.dataprovider.safebox.videosafe;

import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.safebox.SafeBoxProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;

public class SafeBoxDataVideoProvider extends SafeBoxProvider {

	public SafeBoxDataVideoProvider(LegacyPageData<?> pageData, DataViewProvider viewProvider) {
		// The view provider must be a LegacyDataViewProviderBase, or this cast throws
		// ClassCastException.
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init(){
		// The folder step runs before the directory is set, so the path that setSafeboxDir
		// receives has already gone through the create call.
		FeUtil.createSafeVideoFolderIfNotExisted();
		setSafeboxDir(FeUtil.getSafeBoxVideoName());
	}

	@Override
	public int getHandleMode() {
		return Mode.SAFE_BOX_VIDEO_MODE;
	}

}
