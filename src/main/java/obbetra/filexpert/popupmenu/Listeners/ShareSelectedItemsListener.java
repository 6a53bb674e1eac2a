/*
 * Shows a titled popup menu with two share choices for the fragment's selected items. When an
 * entry is clicked, and the fragment's current data provider is a LegacyDataProviderBase, it
 * builds a fake directory from that provider's multi-selection result.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;

/*
 * 选中项分享监听器，可分享到ftp、bt。
 */
public class ShareSelectedItemsListener implements FePopuMenuListener{

	private BaseFragment mFragment;
	/**
	 * The array order sets the menu order, which is the position later passed to onClick.
	 */
	public static final int[] MENU_IDS ={
			R.string.share_selected_via_ftp,
			R.string.share_selected_via_bluetooth,
	};
	public ShareSelectedItemsListener(BaseFragment fragment){
		mFragment = fragment;
	}
	
	public static void showMenu(Context context,BaseFragment fragment){
        FePopupMenu dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.share),context);
        dlg.registerOnClickListener(new ShareSelectedItemsListener(fragment));
        dlg.popup();
	}
	
	@Override
	public void onClick(int position, Context context) {
		FeLogicFile dir = null;
		FeDataProvider p = mFragment.getCurrentProvider();
		// Other provider types produce no directory.
		if(p instanceof LegacyDataProviderBase){
			LegacyDataProviderBase bp = (LegacyDataProviderBase) p;
			dir = bp.getFakeDir(bp.getMulResult());
		}		
	}
}
