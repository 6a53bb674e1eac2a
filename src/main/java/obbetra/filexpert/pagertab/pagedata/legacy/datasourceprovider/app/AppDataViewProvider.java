/*
 * Renders list rows and grid cells for the application page from AppDataProvider. When the
 * market-channel check is false, display positions 0 and 1 are the fixed recommendation entries
 * drawn from resources, and later positions are shifted down by NumOfFixedItem before asking the
 * provider for the name, version and icon. Icons go through processThumbnails keyed by package
 * name from getThumbTag and resolved by getThumb, using the default activity icon as placeholder
 * and fallback. processOptionsMenu hides every system menu item not listed in menuArr.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class AppDataViewProvider extends LegacyDataViewProviderBase implements DataViewProvider, DataThumbViewProvider{

    /**
     * Only these system menu ids stay visible on this page.
     */
    private int[] menuArr = new int[] { R.id.SYS_SORT,
            R.id.menu_grid_batch,
            R.id.menu_search, R.id.SYS_MORE };

    @Override
    public String getTitle() {

        return getLister().getString(R.string.application);
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.application);
    }

    protected void setItemImageView(ImageView iw, int position) {

        PackageManager pm = getLister().getPackageManager();
        // Shows the default icon first; the real icon comes from getThumb using the tag for this
        // position.
        processThumbnails(pm.getDefaultActivityIcon(), iw, position);
    }

    @Override
    public void fillListItemView(ListViewHolder vh, int position) {
        if( !FeUpdater.isDisChannelMarket() ){
            // Example: position 0 becomes -2 (game entry), 1 becomes -1 (app entry), and 2 becomes
            // app index 0.
            position = position - AppDataProvider.NumOfFixedItem;

            // the two leading rows are the fixed recommend entries
            if (position < 0) {
                if (position == -2) {
                    vh.tv.setText(getLister().getString(R.string.game_recommend));
                    vh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.game_icon));
                } else if (position == -1) {
                    vh.tv.setText(getLister().getString(R.string.app_recommend));
                    vh.iv.setImageDrawable(SkinUtil
                            .getDrawable(R.drawable.get_new_app));
                }

                // The fixed entries hide the selection checkbox and return early, so no version
                // lookup is made for them.
                vh.ctv_sel.setVisibility(View.GONE);
                return;
            }
        }

        AppDataProvider appDataProvider = ((AppDataProvider) getDataSource());
        vh.tv.setText(appDataProvider.getName(position));

        vh.tv_file_info.setVisibility(View.VISIBLE);
        // Appends the installed version, looked up by package name, to the label text.
        vh.tv_file_info.setText(getLister().getString(R.string.installed_ver)
                + FePackage.getVersion(appDataProvider.getPackageName(position),
                        getLister().getPackageManager()));

        // Uses the shifted position, so the thumbnail tag matches the app index rather than the
        // display row.
        setItemImageView(vh.iv, position);
    }

    @Override
    public void fillGridItemView(GridViewHolder vh, int position) {
        if( !FeUpdater.isDisChannelMarket() ){
            position = position - AppDataProvider.NumOfFixedItem;

            if (position < 0) {
                if (position == -2) {
                    vh.tv.setText(getLister().getString(R.string.game_recommend));
                    vh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.game_icon));
                } else if (position == -1) {
                    vh.tv.setText(getLister().getString(R.string.app_recommend));
                    vh.iv.setImageDrawable(SkinUtil
                            .getDrawable(R.drawable.get_new_app));
                }
                return;
            }
        }

        AppDataProvider appDataProvider = ((AppDataProvider) getDataSource());
        vh.tv.setText(appDataProvider.getName(position));
        setItemImageView(vh.iv, position);
    }

    @Override
    public Drawable getThumb(String value) {

        Drawable drawable = null;
        PackageManager pm = getLister().getPackageManager();

        // A null or empty package name, or one the package manager cannot find, falls back to the
        // default activity icon.
        if (value != null && value.length() != 0) {
            try {
                drawable = pm.getApplicationIcon(value);

                if (drawable == null) {
                    drawable = pm.getDefaultActivityIcon();
                }

            } catch (PackageManager.NameNotFoundException e) {
                drawable = pm.getDefaultActivityIcon();
            }
        } else {
            drawable = pm.getDefaultActivityIcon();
        }

        return drawable;
    }

    @Override
    public String getThumbTag(int position) {

        AppDataProvider appDataProvider = ((AppDataProvider) getDataSource());
        // A position past the end gives a null entry and an empty tag, which getThumb maps to the
        // default icon.
        ApplicationInfo ai = appDataProvider.getRawData(position);
        return ai == null ? "" : ai.packageName;
    }

    @Override
    public void onSettingsChanged() {

    }

    /**
     * Linear scan of the four ids in menuArr.
     */
    private boolean needMenu(int menuID) {

        boolean needMenu = false;

        for (int i = 0; i < menuArr.length; i++) {
            if (menuArr[i] == menuID) {
                return true;
            }
        }

        return needMenu;
    }

    @Override
    public void processOptionsMenu(Menu menu) {

        // Each id in the first column of SYS_MENU_IMG is looked up and shown or hidden according
        // to menuArr.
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

    @Override
    public int getMenuBarId() {
        return 12;
    }
}
