/*
 * Shows a sort dialog whose choices depend on the current fragment's running mode and, for the
 * music, document and ebook providers, on the provider's current type or key. Each choice is a
 * string resource ID that serves both as the label and as the sort mode stored in settings.
 * changText adds a direction suffix to each label. onMenuClick reverses the order when the stored
 * sort is picked again and otherwise uses order 1, saves both values, then notifies and refreshes
 * the lister. Both entry points cast the context to FileLister, so they need that activity.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocItemDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookItemDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicClassicDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.util.ArrayListToArray;

public class SortPopupMenuListener {
	/**
	 * Each MENU_IDS_* array is a list of string resource IDs; the same ID is compared with
	 * getSortMode and written by setSortAndOrderMode, so an entry here is both the shown text and
	 * the saved sort key.
	 */
	public static final int[] MENU_IDS_FILE = { R.string.sort_by_name,
			R.string.sort_by_type, R.string.sort_by_last_modify,
			R.string.sort_by_size };
	public static final int[] MENU_IDS_MYDOC = { R.string.sort_by_name,
			R.string.sort_by_last_modify, R.string.sort_by_size };
	public static final int[] MENU_IDS_APP = { R.string.sort_by_name,
			R.string.sort_by_type, R.string.sort_by_size };
	public static final int[] MENU_IDS_MUSIC = { R.string.sort_by_song,
			R.string.sort_by_songer, R.string.sort_by_album,
			R.string.sort_by_name, R.string.sort_by_size,
			R.string.sort_by_last_modify };

	public static final int[] MENU_IDS_MUSIC_ITEM_ALBUM = { R.string.sort_by_song,
		R.string.sort_by_songer,
		R.string.sort_by_name, R.string.sort_by_size,
		R.string.sort_by_last_modify };
	
	public static final int[] MENU_IDS_MUSIC_ITEM_SONGER = { R.string.sort_by_song,
		R.string.sort_by_album,
		R.string.sort_by_name, R.string.sort_by_size,
		R.string.sort_by_last_modify };
	
	public static final int[] MENU_IDS_MUSIC_DEFAULT = {  R.string.sort_by_name,
		 R.string.sort_by_size,
		R.string.sort_by_last_modify };
	
	public static final int[] MENU_IDS_MUSIC_ALBUM = { R.string.sort_by_album, R.string.goto_count,
			R.string.sort_by_song_num,R.string.last_time};
	
	public static final int[] MENU_IDS_MUSIC_SONGER = { R.string.sort_by_songer, R.string.goto_count,
		R.string.sort_by_song_num,R.string.last_time};
	
	public static final int[] MENU_IDS_MUSIC_GENRE = { R.string.sort_by_genre_name, R.string.goto_count,
		R.string.sort_by_song_num,R.string.last_time};
	
	public static final int[] MENU_IDS_QUICKSEND_RECEIVE = { R.string.sort_by_name,
			R.string.sort_by_type, R.string.sort_by_size, 
			R.string.sort_by_sender, R.string.sort_by_recv_time, R.string.put_not_read_file_first };
	public static final int[] MENU_IDS_QUICKSEND_SENT = { R.string.sort_by_name,
			R.string.sort_by_type, R.string.sort_by_size, R.string.sort_by_send_time};
	
	public static final int[] MENU_IDS_SORT_IMAGE = { R.string.smart_sort, R.string.goto_count,
		R.string.pic_count_sort, R.string.sort_by_name,R.string.last_time };
	
	public static final int[] MENU_IDS_SORT_VIDEO = { R.string.smart_sort, R.string.goto_count,
		R.string.video_count_sort, R.string.sort_by_name,R.string.last_time };
	
	public static final int[] MENU_IDS_SORT_APK = { R.string.sort_by_name, 
			R.string.sort_by_size, R.string.sort_by_last_modify , R.string.sort_by_versioncode};

	/**
	 * The context is cast to FileLister, so any other context throws ClassCastException; if there
	 * is no current provider the method returns without showing anything.
	 */
	public  static void showMenu(Context context) {
		final FileLister fl = (FileLister) context;
		final FeDataProvider fd =fl.getCurrentProvider();
		if(fd==null){
			return ;
		}
		final Context c = context;
		final int hdlMode=fd.getHandleMode();
		// The order mode is read once here for the labels; onMenuClick reads it again when an item
		// is tapped.
		final int mode = FeApp.getSettings().getOrderMode(hdlMode);
		ArrayList<Integer> menu_ids = null;

		// The running mode chooses the list of choices; any mode not listed gets MENU_IDS_APP.
		switch (fl.getCurrentFragment().getRunningMode()) {
		case 0:
		case 9:
		case 11:
		case 18:
		case 20:
		case 21:
		case 25:
		case 77:
			menu_ids = integerArrayToArrayList(MENU_IDS_FILE);
			break;
		case 39:
		case 92:
			menu_ids = integerArrayToArrayList(MENU_IDS_MYDOC);
			break;
		case 13:
			 menu_ids = integerArrayToArrayList(MENU_IDS_SORT_IMAGE);
			break;
		case 91:
			 menu_ids = integerArrayToArrayList(MENU_IDS_SORT_VIDEO);
			break;
			//将音乐分开处理
		case 89:
			
			// Mode 89 casts the provider to MusicClassicDataProvider, so another provider type
			// here throws ClassCastException; any type other than singer, album or genre gets the
			// short default list.
			int curType = ((MusicClassicDataProvider)fd).currentTypeId;
			switch(curType){
				case R.string.singer_music:
					menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC_SONGER);
					break;
				case R.string.album_music:
					menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC_ALBUM);
					break;
				case R.string.genre_music:
					menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC_GENRE);
					break;
				default:
					menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC_DEFAULT);
				
			}
			
			break;
		case 90:
			
			// In mode 90 both all_music and genre_music get the full MENU_IDS_MUSIC list, while
			// singer and album views drop their own grouping column.
			int curTypeItem = ((MusicItemDataProvider)fd).currrntType;
			switch(curTypeItem){
				case R.string.all_music:
					menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC);
					break;
				case R.string.singer_music:
					menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC_ITEM_SONGER);
					break;
				case R.string.album_music:
					menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC_ITEM_ALBUM);
					break;
				case R.string.genre_music:
					menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC);
					break;
				
			default:
				menu_ids = integerArrayToArrayList(MENU_IDS_MUSIC_DEFAULT);
			
			}
		break;
		case 55:
			menu_ids = integerArrayToArrayList(MENU_IDS_QUICKSEND_RECEIVE);
			break;
			
		case 95:
			// Document key 0 or 5 gets the file list, which includes sort by type; every other key
			// gets the list without it.
			int dCurKey=((DocItemDataProvider)fd).curKey;
    		switch(dCurKey){
    			case 0:
    			case 5:
    				menu_ids = integerArrayToArrayList(MENU_IDS_FILE);
    				break;
    			default:
    				menu_ids = integerArrayToArrayList(MENU_IDS_MYDOC);
    				break;
    		}	
			break;
		case 94:
			// Same rule as the document case, with keys 0 and 8 taking the file list.
			int eCurKey=((EbookItemDataProvider)fd).curKey;
    		switch(eCurKey){
    			case 0:
    			case 8:
    				menu_ids = integerArrayToArrayList(MENU_IDS_FILE);
    				break;
    			default:
    				menu_ids = integerArrayToArrayList(MENU_IDS_MYDOC);
    				break;
    		}	
			break;	
		case 54:
			menu_ids = integerArrayToArrayList(MENU_IDS_QUICKSEND_SENT);
			break;
		case 93:
			menu_ids = integerArrayToArrayList(MENU_IDS_SORT_APK);
			break;
		default:
			menu_ids = integerArrayToArrayList(MENU_IDS_APP);
			break;
		}
		
		// A final copy lets the listener capture the list; `which` is a position in the dialog, so
		// it only maps to the right ID because mItems is built from this same list in the same
		// order.
		final ArrayList<Integer> list = menu_ids;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onMenuClick(c, list, which);
			}
		};
		ArrayList<CharSequence> mItems = changText(c, menu_ids,hdlMode,mode);
		AlertDialog.Builder builder = new AlertDialog.Builder(c)
				.setTitle(R.string.sort)
				.setItems(ArrayListToArray.toArray(mItems), listener);
		builder.show();
	}
	
	/**
	 * Builds the label for each ID and adds a suffix that shows the order a tap would set:
	 * sort_down for order 1 and sort_up for order 0. For example, if the stored sort is
	 * sort_by_size with mode 1, the size entry gets sort_up, because tapping it again sets order
	 * 0; every other entry gets sort_down, because a new sort starts at order 1.
	 */
	public static ArrayList<CharSequence> changText(Context mContext,ArrayList<Integer> menu_ids,int hdlMode,int mode){
		ArrayList<CharSequence> mItems = new ArrayList<CharSequence>();
		CharSequence cs;
		for (int i = 0; i < menu_ids.size(); i++) {
			cs = mContext.getText(menu_ids.get(i));
			if (FeApp.getSettings().getSortMode(hdlMode) == menu_ids.get(i)) {
				if (mode == 0) {
					cs = cs + mContext.getString(R.string.sort_down);
				} else {
					cs = cs + mContext.getString(R.string.sort_up);
				}
			} else {
				cs = cs + mContext.getString(R.string.sort_down);
			}
			mItems.add(cs);
		}
		return mItems;
	}

	/**
	 * Example: with stored sort sort_by_name and order 0, tapping name sets order 1, tapping name
	 * again sets 0, and tapping size sets 1 whatever the current order is.
	 */
	public static void onMenuClick(Context context, ArrayList<Integer> menu_ids,
			int which) {
		final FileLister fl = (FileLister) context;
		// getCurrentProvider is called without a null check here, so this relies on a provider
		// still being present when the item is tapped.
		int mode = FeApp.getSettings().getOrderMode(fl.getCurrentProvider().getHandleMode());
		int sortMode;
		sortMode = menu_ids.get(which);
		int orderMode = 0;
		if (FeApp.getSettings().getSortMode(fl.getCurrentProvider().getHandleMode()) == sortMode) {
			orderMode = (mode == 0) ? 1 : 0;

		} else {
			orderMode = 1;
		}
		// The settings are written before onSettingsChanged and refresh are called, so both calls
		// come after the new sort and order have been stored.
		FeApp.getSettings().setSortAndOrderMode(sortMode, orderMode);
		FeApp.getSettings().setSortOrNotMode(true);  // set sort mode is true
		fl.onSettingsChanged();
		fl.refresh();
	}

	/**
	 * Boxes each int in order, so position i in the list is position i in the array; an empty
	 * array gives an empty list.
	 */
	public static ArrayList<Integer> integerArrayToArrayList(int ids[]) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < ids.length; i++) {
			list.add(Integer.valueOf(ids[i]));
		}
		return list;
	}
}
