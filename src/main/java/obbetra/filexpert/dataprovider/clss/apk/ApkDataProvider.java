/*
 * Shows a fixed menu of four APK categories, without any file access. Each row of apk_kinds holds
 * a name string id, a type code and an icon drawable id, and a position always indexes that table
 * directly. Clicking a row passes the row's type code, as a string, as the path for the item mode,
 * which lists the matching packages.
 */
package obbetra.filexpert.dataprovider.clss.apk;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class ApkDataProvider extends LegacyDataProviderBase {
	public static final int all_type = 0;
	public static final int installed_type = 1;
	public static final int uninstall_type = 2;
	public static final int need_update_type = 3;
	/**
	 * Column 0 is used by getName and getContentsNames, column 1 by onItemClick, and column 2 by
	 * getClassImageResource.
	 */
	public static int[][] apk_kinds = new int[][]{
		{R.string.apk_all_type, all_type, R.drawable.img_sub_apk_all}, 
		{R.string.installed, installed_type, R.drawable.img_sub_apk_installed}, 
		{R.string.apk_uninstall_type, uninstall_type, R.drawable.img_sub_apk_uninstall}, 
		{R.string.need_update, need_update_type, R.drawable.img_sub_apk_needupdate}
	};



	public ApkDataProvider(LegacyPageData<?> mPageData, DataViewProvider mViewProvider) {
		super(mPageData,(LegacyDataViewProviderBase) mViewProvider);
	}

	@Override
	public int gotoDir(String gotoDirPath, DIR_ENTER_MODE enterDir) {
		// The entry count is just the table size, so no loading is needed and
		// isNeedBackgroudRunning can return false.
		return apk_kinds.length;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_APK_MODE;
	}

	@Override
	public int getListMode() {
		return 2;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = new ArrayList<String>();
		for (int[] id : apk_kinds) {
			String name = mLister.getString(id[0]);
			names.add(name);
		}
		return names;
	}

	@Override
	public String getName(int position) {
		int nameID = apk_kinds[position][0];
		return mLister.getString(nameID);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long presses unhandled, so category rows cannot be selected.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		int gotoType = apk_kinds[position][1];
		// For example, the "installed" row navigates with path "1" in CLASS_APK_ITEM_MODE.
		mPageData.gotoDirGeneric(Integer.toString(gotoType), Mode.CLASS_APK_ITEM_MODE);
	}

	public int getClassImageResource(int position){
		int resID = apk_kinds[position][2];
		return resID;
	}
}
