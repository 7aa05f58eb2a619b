/*
 * Wraps a JSONObject and catches JSONException in every accessor, so a missing or mistyped key
 * reads as false, 0 or an empty string and a rejected put is dropped.
 */
package app.packs;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {
	protected JSONObject json = new JSONObject();

	/**
	 * The object is reset first, so unparsable text leaves it empty rather than keeping the
	 * previous content.
	 */
	public void parse(String data) {
		json = new JSONObject();
		try {
			json = new JSONObject(data);
		} catch (JSONException ignored) {
		}
	}

	public boolean getBoolean(String name) {
		try {
			return json.getBoolean(name);
		} catch (JSONException ignored) {
			return false;
		}
	}

	public double getDouble(String name) {
		try {
			return json.getDouble(name);
		} catch (JSONException ignored) {
			return 0;
		}
	}

	public float getFloat(String name) {
		return (float) getDouble(name);
	}

	/**
	 * org.json coerces numbers and numeric strings, e.g. 2.9 reads as 2; anything else reads as 0.
	 */
	public int getInt(String name) {
		try {
			return json.getInt(name);
		} catch (JSONException ignored) {
			return 0;
		}
	}

	/**
	 * Non-string values come back as text, e.g. 5 as "5".
	 */
	public String getString(String name) {
		try {
			return json.getString(name);
		} catch (JSONException ignored) {
		}
		return "";
	}

	/**
	 * JSONObject rejects NaN and infinite values, and the catch then drops them without notice.
	 */
	public void putDouble(String name, double value) {
		try {
			json.put(name, value);
		} catch (JSONException ignored) {
		}
	}

	public void putInt(String name, int value) {
		try {
			json.put(name, value);
		} catch (JSONException ignored) {
		}
	}

	public void putString(String name, String value) {
		try {
			json.put(name, value);
		} catch (JSONException ignored) {
		}
	}

	public void putBoolean(String name, boolean value) {
		try {
			json.put(name, value);
		} catch (JSONException ignored) {
		}
	}

	public String toJsonString() {
		return json.toString();
	}

}
