/*
 * Lets the user make an audio file the phone ringtone, the alarm or the notification sound.
 * showMenu builds a dialog from MENU_IDS, and each click creates an instance holding the file,
 * whose onMenuClick passes the path and the chosen string id to setVoice. setVoice finds the
 * MediaStore row whose DATA column equals the path and updates its type flags. It then installs
 * that row's content URI as the system default for the chosen type and toasts the outcome.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Toast;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.MenuIds;

public class MusicSetRingtonesListener {
	public static final int[] MENU_IDS = { R.string.phone_ringtone,
			R.string.alarm_ringtones, R.string.notification_ringtones };
	private  FeLogicFile file;
	
	public MusicSetRingtonesListener(FeLogicFile target){
		file=target;
	}
	public void onMenuClick(Context context, ArrayList<Integer> menuIds,
			int which) {
		// The context must be a FileLister, or this cast throws.
		FileLister lister = (FileLister)context;
		setVoice(lister, file.getPath(), menuIds.get(which));
	}
	
	public static void showMenu(final Context context, final FeLogicFile file) {
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new MusicSetRingtonesListener(file).onMenuClick(context,
						ArrayToArrayList.toList(MENU_IDS), which);
			}
		};

		new AlertDialog.Builder(context).setTitle(R.string.set_ringtone)
				.setItems(MenuIds.toList(context, MENU_IDS), listener).show();

	}
	
	public static  void setVoice(Context context,  final String path, final int id) {
		ContentValues cv = new ContentValues();
		// Picks the audio content URI for the storage volume that holds the path, internal or
		// external.
		Uri uri = MediaStore.Audio.Media
				.getContentUriForPath(path);
		// The projection is null, and column 0 of the result is taken below as the row id.
		Cursor cursor = context.getContentResolver()
				.query(uri, null,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] {path}, null);
		// A path that MediaStore has not indexed gives no row and lands on the failure toast.
		if (cursor.moveToFirst()
				&& cursor.getCount() > 0) {
			String _id = cursor.getString(0);
			cursor.close();
			// For each of the three entries, exactly one of the ringtone, notification and alarm
			// flags is set true, and music is cleared.
			switch (id) {
			case R.string.phone_ringtone:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION,
						false);
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case R.string.alarm_ringtones:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION,
						false);
				cv.put(MediaStore.Audio.Media.IS_ALARM, true);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			case R.string.notification_ringtones:
				cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
				cv.put(MediaStore.Audio.Media.IS_NOTIFICATION,
						true);
				cv.put(MediaStore.Audio.Media.IS_ALARM, false);
				cv.put(MediaStore.Audio.Media.IS_MUSIC, false);
				break;
			}
			// Updates with the same DATA match used for the query, so every row with that path
			// gets the flags.
			context.getContentResolver().update(uri, cv,
					MediaStore.MediaColumns.DATA + "=?", new String[] {path});
			// Appends the row id to the volume URI, e.g. id 42 gives that URI followed by /42.
			Uri newUri = ContentUris.withAppendedId(uri,
					Long.valueOf(_id));
			// Maps each menu id to the matching RingtoneManager type; writing these defaults
			// requires permission to write system settings.
			switch (id) {
			case R.string.phone_ringtone:
				RingtoneManager.setActualDefaultRingtoneUri(
						context, RingtoneManager.TYPE_RINGTONE,
						newUri);
				break;
			case R.string.alarm_ringtones:
				RingtoneManager.setActualDefaultRingtoneUri(
						context, RingtoneManager.TYPE_ALARM,
						newUri);
				break;
			case R.string.notification_ringtones:
				RingtoneManager.setActualDefaultRingtoneUri(
						context,RingtoneManager.TYPE_NOTIFICATION,
						newUri);
				break;
			}
			Toast.makeText(context,R.string.setting_ok, Toast.LENGTH_SHORT).show();
		} else {
			cursor.close();
			Toast.makeText(context, R.string.settingfail,Toast.LENGTH_SHORT).show();
		}
	}

}
