/*
 * Draws the APK category menu, taking each row's label and icon from ApkDataProvider by position.
 * Both the tab title and the readable path show the same fixed package string, and no path bar is
 * shown.
 */
package obbetra.filexpert.dataprovider.clss.apk;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class ApkDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getTabName() {
		return getLister().getString(R.string.apk_package);
	}

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.apk_package);
	}

	@Override
	public void fillListItemView(ListViewHolder mHolder, int position) {
		// The cast assumes this view provider is paired with an ApkDataProvider.
		ApkDataProvider dataProvider = (ApkDataProvider) this.getDataSource();

		mHolder.tv.setText(dataProvider.getName(position));
		mHolder.iv.setImageDrawable(getLister().getResources().getDrawable(
				dataProvider.getClassImageResource(position)));
	}

	@Override
	public void fillGridItemView(GridViewHolder mHolder, int position) {
		ApkDataProvider dataProvider = (ApkDataProvider) this.getDataSource();

		mHolder.tv.setText(dataProvider.getName(position));
		mHolder.iv.setImageDrawable(getLister().getResources().getDrawable(
				dataProvider.getClassImageResource(position)));
	}

	@Override
	public int getMenuBarId() {
		return 123;
	}

	@Override
	public boolean shouldShowPath() {
		return false;
	}
}
