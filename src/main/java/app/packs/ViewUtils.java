package app.packs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import app.layers.AppState;

public abstract class ViewUtils {

	/**
	 * Returns null when the layout cannot be inflated.
	 */
	public static View inflate(Context context, int layoutId) {
		try {
			return LayoutInflater.from(context).inflate(layoutId, null);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Disabled views are dimmed like the other inactive icons of the app.
	 */
	public static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		view.setAlpha(enabled ? 1f : 0.33f);
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isAppInstalled(String packageName) {
		try {
			AppState.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.hypot(x2 - x1, y2 - y1);
	}

	public static int distance(int x1, int y1, int x2, int y2) {
		return (int) Math.round(Math.hypot(x2 - x1, y2 - y1));
	}

	/**
	 * Bounding box of (x, y) pairs.
	 */
	public static RectF pointsBounds(float[] xy) {
		RectF r = new RectF(xy[0], xy[1], xy[0], xy[1]);
		for (int i = 2; i + 1 < xy.length; i += 2) {
			r.union(xy[i], xy[i + 1]);
		}
		return r;
	}

	/**
	 * A file-name-safe form of a directory path; equal paths give equal names.
	 */
	public static String encodePath(String dir) {
		return dir.replaceAll("[^A-Za-z0-9._-]", "_");
	}
}
