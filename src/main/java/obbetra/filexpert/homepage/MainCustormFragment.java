package obbetra.filexpert.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.AboutPagerAdapter;
import obbetra.filexpert.helper.FileShareHelper;
import obbetra.filexpert.helper.PackageUtils;
import obbetra.filexpertcore.AppEntry;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.widgets.FeV7ExpandableListView;

public class MainCustormFragment extends ContentListFragmentBase implements android.widget.ExpandableListView.OnGroupClickListener {

	private FeV7ExpandableListView categoryList, advancedList, cloudList, toolsList;
	private MainCustormAdapter categoryAdapter, advancedAdapter, cloudAdapter, toolsAdapter;

	private List<CategoryItem> categoryItems, advancedItems, cloudItems, toolsItems;
	
	public static int[][] categoryIds = { 
		{ 1 },
		{ 3 },
		{ 4 }, 
		{ 5 },
		{ 6 }, 
		{ 7 }, 
		{ 8 } };
	
	private int[][] advancedIds = { 
			{ 9 }, 
			{ 10 },
			{ 11 }

		};
	private int[][] cloudIds = { { 12 } };
	
	private int[][] toolsIds = { 
				{ 13 },
				{ 14 }, 
				{ 15 },
				{ 16 } };

	public View initPathHeader() {
		View view = LinearLayout.inflate(getActivity(), R.layout.main_custorm_add_layout, null);
		
		delayedRefresh();
		categoryList = (FeV7ExpandableListView) view.findViewById(R.id.expand_category);
		advancedList = (FeV7ExpandableListView) view.findViewById(R.id.expand_advanced);
		cloudList = (FeV7ExpandableListView) view.findViewById(R.id.expand_cloud);
		toolsList = (FeV7ExpandableListView) view.findViewById(R.id.expand_tools);
		
		categoryAdapter = new MainCustormAdapter((MainCustormAddActivity) getActivity(), getString(R.string.main_category_classes), categoryItems);
		advancedAdapter = new MainCustormAdapter((MainCustormAddActivity) getActivity(), getString(R.string.main_category_advanced_features), advancedItems);
		cloudAdapter = new MainCustormAdapter((MainCustormAddActivity) getActivity(), getString(R.string.my_cloud), cloudItems);
		toolsAdapter = new MainCustormAdapter((MainCustormAddActivity) getActivity(), getString(R.string.tools), toolsItems);
		
		categoryList.setAdapter(categoryAdapter);
		advancedList.setAdapter(advancedAdapter);
		cloudList.setAdapter(cloudAdapter);
		
		toolsList.setAdapter(toolsAdapter);
		
		categoryList.expandGroup(0);
		advancedList.expandGroup(0);
		cloudList.expandGroup(0);
		toolsList.expandGroup(0);
		
		categoryList.setOnGroupClickListener(this);
		advancedList.setOnGroupClickListener(this);
		cloudList.setOnGroupClickListener(this);
		toolsList.setOnGroupClickListener(this);

		return view;
	}
	
	public void delayedRefresh() {
		categoryItems = new ArrayList<CategoryItem>();
		for (int i = 0; i < categoryIds.length; i++) {
			CategoryItem item = new CategoryItem(categoryIds[i][0],2);
			categoryItems.add(item);
		}

		advancedItems = new ArrayList<CategoryItem>();
		for(int i = 0; i < advancedIds.length; i++){
			CategoryItem item = new CategoryItem(advancedIds[i][0],3);
			advancedItems.add(item);
		}
		
		cloudItems = new ArrayList<CategoryItem>();
		for(int i = 0; i < cloudIds.length; i++){
			CategoryItem item = new CategoryItem(cloudIds[i][0],4);
			cloudItems.add(item);
		}
		
		ArrayList<AppEntry> cloudApps = FeApplication.getCloudApps(getActivity());
		if(cloudApps != null && cloudApps.size()> 0){
			Iterator<AppEntry> it = cloudApps.iterator();
			while(it.hasNext()){
				AppEntry appItem = it.next();
				CategoryItem item = new CategoryItem(FileShareHelper.getAppIcon(appItem.getPackageName()), 8, appItem.getPackageName(),appItem.getLabel());
				cloudItems.add(item);
			}
		}
		
		toolsItems = new ArrayList<CategoryItem>();
		for (int i = 0; i < toolsIds.length; i++) {
			CategoryItem item = new CategoryItem(toolsIds[i][0],5);
			toolsItems.add(item);
		}
		if (PackageUtils.isPackageInstalled("com.valvolio.wps",getActivity().getPackageManager())) {
			CategoryItem item = new CategoryItem(28,6);
			toolsItems.add(item);
		}
		
		ArrayList<AppEntry> toolApps = FeApplication.getToolApps(getActivity());
		if(toolApps != null && toolApps.size()>0){
			Iterator<AppEntry> it = toolApps.iterator();
			while(it.hasNext()){
				AppEntry appItem = it.next();
				CategoryItem item = new CategoryItem(FileShareHelper.getAppIcon(appItem.getPackageName()), 7, appItem.getPackageName(),appItem.getLabel());
				toolsItems.add(item);
			}
		}
	}
	
	@Override
	public boolean canSelectAll() {
		return false;
	}

	@Override
	public boolean canRefreshList() {
		return false;
	}

	@Override
	public RecyclerView.Adapter createAdapter() {
		
		getRecyclerView().setBackgroundColor(getResources().getColor(R.color.main_class_bg));

		return new AboutPagerAdapter(getActivity(), initPathHeader());
	}

	@Override
	public boolean supportsViewPager() {
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

}
