/*
 * Answers product picks from the purchase UI. When billing isn't ready it shows a not-connected
 * error toast and reconnects instead of buying; otherwise it starts the purchase. Cancel does
 * nothing.
 */
package app.layers;

import com.oblazo.multilayerphoto.R;

import app.ui.ClassificationErrorListener;

class BillingCallback extends ClassificationErrorListener {

    @Override
    public void onCancel() {
    }

    @Override
    public void onProductSelected(String productId) {
        if (!AppState.billingHelper.isBillingReady()) {
            AppState.getActivity().showToast(AppState.getString(R.string.error_google_play_not_connected));
            AppState.reconnectBilling();
        } else {
            AppState.billingHelper.purchase(productId);
        }
    }
}
