/*
 * Resolves the app's resources and colors against the current skin package, falling back to the
 * app's own. init reads the saved skin as "package;version". For a non-default package it creates
 * that package's context, stores its Resources in mRes and loads its color file into mClrs. A
 * default value or any failure calls returnFeTheme, which points mRes at the app, saves the
 * default skin and reloads colors. Resource lookups map an app id to its entry name, search mRes
 * under mSkinPkg, and use the app resource when nothing is found. All state is static and shared,
 * so init must run before lookups.
 */
package obbetra.filexpert.pagertab.pagedata.thememanager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.settings.FileExpertSettings;

public class SkinUtil implements SkinResKey{
	public static final String SOME_THEME_UNUSABLE = "someUnusable";
	public static final String CURRENT_THEME_UNUSABLE = "currentUnusable";
	/**
	 * Colors from the current skin's color file; cleared on every reload so stale keys never
	 * survive a skin change.
	 */
	private static Properties mClrs = new Properties();
	/**
	 * FE_CONTEXT starts as FeApp.getInstance() at class load and is replaced by init; mCon is the
	 * skin package context or the app after fallback.
	 */
	private static Context mCon, FE_CONTEXT = FeApp.getInstance();
	/**
	 * Stays null until init runs; lookups that hit the null throw and are caught, and fall back to
	 * the app's resources.
	 */
	private static Resources mRes;
	/**
	 * mSkinPackage holds the whole setting; mSkinPkg holds only the package part before ';'.
	 */
	private static String mSkinPackage,mSkinPkg;
	private static FileExpertSettings mFeSetting;
	private static NotificationManager nm; 
	
	public interface Drawables {
		/**
		 * One instance shared by every caller.
		 */
		static final ColorDrawable TRANSPARENT = new ColorDrawable(Color.TRANSPARENT);
		
	};
	
	
	/**
	 * Used by getColor whenever mClrs lacks a key.
	 */
	private static final Map<String, String> FE_DEFAULT_CLRS = new HashMap<String, String>();
	static {
		
		 FE_DEFAULT_CLRS.put(ColorKeys.main_space_text_info, "#464646");
		 FE_DEFAULT_CLRS.put(ColorKeys.main_search_editText_content, "#000000");
		 FE_DEFAULT_CLRS.put(ColorKeys.main_title_button_text_content, "#000000");
		 FE_DEFAULT_CLRS.put(ColorKeys.content_big_text, "#2e2e2e");
		 FE_DEFAULT_CLRS.put(ColorKeys.content_little_text, "#888787");
		 FE_DEFAULT_CLRS.put(ColorKeys.title_text, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.title_button_text, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.menu_text, "#3d3d3d");
		 FE_DEFAULT_CLRS.put(ColorKeys.web_net_text_setting, "#000000");
		 FE_DEFAULT_CLRS.put(ColorKeys.web_net_text_title, "#999899");
		 FE_DEFAULT_CLRS.put(ColorKeys.web_net_text_content, "#000000");
		 FE_DEFAULT_CLRS.put(ColorKeys.web_net_text_describ, "#999899");
		 FE_DEFAULT_CLRS.put(ColorKeys.page_content_button_text, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.smbText, "#000000");
		 FE_DEFAULT_CLRS.put(ColorKeys.smbEditText, "#000000");
		 FE_DEFAULT_CLRS.put(ColorKeys.smbEditTextDefault, "#e6e6e6");
		 FE_DEFAULT_CLRS.put(ColorKeys.clear_title_text, "#D19649");
		 FE_DEFAULT_CLRS.put(ColorKeys.tab_text_normal_color, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.tab_text_press_color, "#000000");
		 FE_DEFAULT_CLRS.put(ColorKeys.mainSpaceColorPic, "#1D84E1");
		 FE_DEFAULT_CLRS.put(ColorKeys.mainSpaceColorVid, "#CA3FA4");
		 FE_DEFAULT_CLRS.put(ColorKeys.mainSpaceColorMus, "#F8E326");
		 FE_DEFAULT_CLRS.put(ColorKeys.mainSpaceColorOth, "#95DC08");
		 // Unlike most entries this one has eight hex digits, with the alpha byte ff first.
		 FE_DEFAULT_CLRS.put(ColorKeys.mainSpaceColorFre, "#ff9f9f9f");
		 FE_DEFAULT_CLRS.put(ColorKeys.feedbackEditText, "#7e8080");
		 FE_DEFAULT_CLRS.put(ColorKeys.menuLineColor, "#d8d6d6");
		 FE_DEFAULT_CLRS.put(ColorKeys.dialog_title_text_color, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.dialog_title_shadow_color, "#0c5e92");
		 FE_DEFAULT_CLRS.put(ColorKeys.dialog_content_text_color, "#2e2e2e");
		 FE_DEFAULT_CLRS.put(ColorKeys.dialog_content_shadow_color, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.dialog_bottom_btn_text_color, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.toolbar_text_color, "#3d3d3d");
		 FE_DEFAULT_CLRS.put(ColorKeys.toolbar_pressd_bg, "#eeeded");
		 FE_DEFAULT_CLRS.put(ColorKeys.toolbar_line, "#e6e6e6");
		 FE_DEFAULT_CLRS.put(ColorKeys.vdisk_login_checkbox_text_color, "#ffaaaaaa");
		 FE_DEFAULT_CLRS.put(ColorKeys.vdisk_login_text_color, "#585858");
		 FE_DEFAULT_CLRS.put(ColorKeys.vdisk_login_title_text_color, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.vdisk_login_button_text_color, "#ffffff");
		 FE_DEFAULT_CLRS.put(ColorKeys.SAFEBOXTEXTCOLOR, "#ffffff");
	}

