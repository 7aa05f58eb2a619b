/*
 * Listener attached to a banner ad. It logs load results, and after a failed load with
 * AdManager.useAdPlus set it switches AdManager.BANNER_UNIT_ID to a second unit id and shows the
 * banner again. It also reports each banner open as an analytics event.
 */
package app.packs;

import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.oblazo.multilayerphoto.R;
import com.oblazo.multilayerphoto.OblaZoApplication;

import app.layers.AppState;

class BannerAdListener extends AdListener {
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d("CONTROL", loadAdError.toString());
        if (AdManager.useAdPlus) {
            // Retry with the backup ad unit after a load failure
            FrameLayout bannerContainer = AppState.getActivity().findViewById(R.id.flBanner);
            // The container is looked up through the current activity from AppState; if that
            // activity has no banner frame, no retry is made.
            if (bannerContainer != null && AdManager.BANNER_UNIT_ID != "ca-app-pub-0000000000000000~0000000000") {
                AdManager.BANNER_UNIT_ID = "ca-app-pub-0000000000000000~0000000000";
                AppState.showBanner(bannerContainer);
            }
        }
    }
    @Override
    public void onAdLoaded() {
        Log.d("CONTROL", "onAdLoaded");
    }
    @Override
    public void onAdOpened() {
        OblaZoApplication application = (OblaZoApplication) AppState.getActivity().getApplication();
        application.logEvent("stats", "ad_opened", "banner", 1L);
    }
}
