/* Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing): no app store here, so nothing is bought. */
package com.amazon.inapp.purchasing;

import java.util.Set;
import java.util.UUID;

/** Takes requests and answers none of them: no purchase, user id or item data ever arrives. */
public final class PurchasingManager {
    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    private static String requestId() {
        return UUID.randomUUID().toString();
    }

    public static String initiateGetUserIdRequest() {
        return requestId();
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        return requestId();
    }

    public static String initiatePurchaseRequest(String sku) {
        return requestId();
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        return requestId();
    }
}
