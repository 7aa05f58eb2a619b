package app.packs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import q1.e_2;
import q1.w_2;
import q1.y_2;

/**
 * Connects when created. Once connected, it loads product details and owned purchases, then
 * reports premium status through the abstract callbacks.
 */
public abstract class BillingHelper {
    String tag = "BillingClientHelper";
    ArrayList productIds = null;
    String publicKey = null;
    private Context context;
    private e_2 billingClient = null;
    private List purchases = null;

    /**
     * productIds must hold strings; they are cast when building queries and matching purchases.
     * Connecting starts from this constructor.
     */
    protected BillingHelper(Context context, ArrayList productIds, String publicKey) {
        Log.d(tag, "Created");
        this.context = context;
        this.productIds = productIds;
        this.publicKey = publicKey;
        initBillingClient();
    }

    final void queryProductDetails() {
        ArrayList productList = new ArrayList<>();
        for (String productId : (ArrayList<String>) productIds) {
            productList.add(
                q1.d0_2.a()
                    .b(productId)
                    .c("inapp")
                    .a()
            );
        }
        q1.e0_2 params = q1.e0_2.a()
            .b(productList)
            .a();
        BillingHelper helper = this;
        billingClient.e(
            params,
            (billingResult, productDetailsList) -> {
                // Product details are stored in purchases; getPrice and purchase look products up
                // there.
                helper.purchases = productDetailsList;
                for (w_2 productDetails : productDetailsList) {
                    String productId = productDetails.d();
                    String productName = productDetails.b();
                    String productDesc = productDetails.a();
                    String priceString = productDetails.c().a();
                    Log.d(helper.tag, "IN APP item: id=" + productId + ",name=" + productName + ",desc=" + productDesc + ",price=" + priceString);
                }
            }
        );
    }

    private void launchPurchaseFlow(w_2 productDetails) {
        ArrayList productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(q1.j_2.a()
            .b(productDetails)
            .a()
        );
        q1.m_2 flowParams = q1.m_2.a()
            .b(productDetailsParamsList)
            .a();
        // The context must be an Activity, or this cast throws.
        billingClient.c((Activity) context, flowParams);
    }

    private boolean verifySignature(String signedData, String signature) {
        try {
            return SignatureVerifier.verifyPurchase(publicKey, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    void startConnection() {
        billingClient.g(new BillingConnectionListener(this));
    }

    /**
     * Returns an empty string until product details arrive, or for an unknown id.
     */
    public String getPrice(String productId) {
        if (purchases != null) {
            for (w_2 productDetails : (List<w_2>) purchases) {
                if (productDetails.d().equals(productId)) {
                    return productDetails.c().a();
                }
            }
        }
        return "";
    }

    /**
     * Only the first product id of each purchase is compared. State 1 grants premium after a
     * signature check; state 2 shows pending; any other state revokes premium. A failed signature
     * stops all remaining purchases.
     */
    void handlePurchases(List<q1.y_2> purchases, boolean userClick) {
        for (q1.y_2 purchase : purchases) {
            for (String productId : (ArrayList<String>) productIds) {
                if (purchase.b().get(0).equals(productId)) {
                    if (purchase.c() == 1) {
                        if (!verifySignature(purchase.a(), purchase.e())) {
                            showMessage("Error: Invalid Purchase");
                            return;
                        }
                        if (userClick) {
                            showMessage("premium_buy_thank_you");
                        }
                        if (!purchase.f()) {
                            // Acknowledge the purchase if it hasn't already been acknowledged.
                            q1.b_2 params = q1.b_2.b()
                                .b(purchase.d())
                                .a();
                            billingClient.a(
                                params,
                                billingResult -> {
                                    // Premium is granted only if acknowledgement returns 0;
                                    // otherwise the status is left unchanged.
                                    if (billingResult.b() == 0) {
                                        onPremiumStatus(true);
                                    }
                                }
                            );
                        } else {
                            onPremiumStatus(true);
                        }
                    } else if (purchase.c() == 2) {
                        showMessage("inappbilling_purchase_pending");
                    } else {
                        onPremiumStatus(false);
                    }
                    break;
                }
            }
        }
    }

    void initBillingClient() {
        BillingHelper helper = this;
        this.billingClient = e_2.d(context)
            .b()
            .d((billingResult, purchases) -> {
                // 0 with a list is success, and 1 is shown as cancelled. Anything else shows
                // "Error" followed by billingResult.a().
                if (billingResult.b() == 0 && purchases != null) {
                    Log.d(helper.tag, "Response is OK");
                    helper.handlePurchases(purchases, true);
                } else if (billingResult.b() == 1) {
                    helper.showMessage("inappbilling_purchase_canceled");
                } else {
                    Log.d(helper.tag, "Response NOT OK");
                    helper.showMessage("Error " + billingResult.a());
                }
            })
            .a();
        startConnection();
    }

    public boolean isBillingReady() {
        return billingClient.b();
    }

    public abstract void showMessage(String message);

    public abstract void onPremiumStatus(boolean status);

    /**
     * Does nothing unless the client is ready and product details have arrived. Ids match
     * case-insensitively here but case-sensitively in getPrice.
     */
    public void purchase(String productId) {
        if (billingClient != null && billingClient.b()) {
            if (purchases != null && purchases.size() > 0) {
                for (w_2 productDetails : (List<w_2>) purchases) {
                    if (productDetails.d().equalsIgnoreCase(productId))
                        launchPurchaseFlow(productDetails);
                }
            }
        }
    }

    public void queryPurchases() {
        BillingHelper helper = this;
        billingClient.f(
            q1.g0_2.a().b("inapp").a(), (billingResult, purchases) -> {
                // No owned in-app purchases means not premium.
                if (purchases == null || purchases.size() <= 0) {
                    helper.onPremiumStatus(false);
                    return;
                }
                helper.handlePurchases(purchases, false);
            }
        );
    }
}
