/*
 * Renders a virtual-file-system page, whether remote or a compressed archive, for the list and
 * grid views. It also supplies the tab name, the title, image thumbnails and which system
 * options-menu items are visible. Each method casts the data source to VFSDataProvider or
 * FeLogicFileDataProvider and reads a name, path and file for each position. processOptionsMenu
 * asks the provider for its current VFS mode and uses needMenu to show the archive menu set or the
 * remote one.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class VFSDataViewProvider extends LegacyDataViewProviderBase implements
		DataViewProvider, DataThumbViewProvider {

	public VFSDataViewProvider(LegacyPageData pageData, VFSDataProvider provider) {
		super(pageData, provider);
	}
	
	/**
	 * Leaves the page data and provider unset, so the getters that cast getDataSource need a
	 * source attached before they are used.
	 */
	public VFSDataViewProvider () {}

	@Override
	public String getTabName() {		
		VFSDataProvider vp = (VFSDataProvider) this.getDataSource();
		FeLogicFile f = vp.getCurrentPathLogicFile();		
		String name;
				
		// An empty or null name at the current path, for example a root, is shown as "/". Without
		// a current file, the base class name is used.
		if(f != null) {
			name = f.getName();
			if(name == null || name.equals(""))
				name = "/";
		} else {
			name = super.getTabName();
		}
		
		return name;
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {	
		VFSDataProvider vp = (VFSDataProvider) this.getDataSource();
		
		if(isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		}  else{
			vh.tv_file_info.setVisibility(View.VISIBLE);
			String s = vp.getPath(position);
			
		
			// A null path, a thrown exception or a null file leaves no fresh info text. The first
			// two also hide the line.
			if(s != null) {
				try {
					FeLogicFile f;
					f = vp.getFile(position);
					if(f != null) {
						// Type 1 is a directory: no size shown
						if(f.getType() == 1)
							vh.tv_file_info.setText(FeUtil.getLastModifiedString(f.lastModified()));
						else
							vh.tv_file_info.setText(FeUtil.getFileSizeShowStr(
									f.length()) + " | " 
									+ FeUtil.getLastModifiedString(f.lastModified()));
	
					}
						
				} catch (Exception e) {
					vh.tv_file_info.setVisibility(View.GONE);			
				}
			} else {
				vh.tv_file_info.setVisibility(View.GONE);
			}						
		}
		
		
		vh.tv.setText(vp.getName(position));

		// The icon is set in both list and grid mode.
		setItemImageView(vh.iv, position);
	}
	
	private void setItemImageView(ImageView iv, int position) {
		VFSDataProvider provider = (VFSDataProvider) this.getDataSource();
		FeLogicFile file = provider.getFile(position);
		
		// A missing file gets the generic document icon. Plain files get an icon chosen by file
		// type, and any other type gets the folder icon.
		if(file == null)
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.document_icon3));
		else if(file.getType() == 0) {
			setImageBasedOnFileType(position, iv);
		} else {
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		VFSDataProvider vfs = (VFSDataProvider) getDataSource();
		vh.tv.setText(vfs.getName(position));		
		setItemImageView(vh.iv, position);
	}
	
	@Override
	public String getTitle() {
		// Falls back to an empty string when there is no provider or no current path file.
		String s = "";
		
		FeLogicFileDataProvider provider = (FeLogicFileDataProvider) this.getDataSource();
		if(provider == null)
			return s;				
		
		FeLogicFile file = provider.getCurrentPathLogicFile();
		
		if(file == null)
			return s;
					
		s = file.getHumanReadablePath();
		
		return s;
	}

	/**
	 * The ids listed here stay visible in the remote view. The archive set below omits SYS_BATCH
	 * and SYS_CREATE.
	 */
	private int[] remoteMenu = new int[] {
		R.id.SYS_SORT,
		R.id.menu_grid_batch,
		R.id.menu_search,
		
		R.id.SYS_BATCH,
		R.id.SYS_CREATE,
		R.id.SYS_MORE
	};
	
	private int[] compressMenu = new int[] {
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE
		};
	
	private boolean needMenu(int id, int vfsMode) {
		int[] menuids = null;
		
		// Mode 5 is the compressed-archive view
		if(vfsMode == 5)
			menuids = compressMenu;
		else
			menuids = remoteMenu;
		
		// Linear scan. The arrays are small, so the cost per menu item is a few comparisons.
		for(int i = 0; i < menuids.length; ++i) {
			if(menuids[i] == id)
				return true;
		}
	
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		FeDataProvider dp = this.getDataSource();	
		// Menus are left untouched when the source is not a VFSDataProvider.
		if(dp instanceof VFSDataProvider) {			 
			final int mode = ((VFSDataProvider) dp).getCurrentVfsMode();			
			
			// Every system menu item is shown or hidden according to whether it appears in the
			// mode's list.
			for(int i = 0; i < FileLister.SYS_MENU_IMG.length; ++i) {
				int id = FileLister.SYS_MENU_IMG[i][0];
				MenuItem m = menu.findItem(id);
				
				if(needMenu(id, mode)) {
					m.setVisible(true);
				} else {
					m.setVisible(false);
				}			
			}
		}
	}
	

	@Override
	public Drawable getThumb(String itemTag) {	
		Drawable bitmap = null;
    	
		if(FileOperator.isImageFile(itemTag)) 
			bitmap = getImageThumb(itemTag);		

        return bitmap;
    }

	@Override
	public String getThumbTag(int position) {
		VFSDataProvider vp = (VFSDataProvider) getDataSource();
		// The item's path is the thumbnail tag that getThumb later receives.
		return vp.getPath(position);
	}

	@Override
	public int getMenuBarId() {
		return 3;
	}
}
