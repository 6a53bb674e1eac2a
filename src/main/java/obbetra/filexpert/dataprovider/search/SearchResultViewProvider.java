/*
 * Renders search results held by a SearchResultDataProvider into list and grid rows, setting each
 * row's name, an optional path line and an icon. Every fill method casts getDataSource() to
 * SearchResultDataProvider, so this view provider only works when paired with that data source.
 * When the results come from an ApkItemDataProvider, the displayed name is looked up in its
 * getApkNames map, keyed by the item's path. Drag-and-drop handling is taken from the data
 * source's own listener rather than defined here.
 */
package obbetra.filexpert.dataprovider.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeDragDropListener;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;

public class SearchResultViewProvider extends ThumbDataViewProviderBase implements FeDragDropListener {
	
	/**
	 * 返回当前路径的可读表示方式。
	 */
	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.search_result);
	}
	
	/**
	 * 获取Tab的名字供其他Provider显示
	 */
	@Override
	public String getTabName() {
		return getLister().getString(R.string.search);
	}
	
	/**
	 * List界面下Item数据填充工作
	 */
	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
		if (vh.ctv_fav != null) {
			vh.ctv_fav.setVisibility(View.GONE);
		}
		
		SearchResultDataProvider dataSource = (SearchResultDataProvider) getDataSource();
		// In simple list mode the path line is hidden; otherwise it shows the result's full path
		// under the name.
		if (isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		} else {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(dataSource.getPath(position));	
		}
		
		vh.tv.setText(dataSource.getName(position));
		
		//包管理器目录特殊，由该项的path实现显示
		if (dataSource.source instanceof ApkItemDataProvider) {
			ApkItemDataProvider pro = (ApkItemDataProvider) (dataSource.source);
			// The lookup is keyed by the item's path; a missing or empty entry leaves the plain
			// name that was already set on the row.
			String name = (String) pro.getApkNames().get(dataSource.getPath(position));
			
			if (!TextUtils.isEmpty(name)) {
				vh.tv.setText(name);
			}
		} 
		
		setItemImageView(vh.iv, position);
	}

	/**
	 * Grid界面下Item数据填充工作
	 */
	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder gvh, int position) {
		SearchResultDataProvider dataSource = (SearchResultDataProvider) getDataSource();
		gvh.tv.setText(dataSource.getName(position));
		//包管理器目录特殊，由其path实现显示
		if (dataSource.source instanceof ApkItemDataProvider) {
			ApkItemDataProvider pro = (ApkItemDataProvider) (dataSource.source);
			String name = (String) pro.getApkNames().get(dataSource.getPath(position));
			
			if (!TextUtils.isEmpty(name)) {
				gvh.tv.setText(name);
			}
		} 
		//显示图像
		setItemImageView(gvh.iv, position);
	}

	private void setItemImageView(ImageView iv, int position) {
		SearchResultDataProvider provider = (SearchResultDataProvider) getDataSource();
		// The logic file's type decides the icon: only TYPE_FILE entries get a type-based image,
		// and any other type gets the folder icon.
		FeLogicFile file = provider.getFile(position);
		// 类型0为普通文件，其余按目录显示
		if (file.getType() == FeLogicFile.TYPE_FILE){
			setImageBasedOnFileType(position, iv);
		} else {
			iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_folder_icon));
		}
	}

	@Override
	public int getMenuBarId() {
		return 11;
	}
	
	@Override
	public View.OnDragListener getListener() {
		// Stays null when the data source is not a LegacyDataProviderBase, so no drag listener is
		// supplied in that case.
		View.OnDragListener dragDropListener = null;
		FeDataProvider fdp = getDataSource();
		if (fdp instanceof LegacyDataProviderBase) {
			LegacyDataProviderBase ldp = (LegacyDataProviderBase) fdp;
			dragDropListener = ldp.getDragDropListener();
		}
		return dragDropListener;
	}
}
