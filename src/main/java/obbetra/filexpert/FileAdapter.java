package obbetra.filexpert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import org.holoeverywhere.widget.ArrayAdapter;
import android.widget.GridView;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

/**
 * The adapter of a legacy page's list and grid: it holds the names of the current provider, and
 * each row is built by that provider's view provider. Blank items at the end keep the last real
 * row clear of the toolbar; they are counted by getCount() but not by getCountTrue().
 */
public class FileAdapter extends ArrayAdapter<String> {

	private final LegacyPageData<?> mPageData;
	private final LayoutInflater mInflater;
	private int mEmptyItems = 0;

	public FileAdapter(FileLister lister, LegacyPageData<?> pageData) {
		super(lister, 0);
		mPageData = pageData;
		mInflater = LayoutInflater.from(lister);
	}

	@Override
	public void clear() {
		mEmptyItems = 0;
		super.clear();
	}

	/** One blank row after the last item of the list. */
	public void addListEmptyItem() {
		addEmpty(1);
	}

	/** Blank cells that fill the last row of the grid, and one blank row more. */
	public void addGridEmptyItem() {
		int columns = 1;
		AbsListView v = mPageData.getContentsListView();
		if (v instanceof GridView && ((GridView) v).getNumColumns() > 0) {
			columns = ((GridView) v).getNumColumns();
		}
		int count = getCountTrue();
		addEmpty((columns - count % columns) % columns + columns);
	}

	private void addEmpty(int n) {
		for (int i = 0; i < n; i++) {
			add("");
		}
		mEmptyItems += n;
	}

	/** The number of real items, without the blank ones. */
	public int getCountTrue() {
		return getCount() - mEmptyItems;
	}

	public boolean isEmptyItem(int position) {
		return position >= getCountTrue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeDataProvider p = mPageData.getCurrentProvider();
		LegacyDataViewProviderBase vp = (LegacyDataViewProviderBase) p.getViewProvider();
		return vp.getView(mInflater, position, convertView, parent);
	}
}
