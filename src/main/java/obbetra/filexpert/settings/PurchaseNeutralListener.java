package obbetra.filexpert.settings;

import android.app.Activity;
import android.content.DialogInterface;

import obbetra.filexpert.util.FeDialog;

/**
 * Buys one feature through the store that was found (google or amazon).
 */
class PurchaseNeutralListener implements DialogInterface.OnClickListener {
	private final Activity mActivity;
	private final String mSkuId;
	private final String mFunName;
	private final String mMarket;

	PurchaseNeutralListener(Activity activity, String skuId, String funName, String market) {
		mActivity = activity;
		mSkuId = skuId;
		mFunName = funName;
		mMarket = market;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		FeDialog.purchaseProgross(mActivity, mSkuId, mFunName, mMarket);
	}
}
