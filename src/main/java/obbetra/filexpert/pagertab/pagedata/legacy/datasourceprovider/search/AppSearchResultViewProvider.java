/*
 * Draws app search results as list or grid rows labelled with the app name and, in list mode, the
 * installed version. Each row starts with the default activity icon, handed to processThumbnails
 * with the row position. getThumbTag gives a row's package name, and getThumb turns such a name
 * into the app's icon. processOptionsMenu leaves only sort, batch and more visible among the
 * system menu items.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class AppSearchResultViewProvider extends LegacyDataViewProviderBase implements DataThumbViewProvider
{
    /**
     * Menu ids kept visible; every other id in FileLister.SYS_MENU_IMG is hidden.
     */
    private int [] menuArr = {R.id.SYS_SORT,R.id.menu_grid_batch,R.id.SYS_MORE};
    @Override
    public String getTitle()
    {
        return getLister().getString(R.string.search_result);

    }

    @Override
    public int getMenuBarId()
    {
        return 11;
    }

	@Override
	public String getTabName()
	{
		return getLister().getString(R.string.search);
	}

	@Override
	public Drawable getThumb (String path)
	{
	    PackageManager pm = getLister().getPackageManager();
	    Drawable icon = null;
	    // A null or empty name, an unknown package or a null icon all end with the default
	    // activity icon.
	    if(path != null && path.length() != 0)
	    {
	        try
	        {
                icon = pm.getApplicationIcon(path);
                if(icon == null)
                    icon = pm.getDefaultActivityIcon();
            } catch (PackageManager.NameNotFoundException e)
            {
                // 如果解析有出错的地方, 直接默认为安卓机器人
                icon = pm.getDefaultActivityIcon();
            }
	    }
	    else
	        icon = pm.getDefaultActivityIcon();

		return icon;
	}

	@Override
	public String getThumbTag (int position)
	{
		AppSearchResultDataProvider provider = (AppSearchResultDataProvider)getDataSource();
		ApplicationInfo ai = provider.getRawData(position);
		// Out-of-range positions give "", which getThumb maps to the default icon.
		return (ai == null) ? "" : ai.packageName;
	}


	@Override
	public void fillListItemView (ListViewHolder vh, int position)
	{
		AppSearchResultDataProvider provider = (AppSearchResultDataProvider)getDataSource();
		vh.tv.setText(provider.getName(position));
		vh.tv_file_info.setVisibility(View.VISIBLE);
		// Version text follows the installed_ver prefix; getPackageName returns "" for an
		// out-of-range position.
		vh.tv_file_info.setText(new StringBuilder()
				.append(getLister().getString(R.string.installed_ver))
				.append(FePackage.getVersion(provider.getPackageName(position),getLister().getPackageManager()))
				.toString());
		setItemImageView(vh.iv,position);

	}
	protected void setItemImageView (ImageView iv, int position)
	{
		PackageManager pm = getLister().getPackageManager();
		Drawable icon = pm.getDefaultActivityIcon();
		// The default icon is only the starting image; the row position is passed along with it.
		processThumbnails(icon, iv,position);
	}

	@Override
	public void fillGridItemView (GridViewHolder vh, int position)
	{
		AppSearchResultDataProvider provider = (AppSearchResultDataProvider)getDataSource();
		vh.tv.setText(provider.getName(position));
		setItemImageView(vh.iv,position);
	}
	private boolean needMenu(int menuId){
        for (int i=0;i<menuArr.length;i++){
            if (menuArr[i]==menuId){
                return true;
            }
        }
        return false;
    }
	@Override
	public void processOptionsMenu(Menu menu)
	{
		// Column 0 of each SYS_MENU_IMG row is a menu id, and each one is set visible or hidden
		// explicitly.
		for (int i=0;i<FileLister.SYS_MENU_IMG.length;i++){
            int menuId=FileLister.SYS_MENU_IMG[i][0];
            MenuItem m=menu.findItem(menuId);
            if (needMenu(menuId)){
            	m.setVisible(true);
            }else{
            	m.setVisible(false);
            }
        }
	}

}
