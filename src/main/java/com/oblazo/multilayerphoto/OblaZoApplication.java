/*
 * Application that creates the Firebase Analytics instance in onCreate and keeps it in a static
 * field for two logging helpers. logScreenView sends the standard view item event with the
 * category screen and the screen name. logEvent sends a custom event with category, action, label
 * and value. Both helpers need onCreate to have run first.
 */
package com.oblazo.multilayerphoto;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class OblaZoApplication extends Application {
    private static FirebaseAnalytics analytics;

    public void logScreenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    public void logEvent(String category, String action, String label, long value) {
        // All events share the custom name "oblazo_event"; the four fields tell them apart.
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putLong("value", value);
        analytics.logEvent("oblazo_event", bundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
