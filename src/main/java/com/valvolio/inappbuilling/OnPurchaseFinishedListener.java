/*
 * Callback contract through which a finished purchase delivers its PurchaseResult.
 */
package com.valvolio.inappbuilling;

public abstract interface OnPurchaseFinishedListener
{
  public abstract void onPurchaseFinished(PurchaseResult result);
}
