/*
 * Shows a storage-usage analysis of the device root path in a single tab. onCreate creates a
 * FileAnalyzer, adds one fragment whose URI is the fileanalysis provider authority followed by the
 * root path, and then builds the pager. clearSelection, onResume (when the global refresh flag is
 * set) and onDestroy all stop the analyzer. The pager margin and the compact footer height all use
 * 87dp.
 */
package obbetra.filexpert.activity.fileanalysis;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.content.analysis.scan.FileAnalyzer;
import obbetra.filexpert.widget.FileAnalysisFooter;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.ActivityFlags;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.MimeUtils;

public class FileAnalysisActivity extends FeMainActivityBase {
	/**
	 * Created in onCreate, and used by clearSelection and onDestroy, so neither may run before
	 * onCreate.
	 */
	private FileAnalyzer analyzer;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		analyzer = new FileAnalyzer(this, true);
		initHelper();
		// Runs after initHelper, so the pager adapter sees the fragment that initHelper added.
		setupPagerAdapter();
	}

	@Override
	public Class<? extends BaseActivity> getMainActivityClass() {
		return FileAnalysisActivity.class;
	}

	public ContentListFragmentBase createFragment(String tabLabel, String parent, String uri, int loaderId) {
		FileAnalysisFragment f = new FileAnalysisFragment();
		Bundle b = new Bundle();
		b.putString("tab_name", tabLabel);
		b.putString("tab_uri", uri);
		b.putInt("loader_id", loaderId);
		b.putString("parent_name", parent);
		f.setArguments(b);

		return f;
	}

	@Override
	public boolean usesFooterList() {
		return false;
	}

	/**
	 * Sets the title and adds the SD card analysis tab.
	 */
	private void initHelper() {
		toolbar.setTitle(getString(R.string.file_analysis));
		String tabLabel = getString(R.string.sdcard);
		String parent = MimeUtils.getRootPath();
		String tabUri = "content://obbetra.filexpertcore.contentprovider.fileanalysis" + parent;
		// The loader id is the list size before the add, so the first and only tab gets 0.
		FileAnalysisFragment fg = (FileAnalysisFragment) createFragment(tabLabel, parent, tabUri, fragments.size());
		fragments.add(fg);
		pageTitles.add(tabLabel);
	}

	@Override
	public boolean pushActivityToStack() {
		return false;
	}

	@Override
	public boolean initHelpers() {
		return true;
	}

	@Override
	public View createDefaultFooter(ContentListFragmentBase f) {
		FileAnalysisFooter t = new FileAnalysisFooter(this, f);
		return t.getView();
	}

	@Override
	public boolean hasSlideHeader() {
		return false;
	}

	@Override
	protected void setBottomMarginLarge() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		// Large and small margins are both 87dp, so the pager bottom does not shift between footer
		// modes.
		params.bottomMargin = CommonUtils.dpToPx(87, this);
		viewPager.setLayoutParams(params);
	}

	@Override
	protected void setBottomMarginSmall() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		params.bottomMargin = CommonUtils.dpToPx(87, this);
		viewPager.setLayoutParams(params);
	}

	@Override
	protected void onFooterReady(LinearLayout compactFooter) {
		LinearLayout.LayoutParams compParam = (LinearLayout.LayoutParams) compactFooter.getLayoutParams();
		compParam.height = CommonUtils.dpToPx(87, this);
		compactFooter.setLayoutParams(compParam);
	}

	@Override
	protected void resetHeaderPosition() {
	}

	@Override
	public void clearSelection() {
		// Stops the analyzer before the base class clears the selection and the content reloads.
		analyzer.stop();
		super.clearSelection();
		refreshContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is global; it is cleared after the refresh so later resumes do not refresh
		// again.
		if (ActivityFlags.needsRefresh()) {
			clearSelection();
			ActivityFlags.setNeedsRefresh(false);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		analyzer.stop();
	}
}
