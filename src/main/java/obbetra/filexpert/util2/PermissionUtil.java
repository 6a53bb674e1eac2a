package obbetra.filexpert.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The run-time permissions the app asks for at start: storage is required, the phone state is
 * optional.
 */
public class PermissionUtil {

	public static final String[] requiredPermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	public static final String[] optionalPermissions = { Manifest.permission.READ_PHONE_STATE };
	public static final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE };

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasPermissions(Context context, String[] permissions) {
		for (String p : permissions) {
			if (!hasPermission(context, p)) return false;
		}
		return true;
	}

	/** Whether to explain before asking again (the user said no once). */
	public static boolean shouldRequest(Activity activity, String permission) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}
}
