/* Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing): no app store here, so nothing is bought. */
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    private final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }
}
