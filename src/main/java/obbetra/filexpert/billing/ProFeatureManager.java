/*
 * Decides which paid features are usable, whether ads show and how the account area is labelled,
 * all from stored preferences, and opens purchase dialogs or store flows through PurchaseUtils and
 * PurchaseManager. The user level under "fessl" defaults to 1, and any other level counts as
 * upgraded and unlocks everything. Per-feature checks go from a feature name to a numeric id to a
 * pair of boolean preferences. The static waitDialog links the confirm dialog shown by
 * tryPurchaseFeature or checkFeatureAccess to refreshPurchaseState, which dismisses it once the
 * purchase flow reports active.
 */
package obbetra.filexpert.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.store.ProductInfo;
import obbetra.filexpert.view.customview.dialog.CustomDialog;
import obbetra.filexpert.view.home.MainActivity;

public class ProFeatureManager
{
  public static boolean enabled = false;
  /**
   * Last confirm dialog shown; refreshPurchaseState dismisses it on the main thread one second
   * after the purchase flow turns active.
   */
  private static CustomDialog waitDialog = null;

  public static boolean isProUnlocked()
  {
    boolean result = false;
    // Any one of the four boolean preferences unlocks pro; each defaults to false, so with none
    // stored the result is false.
    if ((PreferenceUtils.getBoolean2("fipro", false)) || (PreferenceUtils.getBoolean2("fiprgo", false)) || (PreferenceUtils.getBoolean2("fepls", false)) || (PreferenceUtils.getBoolean2("", false)))
     result = true;

    return result;
  }

  public static boolean isUpgraded()
  {
    // E.g. a stored level of 2 returns true; a missing value reads as 1 and returns false.
    return PreferenceUtils.getInt2("fessl", 1) != 1;
  }

  public static void updateAccountView(String account, MainActivity activity)
  {
    boolean emptyAccount = TextUtils.isEmpty(account);
    String userLevel = getUserLevelText(activity);
    FileUtils2.log("----userLevel------", userLevel + "---account---" + account);
    // With no account, the login line gets a prompt string in one color and the profile line gets
    // the level label or the app name; with an account, the profile line shows the account and the
    // login line shows the label or nothing.
    if (emptyAccount)
     {
       activity.getLoginText().setTextColor(activity.getResources().getColor(R.color.f0));
       activity.getLoginText().setText(R.string.ns);
       if (userLevel != null)
        activity.getProfileText().setText(userLevel);
       else
        activity.getProfileText().setText("File Expert");
     }
    else
     {
       activity.getLoginText().setTextColor(activity.getResources().getColor(R.color.fg));
       activity.getProfileText().setText(account);
       if (userLevel != null)
        activity.getLoginText().setText(userLevel);
       else
        activity.getLoginText().setText("");

     }
  }

  public static String getUserLevelText(Context context)
  {
    int userLevel = PreferenceUtils.getInt2("fessl", 1);

    // Level 1 yields a label only when pro is unlocked; levels 2 to 4 share one label; any other
    // level, e.g. 5, falls through to null, which updateAccountView replaces with a fallback.
    switch (userLevel)
     {
       case 1:
         if (!isProUnlocked())
          return null;

         return context.getString(R.string.a0l);
       case 2:
       case 3:
       case 4:
         return context.getString(R.string.pd);
     }
    return null;
  }

  public static boolean isFeatureLocked(int paramInt)
  {
    boolean isLock = true;
    // Upgraded users skip the code check entirely and are never locked.
    if (isUpgraded())
     return false;

    // Only these three codes can unlock; any other code, e.g. 0, stays locked. E.g. 17408 unlocks
    // when isFeatureEnabled("safebox", true) holds.
    switch (paramInt)
     {
       case 16896:
         if (isFeatureEnabled("recylebin", true))
          isLock = false;
         break;
       case 17408:
         if (isFeatureEnabled("safebox", true))
          isLock = false;
         break;
       case 17152:
         if (isFeatureEnabled("unlimitedtag", true))
          isLock = false;
         break;
     }

    return isLock;
  }

