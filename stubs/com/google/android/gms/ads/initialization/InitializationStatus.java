package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' initialisation status (see AdRequest); the app reads nothing
 * from it.
 */
public interface InitializationStatus {
}
