/*
 * Callback for the ads SDK's initialization; when the SDK reports completion it sets the shared
 * AdManager.adsDisabled flag to true.
 */
package app.packs;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdsInitListener implements OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        AdManager.adsDisabled = true;
    }
}