  public static boolean isFeatureEnabled(String featureStr, boolean checkPurchase)
  {
    int feature_id = -1;

    boolean handled = true;
    // A null name throws NullPointerException from the string switch; an unknown name keeps id -1
    // and reaches the end. "removead" maps to the same id as "recylebin", so it reads the recycle
    // bin preferences.
    switch (featureStr)
     {
       case "safebox":
         feature_id = 3;
         break;
       case "recylebin":
         feature_id = 1;
         break;
       case "unlimitedtag":
         feature_id = 2;
         break;
       case "fileshreder":
         feature_id = 4;
         break;
       case "printer":
         feature_id = 5;
         break;
       case "sqleditor":
         feature_id = 6;
         break;
       case "prokey":
         feature_id = 7;
         break;
       case "removead":
         feature_id = 1;
         break;
     }

    switch (feature_id)
     {
       case 0:
         // Each preference in a pair defaults to true, so a feature counts as enabled unless both
         // of its stored flags are false.
         if (PreferenceUtils.getBoolean2("firmad", true) || PreferenceUtils.getBoolean2("fgirmad", true))
          return handled;
         break;
       case 3:
         if (PreferenceUtils.getBoolean2("fisafe", true) || PreferenceUtils.getBoolean2("fisagfe", true))
          return handled;
         break;
       case 1:
         if (PreferenceUtils.getBoolean2("fircy", true) || PreferenceUtils.getBoolean2("figrcy", true))
          return handled;
         break;
       case 2:
         if (PreferenceUtils.getBoolean2("fiultag", true) || PreferenceUtils.getBoolean2("fiugltag", true))
          return handled;
         break;
       case 4:
         if (PreferenceUtils.getBoolean2("fifshed", true) || PreferenceUtils.getBoolean2("fifshged", true))
          return handled;
         break;
       case 5:
         if (PreferenceUtils.getBoolean2("fipter", true) || PreferenceUtils.getBoolean2("fiptger", true))
          return handled;
         break;
       case 6:
         if (PreferenceUtils.getBoolean2("fiaaqedffitlor", true) || PreferenceUtils.getBoolean2("figgqedeeitlor", true))
          return handled;
         break;
       case 7:
         // "prokey" alone depends on the pro unlock preferences instead of a feature pair.
         return isProUnlocked();
       default:
         break;
     }

    // handled is never cleared, so only "prokey" can report false
    if ((!checkPurchase) || (!isProUnlocked()))
     handled = true;

    return handled;
  }

  public static boolean tryPurchaseFeature(final Activity activity, String featureTitle)
  {
    boolean handled = false;
    // Returns true whenever a dialog is shown; false only for "topdf" when the user is upgraded.
    switch (featureTitle)
     {
       case "topdf":
         if (isUpgraded())
          return handled;

       // A non-upgraded "topdf" falls through here like every other title.
       default:
         if (isPurchaseFlowActive())
          {
            // An active purchase flow opens the store dialog; otherwise the confirm dialog opens
            // and is kept in waitDialog for later dismissal.
            PurchaseUtils.showStoreDialog(activity, 1, null);
            handled = true;
          }
         else
          {
            waitDialog = PurchaseUtils.showConfirmDialog(activity, null);
            handled = true;
          }

         break;
     }

    return handled;
  }

  public static boolean canUseFeature(String featureStr)
  {
    // Passes false for checkPurchase, so only the name and the stored flags matter.
    return isFeatureEnabled(featureStr, false);
  }

  public static int getFeatureStatus(String featureStr)
  {
    // 0 means usable and 1 means not; names outside the eight listed, such as "topdf", always get
    // 1.
    int status = 1;
    switch (featureStr)
     {
       case "fileshreder":
       case "printer":
       case "removead":
       case "prokey":
       case "sqleditor":
       case "unlimitedtag":
       case "recylebin":
       case "safebox":
         if (isUpgraded())
          status = 0;
         else if (isFeatureEnabled(featureStr, true))
          status = 0;

         break;
     }

    return status;
  }

