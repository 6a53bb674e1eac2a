/*
 * Drives login to the disk service through static state shared by all callers.
 * startVdiskLoginProcess creates a fresh VDiskAPI client, records the uuid and loads stored
 * credentials for it with getInfo, then either opens a new file tab at "/" in VDISK_MODE or shows
 * a credentials dialog. The dialog's Okay button calls getAuthToken, updates the network server
 * entry, refreshes the fragment and goes to the root. Because mApi and uuid are set only by
 * startVdiskLoginProcess, it must run before getAuthToken, saveInfo or getApi.
 */
package obbetra.filexpert.dataprovider.cloud.vdisk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.valrono.VDiskAPI;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AccessKeyMgr;

public class VdiskUtil 
{
	public static final int SUCCESS = 1;
	public static final int FAIL    = 2;
	
	/**
	 * Read once at class load and passed to the token request in getAuthToken.
	 */
	public static final String APP_KEY = AccessKeyMgr.getVdiskKeyFromC();
	public static final String APP_SECRET = AccessKeyMgr.getVdiskSecretFromC();
	
	/**
	 * Hold the last loaded or entered credentials: getInfo overwrites all three from settings,
	 * getAuthToken from the dialog input.
	 */
	public  static String account = "";
	public  static String password = "";
	public static String loginType = "";
	
	/**
	 * Settings key of the current server entry, used by getInfo, saveInfo and the server-list
	 * update.
	 */
	public static String uuid = "";
	/**
	 * Mirrors the dialog checkbox and is read when Okay is pressed to choose the login type.
	 */
	public static boolean isApadUsingWeiboAccount = false;
	
	public  boolean isUsingWeiboAccount = false;
	
	/**
	 * Replaced by a new client on every startVdiskLoginProcess call and null before the first one.
	 */
	public static VDiskAPI mApi;
	
	/**
	 * Builds the account and password dialog; the password field is masked, and the checkbox picks
	 * the alternative login type.
	 */
	private static void showVDiskEditDialog(final Activity lister)
	{
	    final View view = LayoutInflater.from(lister).inflate(R.layout.login_sugarandvdisk, null);
	    
	    final EditText editOne = (EditText) view.findViewById(R.id.loginAccount);
	    
	    final EditText editTwo = (EditText) view.findViewById(R.id.loginPassword);
	    editTwo.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    
	    CheckBox weiboApadCheckBox = (CheckBox)view.findViewById(R.id.loginVdiskCheckBox);
	    
	    weiboApadCheckBox.setVisibility(View.VISIBLE);
	    // Seeded from the checkbox's initial state so an untouched box still sets the flag instead
	    // of keeping a value left by an earlier dialog.
	    isApadUsingWeiboAccount = weiboApadCheckBox.isChecked();
	    weiboApadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				isApadUsingWeiboAccount = isChecked;
			}
		});
	    
	    new AlertDialog.Builder(lister)
	    .setTitle(R.string.vdisk)
	    .setView(view)
	    .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() 
	    {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                 String newStrEmailName = editOne.getText().toString();
                 String newStrEmailPassword = editTwo.getText().toString();
                 
                 // getAuthToken stores the entered account in the static field first, so the
                 // update call below passes that account together with uuid.
                 getAuthToken(newStrEmailName, newStrEmailPassword,isApadUsingWeiboAccount);
                 
                 NetworkServerMgr.getInstance(FileLister.getInstance()).update(uuid,account);
                 NetworkServerMgr.getInstance(FileLister.getInstance()).updateCache();
                 ((FileLister)lister).getCurrentFragment().refresh();
                 StatisticsHelper.recordMenuClick(5);
        		((FileLister)lister).getCurrentFragment().gotoDirGeneric("/", Mode.VDISK_MODE);
            }
        }).setNegativeButton(R.string.register, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                  // The Register button opens the sign-up page with ACTION_VIEW instead of logging
                  // in.
                  Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://vdisk.me/?a=login#register"));
                  lister.startActivity(intent);
             }
         }).show();
	}
	
	public static void startVdiskLoginProcess(final Activity parent,LegacyPageData pageData,String uuid)
	{
		mApi = new VDiskAPI();
		VdiskUtil.uuid = uuid;
		getInfo();
		// Only a null value from settings leads to the dialog; empty strings pass this check and
		// open the tab directly.
		if(account != null && password!=null && loginType!=null)
		{
			StatisticsHelper.recordMenuClick(5);
			FileLister fileLister = pageData.getCurrentProvider().getLister();
			Intent intent = new Intent();
			FileLister.TabType addNewTabType = FileLister.TabType.FILE;
			intent.putExtra("mode", Mode.VDISK_MODE);
			intent.putExtra("path", "/");
			// The intent extras make the new tab open at "/" in VDISK_MODE, and setCurrentTabById
			// then switches to it.
			int tabId = fileLister.addNewTab(addNewTabType, intent);
			fileLister.setCurrentTabById(tabId);
		}
		else
		{
			showVDiskEditDialog(parent);
		}
	}
	
	/**
	 * Overwrites the static credentials before the token request, so they hold the last attempt
	 * whatever the request's outcome; loginType is "local" unless the flag is set.
	 */
	public static void getAuthToken(String account,String password,boolean isUsingWeiboAccount)
	{
		VdiskUtil.account = account;
		VdiskUtil.password = password;
		VdiskUtil.loginType = "local";
		
		if(isUsingWeiboAccount)
		{
			VdiskUtil.loginType = "sinat";
		}
		mApi.getToken(account, password, APP_KEY, APP_SECRET,loginType);
	}

	
	/**
	 * Persists the static fields under uuid; getInfo reads them back in the same order.
	 */
	public static void saveInfo()
	{
		FeApp.getSettings().setVdiskInfo(uuid, account, password,loginType);
	}
		
	public static void getInfo()
	{
		// Expects at least three entries: index 0 is the account, 1 the password, 2 the login
		// type.
		String [] infos = FeApp.getSettings().getVdiskInfo(uuid);
		account = infos[0];
		password = infos[1];
		loginType = infos[2];
	}	

	public static VDiskAPI getApi()
	{
		return mApi;
	}
}
