/*
 * Renders the APK classification listing from an ApkDataProvider. Each row or grid cell shows the
 * file name, detailed list rows add the full path, and thumbnails are the APK's own icon loaded by
 * path. getThumbTag supplies the path that getThumb later receives as its tag, so the data source
 * must be an ApkDataProvider or the cast fails. The options menu is reduced to the four ids in
 * menuArr.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.APK;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ApkDataViewProvider extends FeDataViewProviderBase implements
		DataThumbViewProvider {

	/**
	 * Menu ids left visible by processOptionsMenu; every other system menu entry is hidden.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_MORE, };

	public ApkDataViewProvider(FeDataProvider provider) {
		super(provider);
	}

	public ApkDataViewProvider() {
	}

	@Override
	public String getTabName() {
		return "APK";
	}

	@Override
	public String getTitle() {
		return getLister().getString(R.string.apk_package);
	}

	@Override
	public void fillListItemView(ListViewHolder iv, int position) {
		iv.tv.setText(getDataSource().getName(position));
		// Simple lists show only the name; the detailed layout unhides the second text line and
		// fills it with the file's path.
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) getDataSource();
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(mfp.getPath(position));
		}
		setImageBasedOnFileType(position, iv.iv);
	}

	public void getInfo() {
		List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
		PackageManager pm = getLister().getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			ApplicationInfo tmpInfo = new ApplicationInfo();
			tmpInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
			tmpInfo.packageName = packageInfo.packageName;
			appList.add(tmpInfo);
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		setImageBasedOnFileType(position, vh.iv);
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification_apks;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	@Override
	public Drawable getThumb(String itemTag) {
		return FePackage.getLocalApkIcon(getLister().getPackageManager(),
				itemTag);
	}

	@Override
	public String getThumbTag(int index) {
		ApkDataProvider p = (ApkDataProvider) getDataSource();
		return p.getPath(index);
	}

	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Each row of SYS_MENU_IMG holds a menu id in column 0, and that item is shown if it is
		// listed in menuArr and hidden otherwise; for example, SYS_SORT stays visible.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}
}
