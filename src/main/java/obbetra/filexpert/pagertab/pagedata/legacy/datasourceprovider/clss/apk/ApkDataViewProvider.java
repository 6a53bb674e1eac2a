/*
 * Renders ApkDataProvider entries in list and grid views and controls which options-menu items
 * appear. A list row shows the name and, unless the list is simple, a "size | last modified" line
 * read from the File at that position. That line is hidden when the file is null or the lookup
 * throws FileNotFoundException. Thumbnails use the item's path as a tag, and getThumb turns that
 * path back into the APK's icon through the package manager. processOptionsMenu walks every id in
 * FileLister.SYS_MENU_IMG and shows only those listed in menuArr.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.apk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.MyDocFsDataProvider;

public class ApkDataViewProvider extends LegacyDataViewProviderBase implements
		DataThumbViewProvider {
	/**
	 * Whitelist for processOptionsMenu; any SYS_MENU_IMG id not listed here is hidden on this tab.
	 */
	private int[] menuArr = 
	{
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE
	};
	   
	@Override
	public String getTabName() {
		return getLister().getString(R.string.apk_package);
	}

	@Override
	public String getTitle() {
		return getLister().getString(R.string.apk_package);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		// Assumes the data source is an ApkDataProvider; any other type throws ClassCastException.
		ApkDataProvider dp = (ApkDataProvider) getDataSource();
		vh.tv.setText(dp.getName(position));
		
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) getDataSource();
			// Each path below sets the info line's visibility explicitly, so none of them leaves
			// it in the state a previous fill left it.
			vh.tv_file_info.setVisibility(View.VISIBLE);
			try {
				File tmp = mfp.getFile(position);
				if (tmp != null) {
					// Produces text such as the size string, then " | ", then the last-modified
					// string, both formatted by FeUtil.
					vh.tv_file_info.setText(FeUtil.getFileSizeShowStr(tmp
							.length())
							+ " | "
							+ FeUtil.getLastModifiedString(tmp
									.lastModified()));
				} else
					vh.tv_file_info.setVisibility(View.GONE);
			} catch (FileNotFoundException e) {
				// A missing file only hides the info line; the row still shows its name and icon.
				vh.tv_file_info.setVisibility(View.GONE);
				e.printStackTrace();
			}

		} else {
			vh.tv_file_info.setVisibility(View.GONE);
		}

		setImageBasedOnFileType(position, vh.iv);
	}

	/* packagemanager获取软件info的demo */
	public void getInfo() {

		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>(); // 用来存储包名，值名信息
		PackageManager pm = getLister().getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			ApplicationInfo tmpInfo = new ApplicationInfo();
			tmpInfo.name = packageInfo.applicationInfo.loadLabel(pm)
					.toString();
			tmpInfo.packageName = packageInfo.packageName;
			appList.add(tmpInfo);
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		ApkDataProvider dp = (ApkDataProvider) getDataSource();
		vh.tv.setText(dp.getName(position));
		setImageBasedOnFileType(position, vh.iv);
	}

	@Override
	public Drawable getThumb(String itemTag) {
		// itemTag is the file path from getThumbTag, so the icon is read from that APK file.
		return FePackage.getLocalApkIcon(getLister().getPackageManager(), itemTag);
	}

	@Override
	public String getThumbTag(int position) {
		ApkDataProvider dp = (ApkDataProvider) getDataSource();
		// The path is used as the tag so each thumbnail can be resolved back to its own file.
		return dp.getPath(position);
	}

	/**
	 * Linear scan over the four ids; it stops at the first match.
	 */
	private boolean needMenu(int id) {
		boolean need = false;
		for (int m = 0; m < menuArr.length; m++) {
			if (menuArr[m] == id) {
				need = true;
				break;
			}
		}
		return need;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			// Column 0 of each SYS_MENU_IMG row holds the menu item id.
			int menuId = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(menuId);
			if (needMenu(menuId)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}

	}

	@Override
	public int getMenuBarId() {
		// Matches the select toolbar id used by ApkDataProvider's toolbar client.
		return R.id.toolbar_classification_apks;
	}

}
