/*
 * Holds the permission groups this app requests and shows the dialogs around runtime permission
 * requests. One kind of dialog explains a permission and leads to
 * ActivityCompat.requestPermissions; the other sends the user to the app's system settings page.
 * The storage and mandatory dialogs cannot be cancelled, and their deny and back-key paths finish
 * the host activity, so the screen cannot go on without the permission. Request codes 1 and 4 come
 * back in the activity's onRequestPermissionsResult and must be matched there.
 */
package obbetra.filexpert.util2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;

import obbetra.filexpert.R;

public class PermissionUtils {
	
	/**
	 * Each array holds manifest permission names and is passed as is to requestPermissions or
	 * hasPermissions.
	 */
	public static final String[] STORAGE_AND_ACCOUNT_PERMISSIONS;
	public static final String[] ACCOUNT_PERMISSIONS; 	
	public static final String[] STORAGE_PERMISSIONS;
	public static final String[] PHONE_STATE_PERMISSIONS;

	static {
		STORAGE_AND_ACCOUNT_PERMISSIONS = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};
		ACCOUNT_PERMISSIONS = new String[] {Manifest.permission.GET_ACCOUNTS};
		STORAGE_PERMISSIONS = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		PHONE_STATE_PERMISSIONS = new String[] {Manifest.permission.READ_PHONE_STATE};
	}
	
	public static void showStoragePermissionDialog(final Activity activity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle(R.string.permission_required_title);

		// 设置提示内容
		alertDialogBuilder.setMessage(R.string.storage_permission_message);
		// 设置点击确定结束时的动作
		alertDialogBuilder.setPositiveButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The grant or denial arrives later, in the activity's onRequestPermissionsResult
				// with request code 1.
				ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 1);
			}
		});
		// 设置点击取消的动作
		alertDialogBuilder.setNegativeButton(R.string.deny_permission, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}			
		});
		// setCancelable(false) stops the back key from closing the dialog by itself, so this
		// listener provides the back-key exit. It returns false, so the event is not consumed.
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {					
					dialog.cancel();
					
					activity.finish();
				}
				return false;
			}
		});
		alertDialogBuilder.setCancelable(false);
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Unlike the storage dialog, this one can be cancelled, and denying only dismisses it, so the
	 * activity keeps running. The positive button requests GET_ACCOUNTS with request code 4.
	 */
	public static void showAccountPermissionDialog(final Activity activity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle(R.string.permission_tip_title);

		// 设置提示内容
		alertDialogBuilder.setMessage(R.string.account_permission_message);
		// 设置点击确定结束时的动作
		alertDialogBuilder.setPositiveButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(activity, ACCOUNT_PERMISSIONS, 4);
			}
		});
		// 设置点击取消的动作
		alertDialogBuilder.setNegativeButton(R.string.deny_permission, null);
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Takes any Context, not only an Activity. The positive button opens this app's settings page,
	 * and cancel only dismisses the dialog.
	 */
	public static void showAppSettingsDialog(final Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setTitle(R.string.permission_tip_title);

		// 设置提示内容
		alertDialogBuilder.setMessage(R.string.open_settings_message);
		// 设置点击确定结束时的动作
		alertDialogBuilder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings(context);
			}
		});
		// 设置点击取消的动作
		alertDialogBuilder.setNegativeButton(R.string.cancel_settings, null);
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	public static void openAppSettings(Context context) {
		Intent intent = new Intent();
		// The package URI is fixed, so settings open for obbetra.filexpert whatever package the
		// context belongs to.
		Uri packageURI = Uri.parse("package:obbetra.filexpert");
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(packageURI);
		// NEW_TASK lets this start from a context that is not an activity, such as the
		// application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	
	/**
	 * Every way out of this dialog finishes the activity: the settings button, cancel, and the
	 * back key.
	 */
	public static void showMandatoryPermissionDialog(final Activity activity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle(R.string.permission_required_title);

		// 设置提示内容
		alertDialogBuilder.setMessage(R.string.mandatory_permission_message);
		// 设置点击确定结束时的动作
		alertDialogBuilder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings(activity);
				// The activity finishes right after it launches settings, so coming back from
				// settings does not return to it.
				activity.finish();
			}
		});
		// 设置点击取消的动作
		alertDialogBuilder.setNegativeButton(R.string.cancel_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}			
		});
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {					
					dialog.cancel();
					
					activity.finish();
				}
				return false;
			}
		});
		alertDialogBuilder.setCancelable(false);
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * True only when every listed permission is granted; the loop stops at the first one that is
	 * not. An empty list gives true.
	 */
	public static boolean hasPermissions(Context context, String...permissions) {
		boolean result = true;
		for (String permission : permissions) {
			if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public static boolean shouldShowRationale(Activity activity, String permission) {
		// False both before the first request and after the user has chosen not to be asked again,
		// so this alone cannot tell those two cases apart.
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}
	
	public static boolean isPermissionGranted(Activity activity, String permission) {
		// Checks one permission through ContextCompat, while hasPermissions goes through
		// PermissionChecker.
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
