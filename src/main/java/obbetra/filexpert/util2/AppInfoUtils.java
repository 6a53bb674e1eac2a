/*
 * Static helpers that read this app's version from the PackageManager, report the platform
 * release, API level ranges and device model, and build a URI for sharing a file through an
 * intent, using a FileProvider URI from API 24 on.
 */
package obbetra.filexpert.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AppInfoUtils
{
  public static int getVersionCode(Context ctx)
  {
    // A NameNotFoundException leaves the result at 0; getVersionName likewise returns an empty
    // string in that case.
    int version = 0;
    try
    {
      PackageManager packageManager = ctx.getPackageManager();
      PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 128);
      
      version = packInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return version;
  }
  
  public static Uri getFileUri(Context context, File f, Intent intent)
  {
    Uri uri = null;
    if (Build.VERSION.SDK_INT >= 24)
    {
      // setFlags replaces every flag already on the intent. The authority string must match the
      // FileProvider declared for this app, or getUriForFile throws.
      intent.setFlags(1);
      uri = FileProvider.getUriForFile(context, "obbetra.filexpert.fileProvider", f);
    }
    else
    {
      uri = Uri.fromFile(f);
    }
    return uri;
  }
  
  public static String getSystemVersion()
  {
    return Build.VERSION.RELEASE;
  }
  
  public static String getVersionName(Context ctx)
  {
    String version = "";
    try
    {
      PackageManager packageManager = ctx.getPackageManager();
      PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 128);
      
      version = packInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return version;
  }
  
  public static boolean isApi19OrAbove()
  {
    return Build.VERSION.SDK_INT >= 19;
  }
  
  public static boolean isApi18OrAbove()
  {
    return Build.VERSION.SDK_INT >= 18;
  }
  
  public static boolean isApi21OrAbove()
  {
    return Build.VERSION.SDK_INT >= 21;
  }
  
  public static boolean isApi23OrAbove()
  {
    return Build.VERSION.SDK_INT >= 23;
  }
  
  public static boolean isBelowApi23()
  {
    return Build.VERSION.SDK_INT < 23;
  }
  
  public static boolean isApi24OrAbove()
  {
    return Build.VERSION.SDK_INT >= 24;
  }
  
  public static String getDeviceModel()
  {
    return Build.MODEL;
  }
  
  public static boolean isNexus4()
  {
    // The model is lower-cased first, so the match ignores case.
    return getDeviceModel().toLowerCase().equals("nexus 4");
  }
}
