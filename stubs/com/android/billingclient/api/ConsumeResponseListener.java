// Stand-in for Google Play Billing (billing service, not rebuilt): a listener.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
