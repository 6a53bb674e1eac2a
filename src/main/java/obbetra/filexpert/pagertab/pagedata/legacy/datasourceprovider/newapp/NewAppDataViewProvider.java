/*
 * Renders the downloadable-app list held by NewAppDataProvider, reading each entry by position
 * through that provider's getters. Title and tab name follow the static request type set in
 * gotoDir, and only "plug" gets the plugin strings. Icons go through processThumbnails:
 * getThumbTag supplies the entry's icon URL, and getThumb turns a path naming an image file into a
 * bitmap via NewAppManager.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp;

import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class NewAppDataViewProvider extends LegacyDataViewProviderBase implements DataViewProvider, DataThumbViewProvider {
    @Override
    public String getTitle() {
        // "market" and "game" share the app title; only "plug" differs.
        if (NewAppManager.request_type.equals("plug")) {
            return getLister().getString(R.string.get_new_plug);
        }
        return getLister().getString(R.string.get_new_app);
    }

    @Override
    public String getTabName() {
        if (NewAppManager.request_type.equals("plug")) {
            return getLister().getString(R.string.get_new_plug);
        }
        return getLister().getString(R.string.new_app);
    }

    @Override
    public int getMenuBarId() {
        return 0;
    }

    @Override
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder lvh, int position) {
        // The cast requires the data source to be a NewAppDataProvider.
        NewAppDataProvider dataSource = (NewAppDataProvider) getDataSource();
        PackageManager pm = getLister().getPackageManager();
        lvh.tv.setText(dataSource.getName(position));
        // Builds the info line from the author and the install state. Author "X" with the app
        // installed gives "X - " followed by the installed text. With no author, the line is the
        // install text alone. With neither author nor package, infoStr stays null.
        String infoStr = null;
        if (dataSource.getAuthor(position) != null) {
            infoStr = dataSource.getAuthor(position);
        }
        if (dataSource.getPackageName(position) != null) {
            if (FePackage.isPackageInstalled(dataSource.getPackageName(position), pm)) {
                infoStr = (infoStr == null ? "" : infoStr + " - ") + getLister().getString(R.string.installed);
            } else {
                infoStr = (infoStr == null ? "" : infoStr + " - ") + getLister().getString(R.string.not_installed);
            }
        }
        // A null info string hides the line (8 is View.GONE) so the row collapses; otherwise it is
        // shown (0 is View.VISIBLE).
        if (infoStr == null) {
            lvh.tv_file_info.setVisibility(8);
        } else {
            lvh.tv_file_info.setVisibility(0);
            lvh.tv_file_info.setText(infoStr);
        }
        // The skin's generic app drawable serves as the placeholder image while the real icon
        // loads.
        Drawable dpIcon = SkinUtil.getDrawable(R.drawable.app);
        processThumbnails(dpIcon, lvh.iv, position);
    }

    @Override
    public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder gvh, int position) {
        NewAppDataProvider dataSource = (NewAppDataProvider) getDataSource();
        gvh.tv.setText(dataSource.getName(position));
        Drawable dpIcon = SkinUtil.getDrawable(R.drawable.app);
        processThumbnails(dpIcon, gvh.iv, position);
    }

    @Override
    public Drawable getThumb(String filepath) {
        // Paths that aren't image files return null, leaving no thumbnail.
        if (FileOperator.isImageFile(filepath)) {
            return new BitmapDrawable(NewAppManager.getIcon(filepath));
        }
        return null;
    }

    @Override
    public String getThumbTag(int position) {
        NewAppDataProvider dataSource = (NewAppDataProvider) getDataSource();
        return dataSource.getIconPath(position);
    }
}
