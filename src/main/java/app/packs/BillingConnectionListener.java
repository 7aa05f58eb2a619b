package app.packs;

import android.util.Log;

import q1.o_2;

class BillingConnectionListener implements q1.g_2 {
    final BillingHelper helper;

    BillingConnectionListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void b() {
        Log.d(helper.tag, "Connection NOT Established");
        helper.startConnection();
    }

    @Override
    public void a(o_2 result) {
        // Only a zero from result.b() counts as connected; then product details and owned
        // purchases are loaded.
        if (result.b() == 0) {
            Log.d(helper.tag, "Connection Established");
            helper.queryProductDetails();
            helper.queryPurchases();
        }
    }
}
