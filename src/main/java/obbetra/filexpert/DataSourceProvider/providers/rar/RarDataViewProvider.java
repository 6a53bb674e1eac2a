/*
 * Draws the archive listing from a RarDataProvider, which the casts here assume is the data
 * source. List rows and grid cells take their text from getName and their image from
 * setItemImageView. That method shows the folder drawable for entries ending in a separator and
 * the file-type icon otherwise.
 */
package obbetra.filexpert.DataSourceProvider.providers.rar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class RarDataViewProvider extends FeDataViewProviderBase {

	public RarDataViewProvider(FeDataProvider fileDataProvider) {
		super(fileDataProvider);
	}

	public RarDataViewProvider() {
	}

	@Override
	public String getTitle() {
		String s = ((RarDataProvider) getDataSource()).getListingPath();
		// Gives an empty title before any directory has been listed.
		return null != s ? s : "";
	}

	@Override
	public Drawable getApkIcon(int position) {

		// Every archive entry gets the default activity icon for its APK icon, whatever the
		// position.
		return super.getLister().getPackageManager().getDefaultActivityIcon();
	}

	@Override
	public String getTabName() {
		return getLister().getResources().getString(R.string.class_rar);
	}

	@Override
	public void fillListItemView(FeDataViewProviderBase.ListViewHolder vh, int position) {
		FileLister lister = super.getLister();
		RarDataProvider dataSource = (RarDataProvider) this.getDataSource();
		// In simple-list mode the file-info line is hidden.
		if (lister.mSettings.isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		}
		vh.tv.setText(dataSource.getName(position));
		setItemImageView(vh.iv, position);
	}

	private void setItemImageView(final ImageView iv, int position) {
		RarDataProvider provider = (RarDataProvider) this.getDataSource();
		String s = provider.getPath(position);
		// getPath returns null for a position beyond the listing, so only valid positions should
		// reach here.
		if (!s.endsWith(File.separator)) {
			setImageBasedOnFileType(position, iv);
		} else {
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}

	}

	@Override
	public void fillGridItemView(FeDataViewProviderBase.GridViewHolder gvh, int position) {
		gvh.tv.setText(getDataSource().getName(position));
		setItemImageView(gvh.iv, position);
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_rar_file_view;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

}
