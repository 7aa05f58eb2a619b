/*
 * Shows banner and interstitial ads once the user's consent allows it, with all state held in
 * static fields. requestConsent asks the consent SDK for an update; whenever ads may be requested,
 * applyAdPlusConfig picks one of two sets of ad unit ids by a remote-config percentage and
 * initializes the Mobile Ads SDK. initBanner and loadInterstitialRequest read those unit ids as
 * they stand, so they use the chosen set only if applyAdPlusConfig ran first.
 * showInterstitialIfReady limits how often interstitials appear, using lastInterstitialTime and
 * interstitialShownCount, which preloadInterstitial resets.
 */
package app.packs;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import app.layers.AppState;

public abstract class AdManager {
    /**
     * When true, applyAdPlusConfig does nothing, so the unit ids keep their current values and the
     * SDK is not initialized from here.
     */
    public static boolean adsDisabled = false;

    /**
     * Wall-clock milliseconds of the last shown interstitial, or of the last preload, compared
     * against interstitialIntervalMillis.
     */
    static long lastInterstitialTime;
    static InterstitialAd interstitialAd;
    static AdManagerAdView bannerView;
    /**
     * Interstitials shown since the last preload; while it is zero the time interval is not
     * checked.
     */
    public static int interstitialShownCount;

    public static boolean useAdPlus = false;
    public static String BANNER_UNIT_ID = "";
    public static String INTERSTITIAL_UNIT_ID = "";

    private static ConsentInformation consentInformation;

    /**
     * Used only by showInterstitialIfReady: after the first show, strictly more than this many
     * milliseconds must pass before another.
     */
    public static long interstitialIntervalMillis() {
        return 180000; // 3 minutes
    }

    public static void initBanner() {
        bannerView = new AdManagerAdView(AppState.getActivity());

        bannerView.setAdUnitId(BANNER_UNIT_ID);

        // The adaptive size is computed from WindowMetrics, which needs API 30 (R); older devices
        // get the fixed standard banner size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            bannerView.setAdSizes(createAdaptiveBannerSize());
        else
            bannerView.setAdSizes(AdSize.BANNER);

        bannerView.setAdListener( new BannerAdListener() );
        loadBannerRequest();
    }
    private static AdSize createAdaptiveBannerSize() {

        WindowMetrics windowMetrics = AppState.getActivity().getWindowManager().getCurrentWindowMetrics();
        Rect bounds = windowMetrics.getBounds();

        // Window width in pixels divided by density gives dp, the unit the adaptive size call
        // takes; e.g. 1080 px at density 2.625 gives (int) 411.4 = 411 dp.
        int adWidth = (int) (bounds.width() /
                AppState.getActivity().getResources().getDisplayMetrics().density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppState.getActivity(), adWidth);
    }
    public static View getBannerView() {
        return bannerView;
    }

    public static void preloadInterstitial() {
        // With an ad already loaded it returns at once, keeping the counters and not loading a
        // second ad.
        if (interstitialAd != null) return;
        // A zero count lets the next showInterstitialIfReady show the ad without waiting for the
        // interval.
        interstitialShownCount = 0;
        lastInterstitialTime = System.currentTimeMillis();
        loadInterstitialRequest();
    }





    public static void requestConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(AppState.getContext());

        // The success callback runs later; the form is shown only if the SDK says it is required,
        // and ads are set up after it closes if consent now permits them.
        consentInformation.requestConsentInfoUpdate(AppState.getActivity(), params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(AppState.getActivity(), formError -> {
                    if (formError != null)
                        Log.w(
                                "CONSENT", String.format(
                                        "%s: %s",
                                        formError.getErrorCode(),
                                        formError.getMessage()
                                )
                        );
                    if (consentInformation.canRequestAds()) applyAdPlusConfig();
                }),
                formError -> Log.w(
                        "CONSENT", String.format(
                                "%s: %s",
                                formError.getErrorCode(),
                                formError.getMessage()
                        )
                ));

        // Also checked right away against the consent state already known, so applyAdPlusConfig
        // can run here and again from the callback.
        if (consentInformation.canRequestAds()) applyAdPlusConfig();

    }

    public static void applyAdPlusConfig() {
        if (!adsDisabled) {
            // Math.random() * 100 lies in [0, 100), so a percent of 25 selects the first set about
            // a quarter of the time and 100 or more always selects it.
            useAdPlus = ((100.0 * Math.random()) <= RemoteConfig.getDouble("ad_plus_ads_percent"));

            BANNER_UNIT_ID = useAdPlus ?
                    "/00000000000,00000000000/Ad.Plus-APP-Banner" :
                    "ca-app-pub-0000000000000000~0000000000";
            INTERSTITIAL_UNIT_ID = useAdPlus ?
                    "/00000000000,00000000000/Ad.Plus-APP-Interstitial" :
                    "ca-app-pub-0000000000000000~0000000000";

            Log.d("CONTROL", "RemoteConfig->ad_plus_ads_percent="+RemoteConfig.getDouble("ad_plus_ads_percent"));
            Log.d("CONTROL", "use_ad_plus:"+useAdPlus);

            try {
                MobileAds.initialize(AppState.getContext(), new AdsInitListener());
            }
            catch (Exception e) {}
        }
    }
    /**
     * bannerView must have been created by initBanner before this or resumeBanner is called.
     */
    public static void loadBannerRequest() {
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        bannerView.loadAd(adRequest);
    }

    static void loadInterstitialRequest() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Uses INTERSTITIAL_UNIT_ID as it is at call time; the result arrives later through
        // InterstitialLoadCallback.
        InterstitialAd.load(AppState.getContext(), INTERSTITIAL_UNIT_ID, adRequest, new InterstitialLoadCallback());
    }

    public static void resumeBanner() {
        bannerView.resume();
    }
    /**
     * Returns true when a show was attempted: an ad is loaded and either none has been shown since
     * preload or the interval has passed. E.g. last show at t=0: a call at 170000 returns false,
     * one at 180001 shows the ad.
     */
    public static boolean showInterstitialIfReady() {

        long tStamp = System.currentTimeMillis();

        if (interstitialAd != null)
            if ((interstitialShownCount == 0) ||
                    (tStamp > lastInterstitialTime + interstitialIntervalMillis())) {
                try {
                    // The time is recorded before show, and true is returned whether show succeeds
                    // or throws.
                    lastInterstitialTime = tStamp;

                    interstitialAd.show(AppState.getActivity());

                    interstitialShownCount++;
                } catch (Exception e) {}

                return true;
            }
        return false;
    }
}
