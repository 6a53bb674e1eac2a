/*
 * Keeps one shared billing helper and a lazily chosen listener in static fields. initialize
 * creates the helper and runs its setup callback only when none exists yet. getBillingListener
 * hands that helper out as the listener only when the store package is installed and the
 * purchasing flag is set. release clears both, disposing the helper first.
 */
package obbetra.filexpert.billing;

import android.content.Context;

import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.billing.google.GoogleBillingHelper;

public class BillingManager
{
  private static BillingListener billingListener = null;
  private static GoogleBillingHelper billingClient = null;
  private static boolean enabled = true;

  public static void release()
  {
    if (billingListener != null)
     {
       billingListener = null;
     }

    if (billingClient != null)
     {
       billingClient.dispose();
       billingClient = null;
     }
  }

  public static void initialize(Context context)
  {
    if (billingClient == null)
     {
       billingClient = new GoogleBillingHelper();
       billingClient.onSetupFinished();
     }
  }

  public static boolean isGoogleBillingAvailable(String marketType, Context context)
  {
    return (PackageUtils2.isPackageInstalled("com.android.vending",
     context.getPackageManager())) && (GoogleBillingHelper.isPurchasing);
  }

  public static BillingListener getBillingListener(Context context)
  {
    // Once set, the listener is cached, so later calls skip the availability check until release
    // clears it; with no helper yet, the result stays null.
    if ((billingListener == null) && (enabled))
     {
       if ((billingClient != null) && (isGoogleBillingAvailable("google", context)))
        billingListener = billingClient;
     }

    return billingListener;
  }
}
