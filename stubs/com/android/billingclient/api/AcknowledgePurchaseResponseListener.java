package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's acknowledgement listener (see BillingClient).
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
