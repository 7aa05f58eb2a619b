package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing, which no registry here serves. The client connects, knows
 * every product asked for, and the user owns no purchase: queryPurchasesAsync answers an empty
 * list and a purchase flow ends as cancelled by the user. Only a test's own call to
 * setTestPurchases changes that: those purchases are then owned and are what a purchase flow
 * returns. Callbacks run on the main thread, as with the real client. Only the members the app
 * calls.
 */
public final class BillingClient {
    static final int OK = 0;
    static final int USER_CANCELED = 1;

    private static List<Purchase> testPurchases = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the purchases the user owns from now on (none by default).
     */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, and no connection to Play is made.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always succeeds one main-looper turn later; onBillingServiceDisconnected is never called
        // here, unlike the real client.
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            // Every id gets details, even ones Play would not know.
            details.add(new ProductDetails(product.productId));
        }
        main.post(() -> l.onProductDetailsResponse(new BillingResult(OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> owned = new ArrayList<>(testPurchases);
        main.post(() -> l.onQueryPurchasesResponse(new BillingResult(OK, ""), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>(testPurchases);
        // The activity and params are ignored and no purchase screen shows; the call returns OK at
        // once.
        main.post(() -> {
            if (bought.isEmpty()) {
                listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "User canceled"), null);
            } else {
                listener.onPurchasesUpdated(new BillingResult(OK, ""), bought);
            }
        });
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        main.post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(OK, "")));
    }
}
