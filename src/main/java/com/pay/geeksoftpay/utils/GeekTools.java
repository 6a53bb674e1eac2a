/*
 * Static helpers for a payment module: values recovered through a native function and CipherCodec,
 * values kept in one preferences file, and device checks for network state, an identifier and
 * installed packages. The static initializer loads the native library before any method can call
 * aaa. Every preference helper opens the same file in mode 0, which is MODE_PRIVATE. The API key
 * and secret are stored encoded, and the other values are stored as given.
 */
package com.pay.geeksoftpay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class GeekTools {

    static {
        // If the library cannot be loaded, using the class throws UnsatisfiedLinkError.
        System.loadLibrary("geeksoftpay");
    }

    // Implemented in the geeksoftpay native library
    public static native String aaa(int type, String s);

    /**
     * Two steps: the native call transforms the string for the given type, then CipherCodec.decode
     * runs on that result.
     */
    private static String decodeSecret(int type, String s) {
        String str = aaa(type, s);
        return CipherCodec.decode(str);
    }

    /**
     * Each part getter passes its own type number, 1 to 7, with a fixed string; nothing is cached,
     * so every call reaches the native code.
     */
    public static String getSecretPart1() {
        return decodeSecret(1, "SCZiIxnpEzGaGSWvSUQCbLC9tsxtdBCEbd1CQ/E");
    }

    public static String getSecretPart2() {
        return decodeSecret(2, "9aqw2Uhc3htbLLCcWI7tIq0Ty6FlxGOYj6cr8nETic6B");
    }

    public static String getSecretPart3() {
        return decodeSecret(3, "AjwSE6CJNFyQYjvmhpDQR8zO8fBc");
    }

    public static String getSecretPart4() {
        return decodeSecret(4, "BADANBgkqhkiG9w0BAQEFAASCAmIwggJeAg");
    }

    public static String getSecretPart5() {
        return decodeSecret(5, "1gcVK54pO7gd/t/mMhUlTmHxZ/vBbq");
    }

    public static String getSecretPart6() {
        return decodeSecret(6, "blXhzXhZ4mtYH4tHuwpC6ClNSm2BS");
    }

    public static String getSecretPart7() {
        return decodeSecret(7, "srelcdsxofiGDFTASD;sad,DSREW");
    }

    public static String getGeekPay(Activity activity) {
        // Returns null when the key has never been saved.
        return activity.getSharedPreferences("geeksoftpay", 0).getString("geekpay", null);
    }

    public static String getAllPay(Activity activity) {
        return activity.getSharedPreferences("geeksoftpay", 0).getString("allpay", null);
    }

    public static String getSecret(Activity activity) {
        // When no secret is stored, null is passed to CipherCodec.decode.
        return CipherCodec.decode(activity.getSharedPreferences("geeksoftpay", 0).getString("secret", null));
    }

    public static String getApiKey(Activity activity) {
        return CipherCodec.decode(activity.getSharedPreferences("geeksoftpay", 0).getString("apikey", null));
    }

    public static String getStatus(Activity activity) {
        return activity.getSharedPreferences("geeksoftpay", 0).getString("status", null);
    }

    public static void saveGeekPay(Activity activity, String geekPay) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("geeksoftpay", 0).edit();
        editor.putString("geekpay", geekPay);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

    public static void saveAllPay(Activity activity, String allPay) {
        // A null value is skipped, so the stored value is kept; saveGeekPay writes whatever it is
        // given.
        if (allPay != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("geeksoftpay", 0).edit();
            editor.putString("allpay", allPay);
            editor.commit();
        }
    }

    /**
     * Both values are encoded and committed in one edit, so they are saved together.
     */
    public static void saveApiKeyAndSecret(Activity activity, String apiKey, String secret) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("geeksoftpay", 0).edit();
        editor.putString("apikey", CipherCodec.encode(apiKey));
        editor.putString("secret", CipherCodec.encode(secret));
        editor.commit();
    }

    public static void saveStatus(Activity activity, String status) {
        if (status != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("geeksoftpay", 0).edit();
            editor.putString("status", status);
            editor.commit();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        // A null active network means offline, and only CONNECTED counts, so a network that is
        // still CONNECTING gives false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.getState() == NetworkInfo.State.CONNECTED;
    }

    // Falls back from the telephony device id to the Wi-Fi MAC address, then to the serial number
    @SuppressLint({"NewApi"})
    public static String getDeviceId2(Context context) {
        String deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        // Empty ids and the two zero-filled strings are treated as having no id.
        if (!TextUtils.isEmpty(deviceId) && !deviceId.equals("000000000000000") && !deviceId.equals("00000000000000")) {
            return deviceId;
        }
        WifiInfo info = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
        // Any non-null WifiInfo returns its MAC address, so the serial branch runs only when
        // getConnectionInfo returns null.
        if (info != null) {
            return info.getMacAddress();
        }
        String androidId = "android_id";
        if (TextUtils.isEmpty(androidId) || "android_id".equals(androidId)) {
            String serial = androidId;
            // Build.SERIAL is read only when SdkVersion.get() reports 9 or above.
            if (SdkVersion.get() >= 9) {
                serial = Build.SERIAL;
            }
            if (TextUtils.isEmpty(serial)) {
                return "Emulator";
            }
            return serial;
        }
        return androidId;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        boolean installed = false;
        try {
            // Flags 129 are GET_ACTIVITIES (1) combined with GET_META_DATA (128).
            PackageInfo pi = pm.getPackageInfo(packageName, 129);
            if (pi != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }
}
