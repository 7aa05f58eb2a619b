/*
 * Wraps the billing client for one-time in-app products. The constructor builds the client and
 * connects; when BillingConnectionListener reports setup, product details are cached and owned
 * purchases are queried. Purchases from the purchase flow and from the owned-purchase query both
 * pass through handlePurchases, which checks the signature, acknowledges new purchases and reports
 * premium status through the abstract onPremiumStatus. Subclasses supply showMessage and
 * onPremiumStatus. purchase and getPrice work only after the product-details callback has filled
 * the cache.
 */
package app.packs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

public abstract class BillingHelper {
    /**
     * Log tag, also read directly by BillingConnectionListener.
     */
    String tag = "BillingClientHelper";
    /**
     * Treated as a list of product id strings; it decides which ids are queried and which
     * purchases handlePurchases acts on.
     */
    ArrayList productIds = null;
    String publicKey = null;
    private Context context;
    private BillingClient billingClient = null;
    /**
     * Holds the ProductDetails list from the last details query, not Purchase objects. It stays
     * null until that callback runs, and getPrice and purchase check for that.
     */
    private List purchases = null;

    protected BillingHelper(Context context, ArrayList productIds, String publicKey) {
        Log.d(tag, "Created");
        this.context = context;
        this.productIds = productIds;
        this.publicKey = publicKey;
        // Must come last: it reads context and starts the connection, and the callbacks from that
        // connection use productIds and publicKey.
        initBillingClient();
    }

    final void queryProductDetails() {
        ArrayList productList = new ArrayList<>();
        // Each id is requested with the in-app product type.
        for (String productId : (ArrayList<String>) productIds) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build()
            );
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build();
        BillingHelper helper = this;
        billingClient.queryProductDetailsAsync(
            params,
            (billingResult, productDetailsList) -> {
                // Replaces the cache whatever the result code was; purchase and getPrice search
                // this list.
                helper.purchases = productDetailsList;
                for (ProductDetails productDetails : productDetailsList) {
                    String productId = productDetails.getProductId();
                    String productName = productDetails.getName();
                    String productDesc = productDetails.getDescription();
                    String priceString = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    Log.d(helper.tag, "IN APP item: id=" + productId + ",name=" + productName + ",desc=" + productDesc + ",price=" + priceString);
                }
            }
        );
    }

    private void launchPurchaseFlow(ProductDetails productDetails) {
        ArrayList productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build()
        );
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build();
        // The stored context is cast to Activity here, so the helper must be built with an
        // Activity for purchase to work.
        billingClient.launchBillingFlow((Activity) context, flowParams);
    }

    private boolean verifySignature(String signedData, String signature) {
        try {
            // An IOException from the verifier is treated the same as an invalid signature.
            return SignatureVerifier.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    void startConnection() {
        // Each attempt gets a new listener that calls back into this helper on setup or
        // disconnect.
        billingClient.startConnection(new BillingConnectionListener(this));
    }

    /**
     * Returns the formatted price by an exact, case-sensitive id match in the cached details. It
     * returns an empty string before details arrive or when no id matches, and it does not ignore
     * case as purchase does.
     */
    public String getPrice(String productId) {
        if (purchases != null) {
            for (ProductDetails productDetails : (List<ProductDetails>) purchases) {
                if (productDetails.getProductId().equals(productId)) {
                    return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                }
            }
        }
        return "";
    }

    void handlePurchases(List<Purchase> purchases, boolean userClick) {
        for (Purchase purchase : purchases) {
            for (String productId : (ArrayList<String>) productIds) {
                // Only the first product of each purchase is compared, and a purchase whose id is
                // not in productIds is skipped.
                if (purchase.getProducts().get(0).equals(productId)) {
                    // In the billing library, state 1 is purchased and 2 is pending; any other
                    // state reports premium as false.
                    if (purchase.getPurchaseState() == 1) {
                        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                            showMessage("Error: Invalid Purchase");
                            // A failed signature check ends processing of all remaining purchases
                            // in the list, not just this one.
                            return;
                        }
                        if (userClick) {
                            showMessage("premium_buy_thank_you");
                        }
                        // A new purchase grants premium only once the acknowledge call returns
                        // code 0; an already acknowledged purchase grants it at once.
                        if (!purchase.isAcknowledged()) {
                            // Acknowledge the purchase if it hasn't already been acknowledged.
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                            billingClient.acknowledgePurchase(
                                params,
                                billingResult -> {
                                    if (billingResult.getResponseCode() == 0) {
                                        // This runs in the acknowledge callback, so
                                        // onPremiumStatus can arrive after handlePurchases has
                                        // returned.
                                        onPremiumStatus(true);
                                    }
                                }
                            );
                        } else {
                            onPremiumStatus(true);
                        }
                    } else if (purchase.getPurchaseState() == 2) {
                        showMessage("inappbilling_purchase_pending");
                    } else {
                        onPremiumStatus(false);
                    }
                    // Once this purchase matches an id, the remaining ids are not checked.
                    break;
                }
            }
        }
    }

    void initBillingClient() {
        BillingHelper helper = this;
        // enablePendingPurchases lets pending purchases reach this listener, and handlePurchases
        // answers them with the pending message.
        this.billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener((billingResult, purchases) -> {
                // 0 with a list is success, and 1 is shown as cancelled. Anything else shows
                // "Error" followed by the debug message.
                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    Log.d(helper.tag, "Response is OK");
                    // userClick is true here, so a verified purchase also shows the thank-you
                    // message.
                    helper.handlePurchases(purchases, true);
                } else if (billingResult.getResponseCode() == 1) {
                    helper.showMessage("inappbilling_purchase_canceled");
                } else {
                    Log.d(helper.tag, "Response NOT OK");
                    helper.showMessage("Error " + billingResult.getDebugMessage());
                }
            })
            .build();
        // Connects as soon as the client exists; details and owned purchases load only after setup
        // reports code 0.
        startConnection();
    }

    public boolean isBillingReady() {
        return billingClient.isReady();
    }

    public abstract void showMessage(String message);

    public abstract void onPremiumStatus(boolean status);

    /**
     * Does nothing when the client is not ready, when details have not loaded or when no id
     * matches. The match ignores case.
     */
    public void purchase(String productId) {
        if (billingClient != null && billingClient.isReady()) {
            if (purchases != null && purchases.size() > 0) {
                for (ProductDetails productDetails : (List<ProductDetails>) purchases) {
                    if (productDetails.getProductId().equalsIgnoreCase(productId))
                        launchPurchaseFlow(productDetails);
                }
            }
        }
    }

    public void queryPurchases() {
        BillingHelper helper = this;
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, purchases) -> {
                // With no owned in-app purchases, premium is reported as false.
                if (purchases == null || purchases.size() <= 0) {
                    helper.onPremiumStatus(false);
                    return;
                }
                // userClick is false, so restoring owned purchases verifies and acknowledges them
                // without the thank-you message.
                helper.handlePurchases(purchases, false);
            }
        );
    }
}
