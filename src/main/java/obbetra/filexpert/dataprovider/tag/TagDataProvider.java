/*
 * Lists every tag from TagManager behind one fixed "new tag" entry at position 0, so list position
 * p maps to tagsList index p - NumOfFixedItem, and position 1 is the first tag. gotoDir reloads
 * tagsList and reports a row count that includes the fixed entry; the naming, colour, selection
 * and paste methods all apply the same offset. Clicking position 0 opens the new-tag dialog.
 * Clicking a tag either shows a purchase dialog when a tag limit blocks it, or stores the tag in
 * the static TagItemDataProvider.tag and navigates in Mode.TAGITEM, where that provider reads it.
 */
package obbetra.filexpert.dataprovider.tag;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.tag.TagColorManager;
import com.valvolio.tag.TagManager;
import com.valvolio.tag.VOTag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.tag.tagitem.TagItemDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.toolbar.TagToolbarClient;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeShowBootPage;

public class TagDataProvider extends LegacyDataProviderBase implements
		PasteboardDataProvider {

	public LegacyPageData<?> mPageData;
	/**
	 * Static so that TagViewProvider can label row 0 without an instance; each constructor call
	 * overwrites it with the localized label.
	 */
	public static String newTag;
	/**
	 * Number of rows placed ahead of the tags; every position-to-tag conversion in this class
	 * subtracts it.
	 */
	public static int NumOfFixedItem = 1;

	/**
	 * Filled only by resetTagList, so it stays empty until gotoDir has run.
	 */
	private ArrayList<VOTag> tagsList = new ArrayList<VOTag>();

	public TagDataProvider(LegacyPageData<?> pageData, DataViewProvider galleryDataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) galleryDataViewProvider);
		mPageData = pageData;
		setToolbarClient(new TagToolbarClient(this));
		newTag = FileLister.getInstance().getString(R.string.new_tag);
	}
	
	/**
	 * 获取标签列表，并刷新
	 */
	public void resetTagList() {
		// Clearing before addAll makes repeated calls replace the list instead of appending
		// duplicates.
		tagsList.clear();
		tagsList.addAll(TagManager.getAllTags());
	}
	

	@Override
	public int getDataCount() {
		// Reports the base count minus the one fixed entry.
		return super.getDataCount() - NumOfFixedItem;
	}
	
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		resetTagList();
		int count = tagsList.size();
		FileExpertSettings setting = FeApp.getSettings();
		if (setting != null) {
			if (!setting.getTagBootPageStatus()) { //首次使用时显示引导
				// The flag is stored before the guide is shown, so the guide appears only on the
				// first visit.
				setting.setTagBootPageStatus(true);
				int[][] imageIds = {
						{R.drawable.boot_page_tag, R.string.boot_page_tag},
					};
				FeShowBootPage.showBootPages(imageIds, R.layout.boot_page_dir_1);
			}
		}
		// For example, 4 tags give 5 rows: the new-tag entry plus the tags.
		return NumOfFixedItem + count;
	}



	private int getColorId(int index) {
		return tagsList.get(index - NumOfFixedItem).getColorId();
	}

	public Drawable getTagColorDrawable(int index) {
		return TagColorManager.getColorByTagColorId(FileLister.getInstance(),
				getColorId(index));
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public int getHandleMode() {
		return Mode.TAG;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> out = new ArrayList<String>();
		out.add(newTag);
		for (VOTag vo: tagsList) {
			out.add(vo.getName());
		}
		return out;
	}

	@Override
	public String getName(int index) {
		String out = "";
		// Row 0, the new-tag entry, yields an empty string; its label comes from newTag instead.
		if (index >= NumOfFixedItem) {
			out = tagsList.get(index - NumOfFixedItem).getName();
		}
		return out;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// A long press on row 0 selects nothing. Other rows are only ever checked, never
		// unchecked, and the press is always consumed by returning true.
		if (position != 0) {
			   CheckedTextView ctv_select_btn = null;
			   // The checkbox has a different view id in list and grid layouts.
			   if (getListMode() == LegacyPageData.LIST_MODE){
				   ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
			   } else {
				   ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
			   }
			   
			   if (!ctv_select_btn.isChecked()) {
				   setChecked(position, true);
				   ctv_select_btn.toggle();
			   }
		}

	     return true; 
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (position == 0) {
			TagManager.showNewTagDialog(FileLister.getInstance(), null);
		} else {
			int res = FeFunctionSwitch.getLimitTagNums(mLister);
			// A positive limit res blocks tags whose zero-based index is res or higher. With res
			// 3, position 4 maps to index 3 and shows the purchase dialog, while position 3 maps
			// to index 2 and opens the tag. A res of zero or less applies no limit.
			if (res > 0 && position - TagDataProvider.NumOfFixedItem >= res) {
				int message = R.string.fe_tag_tip;
				// A limit of exactly 3 keeps the fe_tag_tip message; any other positive limit
				// switches to the professional message.
				if (res != 3) {
					message = R.string.fe__professional_tag_tip;
				}
				FeDialog.showPurchaseTagDialog(FileLister.getInstance()
						.getCurrentPageData(), FileLister.getInstance(),
						message, res);
			
			} else {
				// This must be set before navigating, because TagItemDataProvider.gotoDir reads
				// this static field to load the tag's files.
				TagItemDataProvider.tag = tagsList.get(position
						- TagDataProvider.NumOfFixedItem);
				mPageData.gotoDirGeneric("", Mode.TAGITEM);
			}
		}
	}


	/**
	 * 获取被选中的标签
	 * @return ArrayList<VOTag>
	 */
	public ArrayList<VOTag> getSelectedTags() {
		Set<Integer> sets = getMulResult();
		ArrayList<VOTag> result = new ArrayList<VOTag>();
		for (Integer i : sets) {
			// Skips row 0, so the new-tag entry never appears among the selected tags.
			if (i >= TagDataProvider.NumOfFixedItem) {
				result.add(tagsList.get(i - TagDataProvider.NumOfFixedItem));
			}
		}
		return result;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();            
		for (Integer i : sets) {
			if (i >= TagDataProvider.NumOfFixedItem) {
				// Same position-to-tag conversion as getSelectedTags, but collected into a set for
				// the pasteboard.
				result.add(tagsList.get(i - TagDataProvider.NumOfFixedItem));
			}
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		// The index is a list position, so the fixed-row offset is subtracted to reach the tag.
		return tagsList.get(index - TagDataProvider.NumOfFixedItem);
	}

}
