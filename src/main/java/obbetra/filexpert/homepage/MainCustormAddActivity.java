package obbetra.filexpert.homepage;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.utils.CommonUtils;

public class MainCustormAddActivity extends FeMainActivityBase{
	private ArrayList<Integer> selectedIds = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			selectedIds = getIntent().getIntegerArrayListExtra("selected");
		}
		
		initFooter();
		
	}
	private void initFooter(){
		fragments.add(createTabFragment("", "1", 1));
		pageTitles.add("");
		setupPagerAdapter();
		this.toolbar.setTitle(R.string.add_to_main);
	}

	public ArrayList<Integer> getSelectedIds() {
		if(selectedIds == null)
			selectedIds = new ArrayList<Integer>();

		return selectedIds;
	}
	@Override
	public boolean pushActivityToStack() {
		return false;
	}
	@Override
    public boolean handleMenuItemClick(MenuItem item) {

        return false;
    }
	
	
	private ContentListFragmentBase createTabFragment(String tabTypes, String tabUri, int loaderIds) {
		MainCustormFragment adapter = new MainCustormFragment();
		Bundle args = new Bundle();
        args.putString("tab_name", tabTypes);
        args.putString("tab_uri", tabUri);
        args.putInt("loader_id", loaderIds);
        adapter.setArguments(args);
		return adapter;
	}

	@Override
	public Class<? extends BaseActivity> getMainActivityClass() {
		return MainCustormAddActivity.class;
	}
	@Override
	public boolean hasSlideHeader() {
		return false;
	}
	@Override
	public boolean usesFooterList() {
		return false;
	}
	@Override
	protected void resetHeaderPosition() {}
	
	@Override
	public boolean initHelpers() {
		return false;
	}
	
	@Override
	protected void setBottomMarginLarge() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.bottomMargin = CommonUtils.dpToPx(0, this);
		viewPager.setLayoutParams(layoutParams);
	}
	@Override
	protected void setBottomMarginSmall() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.bottomMargin = 0;
		viewPager.setLayoutParams(layoutParams);
	}


}
