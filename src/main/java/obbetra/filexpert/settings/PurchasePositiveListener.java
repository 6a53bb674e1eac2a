package obbetra.filexpert.settings;

import android.app.Activity;
import android.content.DialogInterface;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;

import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.ServerAddress;

/**
 * With a store found, the pro key is bought on the web; without one, settings close and the
 * feature's purchase page opens in the lister's browser page.
 */
class PurchasePositiveListener implements DialogInterface.OnClickListener {
	private final Activity mActivity;
	private final boolean mStoreFlag;
	private final int mFeature;
	private final PageData mPageData;

	PurchasePositiveListener(Activity activity, boolean storeFlag, int feature, PageData pageData) {
		mActivity = activity;
		mStoreFlag = storeFlag;
		mFeature = feature;
		mPageData = pageData;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (mStoreFlag) {
			FeUtil.donateViaWeb(mActivity);
			return;
		}
		mActivity.finish();
		FeFunctionSwitch.FE_FUNCTION_NAME fun = mFeature == 1 ? FeFunctionSwitch.FE_FUNCTION_NAME.ROOT
				: mFeature == 2 ? FeFunctionSwitch.FE_FUNCTION_NAME.RECYLEBIN : FeFunctionSwitch.FE_FUNCTION_NAME.REMOVEAD;
		mPageData.getFragment().pushPageData(new WebBrowserPageData(ServerAddress.getIapDetailAds(mActivity,
				fun.toString().toLowerCase())));
	}
}
