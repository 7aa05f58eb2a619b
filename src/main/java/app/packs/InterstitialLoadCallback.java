/*
 * Receives the result of an interstitial load request and stores the ad in the shared
 * AdManager.interstitialAd field, or clears that field on failure.
 */
package app.packs;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.layers.AppState;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    /**
     * The static field is assigned first, because the InterstitialCallback is attached through
     * that field.
     */
    public void setInterstitial(InterstitialAd interstitialAd) {
        AdManager.interstitialAd = interstitialAd;
        AppState.getActivity().logState("interstitial loaded");
        AdManager.interstitialAd.setFullScreenContentCallback(new InterstitialCallback(this));
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitial) {
        setInterstitial(interstitial);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        AdManager.interstitialAd = null;
        AppState.getActivity().logState("interstitial failed to load");
    }
}
