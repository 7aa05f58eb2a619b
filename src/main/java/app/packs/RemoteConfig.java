package app.packs;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.oblazo.multilayerphoto.R;

import settings.ConfigSettingsBuilder;

import app.layers.AppState;

/**
 * Each getter calls init() on first use, so AppState.getActivity() must already be available at
 * that point.
 */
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
		// 300 is passed as the fetch interval through ConfigSettingsBuilder.
		config.q(new ConfigSettingsBuilder().setFetchInterval(300).build());
		config.s(R.xml.remote_config_defaults);
		config.i().addOnCompleteListener(AppState.getActivity(), new RemoteConfigListener());
	}

}
