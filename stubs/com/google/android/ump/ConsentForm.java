package com.google.android.ump;

/**
 * Stand-in for the User Messaging Platform's consent form (see UserMessagingPlatform); the app
 * uses only its dismiss listener.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
