package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Firebase Remote Config, which no registry here serves: there is no server, so the
 * values are the defaults the app sets from its XML resource (a defaultsMap of key/value
 * entries), and fetchAndActivate completes at once with nothing new activated. Only a test's
 * own call to setTestValue gives a key a server value, which then wins over the default. Only the
 * members the app calls.
 */
public final class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> testValues = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /**
     * For tests only: the server's value for this key from now on (none by default).
     */
    public static void setTestValue(String key, String value) {
        testValues.put(key, value);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Settings are ignored here; the library applies them to its fetches.
        return new Task<>(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        // The real library also reads the application's resources without being given a Context.
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Could not read the defaults", e);
        } finally {
            parser.close();
        }
        // Returned already complete, after reading on the calling thread; the library's task
        // completes later.
        return new Task<>(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false);
    }

    public String getString(String key) {
        String value = testValues.containsKey(key) ? testValues.get(key) : values.get(key);
        return value == null ? "" : value;
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }
}
