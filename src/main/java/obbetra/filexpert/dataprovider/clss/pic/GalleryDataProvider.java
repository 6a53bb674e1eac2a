/*
 * Builds the gallery's album list from the MediaStore image table, grouping image files that still
 * exist by bucket and adding a combined album that holds every file. gotoDir reloads through the
 * static getDataFromDbThenAdd, which fills the shared static mappingList. getContentsNames copies
 * its keys into mapName, which getName and onItemClick index by position; GalleryDataViewProvider
 * reads mappingList by the same positions. Visit counts and times come from DaoImageSortData and
 * are written back on each album click, so the count- and time-based comparators used by
 * sortResultIfNeeded reflect how often and how recently each album was opened.
 */
package obbetra.filexpert.dataprovider.clss.pic;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FeUtil;

public class GalleryDataProvider extends LegacyDataProviderBase
{
	public static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Only these three columns are requested; the loop reads them by name through getColumnIndex.
	 */
	public static String [] columns = new String []{
			ImageColumns.BUCKET_ID,
			ImageColumns.DATA,
			ImageColumns.BUCKET_DISPLAY_NAME};

	/**
	 * Bucket names in this set are all merged into one album labelled with the pic_all_photos
	 * string.
	 */
	public static final Set<String> DCIM_SET = new HashSet<String>(){
		private static final long serialVersionUID = 2788039647091729482L;
		{
			add("DCIM");
			add("100MEDIA");
			add("100ANDRO");
			add("Camera");
		}
	};

	/**
	 * Label and map key of the combined album, read once when the class loads through the
	 * FileLister singleton.
	 */
	private static String all_picture =  FileLister.getInstance().getString(R.string.all_picture);

	/**
	 * Lower-case bucket names mapped to display names. The last three map to themselves, so they
	 * still count as mapped in the name comparators.
	 */
	public final static Map<String, String> nameToName =new HashMap<String, String>() {

		private static final long serialVersionUID = 3742280862966964129L;

		{
			put("bluetooth", FileLister.getInstance().getString(R.string.name_to_name_bluetooth));
			put("receivedfiles", FileLister.getInstance().getString(R.string.name_to_name_receivedfiles));
			put("download", FileLister.getInstance().getString(R.string.name_to_name_download));
			put("wallpapers", FileLister.getInstance().getString(R.string.name_to_name_wallpapers));
			put("screenshots", FileLister.getInstance().getString(R.string.name_to_name_screenshots));

			put("images", "images");
			put("image", "image");
			put("pictures", "pictures");

		}
	};

