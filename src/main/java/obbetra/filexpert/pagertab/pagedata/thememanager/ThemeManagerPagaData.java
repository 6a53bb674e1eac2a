/*
 * Lists the built-in theme and the theme packages installed on the device, and lets the user
 * apply, back up or uninstall the selected one. onCreate reads the current skin from settings into
 * mCurSkin. onCreateView then builds the list and its adapter and probes for installed skin
 * packages, filling mSkinList, which the adapter also reads. Clicking a row sets mSelectedSkin,
 * and each toolbar action works on that skin. Applying a skin saves it to settings, sets
 * FileLister.SKIN_CHANGED and finishes mLister; icons are cached in iconLoader under each skin's
 * package name.
 */
package obbetra.filexpert.pagertab.pagedata.thememanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolio.java.dialog.FeAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.VfsFileOperator;

/*------------------------------
 * 主题插件管理   
 *-----------------------------*/
public class ThemeManagerPagaData extends AbstractPageData implements SkinResKey {
	public static final String FE_UI_VERSION = "11";
	public static final String ORIGINAL_SKIN_PKG = "obbetra.filexpert";
	/**
	 * Skins are stored as "package;uiVersion", so the built-in skin is "obbetra.filexpert;11".
	 * createData and setDefalutSkin depend on this format.
	 */
	public static final String ORIGINAL_SKIN_FULL_NAME = ORIGINAL_SKIN_PKG + ";" + FE_UI_VERSION;
	public static final String SKIN_PACKAGE_PREFIX = "com.pelvivel.filexpert.theme";
	private static final int UNINSTALL_SKIN = 1;
	/**
	 * Sets both the highest numeric suffix probed by findInstalledSkins and the starting capacity
	 * of the skin list and check map.
	 */
	public static int SKIN_COUNT = 30;
	protected static String skinCachePath; //皮肤缓存路径
	
	private ListView mListView;
	private ImgAdapter mAdapter;
	private FileExpertSettings mFeSetting; 
	private String mFeLanguage;
	private Skin mCurSkin;//当前皮肤
	private Skin mSelectedSkin;//选择的皮肤

	private AsyncImageLoader iconLoader = new AsyncImageLoader();
	private List<Skin> mSkinList = new ArrayList<Skin>(SKIN_COUNT);
	private boolean requestedJson = false;
	
	public RelativeLayout skin_toolbar_uninstall;
	public RelativeLayout skin_toolbar_backapp;
	public RelativeLayout skin_toolbar_use;
	
