/*
 * Base billing callback type with no behavior: ownership and consumption report false, purchase
 * queries return null, and two static flags hold connection and purchasing state for callers.
 */
package obbetra.filexpert.billing;

import android.app.Activity;

import java.util.List;

public class BillingListener
{
 public static boolean isConnected = false;
 public static boolean isPurchasing = false;

  public boolean isProductOwned(String productId)
  {
    return false;
  }

  public void dispose()
  {
  }

  public void launchPurchaseFlow(Activity activity, String productId, String productType,
   String developerPayload, String years)
  {
  }

  public void onSetupFinished()
  {
  }

  public boolean consumePurchase(String purchaseToken)
  {
    return false;
  }

  public List queryPurchases()
  {
    return null;
  }
}
