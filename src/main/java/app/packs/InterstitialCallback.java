/*
 * Full-screen callbacks for a shown interstitial. After dismissal it logs and asks AdManager to
 * load the next ad; when the ad shows it clears AdManager.interstitialAd so the used ad is no
 * longer held.
 */
package app.packs;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.layers.AppState;

class InterstitialCallback extends FullScreenContentCallback {
    final InterstitialLoadCallback owner;
    InterstitialCallback(InterstitialLoadCallback sentOwner) {
        owner = sentOwner;
    }
    @Override
    public void onAdDismissedFullScreenContent() {
        AppState.getActivity().logState("interstitial dismissed");
        AdManager.loadInterstitialRequest();
    }

    /**
     * Show failures are ignored, so no new request is started from here.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when fullscreen content is shown.
        AdManager.interstitialAd = null;
        AppState.getActivity().logState("onAdShowedFullScreenContent");
    }

}