  public static int checkFeatureAccess(Activity activity, String featureStr, Runnable onFeatureAllowed)
  {
    // 0 when usable, 1 when the purchase flow is active and the caller must react, 2 after opening
    // the confirm dialog that receives onFeatureAllowed.
    int access;
    if (getFeatureStatus(featureStr) == 0)
     {
       access = 0;
     }
    else
     {
       if (isPurchaseFlowActive())
        {
          access = 1;
        }
       else
        {
          waitDialog = PurchaseUtils.showConfirmDialog(activity, onFeatureAllowed);
          access = 2;
        }
     }

    return access;
  }

  public static synchronized boolean isPurchaseFlowActive()
  {
    // The second flag is read only when the first is set, so both must be true; synchronized on
    // the class.
    boolean purchased = false;
    boolean fiCpf = PreferenceUtils.getBoolean2("fecsfus", false);
    if (fiCpf)
     purchased = PreferenceUtils.getBoolean2("fecps", false);
    return purchased;
  }

  public static void resetPurchaseFlow()
  {
    // Clearing the gate flag makes isPurchaseFlowActive false until it is set again, whatever the
    // second flag holds.
    boolean fiCpf = false;
    PreferenceUtils.putBoolean2("fecsfus", fiCpf);
    PreferenceUtils.putBoolean2("hide_admob", true);
  }

  public static boolean updateAdVisibility()
  {
    // False only when the flow is active, "removead" is not enabled and the user is not upgraded;
    // the same value is stored under "hide_admob" and returned.
    boolean isAdVisible = true;
    if ((isPurchaseFlowActive()) && (!isFeatureEnabled("removead", true)) && (!isUpgraded()))
     isAdVisible = false;
    PreferenceUtils.putBoolean2("hide_admob", isAdVisible);
    return isAdVisible;
  }

  public static boolean hasAnyFeature()
  {
    boolean result = true;
    // Any level other than 1 returns true at once.
    if (getUserLevel() == 1)
     {
       result = false;
       List<String> featureList = new ArrayList();
       featureList.add("removead");
       featureList.add("recylebin");
       featureList.add("unlimitedtag");
       featureList.add("safebox");
       featureList.add("fileshreder");
       featureList.add("printer");
       featureList.add("prokey");
       featureList.add("sqleditor");
       Iterator iterator = featureList.iterator();

       // Stops at the first enabled feature and returns true; if none is enabled the iterator runs
       // out and the last result, false, is returned.
       do
        {
          if (!iterator.hasNext())
           {
             return result;
           }

          String feature = (String) iterator.next();
          result = isFeatureEnabled(feature, true);
        }
       while (!result);

       return true;
     }

    return result;
  }

  public static int getUserLevel()
  {
    return PreferenceUtils.getInt2("fessl", 1);
  }

  public static void purchaseFeature(Activity activity, int paramInt)
  {
    ProductInfo productInfo = null;
    String productId;

    String productIdStr = null;
    String types = "inapp";
    // Codes 2, 4, 3 and 7 map to recycle bin, safebox, unlimited tag and pro key; these codes
    // differ from those used by isFeatureLocked.
    switch (paramInt)
     {
       case 2:
         productIdStr = "recylebin";
         break;
       case 4:
         productIdStr = "safebox";
         break;
       case 3:
         productIdStr = "unlimitedtag";
         break;
       case 7:
         productIdStr = "prokey";
         break;
       default:
         break;
     }

    productInfo = (ProductInfo) PurchaseManager.prices.get(productIdStr);
    // With no cached price, the method continues only when the price load state is 2.
    if ((productInfo == null) && (PurchaseManager.priceLoadState.get() != 2)) return;
    // When premium is required, the product id comes from the cached price or from the code, and a
    // one-time in-app purchase starts if it is non-empty; otherwise a cached price opens the store
    // dialog.
    if (PurchaseUtils.isPremiumRequired())
     {
       if (productInfo != null)
       productId = productInfo.getProductId();
       else
        productId = PurchaseUtils.getProductIdByCode(paramInt);
       if (!TextUtils.isEmpty(productId))
        {
          PurchaseManager.startPurchase(activity, productId, productIdStr, types, "ONE");
        }
     }
    else if (productInfo != null)
     {
       PurchaseUtils.showStoreDialog(activity, 0, null);
     }
  }