	@Override
	public String getTitle() {
		return mLister.getString(R.string.theme_manager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFeSetting = new FileExpertSettings(mLister);
		mFeLanguage = mLister.getString(R.string.language).trim();
		// This runs in onCreate, before onCreateView, so mCurSkin is set before findInstalledSkins
		// compares each package against it.
		createData();
	}
	
	public static void start(FileLister activity) {
		Intent i = new Intent();
		i.setClass(activity.getApplicationContext(), ThemeManagerPagaData.class);
		activity.startActivityForResult(i, 294);
	}
	
	private void createData() {
		// The stored value must hold a ';', as in "obbetra.filexpert;11"; without one, reading index
		// 1 throws.
		String[] curSkinMsg = mFeSetting.getCurrentSkin().split(";");//得到当前皮肤包名以及UI版本号
		mCurSkin = new Skin();
		mCurSkin.pkg = curSkinMsg[0];//皮肤包名
		mCurSkin.uiVersion = curSkinMsg[1];//皮肤版本
		// The selection starts as the current skin, so the toolbar buttons act on it until a row
		// is clicked.
		mSelectedSkin = mCurSkin.copy();//当前选择的皮肤
	}
	
	private void clearItem() {
		mSkinList.clear();//清空皮肤列表
		// ArrayAdapter built from a List works on that same list, so both calls empty the same
		// data; later additions to mSkinList show up in the adapter.
		mAdapter.clear();//清空适配器
	}
	
	private void addOriginalItem() {
		Skin s = new Skin();
		s.name = mLister.getString(R.string.original_theme_name);
		s.uiVersion = FE_UI_VERSION;
		s.pkg = ORIGINAL_SKIN_PKG;
		s.iconUrl = s.pkg;
		// Only the package is compared, so the built-in row reads "installed | using" when the
		// saved skin string begins with "obbetra.filexpert".
		if (mCurSkin.pkg.equals(ORIGINAL_SKIN_PKG))
			s.msg = mLister.getString(R.string.installed) + " | " + mLister.getString(R.string.skin_using);
		else
			s.msg = mLister.getString(R.string.installed);
		// State 1 is the same value given to installed skins whose uiVersion matches
		// FE_UI_VERSION.
		s.state = 1;
		mSkinList.add(s);
		
		// This pre-fills the cache under the key "obbetra.filexpert", so setIcon finds the app
		// icon and never starts an async load for this row.
		iconLoader.putDrawable(s.iconUrl, mLister.getResources().getDrawable(R.drawable.icon));
	}
	
	private void findInstalledSkins() {
		// The order matters: the built-in theme is always the first row, then matching packages in
		// ascending suffix order, then one blank trailing entry.
		clearItem();
		addOriginalItem();
									
		InputStream in = null;
		// This probes the fixed package names SKIN_PACKAGE_PREFIX + 1 to SKIN_COUNT, for example
		// "com.pelvivel.filexpert.theme1". A package that is not installed throws
		// NameNotFoundException and is skipped, as is one without skin_info.properties.
		for (int i = 1; i <= SKIN_COUNT; i++) {
			String pkg = SKIN_PACKAGE_PREFIX + i;
			try {
				Context con = mLister.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
				in = con.getAssets().open("skin_info.properties");
				Properties pro = new Properties();
				pro.load(in);

				Skin skin = new Skin();
				skin.pkg = pkg;
				// The key is built from the trimmed language string, for example "<language>Name".
				// If that key is missing it falls back to "EnglishName", and if both are missing
				// it gets null.
				skin.name = pro.getProperty(mFeLanguage + "Name", pro.getProperty("EnglishName", null));
				if (skin.name == null)
					skin.name = mLister.getString(R.string.unknown_theme_name);
				else
					skin.name = new String(skin.name.getBytes("iso-8859-1"), "utf-8");
				
				// A missing uiVersion becomes "0", which never equals FE_UI_VERSION, so such a
				// package gets state 2 and is marked unusable.
				skin.uiVersion = pro.getProperty("uiVersion", "0");
				if (FE_UI_VERSION.equals(skin.uiVersion)) {
					skin.state = 1;
					if (skin.pkg.equals(mCurSkin.pkg))
						skin.msg = mLister.getString(R.string.installed) + " | " + mLister.getString(R.string.skin_using);
					else
						skin.msg = mLister.getString(R.string.installed);
				} else {
					skin.state = 2;
					skin.msg = mLister.getString(R.string.installed) + " | " + mLister.getString(R.string.unusable_theme);
				}
				
				skin.iconUrl = skin.pkg;
				iconLoader.putDrawable(skin.iconUrl, getInstalledSkinIcon(skin.pkg, con));
				mSkinList.add(skin);
			} catch (IOException e) {
				// ignore
			} catch (PackageManager.NameNotFoundException e) {
				// ignore
			} finally {
				// Runs on every path, including the skipped exceptions, so the asset stream is
				// closed before the next package is probed.
				VfsFileOperator.closeIO(in);
			}
		} // end of for
		// The blank trailing Skin is the row that getView hides with GONE.
		addEmptyItem();
	}
	
	private void addEmptyItem() {
		mSkinList.add(new Skin());
	}
	
	private Drawable getInstalledSkinIcon(String pkg, Context con) {
		Resources res = con.getResources();
		// Looks up a drawable named "icon" inside the skin package's own resources. An id of 0
		// means there is none, so the app's own icon is used instead.
		int id = res.getIdentifier("icon", "drawable", pkg);
		if (id != 0)
			return res.getDrawable(id);
		else
			return mLister.getResources().getDrawable(R.drawable.icon);
	}
	
	private void initMan(View root) {
		mListView = (ListView)root.findViewById(R.id.skin_list);
		// The adapter is handed mSkinList itself, and it also handles row clicks.
		mAdapter = new ImgAdapter(mLister, R.layout.skin_list_item, R.id.skin_item_name, mSkinList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		skin_toolbar_use = (RelativeLayout)root.findViewById(R.id.skin_toolbar_use);
		skin_toolbar_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDefalutSkin();
			}
		});
		skin_toolbar_backapp = (RelativeLayout)root.findViewById(R.id.skin_toolbar_backapp);
		skin_toolbar_backapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bakcupSkin();
			}
		});
		skin_toolbar_uninstall = (RelativeLayout)root.findViewById(R.id.skin_toolbar_uninstall);
		skin_toolbar_uninstall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uninstallSkin();			
			}
		});
		
		skin_toolbar_use.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.toolbar_selector));
		skin_toolbar_backapp.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.toolbar_selector));
		skin_toolbar_uninstall.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.toolbar_selector));
	}
	
	private boolean isCurrent() {
		return mCurSkin.equals(mSelectedSkin);
	}
	
	public void uninstallSkin(){
		// The checks run in order: the built-in theme is refused with a toast, the skin in use
		// gets a warning dialog, and only then is an installed package sent to the system
		// uninstaller.
		if (isOfficial()) {
			FeUtil.showToast(mLister, mLister.getString(R.string.cant_uninstall_original_theme));
		} else if (isCurrent()) {
			new FeAlertDialog.Builder(mLister)
							 .setType(UNINSTALL_SKIN)
							 .setTitle(R.string.warning)
							 .setMessage(R.string.cant_uninstall_current_theme)
							 .show();
		} else if (isInstalled()) {
			Uri uri = Uri.parse("package:" + mSelectedSkin.pkg);
			Intent i = new Intent(Intent.ACTION_DELETE, uri);
			// The system delete screen is started for a result, so its outcome comes back to
			// mLister under request code UNINSTALL_SKIN.
			mLister.startActivityForResult(i, UNINSTALL_SKIN);
		}
	}
	
	private boolean isOfficial() {
		return ORIGINAL_SKIN_PKG.equals(mSelectedSkin.pkg);
	}
	
	public void bakcupSkin(){
		if (isOfficial()) {
			FeUtil.showToast(mLister, mLister.getString(R.string.no_need_backup_default_theme));
			return;
		}
		if (isInstalled()) {
			PackageManager pm = mLister.getPackageManager();
			try {
				// If the package was removed since the list was built, the exception is swallowed
				// and no toast is shown.
				ApplicationInfo ai = pm.getApplicationInfo(mSelectedSkin.pkg, PackageManager.GET_META_DATA);
				FePackage.backupApp(ai, mLister.getPackageManager(), true, mFeSetting);
				FeUtil.showToast(mLister, mLister.getString(R.string.backup_to)+mFeSetting.getBackUpAppDir());
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.skin_manage_main, container, false);
		initMan(viewGroup);
		// initMan must come first, because findInstalledSkins calls clearItem, which uses
		// mAdapter.
		findInstalledSkins();
		return viewGroup;
	}
	
	@Override
	public void onResume() {
		// Skin drawables are applied again on each resume. This needs mListView, which is only set
		// by onCreateView.
		mListView.setDivider(SkinUtil.getDrawable(R.drawable.img_list_divider_bg));
		mListView.setSelector(SkinUtil.Drawables.TRANSPARENT);
		mListView.setBackgroundDrawable(SkinUtil.Drawables.TRANSPARENT);
		
		super.onResume();
	}
	
	private boolean isInstalled() {
		return mSelectedSkin.isInstalled();
	}
	
	public void setDefalutSkin() {
		if (isInstalled()) {
			new FeAlertDialog.Builder(mLister)
			.setTitle(R.string.apply_theme_title)
			.setMessage(R.string.apply_theme_msg)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.exit_fe_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writes the "package;uiVersion" string in the format createData splits on
					// ';', so the chosen skin becomes mCurSkin on the next start.
					mFeSetting.setCurrentSkin(mSelectedSkin.pkg + ";" + mSelectedSkin.uiVersion);
					FileLister.SKIN_CHANGED = true;
					mLister.finish();
				}
			}).show();
		}
	}

	private class ImgAdapter extends ArrayAdapter<Skin> implements AdapterView.OnItemClickListener {
		/**
		 * Maps a skin's package to the CheckedTextView that currently shows it, so a click can
		 * update the check marks on visible rows without rebinding them.
		 */
		Map<String, CheckedTextView> checksMap = new HashMap<String, CheckedTextView>(SKIN_COUNT);

		ImgAdapter(Context context, int resource, int textViewResourceId, List<Skin> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Skin skin = mSkinList.get(position);
			// Returns early when skin.isInstalled() is false. While requestedJson is true, it also
			// returns for any skin whose state is not 1.
			if (!skin.isInstalled() || (requestedJson && skin.state != 1)) {
				return;
			}
			mSelectedSkin = mSkinList.get(position);
			// Checks only the view mapped to the clicked package and unchecks every other mapped
			// view.
			Iterator<Map.Entry<String, CheckedTextView>> entrys = checksMap.entrySet().iterator();
			while (entrys.hasNext()) {
				Map.Entry<String, CheckedTextView> en = entrys.next();
				if (en.getKey().equals(skin.pkg))
					en.getValue().setChecked(true);
				else 
					en.getValue().setChecked(false);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView nameV = (TextView)v.findViewById(R.id.skin_item_name);
			// The last position holds the blank entry from addEmptyItem, so that row is hidden.
			if (position == mSkinList.size() - 1) {
				v.setVisibility(View.GONE);
			} else {
				nameV.setTextColor(Color.parseColor(SkinUtil.getColor("contentBigText")));
				v.setVisibility(View.VISIBLE);	
				Skin skin = mSkinList.get(position);
				setIcon((ImageView)v.findViewById(R.id.skin_item_img), skin);
				CheckedTextView ctv = (CheckedTextView)v.findViewById(R.id.skin_item_checkedTxt);
				TextView msgV = (TextView)v.findViewById(R.id.skin_item_msg);
				msgV.setText(skin.msg);
				msgV.setTextColor(Color.parseColor(SkinUtil.getColor("contentBigText")));
				v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.listselector));

				if (!skin.isInstalled()) {
					ctv.setVisibility(View.GONE);
				} else {
					if ((skin.state == 2 || skin.state == 5) && requestedJson) {
						ctv.setVisibility(View.GONE);
					} else {
						ctv.setVisibility(View.VISIBLE);
						// Rows are recycled, so this view may still be mapped under a package it
						// no longer shows. Removing that entry first keeps each view under one key
						// and stops a click from checking a reused row.
						checksMap.values().remove(ctv);
						checksMap.put(skin.pkg, ctv);
						// The mark follows mSelectedSkin rather than mCurSkin, so a selection
						// survives scrolling.
						if (skin.pkg.equals(mSelectedSkin.pkg)) {
							ctv.setChecked(true);
						} else {
							ctv.setChecked(false);
						}
					}
				}
			}
			return v;
		}

		void setIcon(final ImageView iv, Skin skin) {
			Drawable d = iconLoader.getDrawable(skin.iconUrl);
			if (d != null) {
				iv.setImageDrawable(d);
			} else {
				// The default icon is shown right away while loadDrawable fetches the real one.
				fillDrawable(iv, mLister.getResources().getDrawable(R.drawable.icon));
				iconLoader.loadDrawable(skin, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable d) {
						fillDrawable(iv, d);
					}
				});
			}
		}
		
		void fillDrawable(final ImageView iv, final Drawable d) {
			// The loader's callback may arrive off the UI thread, so the view is changed only
			// inside runOnUiThread. A null drawable falls back to the app icon.
			mLister.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (d != null)
						iv.setImageDrawable(d);
					else
						iv.setImageDrawable(mLister.getResources().getDrawable(R.drawable.icon));
				}
			});
		}
	}
}
