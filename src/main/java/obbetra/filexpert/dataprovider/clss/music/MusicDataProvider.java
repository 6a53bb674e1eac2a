/*
 * Shows the top level of the music section: a fixed list of six categories, each with a string
 * resource for its name and a drawable for its icon. Clicking a category navigates with its string
 * resource id as the path. All music, ringtones and recordings open the item mode directly, while
 * albums, singers and genres open the grouping mode that MusicClassicDataProvider reports as its
 * handle mode. The constructors also set MusicItemDataProvider's static safebox flag.
 */
package obbetra.filexpert.dataprovider.clss.music;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class MusicDataProvider extends LegacyDataProviderBase {

	/**
	 * Prefix of the item paths that MusicClassicDataProvider builds.
	 */
	public static final String fe_music_head="fe:audio/";
	/**
	 * Row layout: name string id, a constant 89, then icon drawable id; row order is the list
	 * order.
	 */
	private static int music_kinds[][] = {
		{R.string.all_music,      89,R.drawable.img_class_music_icon},
		{R.string.album_music,  89,R.drawable.album_music},
		{R.string.singer_music,     89,R.drawable.singer_music},
		{R.string.genre_music,     89,R.drawable.genre_music},
		{R.string.ringtones,     89,R.drawable.ringtones},
		{R.string.recording,     89,R.drawable.recording},
	};

	public int gotoType = 0;
	
	public MusicDataProvider(LegacyPageData<?> pageData, DataViewProvider vp) {
		super(pageData, (LegacyDataViewProviderBase)vp);
		MusicItemDataProvider.isSafebox = false;
	}
	
	/**
	 * Choosing this constructor sets the flag to true; the boolean argument is not read.
	 */
	public MusicDataProvider(LegacyPageData<?> pageData, DataViewProvider vp , boolean isfafebox ) {
		super(pageData, (LegacyDataViewProviderBase)vp);
		MusicItemDataProvider.isSafebox = true;
	}

	@Override
	public int gotoDir(String path,DIR_ENTER_MODE mode) {
		// The path is ignored; the item count is always the table's six rows.
		return music_kinds.length;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public int getListMode() {
		return 2;
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_MUSIC_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = new ArrayList<String>();
		for (int[] id : music_kinds) {
			String name = mLister.getString(id[0]);
			names.add(name);
		}
		return names;
	}

	@Override
	public String getName(int index) {
		int nameID = music_kinds[index][0];
		return mLister.getString(nameID);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		int name = music_kinds[position][0];
		// Kept as the last chosen category's string resource id.
		gotoType = name;
		switch (name) {
		case R.string.all_music:
			mPageData.gotoDirGeneric(String.valueOf(name), Mode.CLASS_MUSIC_CLASSIC_ITEM_MODE);
			break;
		case R.string.ringtones:
			mPageData.gotoDirGeneric(String.valueOf(name), Mode.CLASS_MUSIC_CLASSIC_ITEM_MODE);
			break;
		case R.string.recording:
			mPageData.gotoDirGeneric(String.valueOf(name), Mode.CLASS_MUSIC_CLASSIC_ITEM_MODE);
			break;
		default:
			mPageData.gotoDirGeneric(String.valueOf(name), Mode.CLASS_MUSIC_CLASSIC_MODE);
			break;
		}
		
	}
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}
	
	/**
	 * index must be a table row, 0 to 5.
	 */
	public int getClassImageResource(int index) {
		return music_kinds[index][2];
	}
}
