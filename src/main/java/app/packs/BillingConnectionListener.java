/*
 * Receives connection events from the billing client for one BillingHelper. A disconnect asks the
 * helper to connect again, and a successful setup starts the product-detail query and the
 * owned-purchase query.
 */
package app.packs;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class BillingConnectionListener implements BillingClientStateListener {
    final BillingHelper helper;

    BillingConnectionListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(helper.tag, "Connection NOT Established");
        // Reconnects at once, with no delay or attempt limit, so each disconnect starts a new
        // connection with a new listener.
        helper.startConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Only a zero response code counts as connected; then product details and owned
        // purchases are loaded.
        if (result.getResponseCode() == 0) {
            Log.d(helper.tag, "Connection Established");
            helper.queryProductDetails();
            helper.queryPurchases();
        }
    }
}
