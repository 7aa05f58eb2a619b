package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner listener (see AdRequest).
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
