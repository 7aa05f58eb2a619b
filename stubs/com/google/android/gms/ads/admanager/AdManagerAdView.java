package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' Ad Manager banner (see AdRequest): an empty view whose loads
 * all fail with "no fill".
 */
public final class AdManagerAdView extends FrameLayout {
    private AdListener listener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    /**
     * Unit ID and sizes are dropped and never checked, where the SDK needs both set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... sizes) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdManagerAdRequest request) {
        if (listener != null) {
            AdListener l = listener;
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
        }
    }

    public void resume() {
    }
}
