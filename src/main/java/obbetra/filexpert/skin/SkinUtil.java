/*
 * Resolves the app's drawables, raw resources and colors from the skin package chosen in settings,
 * falling back to the app's own resources. The public init stores the context, notification
 * manager and settings, then reads the current skin setting. For an outside package it creates
 * that package's context and loads its color properties. On failure, or for the built-in skin, it
 * points mRes and the colors back at the app. Lookups then map an app resource to the skin
 * resource of the same name through mRes and mSkinPkg. All state is static, so init must run
 * before the lookups.
 */
package obbetra.filexpert.skin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

/**
 * 皮肤配置类
 * 
 * 
 */
public class SkinUtil implements SkinResKey {
	/** 默认皮肤属性 */
	private static final Map<String, String> FE_DEFAULT_CLRS = new HashMap<String, String>();
	/** 任务栏皮肤不可用（一个） */
	public static final String CURRENT_THEME_UNUSABLE = "currentUnusable";
	/** 任务栏皮肤不可用（多个） */
	public static final String SOME_THEME_UNUSABLE = "someUnusable";

	/**
	 * Resources the lookups search by name: the skin package's, or the app's own after
	 * returnFeTheme.
	 */
	private static Resources mRes;
	private static Context mCon;
	private static FileExpertSettings mFeSetting;
	private static Properties mClrs = new Properties();
	private static String mSkinPackage;
	/**
	 * Package part of the setting before the first semicolon, passed to getIdentifier by the
	 * lookups.
	 */
	private static String mSkinPkg; // 外部包名
	/** 通知管理器 */
	private static NotificationManager nm;
	/** 检查皮肤 */
	private static boolean checkedSkin = false;
	/** 当前Context */
	private static Context FE_CONTEXT;

	public interface Drawables {
		ColorDrawable TRANSPARENT = new ColorDrawable(
				Color.TRANSPARENT);
	}

	static {
		// Fallback colors that getColor uses when the loaded skin properties lack a key.
		FE_DEFAULT_CLRS.put(ColorKeys.list_item_text, "#32373f");
		FE_DEFAULT_CLRS.put(ColorKeys.list_info_text, "#8a8a8a");
		FE_DEFAULT_CLRS.put(ColorKeys.popup_list_item_text, "#32373f");
		FE_DEFAULT_CLRS.put(ColorKeys.toolbar_btn_text_normal, "#bcc1cc");
		FE_DEFAULT_CLRS.put(ColorKeys.toolbar_btn_text_pressed, "#484f5e");
		FE_DEFAULT_CLRS.put(ColorKeys.tab_text_normal, "#eef2f9");
		FE_DEFAULT_CLRS.put(ColorKeys.tab_text_selected, "#35373c");
		FE_DEFAULT_CLRS.put(ColorKeys.alert_dlg_title_text, "#ffffff");
		FE_DEFAULT_CLRS.put(ColorKeys.alert_dlg_content_text_color, "#000000");
		FE_DEFAULT_CLRS.put(ColorKeys.add_bar_text, "#cad4e5");
		FE_DEFAULT_CLRS.put(ColorKeys.toolbar_cust_main_view_text, "#32373f");
		FE_DEFAULT_CLRS.put(ColorKeys.auto_loading_data_text, "#32373f");
	}

	/**
	 * Looks up a drawable with the same name in the skin package and falls back to the app's own.
	 * getResourceName gives "pkg:drawable/name", and "obbetra.filexpert:drawable/icon" reduces to
	 * "icon". Any failure, such as running before init, also falls back.
	 */
	public static Drawable getDrawable(int defResId) {
		Drawable res;

		try {
			Resources oRes = FE_CONTEXT.getResources();
			String oName = oRes.getResourceName(defResId);
			oName = oName.substring(oName.lastIndexOf(File.separator) + 1);

			// getIdentifier returns 0 when the skin has no drawable of that name, which selects
			// the app's own drawable.
			int sId = mRes.getIdentifier(oName, "drawable", mSkinPkg);
			if (sId == 0) {
				res = oRes.getDrawable(defResId);
			} else {
				res = mRes.getDrawable(sId);
			}
		} catch (Throwable t) {
			res = FE_CONTEXT.getResources().getDrawable(defResId);
		}

		return res;
	}

	public static InputStream openRawResource(int id) {
		InputStream in;
		try {
			Resources oRes = FE_CONTEXT.getResources();
			String oName = oRes.getResourceName(id);
			oName = oName.substring(oName.lastIndexOf(File.separator) + 1);
			int sId = mRes.getIdentifier(oName, "raw", mSkinPkg);
			in = sId == 0 ? oRes.openRawResource(id) : mRes.openRawResource(sId);
		} catch (Exception e) {
			// On failure the app theme is restored first, resetting mRes and the colors, and the
			// raw resource is then read from the app.
			returnFeTheme(FE_CONTEXT);
			in = FE_CONTEXT.getResources().openRawResource(id);
		}
		return in;
	}

