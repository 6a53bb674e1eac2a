/*
 * Renders the entries of a VfsDataProvider into list and grid cells and fits the tab name, title,
 * toolbar and options menu to the provider's current VFS mode. The fill methods cast the data
 * source to VfsDataProvider, query it by position for path, file and name, and share
 * setItemImageView for icons. Mode 5 switches both the toolbar layout and the menu whitelist
 * (compressMenu instead of remoteMenu). For thumbnails, getThumbTag supplies an entry's path and
 * getThumb makes an image thumbnail only when that path is an image file.
 */
package obbetra.filexpert.DataSourceProvider.providers.vfs;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class VfsDataViewProvider extends FeDataViewProviderBase implements DataViewProvider, DataThumbViewProvider {
	/**
	 * Menu ids kept visible in every mode other than 5; processOptionsMenu hides any SYS_MENU_IMG
	 * entry missing from this array.
	 */
	private int[] remoteMenu = new int[] {
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_BATCH,
			R.id.SYS_CREATE,
			R.id.SYS_MORE
	};
	
	/**
	 * Menu ids kept in mode 5; it lacks SYS_BATCH and SYS_CREATE, so those items are hidden while
	 * an archive is browsed.
	 */
	private int[] compressMenu = new int[]{
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE
	};

	public VfsDataViewProvider(VfsDataProvider p) {
		super(p);
	}

	public VfsDataViewProvider() {
		super();
	}

	@Override
	public String getTabName() {
		// The tab is labelled with the scheme of the current path's logic file, falling back to
		// the base name when there is no current file.
		VfsDataProvider vp = (VfsDataProvider)this.getDataSource();
		FeLogicFile file = vp.getCurrentPathLogicFile();
		if(file != null){
			return vp.getScheme(file);
		}
		
		return super.getTabName();
	}
	
	@Override
	public void fillListItemView(FeDataViewProviderBase.ListViewHolder vh,
			int pos) {
		VfsDataProvider vp = (VfsDataProvider)this.getDataSource();
		// In simple list mode the info line is hidden; otherwise it shows either the time alone or
		// "size | time", chosen by file type.
		if(this.isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		}else {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			String path = vp.getPath(pos);
			if(path != null) {
				try{
					FeLogicFile file = vp.getFile(pos);

					if(file != null){
						// type 1: directory, only the modification time is shown
						if(file.getType() == 1) {
							vh.tv_file_info.setText(FeUtil
									.getLastModifiedString(file.lastModified()));
						} else {
							vh.tv_file_info.setText(FeUtil
									.getFileSizeShowStr(file.length())
									+ " | "
									+ FeUtil.getLastModifiedString(file
											.lastModified()));
						}					
					}
				} catch (final Exception e) {
					// Any exception while reading size or time hides the info line instead of
					// showing partial text.
					vh.tv_file_info.setVisibility(View.GONE);
				}
			} else {
				vh.tv_file_info.setVisibility(View.GONE);
			}	
		}
		
		vh.tv.setText(vp.getName(pos));
		
		this.setItemImageView(vh.iv, pos);
	}

	/**
	 * Picks the icon: a null file gets the generic file icon, type 0 gets an icon by file type
	 * from the base class, and every other type gets the folder icon.
	 */
	private void setItemImageView(ImageView iv, int pos) {
		final VfsDataProvider provider = (VfsDataProvider) this.getDataSource();
		FeLogicFile file = provider.getFile(pos);
		if(file == null){
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.file));
			return;
		}
		
		// type 0: regular file
		if(file.getType() == 0) {
			this.setImageBasedOnFileType(pos, iv);
		} else {
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		} 		
	}

	@Override
	public void fillGridItemView(FeDataViewProviderBase.GridViewHolder vh,
			int pos) {

		// Grid cells show only the name and icon, without the size and time line.
		vh.tv.setText(this.getDataSource().getName(pos));
		
		this.setItemImageView(vh.iv, pos);
	}

	@Override
	public String getTitle() {
		String title = "";
		// The cast is to the broader FeLogicFileDataProvider; an empty title is returned when the
		// provider or its current file is missing.
		FeLogicFileDataProvider provider =  (FeLogicFileDataProvider) getDataSource();
		if (provider == null){
			title = "";
		}
		else {
			FeLogicFile file = provider.getCurrentPathLogicFile();
			if(file == null){
				title = "";
			} else {
				return file.getHumanReadablePath();
			}

		}

		return title;
	}

	@Override
	public int getToolbarId() {
		// The file-operation toolbar is the default; only a VfsDataProvider in mode 5 gets the
		// compressed-file toolbar.
		int layout = R.id.toolbar_file_operate;
		FeDataProvider dp = this.getDataSource();
		if (dp instanceof VfsDataProvider){
			VfsDataProvider vdp = (VfsDataProvider)dp;
			// mode 5: browsing a compressed archive
			if (vdp.getCurrentVfsMode() == 5){
				layout = R.id.toolbar_compress_file_view;
			}
		}
		return layout;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
	/**
	 * Linear search of the mode's whitelist; any mode other than 5 uses remoteMenu.
	 */
	private boolean needMenu(int id, int vfsMode){
		int ids[] = null;
		boolean found = false;
		
		if(vfsMode == 5){
			ids = this.compressMenu;
		} else {
			ids = this.remoteMenu;
		}
		
		for(int i = 0; i < ids.length; i++){
			if(ids[i] == id){
				found = true;
				break;
			}
		}
		
		return found;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		FeDataProvider dp = this.getDataSource();
		if (dp instanceof VfsDataProvider){
			VfsDataProvider vdp = (VfsDataProvider)dp;
			int mode = vdp.getCurrentVfsMode();
			// The first column of each SYS_MENU_IMG row is a menu id, and each listed item is
			// shown or hidden; for non-VFS providers the menu is left unchanged.
			for(int i=0; i<FileLister.SYS_MENU_IMG.length; i++) {
				int id = FileLister.SYS_MENU_IMG[i][0];
				MenuItem item = menu.findItem(id);
				if (needMenu(id, mode)) {
					item.setVisible(true);
				}
				else {
					item.setVisible(false);
				}
			}			
		}
	}

	@Override
	public Drawable getThumb(String itemTag) {
		// Tags that are not image files get no thumbnail (null).
		return FileOperator.isImageFile(itemTag) ? this.getImageThumb(itemTag) : null;
	}

	@Override
	public String getThumbTag(int pos) {
		VfsDataProvider vp = (VfsDataProvider)this.getDataSource();
		
		// The tag is the entry's path, so getThumb receives that path.
		return vp.getPath(pos);
	}
}
