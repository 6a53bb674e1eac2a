/*
 * Renders the local provider's listing as list and grid rows, picks icons and thumbnails, and sets
 * the tab title, tab name and visible menus. Every row position is handed straight to
 * LocalFileDataProvider lookups, and several methods cast the data source to that class, so it
 * must be that type. A list row shows the size, the modification time, or both, depending on the
 * entry kind.
 */
package obbetra.filexpert.DataSourceProvider.providers.local;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.FePathDataProvider;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class LocalFileDataViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider {
    /**
     * Menu ids left visible by processOptionsMenu; every other id in FileLister.SYS_MENU_IMG is
     * hidden.
     */
    private  int[] menuArr =  {
            R.id.SYS_SORT,
            R.id.menu_grid_batch,
            R.id.menu_search,
            R.id.SYS_BATCH,
            R.id.SYS_CREATE,
            R.id.SYS_MORE
    };

	public LocalFileDataViewProvider(FeDataProvider dataProvider)
	{
		super(dataProvider);
	}
	
	/**
	 * Sets no data source, so the data source must be supplied elsewhere before any row is filled.
	 */
	public LocalFileDataViewProvider()
	{
		
	}

	/**
	 * In detailed mode, a directory shows only its modification time and a file shows "size |
	 * time". The detail line is hidden in simple mode, when the path is null, or when reading the
	 * file throws.
	 */
	@Override  
	public void fillListItemView(ListViewHolder vh,int position)
	{
		LocalFileDataProvider dataSource = (LocalFileDataProvider) getDataSource();
		if(isSimpleList())
		{
			vh.tv_file_info.setVisibility(View.GONE);
		}else
		{
			vh.tv_file_info.setVisibility(View.VISIBLE);
			String s = dataSource.getPath(position);
			if (s != null) {
				try {
					File f = dataSource.getFile(position);
					if (f != null) {
						if(f.isDirectory())
						{
							vh.tv_file_info.setText(FeUtil.getLastModifiedString(f.lastModified()));
						}else{
							vh.tv_file_info.setText(FeUtil.getFileSizeShowStr(f.length())+" | " + FeUtil.getLastModifiedString(f.lastModified()));
						}
					}
				} catch (Exception e) {
					vh.tv_file_info.setVisibility(View.GONE);
				}
			} else {
				vh.tv_file_info.setVisibility(View.GONE);
			}
		}
		vh.tv.setText(dataSource.getName(position));
		setItemImageView(vh.iv, position);
	}
	
	@Override
	public void fillGridItemView(GridViewHolder vh,int position)
	{
		vh.tv.setText(getDataSource().getName(position));
		setItemImageView(vh.iv,position);
	}
	

	/**
	 * Reads the hidden-files setting directly rather than the provider's cached copy, then drops
	 * names beginning with "." when it is off.
	 */
	@Override
	public void fillViewData(ArrayAdapter<String> arrayAdapter) {
		FeDataProvider dataSource = getDataSource();
		List<String> contents = dataSource.getContentsNames();
		boolean showHidden = ((FeDataProviderBase)dataSource).getLister().mSettings.isShowHiddenDirs();
		arrayAdapter.clear();
		if(contents != null)
		{
			for(int i = 0;i<contents.size();i++)
			{
				String name = contents.get(i);
				if(showHidden)
				{
					arrayAdapter.add(name);
				}else{
					if(name.charAt(0) != '.')
					{
						arrayAdapter.add(contents.get(i));
					}
				}
			}
		}
	}

	/**
	 * Uses the plain java.io.File check, so anything that is not a regular file gets the folder
	 * icon.
	 */
	private void setItemImageView(ImageView iv,int pos)
	{
		LocalFileDataProvider dp = (LocalFileDataProvider) getDataSource();
		File f = dp.getFile(pos);
		if(f.isFile())
		{
			setImageBasedOnFileType(pos,iv);
		}else
		{
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}
	}
	
	@Override
	public String getTitle() {
		String title = ((LocalFileDataProvider)getDataSource()).getListingPath();
		return (title != null) ? title : "";
	}

	/**
	 * The tag is a file path, matched in order against package, image, video and audio types.
	 * Returns null for any other type.
	 */
	@Override
	public Drawable getThumb(String tag)
	{
		String filePath = tag;
		return FileOperator.isApkPackage(filePath) ? getApkIcon(filePath) 
				: FileOperator.isImageFile(filePath) ? getImageThumb(filePath) 
				: FileOperator.isVideoFile(filePath) ? getVideoThumb(filePath) 
				: FileOperator.isAudioFile(filePath) ? getMusicThumb(filePath)
				: null;
	}


	@Override
	public String getThumbTag(int position) {
		FePathDataProvider dp = (FePathDataProvider) getDataSource();
		return dp.getPath(position);
	}


	/**
	 * Uses a substring test, so any path containing "sdcard" anywhere, e.g. "/data/sdcard_backup",
	 * gets the sdcard label. A null path gives an empty name.
	 */
	@Override
	public String getTabName() {
		LocalFileDataProvider lp = (LocalFileDataProvider)getDataSource();
		String path = lp.getListingPath();
		return (path == null) ? "" :  
			(path.contains(Environment.getExternalStorageDirectory().getPath()) || path.contains("sdcard")) ? getLister().getResources().getString(R.string.sdcard) : getLister().getResources().getString(R.string.phone_internal);
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_file_operate;
	}

    @Override
    public boolean isToolbarAlwaysOnTop() {
        return true;
    }

    /**
     * A linear search over menuArr; an id counts as needed only if it appears there.
     */
    private boolean needMenu(int id)
    {
        boolean result;
        for(int i = 0;i<menuArr.length;i++)
        {
            if(menuArr[i] == id)
            {
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }


    @Override
    public void processOptionsMenu(Menu menu) {
        // The first column of each SYS_MENU_IMG row is a menu id. The menu must contain every such
        // id, since the found item is used without a null check.
        for(int i = 0;i<FileLister.SYS_MENU_IMG.length;i++) {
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