	/**
	 * 初始化 这个 GalleryDataProvider
	 * */
	public GalleryDataProvider(LegacyPageData<?> pageData, DataViewProvider dataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) dataViewProvider);
		init(false);
	}

	/**
	 *
	 * 初始化 这个 GalleryDataProvider
	 * */
	public GalleryDataProvider(LegacyPageData<?> pageData, DataViewProvider dataViewProvider, boolean isSafeBox) {
		super(pageData, (LegacyDataViewProviderBase) dataViewProvider);
		// Starts in safe-box mode only when isSafeBox is true.
		init(isSafeBox);
	}

	/**
	 * Static so the static loader can use it; each new provider replaces it with one bound to its
	 * own activity.
	 */
	private static DaoImageSortData dao;

	/**
	 *
	 * 初始化 一些数据!
	 * @param isSafeBox 是否隐私柜
	 * */
	private void init(boolean isSafeBox) {
		GalleryItemDataProvider.isSafebox = isSafeBox;
		dao = new DaoImageSortData(mLister);
		// mappingList is static and shared, so a list left by an earlier instance is kept.
		if(mappingList == null) {
			mappingList = new ArrayList<Map.Entry<String, GalleryEntity>>();
		}
	}


	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		getDataFromDbThenAdd(mLister);
		return mappingList.size();
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode, boolean callFromPullToRefresh) {
		return gotoDir(path, mode);
	}


	/**
	 * 再次重新查询准备好的 数据哦！！
	 *
	 * @param context
	 * */
	public static void getDataFromDbThenAdd(Activity context) {


		// The old list is cleared first. It is replaced in finally only when at least one album
		// was built, so with storage unmounted or no existing files it stays empty.
		if(mappingList != null)
			mappingList.clear();

		Map<String, ImageSortDataBin> maps = dao.getAllVO();
		Cursor cursor = null;
		int size = 0;
		Map<String, GalleryEntity> mapsAll = new HashMap<String, GalleryEntity>();
		try{
			// Returning here still runs the finally block, which finds no cursor and no albums and
			// so leaves the cleared list in place.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				return;
			cursor = FeUtil.getManagedCursorUsingLoader(context,
					URI, columns,
					null, null , null);
			cursor.moveToFirst();
			if(cursor.getCount() > 0) {
				do {
					String path = cursor.getString(cursor.getColumnIndex(ImageColumns.DATA));
					String bucket_name = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
					String bucke_id = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
					int count = 0;
					// Defaults for an album with no stored visit data: count 0 and time -1 ms,
					// which sorts before any real visit time.
					Date datetime = new Date(-1);

					// Camera folders are renamed before the visit lookup, so the merged album's
					// stored stats are found under the pic_all_photos label.
					if(bucket_name !=null && DCIM_SET.contains(bucket_name)) {
						bucket_name = context.getString(R.string.pic_all_photos);
					}

					if(maps != null && maps.containsKey(bucket_name)) {
						count = maps.get(bucket_name).counts;
						datetime = maps.get(bucket_name).lastTime;
					}

					FeLogicFile curFile = LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);

					// Only rows whose file still exists count toward size and the albums;
					// MediaStore rows for missing files are skipped.
					if(curFile != null && curFile.exists()) {
						size++;
						if(mapsAll.containsKey(bucket_name)) {
							mapsAll.get(bucket_name).addFile(curFile);
						}else {
							GalleryEntity gallery = null;
							// The map key stays the raw bucket name, while the entity's folder
							// name gets the display name; for example, key Screenshots gets the
							// screenshots display string.
							if(nameToName.containsKey(bucket_name.toLowerCase())) {
								gallery = new GalleryEntity(bucke_id, nameToName.get(bucket_name.toLowerCase()), curFile, new ImageSortDataBin(count, datetime));
							} else {
								gallery = new GalleryEntity(bucke_id, bucket_name, curFile, new ImageSortDataBin(count, datetime));
							}
							mapsAll.put(bucket_name, gallery);
						}

						// The all_picture album takes the first file's bucket id. It uses the
						// visit data stored under all_picture if present, otherwise none.
						if (mapsAll.containsKey(all_picture)) {
							mapsAll.get(all_picture).addFile(curFile);
						} else {
							// count and datetime are reset so the combined album does not inherit
							// the current bucket's stats.
							count = 0;
							datetime = new Date(-1);
							if (maps.containsKey(all_picture)) {
                                count = maps.get(all_picture).counts;
                                datetime = maps.get(all_picture).lastTime;
                            }
							GalleryEntity gallery = new GalleryEntity(bucke_id, all_picture, curFile, new ImageSortDataBin(count, datetime));
							mapsAll.put(all_picture, gallery);

						}

					}
				}while(cursor.moveToNext());
			}
			// Counts each existing image once, even though each also sits in the combined album.
			// This line is skipped when an exception is thrown.
			FileLister.getInstance().mSettings.setPicCount(size);
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Entry order follows the HashMap, so the list has no defined order until
			// sortResultIfNeeded runs.
			if(mapsAll.size() > 0) {
				mappingList = new ArrayList<Map.Entry<String,GalleryEntity>>(mapsAll.entrySet());
			}
		}
	}



	@Override
	public int getListMode() {
		return 2;
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public int getHandleMode() {
		return Mode.CLASS_IMAGE_MODE;
	}

	public static List<Map.Entry<String,GalleryEntity>> mappingList = null;
	private static List<String> mapName = new ArrayList<String>();

	@Override
	public List<String> getContentsNames() {
		// mapName is rebuilt in mappingList order, so this must run after each reload or sort;
		// getName and onItemClick rely on the positions matching.
		if(mapName != null) mapName.clear();
		for(int i = 0; i < mappingList.size(); i++) {
			String name = mappingList.get(i).getKey();
			mapName.add(name);
		}
		return mapName;
	}

	@Override
	public String getName(int index) {
		String name = mapName.get(index);
		// Keys are matched lower-cased, so Download shows the download display string, while
		// unmapped names show as stored.
		return nameToName.containsKey(name.toLowerCase()) ? nameToName.get(name.toLowerCase()) : name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

        String name = mapName.get(position);

        if (DCIM_SET.contains(name))
        {
            name = mLister.getString(R.string.pic_all_photos);
        }
        // Records the visit before navigating: an existing row's count goes up by one, a new album
        // starts at 1, and the time becomes now.
        dao.updateOrAddCount(name, new Date(System.currentTimeMillis()), 1);

        // The clicked position, as a string, is passed as the path for the gallery item mode.
        mPageData.gotoDirGeneric(position + "", Mode.GALLERY_ITEM_MODE);
	}

	@Override
	public void sortResultIfNeeded() {
		// Each comparator sorts ascending; order mode 1 reverses the whole result, including the
		// smart comparator's pinned albums.
		Comparator<Map.Entry<String, GalleryEntity>> c = getStringComparator();
		if (c != null) {
            if (getOrderMode() == 1) {
                Collections.sort(mappingList, new ReverseComparatorStrng(c));
            } else {
                Collections.sort(mappingList, c);
            }
        }
	}


	/**
	 * Reverses the wrapped comparator's sign: cmp 1 gives -(1|0) = -1, cmp -1 gives
	 * -(-1|0x7FFFFFFF) = 1, and 0 stays 0.
	 */
	public class ReverseComparatorStrng implements Comparator<Map.Entry<String, GalleryEntity>>, Serializable
	{
		private static final long serialVersionUID = 1;
		private Comparator<Map.Entry<String, GalleryEntity>> com;

		public ReverseComparatorStrng(Comparator<Map.Entry<String, GalleryEntity>> mComparator)
		{
			this.com = mComparator;
		}

		@Override
		public int compare(Map.Entry<String, GalleryEntity> o1, Map.Entry<String, GalleryEntity> o2)
		{
			int cmp = com.compare(o1, o2);
			return -(cmp | (cmp >>> 1));
		}
	}


	/**
	 * Picks the comparator by the sort-mode string id; any unrecognised mode falls back to
	 * SmartStringComparator.
	 */
	public Comparator<Map.Entry<String, GalleryEntity>> getStringComparator () {
        return  getSortMode() == R.string.sort_by_name     ? new StringComparator() :
                        getSortMode() == R.string.pic_count_sort ? new StringSizeComparator():
                        getSortMode() == R.string.goto_count  ? new ReadCountComparator():
                        getSortMode() == R.string.last_time ? new ReadTimeComparator():
        							getSortMode() == R.string.smart_sort ? new SmartStringComparator():
                                                                     new SmartStringComparator();
    }

	protected class StringSizeComparator implements Comparator<Map.Entry<String, GalleryEntity>> {

        @Override
        public int compare(Map.Entry<String, GalleryEntity> map1, Map.Entry<String, GalleryEntity> map2) {
            // Orders albums by number of files, fewest first.
            int f1value = map1.getValue().childFile.size();
            int f2value = map2.getValue().childFile.size();
            return  f1value == f2value ? 0 : f1value > f2value ? 1 : -1;
        }
    }

	protected class ReadCountComparator implements Comparator<Map.Entry<String, GalleryEntity>> {

        @Override
        public int compare(Map.Entry<String, GalleryEntity> f1, Map.Entry<String, GalleryEntity> f2) {
            int f1value = f1.getValue().visitObject.counts;
            int f2value = f2.getValue().visitObject.counts;
            return  f1value > f2value ? 1 : f1value < f2value ? -1 : 0;
        }
    }

	public class SmartStringComparator implements Comparator<Map.Entry<String, GalleryEntity>> {
		@Override
		public int compare(Map.Entry<String, GalleryEntity> lhs, Map.Entry<String, GalleryEntity> rhs) {
			// The combined album sorts before any other and pic_all_photos comes next. Both labels
			// are fetched from resources on every comparison.
			if (lhs.getKey().equals(mLister.getString(R.string.all_picture))) {
				return -1;
			} else if (rhs.getKey().equals(mLister.getString(R.string.all_picture))) {
				return 1;
			} else if (lhs.getKey().equals(mLister.getString(R.string.pic_all_photos))) {
				return -1;
			} else if (rhs.getKey().equals(mLister.getString(R.string.pic_all_photos))) {
				return 1;
			} else {
				ImageSortDataBin f1value = lhs.getValue().visitObject;
				ImageSortDataBin f2value = rhs.getValue().visitObject;
				// The remaining albums are ordered by visit count, then by last visit time, both
				// ascending.
				if (f1value.counts > f2value.counts) {
					return 1;
				} else if (f1value.counts < f2value.counts) {
					return -1;
				} else {
					if (f1value.lastTime.getTime() > f2value.lastTime.getTime()) {
						return 1;
					} else if (f1value.lastTime.getTime() < f2value.lastTime.getTime()) {
						return -1;
					} else {
						String key1 = lhs.getKey().toLowerCase();
						String key2 = rhs.getKey().toLowerCase();
						int mapped1 = 0, mapped2 = 0;
						if (nameToName.keySet().contains(key1)) {
							key1 = nameToName.get(key1);
							mapped1 = 1;
						}
						if (nameToName.keySet().contains(key2)) {
							key2 = nameToName.get(key2);
							mapped2 = 1;
						}
						// On a full tie, if only one name is in nameToName, that one comes first
						// (lhs only: 0 - 1 = -1). Otherwise display names compare in reverse, so b
						// comes before a.
						return ((mapped1 == 1 && mapped2 == 1 || mapped1 == 0 && mapped2 == 0) ? key2.compareTo(key1) : mapped2 - mapped1);
					}
				}
			}
		}
	}

	public class StringComparator implements Comparator<Map.Entry<String, GalleryEntity>> {

        @Override
        public int compare(Map.Entry<String, GalleryEntity> lhs, Map.Entry<String, GalleryEntity> rhs) {
            // Compares display names by mapping lower-cased keys through nameToName; unmapped keys
            // compare in lower case, so their order ignores case.
            String key1 = lhs.getKey().toLowerCase();
            String key2 = rhs.getKey().toLowerCase();
            if(nameToName.keySet().contains(key1)) {
            	key1 = nameToName.get(key1);
            }
            if(nameToName.keySet().contains(key2)) {
            	key2 = nameToName.get(key2);
            }
            return  key1.compareTo(key2);
        }
    }

	protected class ReadTimeComparator implements Comparator<Map.Entry<String, GalleryEntity>> {

        @Override
        public int compare(Map.Entry<String, GalleryEntity> f1, Map.Entry<String, GalleryEntity> f2) {
            Date f1value = f1.getValue().visitObject.lastTime;
            Date f2value = f2.getValue().visitObject.lastTime;
            // Least recently visited first; never-visited albums carry -1 and come before every
            // visited one.
            return  f1value.getTime() > f2value.getTime() ? 1 : f1value.getTime() < f2value.getTime() ? -1 : 0;
        }
    }
}
