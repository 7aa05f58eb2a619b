package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which no registry here serves. The stand-in SDK never fills an
 * ad: every load ends in onAdFailedToLoad with ERROR_CODE_NO_FILL. Only the members the app calls.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
