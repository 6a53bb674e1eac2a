/*
 * Decides whether the app may draw over other apps. Only on the "MI 3" model does it really check,
 * by calling the app-ops checkOp method through reflection; every other model counts as allowed.
 */
package obbetra.filexpert.view.activity.player.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class DeviceUtils {

	/**
	 * 获取设备型号
	 */
	private static String getDeviceModel(Context context) {
		String model = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			model = android.os.Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return model;
	}

	/**
	 * OP_SYSTEM_ALERT_WINDOW 特殊情况
	 *
	 * @return true 有权限或不必要权限 false 需申请权限
	 */
	public static boolean hasOverlayPermission(Context context) {
		// Any reflection failure is swallowed and leaves the result false, so the caller will ask
		// for the permission.
		boolean result = false;
		if (isNotMi3Device(context)) {
			result = true;
		} else {
			try {
				Object object = context.getSystemService(Context.APP_OPS_SERVICE);
				if (object != null) {
					Class c = object.getClass();
					Method method = c.getMethod("checkOp", int.class, int.class, String.class);
					if (method != null) {
						int op = (Integer) method.invoke(object, 24, Binder.getCallingUid(),
								context.getPackageName());
						result = (AppOpsManager.MODE_ALLOWED == op);
					}
				}
			} catch (Exception e) {
			}

		}
		return result;
	}

	public static boolean isNotMi3Device(Context context) {
		String model = getDeviceModel(context);
		// A null model also returns false, so that device goes through the reflective check.
		if (model != null && !model.equals("MI 3")) {
			return true;
		} else {
			return false;
		}
	}
}
