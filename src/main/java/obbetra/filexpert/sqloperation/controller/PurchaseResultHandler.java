/*
 * Reads the result of an activity started with request code 1081 and, when the result is OK, the
 * response code is 0 and purchase data is present, passes that purchase JSON string to
 * PurchaseManager.
 */
package obbetra.filexpert.sqloperation.controller;

import android.app.Activity;
import android.content.Intent;

import obbetra.filexpert.billing.PurchaseManager;

public class PurchaseResultHandler {
    private Activity activity;

    public PurchaseResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1081 && data != null) {
            // A missing RESPONSE_CODE extra defaults to 0, so it passes the success check just as
            // an explicit 0 does.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (responseCode == 0 && resultCode == Activity.RESULT_OK && purchaseData != null) {
                PurchaseManager.handlePurchaseJson(activity, purchaseData);
            }
        }
    }
}
