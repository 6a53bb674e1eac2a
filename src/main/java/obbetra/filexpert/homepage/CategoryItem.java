package obbetra.filexpert.homepage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.safebox.SafeBoxManager;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * One entry the home, category, cloud and tools tabs can show: a built-in entry by its id (its
 * row in the navigation table), or an installed plug-in app by its package.
 */
public class CategoryItem {
	/** The kinds of entries, as the navigation table and the home table store them. */
	public static final int TYPE_CATEGORY = 2;
	public static final int TYPE_ADVANCED = 3;
	public static final int TYPE_CLOUD = 4;
	public static final int TYPE_TOOL = 5;
	public static final int TYPE_WPS = 6;
	public static final int TYPE_TOOL_APP = 7;
	public static final int TYPE_CLOUD_APP = 8;

	private static final String PHOTO = "content://obbetra.filexpertcore.contentprovider.media.photo/";
	private static final String MUSIC = "content://obbetra.filexpertcore.contentprovider.media.music/";

	private final int id;
	private final int type;
	private final Drawable icon;
	private final String packageName;
	private final String label;

	public CategoryItem(int id, int type) {
		this.id = id;
		this.type = type;
		this.icon = null;
		this.packageName = null;
		this.label = null;
	}

	public CategoryItem(Drawable icon, int type, String packageName, String label) {
		this.id = -1;
		this.type = type;
		this.icon = icon;
		this.packageName = packageName;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle(Context context) {
		if (label != null) {
			return label;
		}
		int title;
		switch (id) {
		case 1: title = R.string.internal_memory; break;
		case 2: title = R.string.sdcard; break;
		case 3: title = R.string.images; break;
		case 4: title = R.string.music; break;
		case 5: title = R.string.video; break;
		case 6: title = R.string.documents; break;
		case 7: title = R.string.apk_file; break;
		case 8: title = R.string.compressed_file; break;
		case 9: title = R.string.recyclebin; break;
		case 10: title = R.string.favourite; break;
		case 11: title = R.string.safe_box; break;
		case 12: title = R.string.gcloud; break;
		case 13: title = R.string.file_analysis; break;
		case 14: title = R.string.quick_send; break;
		case 15: title = R.string.disk_size; break;
		case 16: title = R.string.memorymanager; break;
		default: title = R.string.app; break;
		}
		return context.getString(title);
	}

	public Drawable getIcon(Context context) {
		if (icon != null) {
			return icon;
		}
		if (packageName != null) {
			try {
				return context.getPackageManager().getApplicationIcon(packageName);
			} catch (Exception e) {
				// an app removed since it was listed gets the generic icon
			}
		}
		int res;
		switch (id) {
		case 1: case 2: res = R.drawable.img_class_file_icon; break;
		case 3: res = R.drawable.img_class_gallery_icon; break;
		case 4: res = R.drawable.img_class_music_icon; break;
		case 5: res = R.drawable.img_class_video_icon; break;
		case 6: res = R.drawable.img_class_txt_icon; break;
		case 7: res = R.drawable.img_class_apk_icon; break;
		case 8: res = R.drawable.img_class_rar_icon; break;
		case 10: res = R.drawable.img_class_favorites_icon; break;
		case 11: res = R.drawable.img_class_safebox_icon; break;
		case 12: res = R.drawable.img_class_cloud_icon; break;
		case 14: res = R.drawable.img_class_quicksend_icon; break;
		case 16: res = R.drawable.img_class_ram_icon; break;
		default: res = R.drawable.img_class_app_icon; break;
		}
		return context.getResources().getDrawable(res);
	}

	private static Intent screen(Activity activity, String className) {
		return new Intent().setClassName(activity, className);
	}

	private static Intent tabs(Activity activity, String className, String title, String[] titles, String[] uris) {
		Intent intent = screen(activity, className);
		intent.putExtra("meidatitle", title);
		intent.putExtra("documenttile", title);
		intent.putStringArrayListExtra("fragmenttitle", new ArrayList<String>(Arrays.asList(titles)));
		intent.putStringArrayListExtra("tab_uri", new ArrayList<String>(Arrays.asList(uris)));
		return intent;
	}

	/** The documents screen: one tab a file type, found by the search provider. */
	private static Intent documents(Activity activity, String title, String[] titles, String[] mimeTypes) {
		String[] uris = new String[titles.length];
		Arrays.fill(uris, "content://obbetra.filexpertcore.contentprovider.search/file_type");
		Intent intent = tabs(activity, "obbetra.filexpert.activity.document.DocumentActivity", title, titles, uris);
		intent.putStringArrayListExtra("keyword", new ArrayList<String>(Arrays.asList(mimeTypes)));
		return intent;
	}

	/** The screen the entry opens, or null when it opens none. */
	public Intent getIntent(Activity activity) {
		if (packageName != null) {
			return activity.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		String title = getTitle(activity);
		switch (id) {
		case 1:
		case 2:
			return screen(activity, "obbetra.filexpert.activity.local.LocalFileActivity");
		case 3:
			return tabs(activity, "obbetra.filexpert.activity.media.MediaActivity", title,
					new String[] { activity.getString(R.string.pic_all_photos), activity.getString(R.string.pic_other_pictures) },
					new String[] { PHOTO + "camera", PHOTO + "other" });
		case 4:
			return tabs(activity, "obbetra.filexpert.activity.media.MediaActivity", title,
					new String[] { activity.getString(R.string.all_music), activity.getString(R.string.album_music) },
					new String[] { MUSIC + "music", MUSIC + "album" });
		case 5:
			return tabs(activity, "obbetra.filexpert.activity.media.MediaActivity", title,
					new String[] { title },
					new String[] { "content://obbetra.filexpertcore.contentprovider.media.video/video" });
		case 6:
			return documents(activity, title, new String[] { "PDF", "TXT", "DOC" },
					new String[] { "application/pdf", "text/plain", "application/msword" });
		case 7:
			return tabs(activity, "obbetra.filexpert.activity.media.MediaActivity", title,
					new String[] { title }, new String[] { "content://obbetra.filexpertcore.contentprovider.apk" });
		case 8:
			return documents(activity, title, new String[] { "ZIP", "RAR", "7Z" },
					new String[] { "application/zip", "application/x-rar-compressed", "application/x-7z-compressed" });
		case 9:
			return screen(activity, "obbetra.filexpert.activity.favorite.FavFileActivity");
		case 10:
			return screen(activity, "obbetra.filexpert.activity.favorite.FavFileActivity")
					.putExtra("tab_title", title)
					.putExtra("tab_uri", "content://obbetra.filexpertcore.contentprovider.favorite/fav/");
		case 11:
			// the first visit sets the pattern; later ones ask for it
			return screen(activity, SafeBoxManager.getInstance().getPatternKey().isEmpty()
					? "obbetra.filexpert.activity.safebox.SafeboxLockSetupActivity"
					: "obbetra.filexpert.activity.safebox.SafeboxLoginActivity");
		case 12:
			// the login screen opens the signed-in account's cloud, or asks to sign in
			return screen(activity, "obbetra.filexpert.activity.login.LoginActivity")
					.putExtra("account", SettingsStore.getInstance(activity).getString("feUsername", ""));
		case 13:
			return screen(activity, "obbetra.filexpert.activity.fileanalysis.FileAnalysisActivity");
		case 14:
			return screen(activity, "obbetra.filexpert.activity.quicksend.QuickSendActivity");
		case 15:
			return screen(activity, "obbetra.filexpert.activity.AnalysisDiskActivity");
		case 16:
			return screen(activity, "obbetra.filexpert.MemoryManagerActivity");
		case 28:
			return activity.getPackageManager().getLaunchIntentForPackage("com.valvolio.wps");
		default:
			return null;
		}
	}

	/** Opens the entry's screen. */
	public void open(Activity activity) {
		Intent intent = getIntent(activity);
		try {
			if (intent != null) {
				activity.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			CommonUtils.showToast(activity, R.string.file_unable_open);
		}
	}
}
