package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen ad callback (see AdRequest).
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