	/**
	 * The id in the skin of the resource with the entry name of the app's id and the given type;
	 * 0 when the skin lacks it.
	 */
	private static int skinId(int resid, String type) {
		// getResourceName returns "package:type/entry"; keeping what follows the last
		// File.separator, which is "/" on Android, leaves the bare entry name. For example,
		// "obbetra.filexpert:drawable/icon_back" becomes "icon_back".
		String oName = FE_CONTEXT.getResources().getResourceName(resid);
		oName = oName.substring(oName.lastIndexOf(File.separator) + 1);
		return mRes.getIdentifier(oName, type, mSkinPkg);
	}

	public static Drawable getDrawable(int resid) {
		Drawable drawable;
		try {
			int sId = skinId(resid, "drawable");

			// An id of 0 means the skin has no such entry, so the app's own drawable is used.
			drawable = sId == 0 ? FE_CONTEXT.getResources().getDrawable(resid) : mRes
					.getDrawable(sId);
			
		} catch (Throwable e) {
			// Catches everything, including mRes being null before init, so a drawable is still
			// returned.
			drawable = FE_CONTEXT.getResources().getDrawable(resid);
		}

		return drawable;

	}

	public static ColorStateList getColorStateList(int resid) {

		ColorStateList csl;
		try {
			int sId = skinId(resid, "color");

			csl = sId == 0 ? FE_CONTEXT.getResources().getColorStateList(resid) : mRes
					.getColorStateList(sId);
		} catch (Throwable e) {
			// Same fallback as getDrawable; no theme state is changed here.
			csl = FE_CONTEXT.getResources().getColorStateList(resid);
		}

		return csl;
	}

	/**
	 * The skin is searched by the entry name of the app's id; if it lacks it, the app's own raw
	 * resource is used. On failure the whole theme is switched back to the default, and the saved
	 * setting with it.
	 */
	public static InputStream openRawResource(int resid) {

		InputStream stream;

		try {
			int sId = skinId(resid, "raw");

			stream = sId == 0 ? FE_CONTEXT.getResources().openRawResource(resid) : mRes
					.openRawResource(sId);

		} catch (Exception e) {
			returnFeTheme(FE_CONTEXT);

			stream = FE_CONTEXT.getResources().openRawResource(resid);
		}

		return stream;
	}
	
