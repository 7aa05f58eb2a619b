package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' initialisation listener (see AdRequest).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
