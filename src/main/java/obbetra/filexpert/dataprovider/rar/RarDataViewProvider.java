/*
 * Draws archive entries for RarDataProvider. Each row takes its name from the provider's name
 * cache and shows a folder icon when the entry path ends with the separator, otherwise an icon
 * based on the file type.
 */
package obbetra.filexpert.dataprovider.rar;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class RarDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getReadablePath() {
		String readable=((RarDataProvider)getDataSource()).getReadablePath();
		// With no current path set, the bar shows an empty string instead of null.
		if(readable==null){
			readable="";
		}
		return readable;
	}

	@Override
	public String getTabName() {
		return getLister().getResources().getString(R.string.class_rar);
	}

	@Override
	public void fillListItemView(ListViewHolder viewHolder, int position) {
		RarDataProvider rarDataProvider=(RarDataProvider)getDataSource();
		// The info line is hidden when the simple-list setting equals 2.
		if(FeApp.getSettings().getSimpleListShow()==2){
			viewHolder.tv_file_info.setVisibility(View.GONE);
		}

		viewHolder.tv.setText(rarDataProvider.getName(position));
		setItemImageView(viewHolder.iv, position);
	}
	
	private void setItemImageView(ImageView view, int position) {
		RarDataProvider rar = (RarDataProvider) getDataSource();
		String path = rar.getPath(position);
		
		// The path must not be null; RarDataProvider.getPath returns null for positions outside
		// the list.
		if(!path.endsWith(File.separator)){
			setImageBasedOnFileType(position,view);
		}else{
			view.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_folder_icon));
		}
		
	}
	
	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		RarDataProvider rar=(RarDataProvider)getDataSource();
		gvh.tv.setText(rar.getName(position));
		setItemImageView(gvh.iv, position);
	}

	@Override
	public int getMenuBarId() {
		return 0;
	}

}
