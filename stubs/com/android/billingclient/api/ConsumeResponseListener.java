// Stand-in for Google Play Billing (not available here): the listener for a consume's answer.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
