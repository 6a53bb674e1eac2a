/*
 * Lets the user browse, select, download, install, uninstall and back up theme packages for the
 * file manager. On creation it reads the current theme package from settings and builds one list:
 * the built-in theme first, then each installed numbered theme package found by reading its
 * skin_info.properties asset, then a blank placeholder row that the adapter hides. A background
 * request can merge in themes offered by a server, after which requestedJson changes which rows
 * can be selected and which rows show an update button. Downloaded apks go to a cache directory
 * and are handed to the package installer. onActivityResult then rechecks the package and updates
 * row state and message through the shared mSkinList, which the adapter wraps directly.
 */
package obbetra.filexpert.skin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.VfsFileOperator;
import obbetra.filexpert.eventlistener.SkinToolbarListener;
import obbetra.filexpert.progressdlg.ProgressDlgWorker;
import obbetra.filexpert.progressdlg.WaitDlgWorker;
import obbetra.filexpert.progressdlg.WaitDlgWorker.BackgroundWorker;
import obbetra.filexpert.progressdlg.WaitDlgWorker.OnEndCallback;
import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.MessageBox.DefineDialog;
import obbetra.filexpert.util.NetworkUtil;

/**
 * Row state values set in this class: 1 means installed with a matching UI version, 2 means
 * installed with another UI version, 3 means the apk is cached, 4 means offered by the server but
 * not downloaded, and 5 is set by afterDownloadSkin after an installer round trip.
 */
public class SkinManage extends Activity implements SkinResKey {
	/**
	 * Package of the built-in theme. It is used as that row's pkg and icon key, and uninstall and
	 * backup refuse it.
	 */
	public static final String ORIGINAL_SKIN_PKG = "obbetra.filexpert";

	/**
	 * A theme is usable only when its uiVersion property equals this value. The same value is sent
	 * to the server.
	 */
	public static final String FE_UI_VERSION = "8";
	/**
	 * Installed themes are probed as this prefix followed by 1 through SKIN_COUNT, for example the
	 * prefix plus "3".
	 */
	public static final String SKIN_PACKAGE_PREFIX = "com.pelvivel.filexpert.theme";
	/**
	 * Same "package;uiVersion" shape as the stored current-skin setting. createData splits on ';'
	 * and keeps the first part, here ORIGINAL_SKIN_PKG.
	 */
	public static final String ORIGINAL_SKIN_FULL_NAME = ORIGINAL_SKIN_PKG
			+ ";" + FE_UI_VERSION;
	private static final String SERVER_ADD = "http://www.themes.example:8866/theme.ashx";	

	/**
	 * Request codes that let onActivityResult tell an uninstaller return from an installer return.
	 */
	private static final int UNINSTALL_SKIN = 1;

	private static final int GET_SKIN = 2;

	/**
	 * Directory path ending in a separator, so cache file names are appended directly.
	 */
	protected static String skinCachePath;

	/**
	 * Number of numbered packages probed, and the initial capacity of the lists and the check map.
	 */
	public static int SKIN_COUNT = 30;

	/**
	 * Theme in use. createData fills only its pkg.
	 */
	private Skin mCurSkin;
	/**
	 * Row whose checkbox is ticked, and the theme that uninstall and backup act on.
	 */
	private Skin mSelectedSkin;
	/**
	 * Skin whose download, install or update button was pressed last. It is read when the
	 * installer returns.
	 */
	private Skin mToGetSkin;

	/**
	 * Index into mSkinList of the selected row. afterUninstallSkin removes the row at this index.
	 */
	private int mSelectedPosition;
	private ImgAdapter mAdapter;
	private List<Skin> mSkinList;
	private ListView mListView;
	/**
	 * Icon cache keyed by iconUrl. Installed themes use their package name as key and are
	 * preloaded.
	 */
	private AsyncImageLoader iconLoader = new AsyncImageLoader();

	private FileExpertSettings mFeSetting;
	private String mFeLanguage;
	/**
	 * Set once the server list is merged. After that, installed rows in state 2 or 5 cannot be
	 * selected and show an update button.
	 */
	private boolean requestedJson = false;

