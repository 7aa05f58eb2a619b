/*
 * Sets up Firebase Remote Config lazily, when a getter finds it unset. init applies the minimum
 * fetch interval, loads the defaults XML resource and starts a fetch-and-activate whose completion
 * goes to RemoteConfigListener. Getters then read whichever values are active.
 */
package app.packs;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.oblazo.multilayerphoto.R;

import app.layers.AppState;

public abstract class RemoteConfig {
	private static FirebaseRemoteConfig config;

	public static boolean getBoolean(String key) {
		if (config == null) {
			init();
		}
		return config.getBoolean(key);
	}

	public static double getDouble(String key) {
		if (config == null) {
			init();
		}
		return config.getDouble(key);
	}

	public static String getString(String key) {
		if (config == null) {
			init();
		}
		return config.getString(key);
	}

	public static void init() {
		config = FirebaseRemoteConfig.getInstance();
		// 300 seconds is the minimum fetch interval.
		config.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(300).build());
		config.setDefaultsAsync(R.xml.remote_config_defaults);
		// The listener is bound to AppState's activity, so init needs that activity to be
		// available.
		config.fetchAndActivate().addOnCompleteListener(AppState.getActivity(), new RemoteConfigListener());
	}

}
