package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings, which no registry here serves. The stand-in
 * never fetches, so the fetch interval is accepted and not used.
 */
public final class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
