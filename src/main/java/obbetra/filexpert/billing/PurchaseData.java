/*
 * Mutable holder for one purchase record. The JSON constructor copies eight keys with optString,
 * optLong and optInt, so missing keys become empty strings or zero instead of throwing; a null
 * object leaves the defaults. Product variant, market type, signed data, end time and years are
 * set only through setters. toString joins the fields for logging.
 */
package obbetra.filexpert.billing;

import org.json.JSONObject;

public class PurchaseData
{
  private String packageName;
  private String productId;
  private String productVariant;
  private long purchaseTime;
  private String orderId;
  private String developerPayload;
  private String purchaseToken;
  private int purchaseState;
  private String marketType;
  private String signedData;
  /**
   * Never filled from JSON; stays 0 unless setPurchaseEndTime is called.
   */
  private long purchaseEndTime;
  private String years;
  /**
   * Holds the "autoRenewing" value as text, e.g. "true", or "" when the key is absent.
   */
  private String subscriptionInfo;

  public PurchaseData(JSONObject jsonObject)
  {
    this.purchaseTime = 0L;
    this.purchaseEndTime = 0L;
    if (jsonObject != null)
     {
       this.orderId = jsonObject.optString("orderId");
       this.purchaseTime = jsonObject.optLong("purchaseTime");
       this.packageName = jsonObject.optString("packageName");
       this.productId = jsonObject.optString("productId");
       this.developerPayload = jsonObject.optString("developerPayload");
       this.purchaseToken = jsonObject.optString("purchaseToken");
       this.purchaseState = jsonObject.optInt("purchaseState");
       this.subscriptionInfo = jsonObject.optString("autoRenewing");
     }
  }

  /**
   * Leaves every string null and both times 0, whereas the JSON constructor gives "" for missing
   * string keys.
   */
  public PurchaseData()
  {
    this.purchaseTime = 0L;
    this.purchaseEndTime = 0L;
  }

  public String getOrderId()
  {
    return this.orderId;
  }

  public void setOrderId(String orderId)
  {
    this.orderId = orderId;
  }

  public String getProductId()
  {
    return this.productId;
  }

  public void setProductId(String productId)
  {
    this.productId = productId;
  }

  public String getProductVariant()
  {
    return this.productVariant;
  }

  public void setProductVariant(String productVariant)
  {
    this.productVariant = productVariant;
  }

  public long getPurchaseTime()
  {
    return this.purchaseTime;
  }

  public int getPurchaseState()
  {
    return this.purchaseState;
  }

  public long getPurchaseEndTime()
  {
    return this.purchaseEndTime;
  }

  public void setPurchaseTime(long purchaseTime)
  {
    this.purchaseTime = purchaseTime;
  }

  public void setPurchaseEndTime(long purchaseEndTime)
  {
    this.purchaseEndTime = purchaseEndTime;
  }

  public void setPurchaseState(int purchaseState)
  {
    this.purchaseState = purchaseState;
  }

  public void setDeveloperPayload(String developerPayload)
  {
    this.developerPayload = developerPayload;
  }

  public void setPurchaseToken(String purchaseToken)
  {
    this.purchaseToken = purchaseToken;
  }

  public String getDeveloperPayload()
  {
    return this.developerPayload;
  }

  public String getPurchaseToken()
  {
    return this.purchaseToken;
  }

  public void setSignedData(String signedData)
  {
    this.signedData = signedData;
  }

  public String getSignedData()
  {
    return this.signedData;
  }

  public void setMarketType(String marketType)
  {
    this.marketType = marketType;
  }

  public String getSubscriptionInfo()
  {
    return this.subscriptionInfo;
  }

  public String getYears()
  {
    return this.years;
  }

  public void setYears(String years)
  {
    this.years = years;
  }

  @Override
  public String toString()
  {
    // productId and productVariant are joined with no separator, e.g. "pro" with a null variant
    // prints "pronull"; subscriptionInfo and signedData are left out.
    return "FePurchaseData[orderId='" + this.orderId + '\'' + ", packageName='" + this.packageName
     + '\'' + ", productId='" + this.productId + this.productVariant + '\'' + ", purchaseStartTime="
     + this.purchaseTime + ", purchaseEndTime=" + this.purchaseEndTime + ", purchaseState="
     + this.purchaseState + ", developerPayload='" + this.developerPayload + '\''
     + ", purchaseToken='" + this.purchaseToken + '\'' + ", marketType='" + this.marketType + '\''
     + ", years='" + this.years + '\'' + ']';
  }
}