  public static void showFeaturePurchase(Activity activity, int paramInt)
  {

    String marketType = null;
    String types = "inapp";
    String productId;

    int tipResId = -1;
    // Each code pairs a feature name with its tip string, e.g. 8 gives "sqleditor"; the tip is
    // shown only in the product dialog branch below.
    switch (paramInt)
     {
       case 1:
         marketType = "removead";
         tipResId = R.string.u8;
         break;
       case 2:
         marketType = "recylebin";
         tipResId = R.string.px;
         break;
       case 4:
         marketType = "safebox";
         tipResId = R.string.qg;
         break;
       case 3:
         marketType = "unlimitedtag";
         tipResId = R.string.lc;
         break;
       case 5:
         marketType = "fileshreder";
         tipResId = R.string.i_;
         break;
       case 6:
         marketType = "printer";
         tipResId = R.string.pa;
         break;
       case 8:
         marketType = "sqleditor";
         tipResId = R.string.a0j;
         break;
       case 7:
         marketType = "prokey";
         tipResId = R.string.a3x;
         break;
       default:
         marketType = null;
         tipResId = -1;
         break;
     }

    ProductInfo productInfo = (ProductInfo) PurchaseManager.prices.get(marketType);
    if ((productInfo == null) && (PurchaseManager.priceLoadState.get() != 2)) return;
    if (PurchaseUtils.isPremiumRequired())
     {
       if (productInfo != null)
       productId = productInfo.getProductId();
       else
       {
         productId = PurchaseUtils.getProductIdByCode(paramInt);
       }

       if (!TextUtils.isEmpty(productId))
        {
          PurchaseManager.startPurchase(activity, productId, marketType, types, "ONE");
        }
     }
    else if (productInfo != null)
     {
       String str = activity.getString(tipResId);
       PurchaseUtils.showProductDialog(activity, str, productInfo);
     }
  }

  public static void markFeatureSeen(String featureStr)
  {
    // The feature name itself is the preference key.
    PreferenceUtils.putBoolean2(featureStr, true);
  }

  public static void refreshPurchaseState()
  {
    // Does nothing unless both purchase flow flags are set.
    if (isPurchaseFlowActive())
     {
       if ((waitDialog != null) && (waitDialog.isShowing()))
        Observable.just(Integer.valueOf(0)).delay(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>()
        {
          @Override
          public void call(Integer paramAnonymousInteger)
          {
            waitDialog.dismiss();
          }
        });

       // controlAdMob is skipped only when "removead" is enabled and the user is upgraded.
       if ((!isFeatureEnabled("removead", true)) || (!isUpgraded()))
        UiEvents.controlAdMob(true, false);

       UiEvents.controlLeftDrawerTwo(20736);
       List<FolderMapping> accountList = DaoManager.getCacheDao().queryBuilder().list();
       if ((accountList != null) && (accountList.size() > 0))
        {
          FolderMapping account = null;
          // Both branches pick the last row in query order; with no rows the account is reported
          // as null.
          if (accountList.size() > 1)
           account = (FolderMapping) accountList.get(accountList.size() - 1);
          else
           account = (FolderMapping) accountList.get(0);
          UiEvents.updateGCloudAccount(account.getName());
        }
       else
        {
          UiEvents.updateGCloudAccount(null);
        }
     }
  }

}
