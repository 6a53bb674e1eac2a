/*
 * Maps integer codes to a companion app package and an expected signing hash, then checks whether
 * that package is installed with a matching hash, or reads its version code. An unknown code,
 * missing hash, uninstalled package or empty signature list gives false or 0. For code 1, a hash
 * equal to the entry under code 3 also passes and sets the static signatureVerified flag.
 */
package obbetra.filexpert.donate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.util2.FileUtils;

public final class DonateAppInfo
{
  /**
   * Code 3 has a hash but no package, so it serves only as the alternate hash for code 1.
   */
  private static final Map signatureHashes = new HashMap();
  public static final Map donatePackages = new HashMap();
  public static boolean signatureVerified = false;

  public static String donatePackageName = "com.valvolio.filexpert.donate";
  public static String donateActivityName = "com.valvolio.filexpert.donate.MainActivity";


  static
  {
    signatureHashes.put(Integer.valueOf(1), "");
    signatureHashes.put(Integer.valueOf(3), "");
    donatePackages.put(Integer.valueOf(1), "com.valvolio.filexpert.donate");
  }

  public static boolean verifyDonateApp(Context context, Integer code)
  {
    if (donatePackages == null)
      return false;

    String packageName = (String) donatePackages.get(code);
    if (packageName == null)
      return false;

    String signatureHash = (String) signatureHashes.get(code);
    if (signatureHash == null)
      return false;

    // Uses the application's package manager, not the context argument's.
    PackageManager packageManager = FeApplication.getInstance().getPackageManager();
    PackageInfo packageInfo;
    try
     {
       packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
     }
    catch (PackageManager.NameNotFoundException e)
     {
       return false;
     }

    if ((packageInfo.signatures == null) || (packageInfo.signatures.length == 0))
     return false;

    // The compared hash comes from FileUtils.getSignatureHash; the signature array above only
    // confirms that signatures exist.
    String hash = FileUtils.getSignatureHash(packageManager, packageName);
    // Codes other than 1 compare directly; code 3 never reaches this point because it has no
    // package entry.
    if (code.intValue() != 1)
     return signatureHash.equals(hash);

    String mHash1 = (String) signatureHashes.get(3);
    if (hash.equals(mHash1))
     {
       signatureVerified = true;
       return true;
     }

    return hash.equals(signatureHash);
  }

  /**
   * Returns 0 for an unknown code or an uninstalled package; GET_META_DATA suffices since only
   * versionCode is read.
   */
  public static int getDonateVersionCode(Context context, Integer code)
  {
    if (donatePackages == null)
      return 0;

    String packageName = (String) donatePackages.get(code);
    if (packageName == null)
      return 0;

    PackageManager packageManager = context.getPackageManager();

    try
     {
       PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
        PackageManager.GET_META_DATA);
       return packageInfo.versionCode;
     }
    catch (PackageManager.NameNotFoundException ignored)
     {
     }

    return 0;
  }
}
