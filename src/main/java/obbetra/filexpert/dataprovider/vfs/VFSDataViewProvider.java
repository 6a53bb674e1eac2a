/*
 * Renders the entries of a VFS data provider into list and grid rows, and supplies the tab title
 * and readable path for the current location. Both fill methods read names and files by position
 * from the provider returned by getDataSource. They share setItemImageView for icons: plain files
 * get an image based on file type, and every other type gets the folder icon. The list row also
 * shows a size and time line unless simple-list mode is on.
 */
package obbetra.filexpert.dataprovider.vfs;

import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;

public class VFSDataViewProvider extends LegacyDataViewProviderBase {

	public VFSDataViewProvider(LegacyPageData<?> pageData, VFSDataProvider provider) {
		super(pageData, provider);
	}
	
	public VFSDataViewProvider() {
		super();
	}
	
	@Override
	public String getTabName() {
		VFSDataProvider provider = (VFSDataProvider) getDataSource();
		FeLogicFile lf = provider.getCurrentPathLogicFile();
		
		String name = "";
		if(lf != null){
			name = lf.getName();
			if(name == null || name.equals("")){
				name = "/";
			}
		}
		else{
			name = super.getTabName();
		}
		
		return name;
	}
	
	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		// VFS rows never show the favourite marker.
		if(vh.ctv_fav != null){
			vh.ctv_fav.setVisibility(View.GONE);
		}
		
		VFSDataProvider provider = (VFSDataProvider) getDataSource();
		if (isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		}
		else {
			vh.tv_file_info.setVisibility(View.VISIBLE);
	
			String path = provider.getPath(position);
			// A null path or any exception while reading the file hides the info line. A null file
			// leaves the line visible with whatever text it already had.
			if (path != null){
				
				try{
					
					FeLogicFile file = provider.getFile(position);
					if (file != null) {
						
						// type 1 is a directory: show only the modification time
						if (file.getType() == FeLogicFile.TYPE_DIR)
							vh.tv_file_info.setText(FeUtil.getLastModifiedString(file.lastModified()));
						else
							vh.tv_file_info.setText(FeUtil.getPrettyFileSize(file.length()) + " | " + FeUtil.getLastModifiedString(file.lastModified()));
					}
				}
				catch (Exception e) {
					vh.tv_file_info.setVisibility(View.GONE);
				}
			}
			else{
				vh.tv_file_info.setVisibility(View.GONE);
			}
		}
		
		vh.tv.setText(provider.getName(position));
		setItemImageView(vh.iv, position);
	}

	private void setItemImageView(ImageView iv, int position) {
		VFSDataProvider provider = (VFSDataProvider) getDataSource();
		FeLogicFile file = provider.getFile(position);
		
		// A null file leaves the image view unchanged.
		if(file != null){
			if (file.getType() == FeLogicFile.TYPE_FILE) {
				setImageBasedOnFileType(position, iv);
			}
			else {
				iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_folder_icon));
			}
		}
	}
	
	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		VFSDataProvider vfs = (VFSDataProvider) getDataSource();
		vh.tv.setText(vfs.getName(position));
		
		setItemImageView(vh.iv, position);
	}

	@Override
	public String getReadablePath(){
		FeLogicFileDataProvider provider = (FeLogicFileDataProvider) getDataSource();
		
		if(provider == null){
			return "";
		}
		else {
			FeLogicFile lf = provider.getCurrentPathLogicFile();
			return lf == null ? "" : lf.getHumanReadablePath();
		}
	}
	
	@Override
	public int getMenuBarId() {
		return 12;
	}

}
