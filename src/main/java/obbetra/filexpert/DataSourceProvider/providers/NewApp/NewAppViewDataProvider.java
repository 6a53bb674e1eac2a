/*
 * Renders catalog entries from NewAppDataProvider as list rows or grid cells, and picks titles
 * from NewAppManager.request_type. Rows show the name, the author and install status, and an icon.
 * The icon starts as a placeholder drawable and is then swapped in through the thumbnail
 * mechanism: getThumbTag supplies the icon URL and getThumb loads it through
 * NewAppManager.getIcon.
 */
package obbetra.filexpert.DataSourceProvider.providers.NewApp;

import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class NewAppViewDataProvider extends FeDataViewProviderBase implements DataViewProvider,
        DataThumbViewProvider {

    @Override
    public String getTitle() {
        // "plug" shows the plug title; any other value shows the app title.
        return NewAppManager.request_type.equals("plug")?getLister().getString(R.string.get_new_plug):getLister().getString(R.string.get_new_app);
    }

    @Override
    public String getTabName() {
        return NewAppManager.request_type.equals("plug")?getLister().getString(R.string.get_new_plug):getLister().getString(R.string.new_app);
    }

    @Override
    public void fillListItemView(ListViewHolder vh, int position) {
        NewAppDataProvider provider = (NewAppDataProvider) getDataSource();
        PackageManager pm = getLister().getPackageManager();
        vh.tv.setText(provider.getName(position));
        // Gives "author", "author - installed", just the status, or nothing at all. With nothing,
        // the info line is hidden.
        String info = null;
        if(provider.getAuthor(position) != null) {
            info = provider.getAuthor(position);
        }
        if(provider.getPackageName(position) != null) {
            String packageName = provider.getPackageName(position);
            boolean installed = FePackage.isPackageInstalled(packageName, pm);
            if(installed) {
                info = (info == null ? "" : info + " - ") + getLister().getString(R.string.installed);
            } else {
                info = (info == null ? "" : info + " - ") + getLister().getString(R.string.not_installed);
            }
        }

        if(info == null) {
            vh.tv_file_info.setVisibility(View.GONE);
        } else {
            vh.tv_file_info.setVisibility(View.VISIBLE);
            vh.tv_file_info.setText(info);
        }
        // The APK drawable is shown until processThumbnails supplies the fetched icon.
        processThumbnails(SkinUtil.getDrawable(R.drawable.apk_package), vh.iv, position);
    }

    @Override
    public void fillGridItemView(GridViewHolder gvh, int position) {
        NewAppDataProvider provider = (NewAppDataProvider) getDataSource();
        gvh.tv.setText(provider.getName(position));
        processThumbnails(SkinUtil.getDrawable(R.drawable.apk_package), gvh.iv, position);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_main_page;
    }

    @Override
    public boolean isToolbarAlwaysOnTop() {
        return false;
    }

    @Override
    public Drawable getThumb(String itemTag) {
        if(FileOperator.isImageFile(itemTag)) {
            // Only tags that look like image files are fetched; anything else returns null and the
            // placeholder stays.
            return new BitmapDrawable(NewAppManager.getIcon(itemTag));
        } else {
            return null;
        }
    }

    @Override
    public String getThumbTag(int position) {
        NewAppDataProvider provider = (NewAppDataProvider) getDataSource();
        return provider.getIconPath(position);
    }

}
