/*
 * Receives billing results and applies them to the current screen. onPremiumStatus stores and
 * saves the premium flag. For premium users it then hides the banner and buy-premium views and
 * refreshes a FinishScreen on a first purchase; for other users it requests ad consent unless ads
 * are disabled. showMessage turns known message keys into localized long toasts.
 */
package app.layers;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.view.FinishScreen;
import com.oblazo.multilayerphoto.view.Screen;

import java.util.ArrayList;

import app.packs.AdManager;
import app.packs.BillingHelper;

class PurchaseListener extends BillingHelper {

    PurchaseListener(Context context, ArrayList<String> productIds, String keyPart) {
        super(context, productIds, keyPart);
    }

    @Override
    public void onPremiumStatus(boolean premium) {
        // Computed before AppState.isPremium is overwritten. It is true only on a false-to-true
        // change, e.g. stored false and reported true.
        boolean firstTimePurchaseDone = !AppState.isPremium && premium;
        AppState.isPremium = premium;
        AppState.save(AppState.getContext());

        // Any exception from the view updates is caught and ignored, and the flag is already saved
        // by then.
        try {

            if (AppState.isPremium) {
                AppCompatActivity a = AppState.getActivity();
                // Either view may be absent from the current screen's layout, which is why both
                // are null-checked.
                FrameLayout flBanner = a.findViewById(R.id.flBanner);
                if (flBanner != null)
                    flBanner.setVisibility(View.GONE);
                LinearLayout llBuyPremium = a.findViewById(R.id.llBuyPremium);
                if (llBuyPremium != null)
                    llBuyPremium.setVisibility(View.GONE);

                // This is an exact class match, so a FinishScreen subclass would not be refreshed.
                if (firstTimePurchaseDone && a.getClass() == FinishScreen.class) {
                    ((FinishScreen) AppState.getActivity()).refreshImage();
                }

            } else {
                if (!AdManager.adsDisabled)
                    AdManager.requestConsent();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void showMessage(String msgKey) {
        Screen s = AppState.getActivity();
        switch (msgKey) {
            case "premium_buy_thank_you":
                s.showLongToast(s.getString(R.string.premium_buy_thank_you));
                break;
            case "inappbilling_purchase_pending":
                s.showLongToast(s.getString(R.string.inappbilling_purchase_pending));
                break;
            case "inappbilling_purchase_canceled":
                s.showLongToast(s.getString(R.string.inappbilling_purchase_canceled));
                break;
            // Unknown keys are shown as the toast text unchanged.
            default:
                s.showLongToast(msgKey);
                break;
        }
    }
}