	public SkinManage() {
		super();
		mSkinList = new ArrayList<Skin>(SKIN_COUNT);
	}

	/**
	 * Acts only when the selected theme is installed. The exit button sets FileLister.SKIN_CHANGED
	 * and finishes so the caller can react; cancel does nothing.
	 */
	public void setDefalutSkin() {
		if (isInstalled()) {
			final DefineDialog dialog = MessageBox.showSimpleInfo(this,
					getString(R.string.apply_theme_title),
					getString(R.string.apply_theme_msg));
			dialog.setRightButtonLst(getString(R.string.cancel), null);
			dialog.setLeftButtonLst(getString(R.string.exit_fe_now),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							FileLister.SKIN_CHANGED = true;
							SkinManage.this.finish();
						}
					});
			dialog.show();
		}
	}

	private boolean isCurrent() {
		return mCurSkin.equals(mSelectedSkin);
	}

	private boolean isOfficial() {
		return ORIGINAL_SKIN_PKG.equals(mSelectedSkin.pkg);
	}

	/**
	 * Refuses the built-in theme and the theme in use. Otherwise it opens the system uninstaller
	 * for the selected package, and the result comes back with UNINSTALL_SKIN.
	 */
	public void uninstallSkin() {
		if (isOfficial()) {
			FeUtil.showToast(this,
					getString(R.string.cant_uninstall_original_theme));
		} else {
			if (isCurrent()) {
				final DefineDialog dialog = MessageBox.showSimpleInfo(this,
						getString(R.string.warning),
						getString(R.string.cant_uninstall_current_theme));
				dialog.setRightButtonLst(getString(R.string.cancel), null);
				dialog.show();
			} else {
				if (isInstalled()) {
					Uri uri = Uri.parse("package:" + mSelectedSkin.pkg);
					Intent i = new Intent(Intent.ACTION_DELETE, uri);
					startActivityForResult(i, UNINSTALL_SKIN);
				}
			}
		}
	}

	private boolean isInstalled() {
		return mSelectedSkin.isInstalled();
	}

	/**
	 * Back clears SKIN_CHANGED before finishing, so the caller sees no change. Returning true for
	 * every key consumes all key-up events here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FileLister.SKIN_CHANGED = false;
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case UNINSTALL_SKIN:
			// The row is removed only when the package can no longer be opened, so backing out of
			// the uninstaller leaves the list unchanged.
			if (!skinHasInstalled(mSelectedSkin)) {
				afterUninstallSkin();
			}
			break;
		case GET_SKIN:		
			// skinHasInstalled refreshes mToGetSkin.uiVersion from the installed package, so the
			// row becomes installed only when that version equals FE_UI_VERSION.
			if (skinHasInstalled(mToGetSkin)) {
				if (!FE_UI_VERSION.equals(mToGetSkin.uiVersion)) {
					afterDownloadSkin();
				} else {
					afterInstallSkin();
				}
			} else {
				afterDownloadSkin();
			}			
			break;
		default:
			break;
		}
	}

	/**
	 * Opening the package context and reading its properties asset counts as installed. As a side
	 * effect it overwrites skin.uiVersion, which defaults to "0" when the property is absent. A
	 * missing package or asset returns false.
	 */
	private boolean skinHasInstalled(Skin skin) {
		InputStream in = null;
		boolean installed = false;
		try {
			Context con = createPackageContext(skin.pkg,
					Context.CONTEXT_IGNORE_SECURITY);
			in = con.getAssets().open("skin_info.properties");
			Properties pro = new Properties();
			pro.load(in);
			skin.uiVersion = pro.getProperty("uiVersion", "0");
			installed = true;
		} catch (NameNotFoundException e) {
		} catch (IOException e) {
		} finally {
			VfsFileOperator.closeIO(in);
		}
		return installed;
	}

	/**
	 * Marks the row usable and replaces its message. The adapter then redraws it with a checkbox.
	 */
	private void afterInstallSkin() {
		mToGetSkin.state = 1;
		mToGetSkin.msg = getString(R.string.installed);
		mAdapter.notifyDataSetChanged();
	}

	private void afterDownloadSkin() {
		if (mToGetSkin.uiVersion != FE_UI_VERSION) {
			mToGetSkin.state = 5;
		} else {
			mToGetSkin.state = 3;
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops the removed package's row and moves the selection back to a copy of the theme in use.
	 */
	private void afterUninstallSkin() {

		removeItem(mSelectedPosition);
		mSelectedSkin = mCurSkin.copy();

		mAdapter.notifyDataSetChanged();

	}

	private void removeItem(int index) {
		mSkinList.remove(index);
	}

	/**
	 * Backs up only an installed theme that is not the built-in one, using FePackage.backupApp
	 * with the settings. It then toasts the backup directory from the settings.
	 */
	public void bakcupSkin() {
		if (isOfficial()) {
			FeUtil.showToast(this, getString(R.string.no_need_backup_default_theme));
		} else {
			if (isInstalled()) {
				PackageManager pm = getPackageManager();

				try {
					ApplicationInfo ai = pm.getApplicationInfo(
							mSelectedSkin.pkg,
							PackageManager.GET_META_DATA);
					FePackage.backupApp(ai, getPackageManager(), true,
							mFeSetting);
				} catch (NameNotFoundException e) {
				}
				FeUtil.showToast(this,
						getString(R.string.backup_to)
								+ mFeSetting.getBackUpAppDir());
			}
		}
	}

	/**
	 * Launched for result from FileLister with a fixed request code that the caller matches.
	 */
	public static void start(FileLister activity) {
		Intent i = new Intent();
		i.setClass(activity.getApplicationContext(), SkinManage.class);
		activity.startActivityForResult(i, 294);
	}

	/**
	 * mAdapter wraps mSkinList, so both are cleared together.
	 */
	private void clearItem() {
		mSkinList.clear();
		mAdapter.clear();
	}

	/**
	 * The built-in row uses its package name as icon key, and the app icon is stored under that
	 * key. setIcon therefore never loads this icon asynchronously.
	 */
	private void addOriginalItem() {
		Skin s = new Skin();
		s.name = getString(R.string.original_theme_name);
		s.uiVersion = FE_UI_VERSION;
		s.pkg = ORIGINAL_SKIN_PKG;
		s.iconUrl = s.pkg;

		if (mCurSkin.pkg.equals(ORIGINAL_SKIN_PKG)) {
			s.msg = getString(R.string.installed)
					+ " | " + getString(R.string.skin_using);
		} else {
			s.msg = getString(R.string.installed);
		}

		s.state = 1;
		
		mSkinList.add(s);

		iconLoader.putDrawable(s.iconUrl,
				getResources().getDrawable(R.drawable.icon));
	}

	/**
	 * Rebuilds the list as the original row, then each of the SKIN_COUNT numbered packages that
	 * exist and carry the asset, then the placeholder. Packages that fail lookup or reading are
	 * skipped silently.
	 */
	private void findInstalledSkins() {
		clearItem();
		addOriginalItem();
		Context con = null;
		InputStream in = null;
		for (int i = 1; i <= SKIN_COUNT; i++) {
			final String pkg = SKIN_PACKAGE_PREFIX + i;
			try {
				con = createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
				in = con.getAssets().open("skin_info.properties");
				Properties pro = new Properties();
				pro.load(in);
				Skin skin = new Skin();
				skin.pkg = pkg;
				// The name key depends on the language. For example, a language value of "French"
				// reads "FrenchName" and falls back to "EnglishName".
				skin.name = pro.getProperty(mFeLanguage + "Name",
						pro.getProperty("EnglishName", null));
				if (skin.name != null) {
					// Properties.load(InputStream) decodes as ISO-8859-1, so re-encoding to bytes
					// and decoding as UTF-8 recovers names stored as UTF-8.
					skin.name = new String(
							skin.name.getBytes("iso-8859-1"), "utf-8");
				} else {
					skin.name = getString(R.string.unknown_theme_name);
				}

				skin.uiVersion = pro.getProperty("uiVersion", "0");

				// A matching UI version gives state 1 and an in-use marker for the current
				// package. Any other version gives state 2 with an unusable note.
				if (FE_UI_VERSION.equals(skin.uiVersion)) {
					skin.state = 1;
					if (skin.pkg.equals(mCurSkin.pkg)) {
						skin.msg = getString(R.string.installed)
								+ " | " + getString(R.string.skin_using);
					} else {
						skin.msg = getString(R.string.installed);
					}
				} else {
					skin.state = 2;
					skin.msg = getString(R.string.installed)
							+ " | " + getString(R.string.unusable_theme);
				}
				skin.iconUrl = skin.pkg;
				// con is the theme package's own context, so the icon comes from that package's
				// resources.
				iconLoader.putDrawable(skin.iconUrl, getInstalledSkinIcon(skin.pkg, con));
				mSkinList.add(skin);
			} catch (IOException e1) {
			} catch (NameNotFoundException e) {
			} finally {
				VfsFileOperator.closeIO(in);
			}
		}
		
		addEmptyItem();
	}
	
	/**
	 * getIdentifier returns 0 when the package has no drawable named "icon", and the app's own
	 * icon is used instead.
	 */
	private Drawable getInstalledSkinIcon(String pkg, Context con){
		Resources res = con.getResources();
		int id = res.getIdentifier("icon", "drawable", pkg);
		if (id != 0) {
			return res.getDrawable(id);
		} else {
			return getResources().getDrawable(R.drawable.icon);  
		}
	}

	/**
	 * The placeholder always stays last. getView hides it, and requestOtherSkins and finishingList
	 * rely on its position.
	 */
	private void addEmptyItem() {
		mSkinList.add(new Skin());
	}
	
	private void getOtherSkins() {
		new RequestSkinWorker().request();
	}
	
	/**
	 * workQuietly stores the server list in result, and callback inspects it afterwards.
	 * Dismissing the wait dialog sets cancel, which makes the request loops return null and
	 * callback do nothing.
	 */
	private class RequestSkinWorker implements BackgroundWorker, OnEndCallback {
		AtomicBoolean cancel = new AtomicBoolean(false);
		List<Skin> result;
		@Override
		public void callback() {
			if (cancel.get()) return;
			
			// A null result means the request failed. An empty result means the server offered
			// nothing new.
			if (result == null) {
				requestFailed(getString(R.string.request_skin_list_failed));
			} else if (result.isEmpty()){
				requestFailed(getString(R.string.request_null_skin_list));
			} else {
				finishingList();
				requestedJson = true;
				runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}
		
		/**
		 * Example: with the list [original, theme3 in state 2, placeholder] and the result
		 * [theme3, theme7], theme3 takes the server apkUrl and uiVersion. Only theme7 is appended,
		 * giving [original, theme3, theme7, placeholder].
		 */
		void finishingList(){			
			// remove the empty item
			mSkinList.remove(mSkinList.size()-1);
			
			for (int i=0; i<mSkinList.size();i++) {
				Skin skin = mSkinList.get(i);
				int index = result.indexOf(skin);
				if (index != -1) {
					// Only installed but unusable rows take the server apkUrl and uiVersion, so
					// the update button can download the apk. Their state is left unchanged.
					if (skin.state == 2) {
						Skin s = result.get(index);
						skin.apkUrl = s.apkUrl;
						skin.uiVersion = s.uiVersion;
					}
					// Matched entries are removed from result so that addAll appends only themes
					// not already listed.
					result.remove(index);
				}
			}
			
			mSkinList.addAll(result);
			addEmptyItem();
		}
		
		/**
		 * The dialog is posted to the UI thread so requestFailed can be called from any thread.
		 */
		void requestFailed( final String msg) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					DefineDialog dialog = MessageBox.showSimpleInfo(
							SkinManage.this,
							getString(R.string.warning), msg);
					dialog.setLeftButtonLst(getString(R.string.Okay), null);
					dialog.show();
				}				
			});
		}

		@Override
		public void workQuietly() {
			result = requestOtherSkins();
		}
		
		/**
		 * Dismissing the wait dialog sets cancel, which stops requestOtherSkins and silences
		 * callback.
		 */
		void request() {
			DialogInterface.OnDismissListener dislis = new OnDismissListener() {	
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel.set(true);			
				}
			};
			WaitDlgWorker wait = new WaitDlgWorker(this, this, SkinManage.this,
					getString(R.string.alert_getting_more_skin_title),
					getString(R.string.alert_getting_more_skin_msg));
			wait.setOnDlgDismissListener(dislis);
			wait.setDlgRightBtn(getString(R.string.cancel), null);
			wait.alertWaitAndWork();
		}

		/**
		 * Sends {"Data": {UiVersion, Language, NotIn, "117"}}, where NotIn lists packages already
		 * shown. Returns the parsed list, an empty list, or null.
		 */
		List<Skin> requestOtherSkins() {

			JSONObject data = new JSONObject();
			JSONObject json = new JSONObject();

			JSONArray hadSkins = new JSONArray();
			// traverse all the skins, excluding the original one and the empty one
			for (int i = mSkinList.size() - 2; i > 0; i--) {
				if (cancel.get()) {
					return null;
				}
				hadSkins.put(mSkinList.get(i).pkg);
			}

			List<Skin> list = null; 
			try {
				data.put("UiVersion", FE_UI_VERSION);
				data.put("Language", mFeLanguage);
				data.put("NotIn", hadSkins);
				data.put("117", true);

				json.put("Data", data);

				json = NetworkUtil.sendJsonAndGetResultJson(json,
						SERVER_ADD);

				// Data is read before Status is checked, so a response without Data throws
				// JSONException, which is logged, and null is returned.
				JSONArray skins = json.getJSONArray("Data");
				if (json.getString("Status").equals("success")) {
					list = new ArrayList<Skin>(SKIN_COUNT);
					if (skins.length() == 0) {
						return list;
					}
					// The server array is walked backwards, so the list holds its entries in
					// reverse order.
					for (int i = skins.length() - 1; i > -1; i--) {
						if (cancel.get()) {
							return null;
						}
						JSONObject skinJ = skins.getJSONObject(i);
						Skin skin = new Skin();
						skin.msg = getString(R.string.not_installed);
						skin.name = skinJ.getString("Name");
						skin.apkUrl = skinJ.getString("ApkUrl");
						skin.iconUrl = skinJ.getString("IconUrl");
						skin.pkg = skinJ.getString("Package");
						// Server entries are given the current UI version, so once installed they
						// count as usable.
						skin.uiVersion = FE_UI_VERSION;
						skin.updateCode = skinJ.getInt("UpdateCode");						

						// An apk already in the cache gives state 3, shown with an install button.
						// Otherwise state 4 is shown with a get button.
						File cache = new File(skinCachePath
								+ skin.getCacheApkName());
						if (cache.exists() && cache.isFile()) {
							// the apk was downloaded before
							skin.state = 3;
						} else {
							skin.state = 4;
						}

						list.add(skin);
					}
				}
			} catch (ClientProtocolException e) {
				FeUtil.FeLog("Get not installed skins from server failed",
						"ClientProtocolException", e);
			} catch (IOException e) {
				FeUtil.FeLog("Get not installed skins from server failed",
						"IOException", e);
			} catch (JSONException e) {
				FeUtil.FeLog("Get not installed skins from server failed",
						"JSONException", e);
			} catch (Throwable e) {
				FeUtil.FeLog("Get not installed skins from server failed",
						"Other Throwable", e);
			}
			// After an exception, list is returned as it stood: null if the failure came before it
			// was created, partly filled otherwise.
			return list;
		}		
	}

	/**
	 * The adapter wraps mSkinList itself and also serves as the row click listener.
	 */
	private void initMan() {
		mSelectedPosition = mSkinList.indexOf(mSelectedSkin);
		mListView = (ListView) findViewById(R.id.skin_list);

		mAdapter = new ImgAdapter(this, R.layout.skin_list_item,
				R.id.skin_item_name, mSkinList);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(mAdapter);

		new SkinToolbarListener(this).init();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.skin_manage_main);
		mFeSetting = new FileExpertSettings(this);
		mFeLanguage = getString(R.string.language).trim();

		createData();
	}
	
	/**
	 * The setting holds "package;version", and a null setting means the built-in theme. initMan
	 * must run before findInstalledSkins because clearItem uses mAdapter.
	 */
	private void createData() {
		mCurSkin = new Skin();
		mCurSkin.pkg = (mFeSetting.getCurrentSkin() == null ? ORIGINAL_SKIN_FULL_NAME
				: mFeSetting.getCurrentSkin()).split(";")[0];
		mSelectedSkin = mCurSkin.copy();
		initMan();
		findInstalledSkins();
	}

	@Override
	protected void onResume() {
		// Skinned drawables are reapplied on every resume.
		findViewById(R.id.skin_manage_main).setBackgroundDrawable(
				SkinUtil.getDrawable(R.drawable.main_vertical_view_b_g));

		mListView.setDivider(SkinUtil.getDrawable(R.drawable.list_line_divider));
		mListView.setSelector(SkinUtil.Drawables.TRANSPARENT);
		mListView.setBackgroundDrawable(SkinUtil.Drawables.TRANSPARENT);
		ImageButton ib = (ImageButton) findViewById(R.id.skin_toolbar_ib);
		ib.setImageDrawable(SkinUtil.getDrawable(R.drawable.toolbar_backgroud));
		super.onResume();
	}

	/**
	 * Also handles row clicks and download, install and update button clicks. checksMap keeps, per
	 * package, the checkbox last bound in getView.
	 */
	private class ImgAdapter extends ArrayAdapter<Skin> implements
			OnItemClickListener, OnClickListener {
		Map<String, CheckedTextView> checksMap;

		ImgAdapter(Context context, int resource, int textViewResourceId,
				List<Skin> objects) {
			super(context, resource, textViewResourceId, objects);
			checksMap = new HashMap<String, CheckedTextView>(SKIN_COUNT);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Skin skin = mSkinList.get(position);
			if (skin.isInstalled()) {				
				// Before the server list arrives, any installed row can be selected. Afterwards
				// only state 1 rows can.
				if (!requestedJson || skin.state == 1) {
					mSelectedPosition = position;
					mSelectedSkin = mSkinList.get(position);
					// Ticks only the checkbox mapped to the chosen package and unticks all the
					// others.
					Iterator<Entry<String, CheckedTextView>> entrys = checksMap
							.entrySet().iterator();
					while (entrys.hasNext()) {
						Entry<String, CheckedTextView> en = entrys.next();
						if (en.getKey().equals(skin.pkg)) {
							en.getValue().setChecked(true);
						} else {
							en.getValue().setChecked(false);
						}
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView nameV = (TextView) v.findViewById(R.id.skin_item_name);
			// The last row is the placeholder and is hidden.
			if (position == mSkinList.size() - 1) {
				v.setVisibility(View.GONE);
			} else {
				nameV.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));
				v.setVisibility(View.VISIBLE);

				Skin skin = mSkinList.get(position);
				setIcon((ImageView) v.findViewById(R.id.skin_item_img), skin);

				final CheckedTextView ctv = (CheckedTextView) v
						.findViewById(R.id.skin_item_checkedTxt);
				Button btn = (Button) v.findViewById(R.id.skin_item_download);
				btn.setOnClickListener(this);	

				TextView msgV = (TextView) v.findViewById(R.id.skin_item_msg);				
				msgV.setText(skin.msg);
				msgV.setTextColor(Color.parseColor(SkinUtil.getColor("listItemText")));

				v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.listselector));

				// Uninstalled rows show a button tagged with the skin: "get" for state 4,
				// "install" for state 3.
				if (!skin.isInstalled()) {
					ctv.setVisibility(View.GONE);
					btn.setVisibility(View.VISIBLE);
					btn.setTag(skin);
					if (skin.state == 4) {
						btn.setText(R.string.btn_get_skin);
					} else if (skin.state == 3) {
						btn.setText(R.string.web_install_apk);
					}
				} else {
					// Installed rows show a checkbox, unless the server list is merged and the
					// state is 2 or 5, in which case an update button replaces it.
					if (!((skin.state == 2 
							|| skin.state == 5)
							&& requestedJson)) {
						ctv.setVisibility(View.VISIBLE);
						btn.setVisibility(View.GONE);
						checksMap.put(skin.pkg, ctv);
						if (mSelectedSkin != null && skin.pkg.equals(mSelectedSkin.pkg)) {
							ctv.setChecked(true);
						} else {
							ctv.setChecked(false);
						}
					} else {
						ctv.setVisibility(View.GONE);
						btn.setVisibility(View.VISIBLE);
						btn.setText(R.string.update);
						btn.setTag(skin);
					}
				}	
			}
			return v;
		}

		/**
		 * A cached drawable is used directly. Otherwise the default icon shows at once and the
		 * async load replaces it.
		 */
		void setIcon(final ImageView iv, final Skin skin) {
			Drawable d = iconLoader.getDrawable(skin.iconUrl);
			if (d != null) {
				iv.setImageDrawable(d);
			} else {
				fillDrawable(iv, getResources().getDrawable(R.drawable.icon));
				iconLoader.loadDrawable(skin, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable d) {
						fillDrawable(iv, d);
					}
				});
			}
		}

		/**
		 * Posted to the UI thread because the loader callback may arrive from another thread. A
		 * null drawable falls back to the app icon.
		 */
		void fillDrawable(final ImageView iv, final Drawable d) {
			SkinManage.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (d != null) {
						iv.setImageDrawable(d);
					} else {
						iv.setImageDrawable(getResources().getDrawable(
								R.drawable.icon));
					}
				}
			});
		}
		
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj instanceof Skin) {
				final Skin skin = (Skin) obj;
				mToGetSkin = skin;
				// In states 3, 2 or 5, an apk already in the cache is installed without
				// downloading. Anything else asks before downloading.
				if (skin.state == 3 ||
						skin.state == 2 ||
						skin.state == 5){
					File cache = new File(skinCachePath + skin.getCacheApkName());
					if (cache.exists() && cache.isFile()) {
						install(cache);
						return;
					}
				}
				alertDownload(skin);
			}
		}
		
		/**
		 * The Okay button starts getSkin and cancel closes the dialog.
		 */
		void alertDownload( final Skin skin){
			final DefineDialog dialog = MessageBox.showSimpleInfo(SkinManage.this,
					getString(R.string.alert_sure_dl_skin_title),
					getString(R.string.alert_sure_dl_skin_msg));
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						getSkin(skin);
						break;
					default:
						break;
					}
				}
			};
			dialog.setRightButtonLst(
					getString(R.string.cancel), null);
			dialog.setLeftButtonLst(getString(R.string.Okay), new OnClickListener() {				
				@Override
				public void onClick(View v) {					
					getSkin(skin);			
				}
			});					
			dialog.show();
		}
		
		/**
		 * Downloads the apk into the cache behind a progress dialog. Dismissing the dialog sets
		 * cancel.
		 */
		void getSkin(final Skin skin) {
			final AtomicBoolean cancel = new AtomicBoolean(false);
			final ProgressDlgWorker wait = new ProgressDlgWorker(SkinManage.this,
					getString(R.string.alert_downloading_skin_title),
					getString(R.string.downloading));
			BackgroundWorker worker = new BackgroundWorker() {
				@Override
				public void workQuietly() {
					InputStream in = null;
					FileOutputStream out = null;
					HttpEntity entity = null;

					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(skin.apkUrl);
					String path = skinCachePath + skin.getCacheApkName();
					File file = new File(path);
					// Any earlier file is removed so a stale or partial apk is never reused.
					if (file.exists()) {
						file.delete();
					}

					boolean success = false;
					try {
						HttpResponse res = client.execute(get);
						entity = res.getEntity();
						// A non-200 status is raised as an IOException and handled like a network
						// failure.
						if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
							throw new IOException("HTTP status " + res.getStatusLine().getStatusCode());
						in = entity.getContent();
						out = new FileOutputStream(file);
						success = write(wait, in, out,
								(int) entity.getContentLength(), cancel);
						// On cancel, the partial file is deleted and the method returns without
						// installing or warning.
						if (cancel.get()) {
							file.delete();
							return;
						}
					} catch (ClientProtocolException e) {
						FeUtil.FeLog("Download the Skin Apk failed",
								"ClientProtocolException", e);
						success = false;
					} catch (IOException e) {
						FeUtil.FeLog("Download the Skin Apk failed",
								"IOException", e);
						success = false;
					} catch (Exception e) {
						FeUtil.FeLog("Download the Skin Apk failed",
								"Other Exception", e);
						success = false;
					} finally {
						// If execute failed, entity is null. The resulting exception is swallowed
						// here along with any other.
						try {
							entity.consumeContent();
							get.abort();
						} catch (Exception e2) {
						}
						VfsFileOperator.closeCloseable(in, out);
					}

					// A successful download goes to the installer. A failure deletes the file and
					// shows a warning on the UI thread.
					if (success) {
						install(file);
					} else {
						file.delete();
						runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								alertMsg(getString(R.string.warning),
										getString(R.string.alert_get_skin_failed_msg));
							}
						});
					}
				}
			};
			wait.setDlgRightBtn(getString(R.string.cancel), null);
			wait.setOnDlgDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					cancel.set(true);
				}
			});
			wait.setBackgroundWorker(worker);
			wait.alertWaitAndWork();
		}

		/**
		 * Copies in 16 KiB chunks, with the progress maximum set to the content length cast to int
		 * (-1 when unknown). For a 40000-byte body, progress reads 16384, 32768 and 40000. Returns
		 * false when cancel is seen after a read.
		 */
		boolean write(ProgressDlgWorker w, InputStream in, OutputStream out, int max,
				AtomicBoolean cancel) throws IOException {
			byte[] b = new byte[16384];
			int readed;
			int sum = 0;
			w.setMax(max);
			while ((readed = in.read(b)) != -1) {
				if (cancel.get())
					return false;
				out.write(b, 0, readed);
				sum += readed;
				w.setProgress(sum);
			}
			return true;
		}

		/**
		 * Opens the installer with the apk MIME type. Its return arrives in onActivityResult as
		 * GET_SKIN, with mToGetSkin naming the skin.
		 */
		void install(File file) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			SkinManage.this.startActivityForResult(i,
					GET_SKIN);
		}
	}

	/**
	 * Builds the temp directory path plus "skinCache" and a separator, creating the directory and
	 * replacing a plain file of that name.
	 */
	private void initIconPath() {
		skinCachePath = FeUtil.getTempDirName() + File.separatorChar
				+ "skinCache" + File.separatorChar;
		File file = new File(skinCachePath);
		if (!file.exists()) {
			file.mkdirs();
		} else if (!file.isDirectory()) {
			file.delete();
			file.mkdirs();
		}
	}

	/**
	 * Asks for confirmation, then dismisses the dialog before starting the server request.
	 */
	private void alertGetSkins() {
		final DefineDialog dialog = MessageBox.showSimpleInfo(this,
				getString(R.string.alert_get_more_skin_title),
				getString(R.string.alert_get_more_skin_msg));
		dialog.setLeftButtonLst(getString(R.string.Okay),new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getOtherSkins();
			}
		});
		dialog.setRightButtonLst(getString(R.string.cancel),
				null);
		dialog.show();		
	}

	/**
	 * Shows a message whose only button closes it.
	 */
	private void alertMsg(String title, String msg) {
		final DefineDialog dialog = MessageBox.showSimpleInfo(this,
				title, msg);
		dialog.setRightButtonLst(getString(R.string.cancel), null);
		dialog.show();
	}
}
