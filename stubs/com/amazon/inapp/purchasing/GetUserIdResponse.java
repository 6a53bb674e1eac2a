/* Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing): no app store here, so nothing is bought. */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
    private final String userId;

    public GetUserIdResponse(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