	public static String getColor(String key) {
		// The skin value wins, then the default, e.g. a skin giving listItemText #ffffff overrides
		// #32373f; a key absent from both gives null.
		return mClrs.getProperty(key, FE_DEFAULT_CLRS.get(key));
	}

	private static void initColorPro(Context con) throws IOException {
		InputStream clr = null;
		try {
			// mClrs is cleared first, so keys from an earlier skin do not carry over, even when
			// this context has no color file.
			mClrs.clear();
			clr = con.getAssets().open(SKIN_CLR_PRO);
			mClrs.load(clr);
		} catch (IOException e) {
			// The error goes to the caller, which either falls back to the app theme or ignores
			// it; getColor then uses the defaults for keys that were not loaded.
			throw e;
		} finally {
			if (clr != null) {
				try {
					clr.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 返回原始FE主题
	 */
	private static void returnFeTheme(Context feCntx) {
		if (feCntx == null) {
			// With no context yet, the instance from FileLister.getInstance is used and also
			// stored as FE_CONTEXT.
			feCntx = FileLister.getInstance();
			FE_CONTEXT = feCntx;
		}
		mRes = feCntx.getResources();
		mCon = feCntx;
		try {
			// A missing color file in the app's own assets is ignored, leaving only the defaults.
			initColorPro(feCntx);
		} catch (IOException error) {
		}
	}

	/***
	 * 初始化
	 * 
	 * @param context
	 */
	public static void init(Context context, FileExpertSettings setting) {
		FE_CONTEXT = context;
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mFeSetting = setting;
		// Runs after FE_CONTEXT and mFeSetting are set, because the private init and its fallbacks
		// read them.
		init(context);
		chenkingSkins(context);
	}

	/***
	 * 初始化
	 * 
	 * @param context
	 */
	private static void init(Context context) {
		if (mFeSetting == null) {
			mFeSetting = new FileExpertSettings(context);
		}
		
		/* 初始化皮肤 */
		mSkinPackage = mFeSetting.getCurrentSkin();
		// Any setting containing the app's own package name counts as the built-in skin.
		if (mSkinPackage != null && !mSkinPackage.contains("obbetra.filexpert")) {
			// A setting such as a.b.blue;8 splits into the package a.b.blue and the UI version 8.
			String[] pkg = mSkinPackage.split(";");
			if (pkg == null || pkg.length == 0) {
				returnFeTheme(FE_CONTEXT);
			} else {
				mSkinPkg = pkg[0];
				try {
					// 没有UI版本部分时抛出异常，回到原始主题
					"8".equals(pkg[1]);
					if ("obbetra.filexpert;8".equals(mSkinPackage)) {
						returnFeTheme(FE_CONTEXT);
					} else {
						// CONTEXT_IGNORE_SECURITY lets the other package's context be created so
						// its resources and assets can be read.
						mCon = context.createPackageContext(pkg[0],
								Context.CONTEXT_IGNORE_SECURITY);
						mRes = mCon.getResources();
						initColorPro(mCon);
					}
				} catch (Exception e) {
					returnFeTheme(FE_CONTEXT);
				}
			}
		} else {
			// 默认的就是我的皮肤，无需作什么就是的了
			returnFeTheme(FE_CONTEXT);
		}
	}

	/**
	 * 通知栏提示皮肤不可用
	 * 
	 * @param context
	 * @param tickerText
	 * @param contentTitle
	 * @param contentText
	 * @param intentkey
	 * @param id
	 */
	private static void noticeSkinUnusable(Context context,
			String tickerText,
			String contentTitle,
			String contentText,
			String intentkey,
			int id) {

		Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());
		Intent skinitent = new Intent(context, FileLister.class);
		skinitent.setFlags(0x20000000);
		// The id reaches FileLister as a string under the caller's key.
		skinitent.putExtra(intentkey, "" + id);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, skinitent, 0x08000010);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Posting with the same id replaces the earlier notice, and cancelNotice removes it by
		// that id.
		nm.notify(id, notification);
	}

	private static void chenkingSkins(Context con) {
	}

	/**
	 * 取消通知栏显示
	 * 
	 * @param id
	 */
	public static void cancelNotice(int id) {
		// nm stays null until the public init runs, so a call before then does nothing.
		if (nm != null) {
			nm.cancel(id);
		}
	}
}
