/*
 * Renders APK file entries in list and grid form. The label is the package's app name, or the file
 * name when that name is missing. When the provider's data list contains the item path with ".apk"
 * replaced by ".bak" and that file exists on disk, a red tag is appended through HTML markup. The
 * list form also builds a detail line from version, size and date, and adds an update hint when
 * the file is newer than the installed package. Icons are loaded from the APK itself through the
 * package manager.
 */
package obbetra.filexpert.dataprovider.clss.apk;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;

public class ApkItemDataViewProvider extends ThumbDataViewProviderBase {

	@Override
	public String getTabName() {
		ApkItemDataProvider dataProvider = (ApkItemDataProvider) getDataSource();
		return dataProvider.getClassName();
	}

	@Override
	public String getReadablePath() {
		ApkItemDataProvider dataProvider = (ApkItemDataProvider) getDataSource();
		return dataProvider.getClassName();
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder mHolder, int position) {
		ApkItemDataProvider dataProvider = (ApkItemDataProvider) this.getDataSource();
		dataProvider.getName(position);
		mHolder.tv_file_info.setVisibility(View.VISIBLE);
		ApkItemDataProvider.ApkLogicFile lf = dataProvider.getFileByPosi(position);
		// Entries that are missing on disk or have no APK data are left untouched, so the recycled
		// holder keeps whatever it showed before.
		if (lf != null && lf.exists()) {
			ApkData data = lf.getApkData();
			if (data != null) {
				// refresh current item text and image
				String itemText = data.getApkName() == null ? data.getFileName() : data.getApkName();
				boolean hasData = false;
				if (dataProvider.getDataList() != null) {
					// replace changes every ".apk" in the path, e.g. /sdcard/a.apk becomes
					// /sdcard/a.bak; both the list entry and the file on disk are required.
					hasData = dataProvider.getDataList().contains(lf.getPath().replace(".apk", ".bak"));
					if (hasData) {
						File ff = new File(lf.getPath().replace(".apk", ".bak"));
						hasData = ff.exists();
					}
				}

				if (hasData) {
					// The text is later parsed with Html.fromHtml, which is what turns this font
					// tag into red text.
					itemText = itemText + "<font color='#d80505'> " + "\t"
							+ getLister().getString(R.string.GCloud_has_data) + "</font>";
				}

				mHolder.tv.setText(Html.fromHtml(itemText));
				// Simple list mode hides the detail line entirely.
				if (!isSimpleList()) {
					if (!TextUtils.isEmpty(data.getVersionName()))
						mHolder.tv_file_info.setText(getLister().getString(R.string.apk_version) + " : "
								+ data.getVersionName() + " | " + FeUtil.getPrettyFileSize(lf.length()) + " | "
								+ FeUtil.getDataSimpleString(lf.lastModified()));
					else
						mHolder.tv_file_info.setText(FeUtil.getPrettyFileSize(lf.length()) + " | "
								+ FeUtil.getDataSimpleString(lf.lastModified()));

					// An installed version code of 0 or less is treated as not installed, so no
					// update hint is shown; for example, installed 5 and file 7 appends the hint.
					if (data.getInstalledVersionCode() > 0 && data.getVersionCode() > data.getInstalledVersionCode()) {
						String oldtext = "";
						oldtext = mHolder.tv_file_info.getText().toString();
						mHolder.tv_file_info.setText(oldtext + getLister().getString(R.string.click_update));
					}
				} else {
					mHolder.tv_file_info.setVisibility(View.GONE);
				}

				setImageBasedOnFileType(position, mHolder.iv);
			}
		}
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder mHolder, int position) {
		ApkItemDataProvider dataProvider = (ApkItemDataProvider) this.getDataSource();
		dataProvider.getName(position);
		ApkItemDataProvider.ApkLogicFile lf = dataProvider.getFileByPosi(position);
		if (lf != null && lf.exists()) {
			ApkData data = lf.getApkData();
			if (data != null) {
				String itemText = data.getApkName() == null ? data.getFileName() : data.getApkName();
				boolean hasData = false;
				if (dataProvider.getDataList() != null) {
					hasData = dataProvider.getDataList().contains(lf.getPath().replace(".apk", ".bak"));
					if (hasData) {
						File ff = new File(lf.getPath().replace(".apk", ".bak"));
						hasData = ff.exists();
					}
				}
				if (hasData) {
					itemText = itemText + "<font color='#d80505'> " + "\t"
							+ getLister().getString(R.string.GCloud_has_data) + "</font>";
				}
				mHolder.tv.setText(Html.fromHtml(itemText));
				setImageBasedOnFileType(position, mHolder.iv);
			}
		}
	}

	@Override
	public Drawable getThumb(String fullPath) {
		// Used by the thumbnail base class to draw the icon from the APK file at fullPath.
		return FePackage.getLocalApkIcon(getLister().getPackageManager(), fullPath);
	}

	@Override
	public int getMenuBarId() {
		return 12;
	}
}