	public static Bitmap getgetResourceBitmap(int res){
		try {
			int sId = skinId(res, "drawable");

			// decodeResource may return null, in which case the app's bitmap is decoded below;
			// errors are swallowed for the same fallback.
			Bitmap bmp = sId == 0 ? null : BitmapFactory.decodeResource(mRes, sId);
			if (bmp != null) {
				return bmp;
			}
		} catch (Throwable e) {
		}
		return BitmapFactory.decodeResource(FE_CONTEXT.getResources(), res);
	}

	public static String getColor(String key) {
		// Skin value first, then the built-in default. For example, a skin without menuText gets
		// "#3d3d3d"; a key absent from both gives null.
		return mClrs.getProperty(key, FE_DEFAULT_CLRS.get(key));
	}

	private static void initColorPro(Context con) throws IOException {

		InputStream clr = null;
		try {
			// mClrs is cleared first, so keys from an earlier load do not carry over, even when
			// this context has no color file (the app's own default theme has none).
			mClrs.clear();
			// Throws IOException when the asset is absent, leaving mClrs empty; the caller decides
			// what follows.
			clr = con.getAssets().open(SKIN_CLR_PRO);
			mClrs.load(clr);

		} catch (IOException e) {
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
	 * Saves "obbetra.filexpert;11" as the current skin, so the next init also takes the default
	 * path. mFeSetting must already be set.
	 */
	private static void returnFeTheme(Context feCntx) {

		// With no context, the FileLister instance is used and also becomes FE_CONTEXT for later
		// lookups.
		if (feCntx == null) {
			feCntx = FileLister.getInstance();
			FE_CONTEXT = feCntx;
		}

		mRes = feCntx.getResources();
		mCon = feCntx;
		// Requires mFeSetting to be set; the public init sets it before any path here.
		mFeSetting.setCurrentSkin("obbetra.filexpert;11");

		try {
			// The app itself may have no color file; the error is ignored and mClrs stays empty,
			// so getColor serves only defaults.
			initColorPro(feCntx);
		} catch (IOException e1) {
		}
	}

	public static void init(Context act,FileExpertSettings settings){
		FE_CONTEXT = act;
		// Kept only for cancelNotice.
		nm = (NotificationManager)act.getSystemService(Context.NOTIFICATION_SERVICE);
		mFeSetting = settings;
		init(act);
	}
	
	private static void init(Context act) {

		// Covers a public init call whose settings argument was null.
		if (mFeSetting == null) {
			mFeSetting = new FileExpertSettings(act);
		}
		
		// Expected form is "package;version", for example "com.x.bluetheme;11". Null or any value
		// containing "obbetra.filexpert" means the default theme.
		mSkinPackage = mFeSetting.getCurrentSkin();
		
		// Any value containing the app's own package, such as "obbetra.filexpert;11", counts as
		// the default theme.
		if (mSkinPackage != null && !mSkinPackage.contains("obbetra.filexpert")) {
			String[] pkg = mSkinPackage.split(";");
			// For example, a value of ";" splits to an empty array and lands here.
			if (pkg == null || pkg.length == 0) {
				returnFeTheme(FE_CONTEXT);
			} else {

				mSkinPkg = pkg[0];
				
				try {
					
					if("obbetra.filexpert;11".equals(mSkinPackage)){
						returnFeTheme(FE_CONTEXT);
					}else{
						// Throws when the package is not installed; the catch below then restores
						// the default theme.
						mCon = act.createPackageContext(pkg[0],
								Context.CONTEXT_IGNORE_SECURITY);
		
						mRes = mCon.getResources();
		
						// A skin whose assets lack the color file throws here, so the whole skin
						// is dropped, not just its colors.
						initColorPro(mCon);
					}
				} catch (Exception e) {
					
					returnFeTheme(FE_CONTEXT);
				}
			}
		} else {

			returnFeTheme(FE_CONTEXT);
		}
	}
	public static void cancelNotice(int id){
		// nm is null until the public init has run, so calls made earlier do nothing.
		if(nm != null){
			nm.cancel(id);
		}
	}

}
